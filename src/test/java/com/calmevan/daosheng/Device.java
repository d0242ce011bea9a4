package com.calmevan.daosheng;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The phone's parts that tests answer for: its media provider (the system turns a camera's file
 * Uri into a media Uri through it, and the gallery hands out its Uris) and the camera app.
 */
public class Device {

	/** Media files are content://media/external/images/media/n; an unknown n has no _data. */
	public static class MediaProvider extends ContentProvider {
		public final List<File> files = new ArrayList<File>();

		/** The media scanner: MediaStore.scanFile. */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, add(new File(path)));
			return out;
		}

		public Uri add(File file) {
			files.add(file);
			return Uri.parse("content://media/external/images/media/" + files.size());
		}

		private File file(Uri uri) {
			int n = Integer.parseInt(uri.getLastPathSegment());
			return n >= 1 && n <= files.size() ? files.get(n - 1) : null;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			File file = file(uri);
			cursor.addRow(new Object[] { file == null ? null : file.getPath() });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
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

	/** A storage card is in, and the media provider answers. */
	public static MediaProvider media() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/** The camera app: writes the picture as a JPEG to the media file of the intent's EXTRA_OUTPUT. */
	public static void takePicture(Intent camera, Bitmap picture) throws IOException {
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		String path;
		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(output, null, null, null, null)) {
			cursor.moveToFirst();
			path = cursor.getString(0);
		}
		try (OutputStream out = new FileOutputStream(path)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
	}
}
