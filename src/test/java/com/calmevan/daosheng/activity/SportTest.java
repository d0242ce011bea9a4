/*
 * Drives the sport diary screen and the day-records screen with Robolectric, and checks results
 * against the server through the post helper. The first test saves a running record and a bicycle
 * record, then reopens the diary and edits the bicycle one. It checks that the edit keeps the same
 * record id. The second test posts two records directly and opens today's records screen. It
 * switches that screen to bicycle, closes the share panel once without sharing, then shares to
 * WeChat and checks the posted text.
 */
package com.calmevan.daosheng.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.PopupWindow;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.calmevan.daosheng.AppTestBase;
import com.calmevan.daosheng.MyApplication;
import com.calmevan.daosheng.R;
import com.calmevan.daosheng.utils.StepDetector;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

/** Today's sport diary, and a day's records shared. */
public class SportTest extends AppTestBase {

	@Test
	public void savesTwoKindsThenASecondSaveEditsTodaysRecord() {
		String member = loggedInBoundMember(newPhone());
		// The diary reads the detector's current count when it opens, so it should show 1200.
		StepDetector.setCURRENT_SETP(1200);
		AddSportRecordsActivity diary = openDiary();
		assertEquals("1200", diary.runnumber.getText().toString());
		// Changing the count alone does not touch the open screen; the ADD_CURRENT broadcast below
		// makes the diary reread it, and waitFor polls until 1201 appears.
		StepDetector.setCURRENT_SETP(1201);
		diary.sendBroadcast(new Intent("JIBURECEIVER").putExtra("TYPE", "ADD_CURRENT"));
		waitFor(() -> "1201".equals(diary.runnumber.getText().toString()));
		diary.runrecord.setText("晨跑");
		// A successful save closes the diary, so waiting for isFinishing marks the end of the save
		// before the toast is read.
		diary.runadd.performClick();
		waitFor(diary::isFinishing);
		assertEquals("运动记录已保存", ShadowToast.getTextOfLatestToast());

		AddSportRecordsActivity bicycle = openDiary();
		// Switches the same screen to the bicycle form through the title menu; the title check
		// that follows confirms button2 picked bicycle.
		pick(bicycle, bicycle.popupwindow, R.id.button2);
		assertEquals("自行车", bicycle.tv_top_center.getText().toString());
		bicycle.bicycletime.setText("30");
		bicycle.bicyclerecord.setText("骑车上班");
		// Time and diary are filled but the distance is not, so the save is refused with a toast
		// and the screen stays open.
		bicycle.bicycleadd.performClick();
		assertEquals("请填写骑车距离", ShadowToast.getTextOfLatestToast());
		bicycle.bicyclenumber.setText("5");
		bicycle.bicycleadd.performClick();
		waitFor(bicycle::isFinishing);
		// The server's id for the new bicycle record, kept to prove later that the edit changes
		// this record rather than adding another.
		String id = today(member, 2).getString("_id");

		// A third diary loads today's saved records back into both forms, which the next two
		// checks read.
		AddSportRecordsActivity again = openDiary();
		assertEquals("晨跑", again.runrecord.getText().toString());
		assertEquals("5 30 骑车上班", again.bicyclenumber.getText() + " " + again.bicycletime.getText() + " " + again.bicyclerecord.getText());
		again.bicyclenumber.setText("8");
		// Today's bicycle record now exists, so this save edits it: the toast changes to 已修改 and
		// only the distance becomes 8.
		again.bicycleadd.performClick();
		waitFor(again::isFinishing);
		assertEquals("运动记录已修改", ShadowToast.getTextOfLatestToast());
		JSONObject edited = today(member, 2);
		assertEquals(id + " 8", edited.getString("_id") + " " + edited.getString("Distance"));
		// The running record still holds the 1201 count from the live update and its diary text;
		// the bicycle edit left it alone.
		assertEquals("1201 晨跑", today(member, 1).getString("Runcount") + " " + today(member, 1).getString("Sportdiary"));
	}

	@Test
	public void sharesTheShownRecordOfTheDay() {
		String member = loggedInBoundMember(newPhone());
		// isnew 0 with id -1 asks for new records: type 1 with 4321 steps, and type 2 with 5 km in
		// 30 minutes.
		post("sportadd.ashx", "MemberCode", member, "typeid", "1", "isnew", "0", "id", "-1", "walkcount", "4321", "content", "晨跑");
		post("sportadd.ashx", "MemberCode", member, "typeid", "2", "isnew", "0", "id", "-1", "bikeaway", "5", "sporttime", "30", "content", "骑车上班");
		// The records screen takes its day as yyyy-MM-dd, and today is the day the records above
		// were made.
		Intent day = new Intent(Intent.ACTION_VIEW).putExtra("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		SportRecordsActivity records = Robolectric.buildActivity(SportRecordsActivity.class, day).setup().get();
		// The records load asynchronously; the screen shows the running record first.
		waitFor(() -> "4321".equals(records.runnumber.getText().toString()));
		assertEquals("晨跑", records.runrecord.getText().toString());

		pick(records, records.popupwindow, R.id.button2);
		assertTrue(records.layoutbicyclerecord.isShown());
		// iv_right opens the share panel, and clicking the panel's text view closes it again
		// without sharing.
		records.iv_right.performClick();
		assertTrue(records.customShareView.isShowing());
		records.customShareView.getContentView().findViewById(R.id.textView_eventdetailcontent).performClick();
		assertFalse(records.customShareView.isShowing());
		records.iv_right.performClick();
		// imageView1 shares to WeChat; the controller keeps the last share, so its platform and
		// text can be checked.
		records.customShareView.getContentView().findViewById(R.id.imageView1).performClick();
		SocializeEntity shared = MyApplication.getController().getLastShare();
		assertEquals(SHARE_MEDIA.WEIXIN, shared.platform);
		// The text is built from the shown bicycle record: 30 minutes and 5 km, then a line break
		// and the diary text.
		assertEquals("今天已骑行了30分钟，5公里,\n骑车上班", shared.text);
		assertEquals("分享成功.", ShadowToast.getTextOfLatestToast());
		assertFalse(records.customShareView.isShowing());
	}

	/**
	 * Builds and fully sets up a diary, then waits for its loading dialog to close, so the fields
	 * hold the loaded records before a test reads them.
	 */
	private static AddSportRecordsActivity openDiary() {
		AddSportRecordsActivity diary = Robolectric.buildActivity(AddSportRecordsActivity.class).setup().get();
		waitFor(() -> !diary.dialog_loding.isShowing());
		return diary;
	}

	/** Opens the sport menu under the title and picks one. */
	private static void pick(BaseActivity screen, PopupWindow menu, int button) {
		screen.layout_top_title.performClick();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(button).performClick();
	}

	/** The server's record of that type today. */
	private static JSONObject today(String member, int type) {
		// An empty datetime asks for today's list, and type n is read from index n-1, so the list
		// must come back in type order.
		return post("sportlist.ashx", "MemberCode", member, "datetime", "").getJSONArray("list").getJSONObject(type - 1);
	}
}
