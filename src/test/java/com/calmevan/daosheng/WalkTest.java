package com.calmevan.daosheng;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.calmevan.daosheng.activity.BaseActivity;
import com.calmevan.daosheng.activity.MainActivity;

/** Issue 2: every activity of the manifest and every tab of the main screen opens with its views. */
public class WalkTest extends AppTestBase {

	@Test
	public void everyActivityAndTabOpens() throws Exception {
		loggedInBoundMember(newPhone());
		Robolectric.buildContentProvider(MediaScanner.class).create("media");
		Context app = RuntimeEnvironment.getApplication();
		File picture = new File(app.getCacheDir(), "walk.png");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
		ActivityInfo[] activities = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		assertTrue(activities.length >= 25);
		for (ActivityInfo info : activities) {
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
		for (int i = 0; i < 20; i++) {
			waitFor(() -> !(screen instanceof BaseActivity) || ((BaseActivity) screen).dialog_loding == null
					|| !((BaseActivity) screen).dialog_loding.isShowing());
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * The device's media scanner: a camera intent with a file:// output (target SDK 22) has the
	 * system scan that file into a content uri, which Robolectric has no provider for.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
