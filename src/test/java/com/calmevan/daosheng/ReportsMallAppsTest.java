/*
 * Drives three screens and checks what they show against the server the tests post to. On the
 * reports tab, report dates fill a grid, and a tapped date opens a report screen whose pager loads
 * two pages for that report's code. The mall tab loads a shop page. The more-apps list shows each
 * app and opens the tapped one's page through a view intent. openTab builds the main screen and
 * clicks a tab, loaded walks a view tree gathering WebView urls, and icon reaches a laid-out row's
 * image.
 */
package com.calmevan.daosheng;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.calmevan.daosheng.activity.MainActivity;
import com.calmevan.daosheng.activity.MoreAppActivity;
import com.calmevan.daosheng.activity.ReportContentActivity;

/** The reports tab and a report's two pages, the mall tab, the more-apps list. */
public class ReportsMallAppsTest extends AppTestBase {

	/**
	 * Builds and sets up a new MainActivity on each call, so tabs opened by separate calls never
	 * share one screen.
	 */
	static MainActivity openTab(int radioButton) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(radioButton).performClick();
		waitFor(() -> true);
		return main;
	}

	/** The urls last loaded into the WebViews under a view. */
	static Set<String> loaded(View view, Set<String> urls) {
		// Only each WebView's last loaded url is collected, and only for WebViews reached through
		// ViewGroup children; any other view adds nothing. The set is filled in place and
		// returned, so a caller hands in an empty one.
		if (view instanceof WebView) {
			urls.add(shadowOf((WebView) view).getLastLoadedUrl());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				loaded(((ViewGroup) view).getChildAt(i), urls);
			}
		}
		return urls;
	}

	@Test
	public void reportDatesOpenTheReportsTwoPages() {
		loggedInBoundMember(newPhone());
		MainActivity main = openTab(R.id.radiobutton_report);
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals(List.of("2024-09-20"), visibleTexts(grid.getAdapter().getView(0, null, grid)));
		assertEquals(List.of("2024-03-12"), visibleTexts(grid.getAdapter().getView(1, null, grid)));

		// Clicks position 1, the second date, 2024-03-12; the intent it starts must carry that
		// report's ID, R1001.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Intent started = nextStarted();
		assertEquals("R1001", started.getStringExtra("ID"));
		ReportContentActivity report = follow(started);
		// Sets are compared, so the order of the pager's two pages does not matter, but both urls
		// must have been loaded somewhere under the pager.
		assertEquals(Set.of("http://report.example/MobileReport/index.html?code=R1001",
				"http://report.example/MobileReport/health.html?code=R1001"),
				loaded(report.findViewById(R.id.viewpager_reportpager), new HashSet<String>()));
	}

	@Test
	public void mallTabLoadsTheHospitalsShop() {
		loggedInBoundMember(newPhone());
		MainActivity main = openTab(R.id.radiobutton_mall);
		WebView shop = (WebView) main.findViewById(R.id.webView_mall);
		// Waits until the WebView has been handed any url at all before comparing it.
		waitFor(() -> shadowOf(shop).getLastLoadedUrl() != null);
		assertEquals("http://mall.example/shop.html?h=1", shadowOf(shop).getLastLoadedUrl());
	}

	/**
	 * getChildAt counts rows on screen, not adapter positions, so this finds a row only after the
	 * list has laid its rows out.
	 */
	static ImageView icon(ListView list, int row) {
		return (ImageView) list.getChildAt(row).findViewById(R.id.imageView1);
	}

	@Test
	public void moreAppsListOpensTheTappedAppsPage() {
		MoreAppActivity apps = Robolectric.buildActivity(MoreAppActivity.class).setup().get();
		ListView list = (ListView) apps.findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Lays out the rows so icon can reach them; the icons' drawables are then waited for
		// rather than assumed present.
		shadowOf(list).populateItems();
		waitFor(() -> icon(list, 0).getDrawable() != null && icon(list, 1).getDrawable() != null);
		assertEquals(List.of("计步助手", "记录每天的步数"), visibleTexts(list.getAdapter().getView(0, null, list)));
		// Row 1 is the second app; its tap starts an ACTION_VIEW intent on that app's web page
		// rather than a screen of this app.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent started = nextStarted();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("http://app.example/apps/diet.html"), started.getData());
	}
}
