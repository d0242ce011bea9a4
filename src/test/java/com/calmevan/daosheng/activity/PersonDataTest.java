/*
 * Drives the profile screen against the test server. The first test seeds a profile and edits each
 * field through its own control. The note is edited on a second screen, which returns through a
 * new intent. A head photo passes through the crop screen into the image cache. A short phone
 * number is refused, and the save is then checked against the server's record and its stored
 * picture. The second test picks a media-store picture and expects it sent to crop, or a toast
 * when the store knows no file for it. The third covers the password change. photo supplies a
 * 640x480 picture with a red centre.
 */
package com.calmevan.daosheng.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.calmevan.daosheng.AppTestBase;
import com.calmevan.daosheng.Device;
import com.calmevan.daosheng.R;
import com.calmevan.daosheng.utils.AES;

/** The profile screen, its head photo through the crop screen, and the password change. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonDataTest extends AppTestBase {

	@Test
	public void editsProfileTakesHeadPhotoAndSavesItAll() throws Exception {
		String member = loggedInBoundMember(newPhone());
		Device.MediaProvider media = Device.media();
		post("memberupd.ashx", "MemberCode", member, "sex", "女", "birthday", "1980-5-6", "city", "北京", "mark", "爱跑步");
		ActivityController<PersonDataActivity> controller = Robolectric.buildActivity(PersonDataActivity.class).setup();
		PersonDataActivity screen = controller.get();
		waitFor(() -> "北京".equals(screen.ed_city.getText().toString()));
		assertEquals("张三", screen.ed_name.getText().toString());
		assertEquals("女 1980-5-6 爱跑步", screen.tv_sex.getText() + " " + screen.tv_birthday.getText() + " " + screen.tv_note.getText());

		screen.ed_name.setText("张小三");
		screen.findViewById(R.id.relativelayout_changepersonsex).performClick();
		screen.popsex.getContentView().findViewById(R.id.textView_switchsex_man).performClick();
		screen.findViewById(R.id.relativelayout_changepersonbirthday).performClick();
		// updateDate takes a zero-based month, so 0 is January and the birthday shows as 1990-1-2.
		screen.dpd.updateDate(1990, 0, 2);
		screen.dpd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		screen.ed_city.setText("上海");
		screen.findViewById(R.id.relativelayout_changepersonnote).performClick();
		AddPersonNoteActivity note = follow(nextStarted());
		EditText noteText = (EditText) note.findViewById(R.id.editText_note);
		assertEquals("爱跑步", noteText.getText().toString());
		noteText.setText("爱骑车");
		note.findViewById(R.id.textView_top_right).performClick();
		// The intent read back here is the one the note screen started on save; it reaches this
		// running screen between pause and resume.
		controller.pause().newIntent(nextStarted()).resume(); // singleTask: the note comes back to this screen
		assertEquals("男 1990-1-2 爱骑车", screen.tv_sex.getText() + " " + screen.tv_birthday.getText() + " " + screen.tv_note.getText());

		// the camera takes a 640x480 picture into the file it is handed; the crop keeps its centred square
		screen.findViewById(R.id.relativelayout_changepersonhead).performClick();
		screen.popphoto.getContentView().findViewById(R.id.photograph).performClick();
		IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Device reads the camera intent for where to store the 640x480 picture.
		Device.takePicture(camera.intent, photo());
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		// The crop screen is handed the path of the first file the media store holds, the one the
		// camera just wrote.
		assertEquals(media.files.get(0).getPath(), crop.intent.getStringExtra("PATH"));
		CropImageActivity cropScreen = follow(crop.intent);
		cropScreen.findViewById(R.id.okBtn).performClick();
		assertTrue(cropScreen.isFinishing());
		// The OK button ends the crop screen with RESULT_CANCELED, and that code is passed back;
		// the profile screen still goes on to set pic.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cropScreen).getResultCode());
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> !screen.pic.isEmpty());
		assertTrue(screen.pic.startsWith(RuntimeEnvironment.getApplication().getCacheDir() + "/ImageCache/"));
		Bitmap head = BitmapFactory.decodeFile(screen.pic);
		// The centred square of 640x480 is 480x480, x from 80 to 560. Head pixel (240,240) comes
		// from source (320,240), inside the red 220..420 by 140..340 rectangle; (5,5) comes from
		// (85,5), which is blue.
		assertEquals(480, head.getWidth());
		assertEquals(480, head.getHeight());
		assertTrue(Color.red(head.getPixel(240, 240)) > 200 && Color.blue(head.getPixel(5, 5)) > 200);

		// a wrong phone number is refused; a right one saves everything
		screen.ed_phonenumber.setText("1391234");
		screen.findViewById(R.id.button1).performClick();
		assertEquals("手机号错误", ShadowToast.getTextOfLatestToast());
		screen.ed_phonenumber.setText("13912345678");
		screen.findViewById(R.id.button1).performClick();
		// Polls the server until the record carries a head picture path, taken as the sign the
		// save has gone through.
		waitFor(() -> !post("getmember.ashx", "MemberCode", member).getString("headpic").isEmpty());
		JSONObject stored = post("getmember.ashx", "MemberCode", member);
		assertEquals("张小三 男 1990-1-2 13912345678 上海 爱骑车", stored.getString("Name") + " " + stored.getString("Sex") + " "
				+ stored.getString("Birthday") + " " + stored.getString("Tel") + " " + stored.getString("City") + " " + stored.getString("Mark"));
		String headpic = stored.getString("headpic");
		// The stored path from its first slash on is fetched and must be byte for byte the file
		// the screen saved.
		assertArrayEquals(Files.readAllBytes(new File(screen.pic).toPath()), get(headpic.substring(headpic.indexOf('/'))));
	}

	@Test
	public void galleryEntryCropsThePickedPictureOrSaysItIsMissing() throws Exception {
		loggedInBoundMember(newPhone());
		File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery.jpg");
		// The picture is written as JPEG at quality 95 into app files, then registered with the
		// media store to get a content uri for it.
		try (FileOutputStream out = new FileOutputStream(picture)) {
			photo().compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		Uri inGallery = Device.media().add(picture);
		PersonDataActivity screen = Robolectric.buildActivity(PersonDataActivity.class).setup().get();

		IntentForResult pick = pickFromGallery(screen);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(inGallery));
		IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
		// The gallery's content uri comes back as the file's own path in the crop screen's PATH
		// extra.
		assertEquals(picture.getPath(), crop.intent.getStringExtra("PATH"));
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);

		// a picture the gallery knows no file for
		pick = pickFromGallery(screen);
		// A uri the media store was never given; the screen toasts and starts no crop.
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/9")));
		assertEquals("未在存储卡中找到这个文件", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivityForResult());
	}

	@Test
	public void changePasswordRefusesAWrongOldPasswordThenChangesIt() {
		String phone = newPhone();
		loggedInBoundMember(phone);
		PersonDataActivity screen = Robolectric.buildActivity(PersonDataActivity.class).setup().get();
		screen.findViewById(R.id.relativelayout_changepassword).performClick();
		ChangePasswordActivity change = follow(nextStarted());

		// The repeat mismatch is refused at once, with no wait. The wrong old password is judged
		// by the server, so its toast is waited for, and the right one finishes the screen.
		changePassword(change, "pw123456", "newpw1", "newpw2");
		assertEquals("重复密码不一致", ShadowToast.getTextOfLatestToast());
		changePassword(change, "pw000000", "newpw1", "newpw1");
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		changePassword(change, "pw123456", "newpw1", "newpw1");
		waitFor(change::isFinishing);
		// The new password is kept AES-encoded in the np preferences; AES.decode reads it back as
		// typed.
		assertEquals("newpw1", AES.decode(change.getSharedPreferences("np", 0).getString("password", "")));
		// errcode 0 for the new password and 1 for the old one shows the change reached the
		// server.
		assertEquals("0", post("login.ashx", "tel", phone, "password", "newpw1").getString("errcode"));
		assertEquals("1", post("login.ashx", "tel", phone, "password", "pw123456").getString("errcode"));
	}

	private static void changePassword(ChangePasswordActivity change, String old, String password, String again) {
		((EditText) change.findViewById(R.id.editText_oldpassword)).setText(old);
		((EditText) change.findViewById(R.id.editText_newpasssword)).setText(password);
		((EditText) change.findViewById(R.id.editText_renewpassword)).setText(again);
		change.findViewById(R.id.button_sportrecord_runadd).performClick();
	}

	private static IntentForResult pickFromGallery(PersonDataActivity screen) {
		screen.findViewById(R.id.relativelayout_changepersonhead).performClick();
		screen.popphoto.getContentView().findViewById(R.id.gallery).performClick();
		return shadowOf(screen).getNextStartedActivityForResult();
	}

	/** Blue, with a red square in the middle. */
	static Bitmap photo() {
		// The red square is 200x200, from (220,140) to (420,340), centred on (320,240), the middle
		// of the 640x480 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		Paint red = new Paint();
		red.setColor(Color.RED);
		new Canvas(bitmap).drawRect(220, 140, 420, 340, red);
		return bitmap;
	}

	private static byte[] get(String path) throws Exception {
		// Sends a plain GET for the path to the local host and returns the raw body bytes.
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1" + path)).build(),
				HttpResponse.BodyHandlers.ofByteArray()).body();
	}
}
