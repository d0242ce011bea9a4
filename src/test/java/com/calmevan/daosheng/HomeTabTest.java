/*
 * Checks the home tab of MainActivity: the banner pager and its dot indicators, the dated timeline
 * list with its kind filter and footer paging, and the notice count. Each test seeds records
 * through the server's add endpoints before building the activity, so the first timeline row
 * groups that day's appointment, sport and diet entries. rows flattens each data row of the list
 * into its visible texts, with clock times replaced by "hh:mm", so rows compare as plain lists
 * whatever time the records were made. footer and image are also used by other test classes.
 */
package com.calmevan.daosheng;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.calmevan.daosheng.activity.EventListActivity;
import com.calmevan.daosheng.activity.LoginActivity;
import com.calmevan.daosheng.activity.MainActivity;
import com.calmevan.daosheng.fragment.HomePagerFragment;

/** The home tab of a bound member: banners with dots, the timeline with its filter and paging, the notice count. */
public class HomeTabTest extends AppTestBase {

	/** The visible texts of each row, as the list's adapter draws them (header and footer left out; times as hh:mm). */
	static List<List<String>> rows(ListView list) {
		// The cast holds only while the list has a header or footer added, since ListView wraps
		// its adapter in HeaderViewListAdapter only then.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		List<List<String>> rows = new ArrayList<List<String>>();
		// Positions run from the header count up to the count minus the footer count, so only data
		// rows are read: with one header, ten rows and one footer the count is 12 and i runs from
		// 1 to 10.
		for (int i = adapter.getHeadersCount(); i < adapter.getCount() - adapter.getFootersCount(); i++) {
			List<String> row = new ArrayList<String>();
			for (String text : visibleTexts(adapter.getView(i, null, list))) {
				// Only text that is exactly two digits, a colon and two digits becomes "hh:mm",
				// e.g. "09:41"; a date such as "2023-11-21" does not match and stays as it is.
				row.add(text.matches("\\d\\d:\\d\\d") ? "hh:mm" : text);
			}
			rows.add(row);
		}
		return rows;
	}

	static View footer(ListView list) {
		Adapter adapter = list.getAdapter();
		// The footer is taken to be the last adapter position; building its view and clicking it
		// is how the tests ask for the next page.
		return adapter.getView(adapter.getCount() - 1, null, list);
	}

	static int image(View view) {
		// Returns the resource id Robolectric recorded when the drawable was created, so the dots
		// can be compared with R.drawable constants.
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	static String today() {
		// Today's date in ISO form, e.g. 2024-04-10, which is how the timeline heads the row
		// holding records made during the test.
		return LocalDate.now().toString();
	}

	@Test
	public void boundMemberSeesBannersTimelinePagesAndNoticeCount() {
		String member = loggedInBoundMember(newPhone(), "P1003", "赵六");
		post("bespeakadd.ashx", "MemberCode", member, "hospitalid", "1", "hospital", "", "name", "赵六",
				"tel", "13800000001", "mark", "胃镜", "date", "2031-05-06");
		post("sportadd.ashx", "MemberCode", member, "typeid", "1", "isnew", "0", "id", "", "content", "晨跑",
				"walkcount", "5200");
		post("dietadd.ashx", "MemberCode", member, "content", "燕麦早餐", "type", "0", "id", "", "imgname", "");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.listview_fragment_mainpager);
		LinearLayout dots = (LinearLayout) main.findViewById(R.id.linearLayout_page_identifier);
		// Both conditions must hold before any check: ten timeline rows, the first holding today's
		// three seeded records, and one dot per banner.
		waitFor(() -> rows(list).size() == 10 && dots.getChildCount() == 2);

		assertEquals(List.of(today(), "预约记录", "预约2031-05-06 示例健康管理中心：胃镜", "hh:mm", "运动日记", "跑步5200步：晨跑",
				"hh:mm", "饮食记录", "燕麦早餐", "hh:mm"), rows(list).get(0));
		assertEquals(List.of("2023-11-21", "健康报告", "hh:mm"), rows(list).get(1));
		assertEquals(R.drawable.round_01, image(dots.getChildAt(0)));
		assertEquals(R.drawable.round_02, image(dots.getChildAt(1)));
		// Five seconds of main-looper time move the carousel from page 0 to 1, and the two dots
		// swap their images to follow the current page.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		ViewPager banners = (ViewPager) main.findViewById(R.id.viewpager_fragment_mainpager);
		assertEquals(1, banners.getCurrentItem());
		assertEquals(R.drawable.round_02, image(dots.getChildAt(0)));
		assertEquals(R.drawable.round_01, image(dots.getChildAt(1)));

		footer(list).performClick();
		// The first footer click adds two rows, 12 in all, the last dated 2023-01-11; the second
		// click only toasts "no more" and leaves 12.
		waitFor(() -> rows(list).size() == 12);
		assertEquals(List.of("2023-01-11", "健康报告", "hh:mm"), rows(list).get(11));
		footer(list).performClick();
		waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, rows(list).size());

		// The badge shows the unread event count, and clicking its layout opens EventListActivity.
		assertEquals("3", ((TextView) main.findViewById(R.id.textView_infromnumber)).getText().toString());
		main.findViewById(R.id.relativelayout_inform).performClick();
		assertEquals(EventListActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void carouselTurnsAfterLoggingInFromTheGuestScreen() {
		String phone = newPhone();
		loggedInBoundMember(phone);
		// Clearing the session makes the next MainActivity a guest screen, whose login button
		// leads to LoginActivity.
		resetSession();
		MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
		guest.findViewById(R.id.button_login).performClick();
		LoginActivity login = follow(nextStarted());
		((EditText) login.findViewById(R.id.editText_username)).setText(phone);
		((EditText) login.findViewById(R.id.editText_password)).setText("pw123456");
		login.findViewById(R.id.button_login).performClick();
		Intent started = awaitStarted();
		ViewPager reloaded = (ViewPager) guest.findViewById(R.id.viewpager_fragment_mainpager);
		// The guest screen that started the login also reloads its banners to two pages; a second
		// MainActivity is then built from the intent the login started.
		waitFor(() -> reloaded.getAdapter() != null && reloaded.getAdapter().getCount() == 2);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, started).setup();
		ViewPager banners = (ViewPager) controller.get().findViewById(R.id.viewpager_fragment_mainpager);
		waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		// Each five-second idle turns the carousel one page, so with two pages it goes 0, 1, then
		// back to 0.
		assertEquals(1, banners.getCurrentItem());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(0, banners.getCurrentItem());

		// the screen destroyed, the carousel stops
		controller.pause().stop().destroy();
		// After destroy, five more seconds leave the pager on page 0, where the earlier pattern
		// would have turned it to 1.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(0, banners.getCurrentItem());
	}

	@Test
	public void filterAsksForOneKindAndShowsOnlyThose() {
		String member = loggedInBoundMember(newPhone());
		post("bespeakadd.ashx", "MemberCode", member, "hospitalid", "1", "hospital", "", "name", "张三",
				"tel", "13800000002", "mark", "", "date", "2031-01-02");
		post("sportadd.ashx", "MemberCode", member, "typeid", "4", "isnew", "0", "id", "", "content", "",
				"sporttime", "40");
		post("dietadd.ashx", "MemberCode", member, "content", "清蒸鱼", "type", "0", "id", "", "imgname", "");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.listview_fragment_mainpager);
		Spinner filter = (Spinner) main.findViewById(R.id.spinner_downlist);
		waitFor(() -> rows(list).size() == 3);

		// Spinner positions 1, 2 and 3 each ask for one kind: appointments, sport and diet. The
		// later waits also check the row's label, because a count of one would already hold from
		// the previous filter.
		filter.setSelection(1);
		waitFor(() -> rows(list).size() == 1);
		assertEquals(List.of(today(), "预约记录", "预约2031-01-02 示例健康管理中心", "hh:mm"), rows(list).get(0));
		filter.setSelection(2);
		waitFor(() -> rows(list).size() == 1 && rows(list).get(0).contains("运动日记"));
		// The sport record with typeid 4 and sporttime 40 is shown as yoga for 40 minutes.
		assertEquals(List.of(today(), "运动日记", "瑜伽40分钟", "hh:mm"), rows(list).get(0));
		filter.setSelection(3);
		waitFor(() -> rows(list).size() == 1 && rows(list).get(0).contains("饮食记录"));
		assertEquals(List.of(today(), "饮食记录", "清蒸鱼", "hh:mm"), rows(list).get(0));

		// a diary change reloads that kind; the list is laid out again before the answer comes
		((HomePagerFragment) main.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof HomePagerFragment).findFirst().get()).onDataChange();
		list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1); // moved, not measured
		waitFor(() -> rows(list).size() == 1 && rows(list).get(0).contains("饮食记录"));

		// a new login shows all kinds again, each day once
		main.sendBroadcast(new Intent("LOGCHANGE"));
		// The LOGCHANGE broadcast reloads every kind and resets the spinner to position 0. The
		// count is checked again after WalkTest.settle, so a later load that appended the same day
		// again would show up as more than three rows.
		waitFor(() -> rows(list).size() == 3);
		WalkTest.settle(main);
		assertEquals(0, filter.getSelectedItemPosition());
		assertEquals(3, rows(list).size());
	}
}
