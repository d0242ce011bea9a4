/*
 * Runs the app's login flows through Robolectric against the test server: auto-login at launch
 * from saved credentials, phone login, third-party login, registration, binding an external id,
 * the forgot-password hospital list and how MainActivity follows the login state. Most tests use
 * newPhone so accounts do not clash, and resetSession to drop the logged-in state before driving a
 * screen. Outcomes are read from toasts, the latest started intent, MyApplication's session
 * getters and direct posts to the ashx endpoints. launchWith must write the AES-encoded values to
 * the "np" preferences before building LaunchActivity, since the test relies on the launcher
 * reading them when it starts.
 */
package com.calmevan.daosheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.calmevan.daosheng.activity.BindOpenidActivity;
import com.calmevan.daosheng.activity.HospitalListActivity;
import com.calmevan.daosheng.activity.LaunchActivity;
import com.calmevan.daosheng.activity.LoginActivity;
import com.calmevan.daosheng.activity.MainActivity;
import com.calmevan.daosheng.activity.RegisterActivity;
import com.calmevan.daosheng.activity.UserAgreementActivity;
import com.calmevan.daosheng.utils.AES;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.helpdeskdemo.widget.DestLoginActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

/** Launch, login, third-party login, register, bind an id, forgot password, main screen. */
public class LoginTest extends AppTestBase {

	@Test
	public void launchLogsInAgainWithTheSavedLogin() {
		String phone = newPhone();
		String member = loggedInBoundMember(phone);
		resetSession();
		// Binds the QQ-style openid as type 2 first, so the second launch, which saves only type
		// and openid, can log in by the third-party path.
		post("otherloginbind.ashx", "type", "2", "openid", "QQ" + phone, "username", phone, "userpwd", "pw123456");

		assertEquals(MainActivity.class.getName(), launchWith(phone, "pw123456", "", "").getComponent().getClassName());
		// A launch from a saved phone and password gives LOGINCODE 2, while the login screen's own
		// phone login gives 1 (see loginWithPhoneAndPassword).
		assertEquals(2, MyApplication.getLOGINCODE());
		assertEquals(member, MyApplication.getMemberCode());
		assertEquals("示例健康管理中心", MyApplication.getHospitalname());

		resetSession();
		assertEquals(MainActivity.class.getName(), launchWith("", "", "2", "QQ" + phone).getComponent().getClassName());
		assertEquals(2, MyApplication.getLOGINCODE());
		assertEquals(member, MyApplication.getMemberCode());

		resetSession();
		// A wrong saved password sends the launcher to LoginActivity with the wrong-credentials
		// toast and leaves LOGINCODE at 0.
		assertEquals(LoginActivity.class.getName(), launchWith(phone, "wrong1", "", "").getComponent().getClassName());
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(0, MyApplication.getLOGINCODE());
	}

	@Test
	public void loginWithPhoneAndPassword() {
		String phone = newPhone();
		String member = register(phone, "secret1").getString("MemberCode");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.editText_username, "");
		login.findViewById(R.id.button_login).performClick();
		// The phone is checked before the password: with both empty, only the phone toast shows.
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.editText_username, phone);
		login.findViewById(R.id.button_login).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.editText_password, "secret2");
		login.findViewById(R.id.button_login).performClick();
		// The wrong-password toast comes some time after the click, so the test waits for it;
		// nextStarted being null shows that no screen was opened.
		waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(nextStarted());

		type(login, R.id.editText_password, "secret1");
		login.findViewById(R.id.button_login).performClick();
		Intent main = awaitStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(1, MyApplication.getLOGINCODE());
		assertEquals(member, MyApplication.getMemberCode());
		// The phone is saved AES-encoded under "tel" in the "np" preferences, the same store
		// launchWith writes, so decoding it gives back the typed phone.
		assertEquals(phone, AES.decode(login.getSharedPreferences("np", Context.MODE_PRIVATE).getString("tel", "")));
	}

	@Test
	public void thirdPartyLoginAsksToRegisterOrBindAnUnboundId() {
		String phone = newPhone();
		// The device account is set before any social click; the intent extras below are then
		// compared with UMSocialService.accountId for each platform, not with fixed strings.
		UMSocialService.setDeviceAccount("user" + phone);
		loggedInBoundMember(phone);
		resetSession();

		AlertDialog dialog = thirdPartyClick(R.id.imageView_weibo);
		assertEquals("第三方帐号未绑定", ShadowToast.getTextOfLatestToast());
		// An unbound id opens a dialog whose neutral button leads to BindOpenidActivity and whose
		// negative button leads to RegisterActivity; Weibo carries type "3" and QQ carries type
		// "2", each with that platform's openid.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Intent bind = awaitStarted();
		assertEquals(BindOpenidActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals("3", bind.getStringExtra("type"));
		assertEquals(UMSocialService.accountId(SHARE_MEDIA.SINA), bind.getStringExtra("openid"));

		dialog = thirdPartyClick(R.id.imageView_qq);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent register = awaitStarted();
		assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
		assertEquals("otherlogin", register.getStringExtra("otherlogin"));
		assertEquals("2", register.getStringExtra("type"));
		assertEquals(UMSocialService.accountId(SHARE_MEDIA.QQ), register.getStringExtra("openid"));

		// Binding the WeChat id as type 1 lets the third click log straight in with LOGINCODE 2
		// and no dialog.
		post("otherloginbind.ashx", "type", "1", "openid", UMSocialService.accountId(SHARE_MEDIA.WEIXIN),
				"username", phone, "userpwd", "pw123456");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.imageView_weixin).performClick();
		assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
		assertEquals(2, MyApplication.getLOGINCODE());
		// That login also sets the customer-service number, and a message typed in
		// DestLoginActivity ends up last in that number's conversation.
		assertEquals("kefu1001", MyApplication.getKEFUNNUMBER());
		DestLoginActivity chat = Robolectric.buildActivity(DestLoginActivity.class).setup().get();
		waitFor(() -> ((ListView) chat.findViewById(R.id.list)).getAdapter() != null);
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("微信登录" + phone);
		chat.findViewById(R.id.btn_send).performClick();
		List<EMMessage> sent = EMChatManager.getInstance().getConversation("kefu1001").getAllMessages();
		assertEquals("微信登录" + phone, sent.get(sent.size() - 1).getText());
	}

	@Test
	public void registerAlsoWithAThirdPartyId() {
		String phone = newPhone();
		RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, new Intent()
				.putExtra("otherlogin", "otherlogin").putExtra("type", "1").putExtra("openid", "WX" + phone)).setup().get();
		// Clicking this view opens UserAgreementActivity, titled with the user-agreement text.
		screen.findViewById(R.id.textView_sportrecord_runnumber).performClick();
		Activity agreement = follow(awaitStarted());
		assertTrue(agreement instanceof UserAgreementActivity);
		assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.textView_top_center)).getText().toString());

		fillRegister(screen, phone, "abc123", "abc123", "H1001");
		screen.findViewById(R.id.button_sportrecord_runadd).performClick();
		// Submitting with the agreement box unticked gives only the agreement toast; the same
		// filled form goes through once the box is ticked.
		assertEquals("请确认用户协议", ShadowToast.getTextOfLatestToast());
		((CheckBox) screen.findViewById(R.id.checkBox_register_agreement)).setChecked(true);
		screen.findViewById(R.id.button_sportrecord_runadd).performClick();
		waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(LoginActivity.class.getName(), awaitStarted().getComponent().getClassName());
		// A successful registration opens LoginActivity and finishes the register screen; the
		// account then works both for phone login and for the WX openid as type 1.
		assertTrue(screen.isFinishing());
		assertEquals("0", post("login.ashx", "tel", phone, "password", "abc123").getString("errcode"));
		assertEquals("0", post("otherlogin.ashx", "type", "1", "openid", "WX" + phone).getString("errcode"));

		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		fillRegister(again, phone, "xyz789", "xyz789", "");
		((CheckBox) again.findViewById(R.id.checkBox_register_agreement)).setChecked(true);
		again.findViewById(R.id.button_sportrecord_runadd).performClick();
		// Registering the same phone again is refused with the already-registered toast, and the
		// screen stays open.
		waitFor(() -> "手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void registerRefusesBadInput() {
		RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((CheckBox) screen.findViewById(R.id.checkBox_register_agreement)).setChecked(true);
		// Each case holds a phone, a password, a repeat and the expected toast: an empty phone, a
		// three-character password outside 6 to 12, an empty repeat, a mismatched repeat, a
		// ten-digit phone and an eleven-digit phone starting with 2.
		String[][] cases = { { "", "abc123", "abc123", "请输入手机号" }, { "13900000000", "abc", "abc", "请输入6~12位密码" },
				{ "13900000000", "abc123", "", "重复密码" }, { "13900000000", "abc123", "abc124", "重复密码不一致" },
				{ "1390000000", "abc123", "abc123", "请输入正确的手机号" }, { "23900000000", "abc123", "abc123", "请输入正确的手机号" } };
		for (String[] c : cases) {
			// The toast record is cleared every round, so a case that raises no toast fails on
			// null and not on the previous case's text.
			ShadowToast.reset();
			fillRegister(screen, c[0], c[1], c[2], "H1001");
			screen.findViewById(R.id.button_sportrecord_runadd).performClick();
			assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], ShadowToast.getTextOfLatestToast());
		}
		// None of the cases leaves the loading dialog showing.
		assertFalse(screen.dialog_loding.isShowing());
	}

	@Test
	public void bindThirdPartyIdToAnExistingAccount() {
		String phone = newPhone();
		register(phone, "pw654321");
		BindOpenidActivity screen = Robolectric.buildActivity(BindOpenidActivity.class, new Intent()
				.putExtra("otherlogin", "otherlogin").putExtra("type", "3").putExtra("openid", "WB" + phone)).setup().get();
		type(screen, R.id.editText_bindopenid_username, phone);
		screen.findViewById(R.id.button1).performClick();
		// With a phone but no password the bind is refused with the empty-password toast.
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.editText_bindopenid_password, "pw654321");
		screen.findViewById(R.id.button1).performClick();
		assertEquals(LoginActivity.class.getName(), awaitStarted().getComponent().getClassName());
		assertEquals("绑定成功，请登录！", ShadowToast.getTextOfLatestToast());
		// The type 3 WB openid now logs in, which shows the bind reached the registered account.
		assertEquals("0", post("otherlogin.ashx", "type", "3", "openid", "WB" + phone).getString("errcode"));
	}

	@Test
	public void forgotPasswordListsHospitalsToDial() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.button_forgetpassword).performClick();
		HospitalListActivity list = follow(nextStarted());
		ListView rows = list.findViewById(R.id.listView1);
		// After three adapter rows are present, populateItems lays them into the ListView so their
		// texts can be found in the decor view.
		waitFor(() -> rows.getAdapter().getCount() == 3);
		shadowOf(rows).populateItems();
		String texts = visibleTexts(list.getWindow().getDecorView()).toString();
		assertTrue(texts, texts.contains("忘记密码") && texts.contains("示例健康管理中心") && texts.contains("01062001234")
				&& texts.contains("示例第二医院"));
		// Clicking row 1 starts ACTION_DIAL with the number as a tel: URI.
		shadowOf(rows).performItemClick(1);
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01062001234", dial.getDataString());
	}

	@Test
	public void mainScreenFollowsTheLoginState() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = main.findViewById(R.id.viewpager_main);
		// A guest MainActivity opens on pager page 4. Tapping the appointments tab moves to page 1
		// and shows the register-bind-login prompt, whose negative button brings the pager back to
		// page 4.
		assertEquals(4, pager.getCurrentItem());
		main.findViewById(R.id.radiobutton_ordered).performClick();
		assertEquals(1, pager.getCurrentItem());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请注册、绑定编号并登录", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> pager.getCurrentItem() == 4);

		String phone = newPhone();
		// A member code with LOGINCODE 1 but no bound code, followed by LOGCHANGE, makes the
		// report tab ask only for binding the code.
		MyApplication.setMemberCode(register(phone, "pw123456").getString("MemberCode"));
		MyApplication.setLOGINCODE(1);
		main.sendBroadcast(new Intent("LOGCHANGE"));
		settle(main);
		main.findViewById(R.id.radiobutton_report).performClick();
		prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请绑定编号", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		loggedInBoundMember(newPhone());
		main.sendBroadcast(new Intent("LOGCHANGE"));
		settle(main);
		// After a bound login and LOGCHANGE, the pager moves to page 0 and the title shows the
		// hospital name. The mall tab then raises no new dialog, so the latest dialog is still the
		// earlier prompt.
		assertEquals(0, pager.getCurrentItem());
		assertEquals("示例健康管理中心", ((TextView) main.findViewById(R.id.textView_top_center)).getText().toString());
		main.findViewById(R.id.radiobutton_mall).performClick();
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press only toasts a press-again hint and does not finish the screen.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	/** Saves a login as BaseActivity.setCache does, starts the launcher and returns the screen it opens. */
	private Intent launchWith(String tel, String password, String type, String openid) {
		// commit writes synchronously, so the values are stored before LaunchActivity is built on
		// the next line.
		RuntimeEnvironment.getApplication().getSharedPreferences("np", Context.MODE_PRIVATE).edit()
				.putString("tel", AES.encode(tel)).putString("password", AES.encode(password))
				.putString("type", AES.encode(type)).putString("openid", AES.encode(openid)).commit();
		Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		// Idling two seconds runs main-looper work the launcher queued within that time, before
		// the started intent is read.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return awaitStarted();
	}

	private AlertDialog thirdPartyClick(int icon) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(icon).performClick();
		// The wait needs the dialog to exist and to be showing; the message check then makes sure
		// it is the register-or-bind prompt and not some other dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("首次登录请注册新帐号，或绑定已有帐号", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	/**
	 * Fills the four register fields in this order: phone, password, repeat and bind code.
	 */
	private static void fillRegister(Activity screen, String phone, String pwd, String repeat, String code) {
		type(screen, R.id.editText_register_phonenumber, phone);
		type(screen, R.id.editText_register_password, pwd);
		type(screen, R.id.editText_register_repeatpassword, repeat);
		type(screen, R.id.editText_register_bind, code);
	}

	private static void settle(Activity screen) {
		// Delegates to WalkTest.settle, so tests in both classes let work that follows a LOGCHANGE
		// broadcast finish the same way.
		WalkTest.settle(screen);
	}
}
