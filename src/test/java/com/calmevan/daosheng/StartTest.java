/*
 * Launches the app with a plain ACTION_MAIN intent as the launcher would, then follows the screen
 * it starts. It checks that with no saved login this is the main screen on the 我的 tab with login
 * and register buttons shown, and prints that screen's class, title and texts to the test output.
 */
package com.calmevan.daosheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import com.calmevan.daosheng.activity.LaunchActivity;
import com.calmevan.daosheng.activity.MainActivity;

/** Starts the app from its launcher as the phone would, and prints the screen it reaches. */
public class StartTest extends AppTestBase {

	@Test
	public void launcherWithoutSavedLoginOpensMineTabAsGuest() {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		// Moves the main looper two seconds ahead so work the launch screen posted with a delay of
		// up to that long runs before its started intent is read.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent started = nextStarted();
		Activity screen = follow(started);
		waitFor(() -> true);
		List<String> texts = visibleTexts(screen.getWindow().getDecorView());
		String title = ((TextView) screen.findViewById(R.id.textView_top_center)).getText().toString();
		System.out.println("Screen: " + screen.getClass().getSimpleName() + " | title: " + title
				+ " | texts: " + texts);
		// The launch screen must have finished itself rather than stay beneath the main screen.
		assertTrue(launch.isFinishing());
		assertEquals(MainActivity.class, screen.getClass());
		assertEquals("我的", title);
		assertTrue(screen.findViewById(R.id.button_login).isShown());
		assertTrue(screen.findViewById(R.id.button_register).isShown());
	}
}
