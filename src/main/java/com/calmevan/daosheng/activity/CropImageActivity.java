/*
 * Square-crop step for a chosen picture. onCreate decodes the file into the bitmap field,
 * downsampled and turned upright, and shows it. When okBtn is pressed, crop reads that field, cuts
 * the centred square, shrinks it if needed and writes a new JPEG; onClick then broadcasts the
 * file's path. Cancel just finishes, and the only output of the screen is the broadcast.
 */
package com.calmevan.daosheng.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.calmevan.daosheng.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片: shows the picture of extra "PATH"; okBtn keeps a centred square of it (at most
 * MAX_SIZE px a side), writes it as a JPEG under getCacheDir()/ImageCache/, sends broadcast
 * "PICPATH" with extra "PATH" = that file and finishes. No result is set, so the caller sees
 * RESULT_CANCELED.
 */
public class CropImageActivity extends Activity implements OnClickListener {

	/**
	 * The side of the saved square in px; the decode keeps the short side near twice this, which
	 * leaves room for a clean downscale.
	 */
	private static final int MAX_SIZE = 480;
	/**
	 * The upright decoded picture, shown on screen and later cut by crop.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cropimage);
		findViewById(R.id.okBtn).setOnClickListener(this);
		findViewById(R.id.cancelBtn).setOnClickListener(this);
		String path = getIntent().getStringExtra("PATH");
		// A missing PATH extra or an unreadable file closes the screen with a toast.
		bitmap = path == null ? null : decode(path);
		if (bitmap == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		((ImageView) findViewById(R.id.crop_image)).setImageBitmap(bitmap);
	}

	/** Decodes the picture about twice MAX_SIZE a side, turned upright by its EXIF orientation. */
	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample doubles while the next halving would still leave the short side at least
		// 2*MAX_SIZE. For example, with 4000x3000: 3000/2 = 1500 ≥ 960 gives sample 2, then 3000/4
		// = 750 stops, so the picture decodes at about 2000x1500.
		while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIZE * 2) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap decoded = BitmapFactory.decodeFile(path, options);
		if (decoded == null) {
			return null;
		}
		int degrees = 0;
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Flipped and transposed EXIF values fall through to 0, so only plain rotations are
			// undone.
			degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
							: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
		} catch (IOException e) {
			// A picture whose EXIF cannot be read is used as decoded.
			Log.i("TAG", "no exif: " + e);
		}
		if (degrees == 0) {
			return decoded;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// filter=true smooths the rotated pixels; for 90 and 270 the copy swaps width and height.
		return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okBtn:
			String path = crop();
			if (path == null) {
				Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent("PICPATH");
				intent.putExtra("PATH", path);
				sendBroadcast(intent);
			}
			// The screen closes after OK even when saving failed.
			finish();
			break;
		case R.id.cancelBtn:
			finish();
			break;
		}
	}

	/** Writes the centred square and returns its path, or null when it cannot be written. */
	private String crop() {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// The offsets centre the square: for example, 2000x1500 gives side 1500, x starting at 250
		// and y at 0.
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		// A square smaller than MAX_SIZE keeps its own size and is not scaled up.
		if (side > MAX_SIZE) {
			square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
		}
		File dir = new File(getCacheDir() + "/ImageCache/");
		FileOutputStream out = null;
		try {
			if (!dir.isDirectory() && !dir.mkdirs()) {
				return null;
			}
			// createTempFile adds a unique part to the name, so two crops in the same millisecond
			// still get separate files.
			File file = File.createTempFile("crop_" + System.currentTimeMillis() + "_", ".jpg", dir);
			out = new FileOutputStream(file);
			// Quality is 90; if compress fails, the partly written file is removed.
			if (!square.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				file.delete();
				return null;
			}
			return file.getPath();
		} catch (IOException e) {
			Log.i("TAG", "crop failed: " + e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
