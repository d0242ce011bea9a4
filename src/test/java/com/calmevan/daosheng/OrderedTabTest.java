/*
 * Tests the appointments tab of MainActivity (pager page 1) and the screens it opens: hospital
 * choice for an unbound member, the booking form's checks and submit, the booking history and
 * detail, and the customer-service chat. The main field holds the activity built by
 * openOrderedTab, and the type, text, pickDate and submit helpers all act on it. openOrderedTab
 * must therefore run first in each test, and again after a login change when a fresh screen is
 * wanted. submit clears the toast record, clicks submit and returns the first toast that appears,
 * so each call reports only that attempt.
 */
package com.calmevan.daosheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.calmevan.daosheng.activity.MainActivity;
import com.calmevan.daosheng.activity.OrderedContentActivity;
import com.calmevan.daosheng.activity.OrderedRecordActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.helpdeskdemo.widget.DestLoginActivity;

/** The appointments tab: choosing a hospital, the form with its checks, submitting. */
public class OrderedTabTest extends AppTestBase {

	/**
	 * Set by openOrderedTab; every helper below reads its views from this activity.
	 */
	MainActivity main;

	/** Opens the main screen and its appointments tab. */
	MainActivity openOrderedTab() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.radiobutton_ordered).performClick();
		waitFor(() -> true);
		return main;
	}

	void type(int id, String text) {
		type(main, id, text);
	}

	String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Picks a date in the form's date picker and confirms it. */
	void pickDate(LocalDate date) {
		main.findViewById(R.id.textView_orderedtime).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at zero while LocalDate's start at one, hence the minus one: an
		// April date passes month 3.
		picker.getDatePicker().updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	String submit() {
		ShadowToast.reset();
		main.findViewById(R.id.button_submit).performClick();
		// Waits for any toast, because both the form checks and the booking result are reported by
		// toast.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void unboundMemberPicksHospitalThenBooks() {
		JSONObject login = register(newPhone(), "pw123456");
		MyApplication.setMemberCode(login.getString("MemberCode"));
		MyApplication.setLOGINCODE(1);
		openOrderedTab();
		ListView hospitals = (ListView) main.findViewById(R.id.relativeLayout_orderedlist);
		// The list has two adapter rows, and row 1 shows the second hospital; the form stays
		// hidden until a choice is confirmed.
		waitFor(() -> hospitals.getAdapter() != null && hospitals.getAdapter().getCount() == 2);
		assertEquals(List.of("示例第二医院"), visibleTexts(hospitals.getAdapter().getView(1, null, hospitals)));
		assertEquals(View.GONE, main.findViewById(R.id.relativeLayout_orderedcontent).getVisibility());

		hospitals.performItemClick(hospitals.getAdapter().getView(1, null, hospitals), 1, 1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认选择？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals(View.VISIBLE, main.findViewById(R.id.relativeLayout_orderedcontent).getVisibility());
		assertEquals(View.GONE, hospitals.getVisibility());
		// Confirming the choice hides the list, shows the form and stores hospital id "2" in
		// MyApplication.
		assertEquals("2", MyApplication.getHospitalid());

		// The name is checked first, so an empty form gives the name toast.
		assertEquals("请填写姓名", submit());
		type(R.id.editText_name, "李雷");
		type(R.id.editText_telephone, "13912345678");
		type(R.id.editText_explain, "牙科检查");
		LocalDate day = LocalDate.now().plusDays(30);
		pickDate(day);
		// The picked date is shown without zero padding, e.g. 2024-5-7, so the expected text is
		// built from the plain year, month and day numbers.
		assertEquals(day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth(), text(R.id.textView_orderedtime));
		assertEquals("预约成功！", submit());
	}

	@Test
	public void boundMemberBooksUnderOwnCodeAndHomeTimelineRefreshes() {
		String member = loggedInBoundMember(newPhone());
		openOrderedTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.relativeLayout_orderedcontent).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.relativeLayout_orderedlist).getVisibility());
		type(R.id.editText_name, "张三");
		// An eight-digit fixed-line number passes the phone check, unlike the ten-digit number in
		// the guest test.
		type(R.id.editText_telephone, "62001234");
		type(R.id.editText_explain, "复查血压");
		pickDate(LocalDate.now().plusDays(7));
		assertEquals("预约成功！", submit());
		// After a successful booking the name, phone and note fields are cleared.
		assertEquals(List.of("", "", ""), List.of(text(R.id.editText_name), text(R.id.editText_telephone),
				text(R.id.editText_explain)));

		// Reading the booking back checks that its date is stored in ISO form and that its
		// hospital is the member's own.
		JSONArray stored = post("bespeaklistbyusename.ashx", "MemberCode", member).getJSONArray("list");
		assertEquals(1, stored.size());
		JSONObject bespeak = stored.getJSONObject(0);
		assertEquals(List.of("张三", "62001234", "复查血压", LocalDate.now().plusDays(7).toString(), "示例健康管理中心"),
				List.of(bespeak.getString("username"), bespeak.getString("tel"), bespeak.getString("content"),
						bespeak.getString("bespeaktime"), bespeak.getString("hospital")));
		ListView timeline = (ListView) main.findViewById(R.id.listview_fragment_mainpager);
		// The home timeline reloads with the booking at the top, and the main pager goes back to
		// page 0.
		waitFor(() -> HomeTabTest.rows(timeline).size() == 3 && HomeTabTest.rows(timeline).get(0).contains("预约记录"));
		assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager_main)).getCurrentItem());
	}

	@Test
	public void guestIsPromptedAndFormChecksPhoneAndDate() {
		openOrderedTab();
		assertEquals("请注册、绑定编号并登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A guest gets the login prompt and no service icon, but the hospital list still loads its
		// two rows.
		assertFalse(main.findViewById(R.id.imageView_top_right).isShown());
		ListView hospitals = (ListView) main.findViewById(R.id.relativeLayout_orderedlist);
		waitFor(() -> hospitals.getAdapter() != null && hospitals.getAdapter().getCount() == 2);

		loggedInBoundMember(newPhone());
		// A new MainActivity is built after the login, so the form is checked on a bound member's
		// screen.
		main = openOrderedTab();
		type(R.id.editText_name, "张三");
		assertEquals("请填写手机号", submit());
		type(R.id.editText_telephone, "1391234567");
		// The checks come in this order: an empty phone, then a ten-digit number refused as
		// neither fixed-line nor mobile, then a missing date, and finally a date before today.
		assertEquals("请输入正确的固定电话号码或手机号", submit());
		type(R.id.editText_telephone, "13912345678");
		assertEquals("请选择预约日期", submit());
		pickDate(LocalDate.now().minusDays(1));
		assertEquals("请选择今天之后的日期", submit());
	}

	@Test
	public void historyShowsBookingsAndDetailsAddIconReturnsToTheTab() {
		String member = loggedInBoundMember(newPhone());
		post("bespeakadd.ashx", "MemberCode", member, "hospitalid", "1", "hospital", "", "name", "张三",
				"tel", "13800000003", "mark", "去年的体检", "date", "2020-03-04");
		post("bespeakadd.ashx", "MemberCode", member, "hospitalid", "1", "hospital", "", "name", "张三",
				"tel", "13800000003", "mark", "眼科复诊", "date", "2031-07-08");
		openOrderedTab();
		assertEquals("历史", text(R.id.textView_top_left));
		main.findViewById(R.id.textView_top_left).performClick();
		OrderedRecordActivity history = follow(nextStarted());
		ListView list = (ListView) history.findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(List.of("预约时间：", "2031-07-08", "张三　13800000003", "眼科复诊"),
				visibleTexts(list.getAdapter().getView(0, null, list)).subList(0, 4));
		// A booking dated before today gets an expired mark after its date.
		assertEquals(List.of("预约时间：", "2020-03-04(已过期)", "张三　13800000003", "去年的体检"),
				visibleTexts(list.getAdapter().getView(1, null, list)).subList(0, 4));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		OrderedContentActivity detail = follow(nextStarted());
		assertEquals(List.of("2031-07-08", "眼科复诊"), List.of(
				((TextView) detail.findViewById(R.id.textView_orderedtime)).getText().toString(),
				((TextView) detail.findViewById(R.id.textView_orderedcontent)).getText().toString()));
		// Switching to the home tab first makes the later return to page 1 visible.
		main.findViewById(R.id.radiobutton_homepager).performClick();
		ViewPager pages = (ViewPager) main.findViewById(R.id.viewpager_main);
		assertEquals(0, pages.getCurrentItem());
		// The detail's top-right icon finishes both the detail and the history screens, and puts
		// the main screen on the appointments page with its title.
		detail.findViewById(R.id.imageView_top_right).performClick();
		waitFor(() -> true);
		assertTrue(detail.isFinishing() && history.isFinishing());
		assertEquals(1, pages.getCurrentItem());
		assertEquals("预约", text(R.id.textView_top_center));
	}

	@Test
	public void serviceIconOpensChatWithHospitalsServiceNumber() {
		String member = loggedInBoundMember(newPhone());
		assertTrue(MyApplication.hxSDKHelper != null);
		openOrderedTab();
		main.findViewById(R.id.imageView_top_right).performClick();
		DestLoginActivity chat = follow(nextStarted());
		ListView messages = (ListView) chat.findViewById(R.id.list);
		waitFor(() -> messages.getAdapter() != null);
		// The chat logs in with the member code as the user name, both in the chat manager and in
		// MyApplication.
		assertEquals(member, EMChatManager.getInstance().getCurrentUser());
		assertEquals(member, MyApplication.getInstance().getUserName());

		// The message of only spaces is refused with a toast and not sent, which leaves two
		// messages; row 1 of the chat list shows the second text.
		for (String text : List.of("你好，我想改约时间", "下周三可以吗？", "   ")) {
			((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
			chat.findViewById(R.id.btn_send).performClick();
		}
		assertEquals("不能发送空白消息", ShadowToast.getTextOfLatestToast());
		assertEquals(2, messages.getAdapter().getCount());
		assertEquals(List.of("下周三可以吗？"), visibleTexts(messages.getAdapter().getView(1, null, messages)));
		List<EMMessage> sent = EMChatManager.getInstance().getConversation("kefu1001").getAllMessages();
		assertEquals(List.of("你好，我想改约时间", "下周三可以吗？"), List.of(sent.get(0).getText(), sent.get(1).getText()));
	}
}
