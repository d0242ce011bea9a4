/*
 * Each check brings a screen to the point where its request is in flight, then answers that
 * request with null through assertEmptyAnswerCloses. The loading dialog must show before that
 * answer and be gone after it. The forms send by their buttons. The list screens have already
 * answered on opening, so their dialog is shown by hand. The diet diary is driven through its
 * next-page row and its long-press menu. The two uploads are given a picture path with no file and
 * are waited out instead.
 */
package com.calmevan.daosheng.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.List;

import com.calmevan.daosheng.AppTestBase;
import com.calmevan.daosheng.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A request that fails leaves no screen blocked: an empty or unreadable answer reaches a request as
 * null (status 101), and each screen that shows the loading dialog closes it again; a failed upload
 * does the same and says so.
 */
public class FailedRequestTest extends AppTestBase {

	@Test
	public void formsCloseTheLoadingDialog() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.editText_register_phonenumber, newPhone());
		type(register, R.id.editText_register_password, "pw123456");
		type(register, R.id.editText_register_repeatpassword, "pw123456");
		((CheckBox) register.findViewById(R.id.checkBox_register_agreement)).setChecked(true);
		register.findViewById(R.id.button_sportrecord_runadd).performClick();
		// The form has a number, matching passwords and the agreement ticked, so its button has
		// sent a request and shown the dialog by now.
		assertEmptyAnswerCloses(register);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.editText_username, newPhone());
		type(login, R.id.editText_password, "pw123456");
		login.findViewById(R.id.button_login).performClick();
		assertEmptyAnswerCloses(login);

		BindOpenidActivity bind = Robolectric.buildActivity(BindOpenidActivity.class, new Intent()
				.putExtra("otherlogin", "otherlogin").putExtra("type", "3").putExtra("openid", "WB1")).setup().get();
		type(bind, R.id.editText_bindopenid_username, newPhone());
		type(bind, R.id.editText_bindopenid_password, "pw123456");
		bind.findViewById(R.id.button1).performClick();
		assertEmptyAnswerCloses(bind);

		loggedInBoundMember(newPhone());
		AddSportRecordsActivity diary = Robolectric.buildActivity(AddSportRecordsActivity.class).setup().get();
		// The diary requests on opening; that request must finish first, so the add button's
		// request is the one that gets the null answer.
		waitFor(() -> !diary.dialog_loding.isShowing());
		diary.runadd.performClick();
		assertEmptyAnswerCloses(diary);
	}

	@Test
	public void listsCloseTheLoadingDialog() {
		String member = loggedInBoundMember(newPhone());
		for (Class<? extends BaseActivity> type : List.of(HospitalListActivity.class,
				OrderedRecordActivity.class, PersonDataActivity.class)) {
			BaseActivity screen = Robolectric.buildActivity(type).setup().get();
			waitFor(() -> !screen.dialog_loding.isShowing());
			// These screens' opening requests have already answered, so the dialog is shown again
			// to stand for a request in flight; the null answer must then close it.
			screen.dialog_loding.show(); // as when it sent its request
			assertEmptyAnswerCloses(screen);
		}

		// the diet diary: a failed next page is asked for again, a failed edit leaves the list usable
		post("dietadd.ashx", "MemberCode", member, "content", "早餐", "type", "0", "imgname", "");
		// With one record posted, a count of 2 is that record plus a last row that asks for the
		// next page when clicked.
		EatingRecordActivity diet = Robolectric.buildActivity(EatingRecordActivity.class).setup().get();
		ListView list = diet.findViewById(R.id.listView1);
		waitFor(() -> !diet.dialog_loding.isShowing() && list.getAdapter().getCount() == 2);
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		rows.getView(rows.getCount() - 1, null, list).performClick();
		assertEmptyAnswerCloses(diet);
		// page stays at 1 after the failed next page, so the next tap asks for the same page
		// again.
		assertEquals(1, diet.page);
		// A long press on row 0 opens a menu dialog; its neutral button leads to the edit request.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Queued main-thread tasks are run one at a time, stopping as soon as the dialog shows, so
		// the request is still unanswered when the null is handed to it.
		while (!diet.dialog_loding.isShowing()) {
			shadowOf(Looper.getMainLooper()).runOneTask(); // the button's message, up to the request
		}
		assertEmptyAnswerCloses(diet);
	}

	@Test
	public void failedUploadsCloseTheLoadingDialogAndSaySo() {
		loggedInBoundMember(newPhone());
		AddEatingRecordActivity editor = Robolectric.buildActivity(AddEatingRecordActivity.class).setup().get();
		EditText text = editor.findViewById(R.id.editText_eatingrecord);
		text.onEditorAction(EditorInfo.IME_ACTION_DONE); // the keyboard's action key sends no key event
		text.setText("午餐");
		editor.pic_list.add(new File(editor.getCacheDir(), "gone.jpg").getPath()); // a photo deleted since
		editor.findViewById(R.id.textView_top_right).performClick();
		waitFor(() -> !editor.dialog_loding.isShowing());
		assertEquals("添加失败", ShadowToast.getTextOfLatestToast());
		// The failed upload keeps the editor open with the text still in it.
		assertFalse(editor.isFinishing());

		PersonDataActivity profile = Robolectric.buildActivity(PersonDataActivity.class).setup().get();
		waitFor(() -> !profile.dialog_loding.isShowing());
		// A path in the cache dir with no file behind it, so the head-photo upload fails.
		profile.pic = new File(profile.getCacheDir(), "gone.jpg").getPath();
		profile.findViewById(R.id.button1).performClick();
		waitFor(() -> !profile.dialog_loding.isShowing());
		assertEquals("添加失败", ShadowToast.getTextOfLatestToast());
	}

	/** Hands the screen's request what NetworkService hands on for an empty answer. */
	private static void assertEmptyAnswerCloses(BaseActivity screen) {
		assertTrue(screen.getClass().getSimpleName(), screen.dialog_loding.isShowing());
		// Calls the screen's current request callback directly with null, the answer a failed
		// request gets, without going through the network.
		screen.request.callBack(null);
		assertFalse(screen.getClass().getSimpleName(), screen.dialog_loding.isShowing());
	}
}
