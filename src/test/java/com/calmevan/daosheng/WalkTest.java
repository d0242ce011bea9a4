/*
 * Opens every activity the package manager lists for the app and checks each one builds a content
 * view. Before that, a member is logged in and bound, a media store is set up and a small picture
 * is saved. Each screen gets the same set of extras. On the main screen, each of the five pager
 * tabs is also selected, and its fragment must have built a view. settle lets each screen's
 * requests answer before the checks run.
 */
package com.calmevan.daosheng;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.calmevan.daosheng.activity.BaseActivity;
import com.calmevan.daosheng.activity.MainActivity;

/** Every activity of the manifest and every tab of the main screen opens with its views. */
public class WalkTest extends AppTestBase {

	@Test
	public void everyActivityAndTabOpens() throws Exception {
		loggedInBoundMember(newPhone());
		Device.media();
		Context app = RuntimeEnvironment.getApplication();
		File picture = new File(app.getCacheDir(), "walk.png");
		// A real 64x48 PNG on disk, so a screen given its path in the PATH extra finds a readable
		// file.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
		ActivityInfo[] activities = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// Fails when fewer than 25 activities are listed, so a short list cannot let the walk pass
		// with little checked.
		assertTrue(activities.length >= 25);
		for (ActivityInfo info : activities) {
			// Every screen gets every extra, whichever of them it reads.
			Intent intent = new Intent().setClassName(app, info.name)
					.putExtra("title", "忘记密码").putExtra("EventId", "101").putExtra("ID", "1")
					.putExtra("date", "2024-01-01").putExtra("note", "备注").putExtra("PATH", picture.getPath())
					.putExtra("bespeaktime", "2024-01-02").putExtra("content", "体检")
					.putExtra("otherlogin", "otherlogin").putExtra("type", "2").putExtra("openid", "ABC");
			Activity screen = follow(intent);
			settle(screen);
			assertNotNull(info.name, screen.getWindow().getDecorView().findViewById(android.R.id.content));
			if (screen instanceof MainActivity) {
				ViewPager pager = screen.findViewById(R.id.viewpager_main);
				// Positions 0 to 4 of the main pager are taken as its five tabs.
				for (int i = 0; i < 5; i++) {
					pager.setCurrentItem(i);
					settle(screen);
					assertNotNull("tab " + i, ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getView());
				}
			}
		}
	}

	/** Waits until the screen's loading dialog is gone and the answers have been shown. */
	static void settle(Activity screen) {
		// Twenty rounds of waiting for the loading dialog to close, each followed by a 10 ms
		// pause, so a dialog that a later request shows again is also waited out. Screens that are
		// not a BaseActivity, or that have no dialog, pass each round at once.
		for (int i = 0; i < 20; i++) {
			waitFor(() -> !(screen instanceof BaseActivity) || ((BaseActivity) screen).dialog_loding == null
					|| !((BaseActivity) screen).dialog_loding.isShowing());
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of being swallowed.
				throw new AssertionError(e);
			}
		}
	}
}
