package com.calmevan.daosheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calmevan.daosheng.activity.AddEatingRecordActivity;
import com.calmevan.daosheng.activity.EatingRecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import caesar.feng.framework.image.GetImage;
import caesar.feng.framework.utils.ImageUploadMethod;

/** The diet diary list (paging, picture viewer, long press to delete or edit). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EatingRecordTest extends AppTestBase {

	/**
	 * Robolectric gives each test a new cache folder but keeps the statics: start GetImage's caches
	 * afresh, as a new app process would.
	 */
	@Before
	public void freshImageCache() throws Exception {
		// The field is looked up by name, so if GetImage has no field called memoryCache this
		// throws NoSuchFieldException. Only the memory cache is cleared.
		Field memory = GetImage.class.getDeclaredField("memoryCache");
		memory.setAccessible(true);
		memory.set(null, null);
	}

	@Test
	public void pagesShowsPictureAndDeletes() {
		String member = loggedInBoundMember(newPhone());
		// Eleven text records (饮食1 to 饮食11) plus one picture record make 12, so a page of 10 rows
		// leaves 2 rows for page 2.
		for (int i = 1; i <= 11; i++) {
			post("dietadd.ashx", "MemberCode", member, "content", "饮食" + i, "type", "0", "imgname", "");
		}
		// The picture record is added last, so it is the newest and comes first. 0xFFCC2200
		// reduces to RED and 0xFF0033CC to BLUE.
		addRecord(member, "水果沙拉", 0xFFCC2200, 0xFF0033CC);
		EatingRecordActivity screen = Robolectric.buildActivity(EatingRecordActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.listView1);
		waitFor(() -> rows(list) == 10);
		assertEquals("水果沙拉", title(list, 0));
		// Page 1 holds the 10 newest records: 水果沙拉, then 饮食11 down to 饮食3.
		assertEquals("饮食3", title(list, 9));

		// the footer loads page 2, then an empty page 3 says there is no more
		footer(list).performClick();
		// Page 2 adds 饮食2 and 饮食1, giving 12 rows.
		waitFor(() -> rows(list) == 12);
		assertEquals("饮食1", title(list, 11));
		footer(list).performClick();
		// A third footer click fetches an empty page 3; the toast appears and the row count stays
		// 12.
		waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, rows(list));

		// the record's second picture opens the viewer with that picture
		waitFor(() -> list.getChildCount() > 1);
		ImageView second = list.getChildAt(0).findViewById(R.id.imageView_eatingrecord2);
		waitFor(() -> bitmap(second) != null);
		assertTrue(visibleTexts(list.getChildAt(0)).contains("共2张"));
		second.performClick();
		PopupWindow viewer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(viewer.isShowing());
		Bitmap big = bitmap(viewer.getContentView().findViewById(R.id.imageView1));
		// The viewer's centre pixel is blue, matching the second picture, 0xFF0033CC.
		assertEquals(Color.BLUE, dominant(big.getPixel(big.getWidth() / 2, big.getHeight() / 2)));

		// long press on 饮食11, 删除: the server forgets it and the list drops it
		longPress(list, 1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> rows(list) == 11);
		// After the delete, 饮食10 moves up to row 1.
		assertEquals("饮食10", title(list, 1));
		JSONArray page1 = post("dietlist.ashx", "MemberCode", member, "page", "1").getJSONArray("listdate");
		assertFalse(page1.toString().contains("饮食11"));
		assertTrue(page1.toString().contains("饮食10"));
	}

	@Test
	public void editOpensRecordKeepsPictureAndChangesText() throws Exception {
		String member = loggedInBoundMember(newPhone());
		post("dietadd.ashx", "MemberCode", member, "content", "午餐", "type", "0", "imgname", "");
		// The picture record is added last, so it is row 0; its single picture is green.
		String id = addRecord(member, "早餐：粥", 0xFF00AA00);
		EatingRecordActivity screen = Robolectric.buildActivity(EatingRecordActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.listView1);
		waitFor(() -> rows(list) == 2);

		// long press, 修改: the editor opens with the record's id, title and picture
		longPress(list, 0).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The editor may start only after looper work, so the test waits for the started intent.
		Intent started = awaitStarted();
		assertEquals(AddEatingRecordActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(id, started.getStringExtra("id"));
		AddEatingRecordActivity editor = follow(started);
		EditText text = editor.findViewById(R.id.editText_eatingrecord);
		assertEquals("早餐：粥", text.getText().toString());
		ImageView first = editor.findViewById(R.id.imageView_addeatingrecord1);
		waitFor(() -> bitmap(first) != null);
		// The record has one picture, so the second slot stays hidden.
		assertEquals(ImageView.GONE, editor.findViewById(R.id.imageView_addeatingrecord2).getVisibility());

		// a new text, 修改完成: the server keeps the picture (re-sent from the image cache)
		text.setText("早餐：粥和鸡蛋");
		editor.findViewById(R.id.textView_top_right).performClick();
		waitFor(editor::isFinishing);
		// Reads the record back from the server to check the stored title and pictures.
		JSONObject stored = post("getmodedit.ashx", "MemberCode", member, "Id", id);
		assertEquals("早餐：粥和鸡蛋", stored.getString("Title"));
		assertEquals(1, stored.getJSONArray("list").size());
		Bitmap kept = fetch(stored.getJSONArray("list").getJSONObject(0).getString("imageur"));
		// Pixel (5, 5) lies inside the 60x40 picture that addRecord wrote.
		assertEquals(Color.GREEN, dominant(kept.getPixel(5, 5)));
	}

	@Test
	public void returningToListReloadsItAndDeleteStillDropsTheRow() {
		String member = loggedInBoundMember(newPhone());
		post("dietadd.ashx", "MemberCode", member, "content", "早餐", "type", "0", "imgname", "");
		post("dietadd.ashx", "MemberCode", member, "content", "午餐", "type", "0", "imgname", "");
		// The controller is kept so the test can drive the list's lifecycle by hand.
		ActivityController<EatingRecordActivity> controller = Robolectric.buildActivity(EatingRecordActivity.class).setup();
		ListView list = controller.get().findViewById(R.id.listView1);
		waitFor(() -> rows(list) == 2);

		// the add icon opens the editor; back without saving returns to the list, which reloads page 1
		controller.get().findViewById(R.id.imageView_top_right).performClick();
		// Pausing and stopping the list mimics it going into the background while the editor is on
		// top.
		controller.pause().stop();
		AddEatingRecordActivity editor = follow(nextStarted());
		editor.findViewById(R.id.imageView_top_left).performClick();
		assertTrue(editor.isFinishing());
		controller.restart().start().resume();
		// Restarting and resuming reloads page 1, so the test waits until the loading dialog
		// closes.
		waitFor(() -> !controller.get().dialog_loding.isShowing());
		// Still 2 rows: the reload replaced page 1 instead of appending it, which would give 4.
		assertEquals(2, rows(list));

		// Row 0 is 午餐, the newest record; deleting it leaves 早餐.
		longPress(list, 0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> rows(list) == 1);
		assertEquals("早餐", title(list, 0));
	}

	/** Adds a diet record with solid-colour pictures through the app's multipart upload; returns its id. */
	static String addRecord(String member, String title, int... colors) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("MemberCode", member);
		params.put("content", title);
		params.put("type", "0");
		// A LinkedHashMap keeps the files in insertion order, so imgname lists the names in the
		// same order as the uploaded parts.
		Map<String, File> files = new LinkedHashMap<String, File>();
		String names = "";
		for (int i = 0; i < colors.length; i++) {
			File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic" + i + ".jpg");
			writeJpeg(f, colors[i], 60, 40);
			// System.nanoTime gives each upload name a distinct value across calls and tests.
			files.put("setup" + System.nanoTime() + ".jpg", f);
		}
		for (String name : files.keySet()) {
			// Each name is prefixed with a comma, so two files give ",setupA.jpg,setupB.jpg"; with
			// no colours imgname is "".
			names += "," + name;
		}
		params.put("imgname", names);
		String[] body = new String[1];
		CountDownLatch done = new CountDownLatch(1);
		// The upload answers through a callback, and the latch holds the test until either
		// callback has run.
		ImageUploadMethod.sendImage("http://app.example/webapi/dietadd.ashx", params, "files", files,
				new ImageUploadMethod.RequestListener() {
					public void onSuccess(String json) {
						body[0] = json;
						done.countDown();
					}

					public void onError(String error) {
						// An error only releases the latch, and body[0] stays null.
						done.countDown();
					}
				});
		try {
			// await returns false after 15 s, which fails the test.
			assertTrue(done.await(15, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		// The server's answer carries the new record's id.
		return JSON.parseObject(body[0]).getString("id");
	}

	static void writeJpeg(File file, int color, int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		// The folder is created first, because a fresh test's cache folder may not exist yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The assertion fails if compress returns false.
			assertTrue(b.compress(Bitmap.CompressFormat.JPEG, 95, out));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The picture at a url the server handed out (without "http://"). */
	static Bitmap fetch(String url) throws Exception {
		HttpRequest get = HttpRequest.newBuilder(URI.create("http://" + url.replaceFirst("^[^/]*", "127.0.0.1"))).build();
		byte[] bytes = HttpClient.newHttpClient().send(get, HttpResponse.BodyHandlers.ofByteArray()).body();
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/** Color.RED, GREEN or BLUE: the strongest channel of a pixel. */
	static int dominant(int pixel) {
		int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
		// For 0xFFCC2200, r=204, g=34 and b=0, so RED. Ties fall through: when r equals g and both
		// exceed b, the result is GREEN.
		return r > g && r > b ? Color.RED : g > b ? Color.GREEN : Color.BLUE;
	}

	static Bitmap bitmap(ImageView view) {
		// Returns null until a bitmap drawable is set, which lets waitFor poll until an image has
		// loaded.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	private static int rows(ListView list) {
		// The adapter's count includes the footer view, so it is subtracted.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	@SuppressWarnings("unchecked")
	private static String title(ListView list, int row) {
		// Each row item is a Map, and its "Title" key is the record's text.
		return ((Map<String, String>) list.getAdapter().getItem(row)).get("Title");
	}

	private static android.view.View footer(ListView list) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// The footer is the last adapter position, and getView builds its view so the test can
		// click it.
		return adapter.getView(adapter.getCount() - 1, null, list);
	}

	private static AlertDialog longPress(ListView list, int row) {
		// The listener is called directly, with a null view and the row number as both position
		// and id; no touch events are needed.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Confirms the latest dialog is the delete-or-edit prompt before its buttons are used.
		assertEquals("需要删除或修改记录吗", shadowOf(dialog).getMessage().toString());
		return dialog;
	}
}
