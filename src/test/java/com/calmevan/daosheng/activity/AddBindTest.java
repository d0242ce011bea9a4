/*
 * Binds a hospital code on the add-bind screen, typed or scanned. On the typed path a registered
 * member at LOGINCODE 1 first gives a name that does not match the code. That is refused with a
 * toast and LOGINCODE stays 1. The right name then finishes the screen, sets LOGINCODE to 2 and
 * the hospital name, and the server's login answer shows the bind. On the scan path, scan carries
 * a picture from the add-bind screen to the capture screen, then to the camera, and hands each
 * result back. qrCode draws the code to be read. Native graphics mode makes the bitmaps hold real
 * pixels that can be decoded.
 */
package com.calmevan.daosheng.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.calmevan.daosheng.AppTestBase;
import com.calmevan.daosheng.Device;
import com.calmevan.daosheng.MyApplication;
import com.calmevan.daosheng.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/** Binding a hospital code, typed or scanned from a QR code. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddBindTest extends AppTestBase {

	@Test
	public void bindsTypedCodeAfterAWrongName() {
		String phone = newPhone();
		MyApplication.setMemberCode(register(phone, "pw123456").getString("MemberCode"));
		MyApplication.setLOGINCODE(1);
		AddBindActivity screen = Robolectric.buildActivity(AddBindActivity.class).setup().get();

		screen.edbind.setText("P1001");
		screen.edname.setText("李四");
		screen.btaddbind.performClick();
		waitFor(() -> "姓名与编码不符".equals(ShadowToast.getTextOfLatestToast()));
		// The refused bind leaves the login state at 1.
		assertEquals(1, MyApplication.getLOGINCODE());

		screen.edname.setText("张三");
		screen.btaddbind.performClick();
		waitFor(screen::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, MyApplication.getLOGINCODE());
		assertEquals("示例健康管理中心", MyApplication.getHospitalname());
		JSONObject login = post("login.ashx", "tel", phone, "password", "pw123456");
		// Both fields are joined into one string so a single assert checks the bind flag and the
		// code together.
		assertEquals("1 P1001", login.getString("ISBind") + " " + login.getString("UserCode"));
	}

	@Test
	public void scanPutsTheQrCodeInTheFieldAndAPictureWithoutCodeGivesAToast() throws Exception {
		Device.media();
		AddBindActivity screen = Robolectric.buildActivity(AddBindActivity.class).setup().get();

		scan(screen, qrCode("P1002"));
		assertEquals("P1002", screen.edbind.getText().toString());

		// A blank, fully transparent 400x400 bitmap holds no code. The capture screen toasts and
		// cancels, and the field keeps P1002 from the first scan.
		CaptureActivity capture = scan(screen, Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
		assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
		assertEquals("P1002", screen.edbind.getText().toString());
	}

	/** Taps the scan icon, lets the camera take the picture and hands the scan screen's result back. */
	private static CaptureActivity scan(AddBindActivity screen, Bitmap picture) throws Exception {
		screen.findViewById(R.id.imageView1).performClick();
		// The scan icon starts the capture screen for a result, and the capture screen starts the
		// camera for one. The two requests are read back in that order.
		IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
		CaptureActivity capture = follow(scan.intent);
		IntentForResult camera = shadowOf(capture).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Device is handed the camera intent and the picture to store for it, and the capture
		// screen is then told the camera succeeded.
		Device.takePicture(camera.intent, picture);
		shadowOf(capture).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertTrue(capture.isFinishing());
		// The capture screen's own result code and intent, OK or CANCELED as it set them, are
		// passed back to the add-bind screen.
		shadowOf(screen).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		return capture;
	}

	/** A photo of a QR code: white paper with the code in its middle. */
	private static Bitmap qrCode(String text) throws Exception {
		// The 300x300 module matrix is drawn at offset 90 on a 480x480 white bitmap. That leaves a
		// 90 pixel white margin on every side (90 + 300 + 90 = 480).
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		Bitmap bitmap = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				if (matrix.get(x, y)) {
					bitmap.setPixel(90 + x, 90 + y, Color.BLACK);
				}
			}
		}
		return bitmap;
	}
}
