/*
 * Drives the event list and event detail screens of a logged-in bound member through Robolectric
 * and checks them against three events. titles reads each row's title view from the list adapter
 * and puts "*" before bold ones, so a single list compare checks both order and read state. After
 * one event is opened, the test checks the change in three places: the row, the app-wide unread
 * count and a fresh login's newcount, and finally in a newly built list.
 */
package com.calmevan.daosheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.calmevan.daosheng.activity.EventContentActivity;
import com.calmevan.daosheng.activity.EventListActivity;

/** The events list of the member's hospital (unread in bold, paging) and an event's detail, which marks it read. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // bold text needs the real Paint
public class EventsTest extends AppTestBase {

	/** Each row's title, with "*" before it when the title is bold (unread). */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// The loop stops one short of the adapter count because the last position is the footer,
		// the same one HomeTabTest.footer clicks: with three events plus a footer the count is 4
		// and three titles come back.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			TextView title = (TextView) list.getAdapter().getView(i, null, list)
					.findViewById(R.id.textView_sportrecord_runrecord);
			// Bold is read from isFakeBoldText on the view's paint, which is why the class runs
			// with native graphics; an unread row titled X gives "*X".
			titles.add((title.getPaint().isFakeBoldText() ? "*" : "") + title.getText());
		}
		return titles;
	}

	@Test
	public void listShowsUnreadInBoldAndReadingAnEventMarksItRead() {
		String phone = newPhone();
		loggedInBoundMember(phone);
		EventListActivity events = Robolectric.buildActivity(EventListActivity.class).setup().get();
		ListView list = (ListView) events.findViewById(R.id.listView1);
		waitFor(() -> titles(list).size() == 3);
		assertEquals(List.of("*体检套餐优惠", "*免费测血压", "*春季健康讲座"), titles(list));
		HomeTabTest.footer(list).performClick();
		// The footer asks for a further page; the list stays at three rows and only the "no more"
		// toast shows the end was reached.
		waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, titles(list).size());

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// Only row 1 loses its asterisk, and the unread count matches the two starred rows left.
		assertEquals(List.of("*体检套餐优惠", "免费测血压", "*春季健康讲座"), titles(list));
		assertEquals(2, MyApplication.getNEWINFORM());
		Intent started = nextStarted();
		assertEquals("102", started.getStringExtra("EventId"));
		EventContentActivity detail = follow(started);
		TextView content = (TextView) detail.findViewById(R.id.textView_eventdetailcontent);
		waitFor(() -> content.getText().length() > 0);
		assertEquals("免费测血压", ((TextView) detail.findViewById(R.id.textView_event_title)).getText().toString());
		assertEquals("2024-04-10 14:00", ((TextView) detail.findViewById(R.id.textView_eventdetailtime)).getText().toString());
		assertTrue(content.getText().toString().contains("一楼大厅免费测量血压"));

		// A new login still reports newcount 2, and a rebuilt list shows the same marks, so the
		// read state outlives the open screen.
		assertEquals("2", post("login.ashx", "tel", phone, "password", "pw123456").getString("newcount"));
		ListView again = (ListView) Robolectric.buildActivity(EventListActivity.class).setup().get()
				.findViewById(R.id.listView1);
		waitFor(() -> titles(again).size() == 3);
		assertEquals(List.of("*体检套餐优惠", "免费测血压", "*春季健康讲座"), titles(again));
	}
}
