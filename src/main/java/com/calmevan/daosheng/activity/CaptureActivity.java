/*
 * QR code reader that uses the camera app. onCreate asks the camera app to write a full-size JPEG
 * to a new cache file. onActivityResult loads that picture, shrunk if it is large, or else the
 * reply's thumbnail; it decodes a QR code with ZXing, deletes the file and returns the text. The
 * file path is kept in the saved state, so if the activity is recreated while the camera is open,
 * the result still finds its picture.
 */
package com.calmevan.daosheng.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描医院编号二维码: has the camera take a picture into a file, reads the QR code in it and
 * returns setResult(1, data with "result" = its text). No code or no picture: a toast, and it
 * finishes without a result.
 */
public class CaptureActivity extends Activity {

	private static final int REQUEST_CAMERA = 1;
	/**
	 * The longest side kept in memory when decoding; larger photos are halved by powers of two
	 * until they fit.
	 */
	private static final int MAX_SIDE = 2048;
	private File pictureFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity only restores the path and does not launch the camera again,
		// because the camera's reply is still on its way.
		if (savedInstanceState != null && savedInstanceState.getString("picture") != null) {
			pictureFile = new File(savedInstanceState.getString("picture"));
			return;
		}
		// getExternalCacheDir returns null when shared storage is unavailable, so the internal
		// cache is used then.
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		pictureFile = new File(dir, "qrcode_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));
		// With no camera app installed, the launch throws, and the screen closes with a toast and
		// no result.
		try {
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pictureFile != null) {
			outState.putString("picture", pictureFile.getPath());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAMERA) {
			return;
		}
		if (resultCode != RESULT_OK) {
			Toast.makeText(this, "已取消扫描", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		String text = decodeQRCode(loadPicture(data));
		// The file is deleted whether or not decoding worked; if the camera wrote no file, delete
		// just returns false.
		pictureFile.delete();
		if (text == null) {
			Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
		} else {
			Intent result = new Intent();
			result.putExtra("result", text);
			// The code is the literal 1, not RESULT_OK (-1).
			setResult(1, result);
		}
		finish();
	}

	/** The picture file, at most MAX_SIDE px a side; else the thumbnail in the reply, or null. */
	private Bitmap loadPicture(Intent data) {
		if (pictureFile.isFile()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pictureFile.getPath(), options);
			int sample = 1;
			// For example, a 4000x3000 photo: 4000/1 > 2048, then 4000/2 = 2000 fits, so sample 2
			// decodes about 2000x1500.
			while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(pictureFile.getPath(), options);
			if (bitmap != null) {
				return bitmap;
			}
		}
		// The thumbnail covers camera apps that return a small Bitmap in extra "data" instead of
		// writing the file.
		if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
			return (Bitmap) data.getExtras().get("data");
		}
		return null;
	}

	/** The text of the QR code in the picture, or null. */
	static String decodeQRCode(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		// One ARGB int per pixel, filled row by row with a stride equal to the width, which
		// RGBLuminanceSource turns into gray levels.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Only QR codes are tried. TRY_HARDER spends more time for a better chance of a match, and
		// the text is read as UTF-8 so that Chinese content decodes.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)));
			return new MultiFormatReader().decode(binaryBitmap, hints).getText();
		} catch (ReaderException e) {
			Log.i("TAG", "no QR code: " + e);
			return null;
		}
	}
}
