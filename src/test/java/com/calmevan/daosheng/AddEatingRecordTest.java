/*
 * Runs AddEatingRecordActivity under Robolectric against the replacement server. Photos come from
 * Device's camera app, which writes a solid-colour JPEG to the editor's output file. Each photo
 * then passes through CropImageActivity. After saving, the stored record is read back through
 * dietlist.ashx, and the picture sizes and centre colours are compared. Other tests check that an
 * empty save is refused and a text-only save works, and they follow gallery Uris and cancelled
 * results. choose and takePhoto share one flow: tap the add icon, tap an entry in its popup, then
 * take the intent started for a result.
 */
package com.calmevan.daosheng;

import static com.calmevan.daosheng.EatingRecordTest.bitmap;
import static com.calmevan.daosheng.EatingRecordTest.dominant;
import static com.calmevan.daosheng.EatingRecordTest.fetch;
import static com.calmevan.daosheng.EatingRecordTest.writeJpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calmevan.daosheng.activity.AddEatingRecordActivity;
import com.calmevan.daosheng.activity.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Adding a diet record with up to three photos from the camera through the crop screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddEatingRecordTest extends AppTestBase {

	@Test
	public void addsRecordWithCroppedPhotos() throws Exception {
		// The member code is kept so the saved record can be read back from dietlist.ashx.
		String member = loggedInBoundMember(newPhone());
		// Mounts external storage and registers the media provider before any photo is taken;
		// takePhoto reads its file list.
		Device.MediaProvider media = Device.media();
		AddEatingRecordActivity editor = Robolectric.buildActivity(AddEatingRecordActivity.class).setup().get();
		ImageView[] shown = { editor.findViewById(R.id.imageView_addeatingrecord1),
				editor.findViewById(R.id.imageView_addeatingrecord2), editor.findViewById(R.id.imageView_addeatingrecord3) };

		// three photos (120x80 each: the crop keeps an 80x80 square); the third hides the add icon
		takePhoto(editor, media, Color.RED);
		takePhoto(editor, media, Color.GREEN);
		// After two photos the add icon is still visible; only the third photo hides it.
		assertEquals(View.VISIBLE, editor.findViewById(R.id.imageView_addeatingicon).getVisibility());
		takePhoto(editor, media, Color.BLUE);
		assertEquals(View.GONE, editor.findViewById(R.id.imageView_addeatingicon).getVisibility());
		for (int i = 0; i < 3; i++) {
			assertEquals(View.VISIBLE, shown[i].getVisibility());
			// Each 120x80 photo shows as 80 wide, because the crop keeps an 80x80 square.
			assertEquals(80, bitmap(shown[i]).getWidth());
		}
		// Pixel (40, 40) is the centre of the 80x80 square. dominant reduces it to its strongest
		// channel, which tolerates JPEG colour drift.
		assertEquals(Color.GREEN, dominant(bitmap(shown[1]).getPixel(40, 40)));

		// the second photo's popup: 删除
		shown[1].performClick();
		// button1 in the popup opened for the tapped picture is the delete entry.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.button1).performClick();
		// Deleting the middle photo moves the third into slot two and hides slot three, so
		// shown[1] now holds BLUE.
		assertEquals(View.GONE, shown[2].getVisibility());
		assertEquals(Color.BLUE, dominant(bitmap(shown[1]).getPixel(40, 40)));

		((EditText) editor.findViewById(R.id.editText_eatingrecord)).setText("晚餐：青菜");
		editor.findViewById(R.id.textView_top_right).performClick();
		// The save counts as done once the editor is finishing; only then are the toast and the
		// server checked.
		waitFor(editor::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// The newest record is the first entry of the first "list" inside page 1's listdate.
		JSONObject record = post("dietlist.ashx", "MemberCode", member, "page", "1").getJSONArray("listdate")
				.getJSONObject(0).getJSONArray("list").getJSONObject(0);
		assertEquals("晚餐：青菜", record.getString("Title"));
		// Only two pictures are stored, red then blue, because the deleted green photo is not
		// uploaded.
		assertEquals("2", record.getString("imagecount"));
		JSONArray pictures = record.getJSONArray("listimage");
		Bitmap first = fetch(pictures.getJSONObject(0).getString("imageurl"));
		// The stored picture is still 80x80, so the cropped square is what gets uploaded.
		assertEquals(80, first.getWidth());
		assertEquals(80, first.getHeight());
		assertEquals(Color.RED, dominant(first.getPixel(40, 40)));
		assertEquals(Color.BLUE, dominant(fetch(pictures.getJSONObject(1).getString("imageurl")).getPixel(40, 40)));
	}

	@Test
	public void refusesEmptyAndSavesTextOnly() {
		String member = loggedInBoundMember(newPhone());
		AddEatingRecordActivity editor = Robolectric.buildActivity(AddEatingRecordActivity.class).setup().get();
		// With neither text nor picture the save is refused with a toast, and nothing reaches the
		// server: page 1's listdate is empty.
		editor.findViewById(R.id.textView_top_right).performClick();
		assertEquals("添加失败，至少添加一条记录或一张图片", ShadowToast.getTextOfLatestToast());
		assertEquals(0, post("dietlist.ashx", "MemberCode", member, "page", "1").getJSONArray("listdate").size());

		((EditText) editor.findViewById(R.id.editText_eatingrecord)).setText("一杯牛奶");
		editor.findViewById(R.id.textView_top_right).performClick();
		waitFor(editor::isFinishing);
		JSONObject record = post("dietlist.ashx", "MemberCode", member, "page", "1").getJSONArray("listdate")
				.getJSONObject(0).getJSONArray("list").getJSONObject(0);
		assertEquals("一杯牛奶", record.getString("Title"));
		// A record with text only stores imagecount "0".
		assertEquals("0", record.getString("imagecount"));
	}

	@Test
	public void galleryPictureGoesToCropAndCancelOpensNothing() {
		loggedInBoundMember(newPhone());
		AddEatingRecordActivity editor = Robolectric.buildActivity(AddEatingRecordActivity.class).setup().get();
		File picked = new File(editor.getCacheDir(), "gallery.jpg");
		writeJpeg(picked, Color.RED, 50, 50);
		Uri inGallery = Device.media().add(picked);

		// 从相册选择: a content Uri is looked up to its file, which the crop screen gets
		IntentForResult pick = choose(editor, R.id.gallery);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(inGallery));
		IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
		// The crop screen receives the file path in the "PATH" extra, looked up through the
		// provider's data column.
		assertEquals(picked.getPath(), crop.intent.getStringExtra("PATH"));
		// A cancelled crop adds no picture.
		shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);

		// a Uri without authority names no file: a toast, no crop
		pick = choose(editor, R.id.gallery);
		// The toast is shown and no crop intent is started.
		shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///x.jpg")));
		assertEquals("未在存储卡中找到这个文件", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(editor).getNextStartedActivityForResult());

		// the camera cancelled: no crop
		IntentForResult camera = choose(editor, R.id.photograph);
		// A cancelled camera result starts nothing.
		shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(editor).getNextStartedActivityForResult());
	}

	/** Opens the add icon's popup, taps one of its entries and returns the intent it started. */
	private static IntentForResult choose(AddEatingRecordActivity editor, int entry) {
		editor.findViewById(R.id.imageView_addeatingicon).performClick();
		// The latest popup window is the one the add-icon click just opened.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry)
				.performClick();
		return shadowOf(editor).getNextStartedActivityForResult();
	}

	/** The camera writes a 120x80 picture to the file it was handed; the crop screen keeps it. */
	private static void takePhoto(AddEatingRecordActivity editor, Device.MediaProvider media, int color) throws Exception {
		IntentForResult camera = choose(editor, R.id.photograph);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Bitmap picture = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		// takePicture resolves EXTRA_OUTPUT through the media provider and writes the JPEG to that
		// path.
		Device.takePicture(camera.intent, picture);
		// The last file registered with the provider lies under external storage, so the editor's
		// camera output went to the storage card.
		assertTrue(media.files.get(media.files.size() - 1).getPath()
				.startsWith(Environment.getExternalStorageDirectory().getPath()));
		// The camera result carries no data, so the editor must read the picture from the output
		// file it handed out.
		shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Intent cropIntent = nextStarted();
		assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
		// The crop screen is built from the intent the editor started, as the system would do.
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
		crop.findViewById(R.id.okBtn).performClick();
		assertTrue(crop.isFinishing());
		// The crop screen finishes with RESULT_CANCELED even after OK. The same code is handed
		// back to the editor, and the photo still appears, as addsRecordWithCroppedPhotos shows.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
		// Idling the main looper runs whatever the crop screen posted before the editor gets the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(editor).receiveResult(cropIntent, Activity.RESULT_CANCELED, null);
	}
}
