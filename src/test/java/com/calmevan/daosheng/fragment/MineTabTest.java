/*
 * Checks MainActivity's mine tab for a bound member. It first checks the profile fields after a
 * memberupd post. It then checks that each of seven entries starts its own screen and that the
 * about screen shows its title. Last, it checks that one logout button keeps the login, while the
 * other clears the login and the saved credentials.
 */
package com.calmevan.daosheng.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import com.calmevan.daosheng.AppTestBase;
import com.calmevan.daosheng.MyApplication;
import com.calmevan.daosheng.R;
import com.calmevan.daosheng.activity.AboutUsActivity;
import com.calmevan.daosheng.activity.AddBindActivity;
import com.calmevan.daosheng.activity.AddSportRecordsActivity;
import com.calmevan.daosheng.activity.EatingRecordActivity;
import com.calmevan.daosheng.activity.MainActivity;
import com.calmevan.daosheng.activity.MoreAppActivity;
import com.calmevan.daosheng.activity.OrderedRecordActivity;
import com.calmevan.daosheng.activity.PersonDataActivity;

/** The mine tab of a bound member, its entries and the logout. */
public class MineTabTest extends AppTestBase {

	@Test
	public void showsProfileOpensEntriesAndLogsOutAfterConfirmation() {
		String phone = newPhone();
		String member = loggedInBoundMember(phone);
		// The profile is set on the server first, so the tab's fetch has sex, birthday, city and
		// mark to show.
		post("memberupd.ashx", "MemberCode", member, "sex", "男", "birthday", "1980-5-6", "city", "北京", "mark", "爱跑步");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Saves phone and password, with the last two fields empty, into the cache that logout
		// must later clear.
		main.setCache(phone, "pw123456", "", "");
		main.findViewById(R.id.radiobutton_mine).performClick();
		// The fragment is only added after the radio click, so the test polls for it before
		// looking it up.
		waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MinePagerFragment));
		MinePagerFragment mine = (MinePagerFragment) main.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof MinePagerFragment).findFirst().get();
		View tab = mine.getView();
		// Waits for the profile to load; the remaining fields are read only after the name
		// appears.
		waitFor(() -> "张三".equals(mine.tv_name.getText().toString()));
		assertEquals("男 1980-5-6 北京", mine.tv_date.getText().toString());
		assertEquals("爱跑步", mine.tv_content.getText().toString());
		// A bound member sees the bind entry offer to change the binding code.
		assertEquals("修改绑定编码", mine.tv_bind.getText().toString());

		int[] entries = { R.id.relativelayout_persondata, R.id.relativelayout_minesportrecord, R.id.relativelayout_minechopsticks,
				R.id.relativelayout_mineclock, R.id.relativelayout_minebind, R.id.relativelayout_minemoreapp, R.id.relativelayout_mineaboutus };
		Class<?>[] screens = { PersonDataActivity.class, AddSportRecordsActivity.class, EatingRecordActivity.class,
				OrderedRecordActivity.class, AddBindActivity.class, MoreAppActivity.class, AboutUsActivity.class };
		// Entries and screens are paired by index; each click must start exactly that activity,
		// read from the next started intent.
		for (int i = 0; i < entries.length; i++) {
			tab.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
		// The about entry is clicked again and its intent followed, to check the started screen's
		// title rather than only its class.
		tab.findViewById(R.id.relativelayout_mineaboutus).performClick();
		AboutUsActivity about = follow(nextStarted());
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.textView_top_center)).getText().toString());

		// 取消 keeps the login; 确认 ends it
		tab.findViewById(R.id.button_logout).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Here the positive button is the one that keeps the login, so the login code stays 2.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(2, MyApplication.getLOGINCODE());
		tab.findViewById(R.id.button_logout).performClick();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The negative button carries 确认, so it is the one that logs out.
		assertEquals("确认", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Logout swaps the personal data block for the login area; the login code 0 marks a
		// logged-out state.
		waitFor(() -> mine.layoutlogin.isShown());
		assertEquals(0, MyApplication.getLOGINCODE());
		assertFalse(mine.layoutpersonaldata.isShown());
		assertTrue(tab.findViewById(R.id.button_login).isShown() && tab.findViewById(R.id.button_register).isShown());
		SharedPreferences saved = main.getSharedPreferences("np", 0);
		// A missing key would add the text "null" to the string, so equality with "" shows all
		// three keys are present and stored empty.
		assertEquals("", saved.getString("tel", null) + saved.getString("password", null) + saved.getString("openid", null));
	}
}
