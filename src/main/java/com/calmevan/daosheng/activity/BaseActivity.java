/*
 * Shared base for the app's screens. initTopView binds the title-bar views, the loading dialog and
 * a static context, so subclasses must call it before any title-bar setter or showToast. Title-bar
 * clicks go to onClick, which subclasses override. Login handling reads a server reply, stores the
 * credentials AES-encoded in the "np" preferences through setCache, and updates MyApplication
 * globals. Static input checks, a network check, social-share setup and a reload helper round it
 * out.
 */
package com.calmevan.daosheng.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import caesar.feng.framework.net.BaseRequest;
import caesar.feng.framework.utils.Utility;

import com.calmevan.daosheng.MyApplication;
import com.calmevan.daosheng.R;
import com.calmevan.daosheng.utils.AES;
import com.calmevan.daosheng.utils.LodingDialog;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;

public class BaseActivity extends FragmentActivity implements OnClickListener {

	/**
	 * Created in initTopView; subclasses show it before a request and cancel it in their reply
	 * handlers.
	 */
	public LodingDialog dialog_loding;
	Intent intent;
	/**
	 * Static, so it holds whichever activity last ran initTopView; showToast and static helpers in
	 * subclasses use it.
	 */
	static Context context;
	List<NameValuePair> params;
	BaseRequest request;
	View layout_top_title;
	TextView tv_top_center;
	TextView tv_top_left, tv_top_right;
	ImageView iv_left, iv_downlist, iv_right;

	RelativeLayout relativeLayout_footview;

	/**
	 * Returning true for a hardware Enter key event consumes it, so the editor's default action is
	 * skipped. IME actions arrive with a null event, return false and proceed normally.
	 */
	OnEditorActionListener editorActionListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				return true;
			}
			return false;
		}
	};

	protected void initTopView() {
		layout_top_title = findViewById(R.id.layout_top_title);
		tv_top_center = (TextView) findViewById(R.id.textView_top_center);
		iv_downlist = (ImageView) this.findViewById(R.id.imageView_downlist);
		tv_top_left = (TextView) findViewById(R.id.textView_top_left);
		iv_left = (ImageView) findViewById(R.id.imageView_top_left);
		tv_top_right = (TextView) findViewById(R.id.textView_top_right);
		iv_right = (ImageView) findViewById(R.id.imageView_top_right);
		// Sets the shared static context, so showToast only works after this has run.
		context = this;
		dialog_loding = LodingDialog.DialogFactor(this, "正在加载", false);
	}

	/**
	 * Each of these fields is null until initTopView has run.
	 */
	protected void setViewsGone() {
		tv_top_left.setVisibility(View.GONE);
		tv_top_right.setVisibility(View.GONE);
		iv_left.setVisibility(View.GONE);
		iv_right.setVisibility(View.GONE);
		iv_downlist.setVisibility(View.GONE);
	}

	/**
	 * Installs its own listener that finishes the screen, so clicks on this image never reach
	 * onClick.
	 */
	protected void setTopLeftImageView(int id) {
		iv_left.setImageResource(id);
		iv_left.setVisibility(View.VISIBLE);
		iv_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void setTopLeftTextView(String text) {
		tv_top_left.setText(text);
		tv_top_left.setVisibility(View.VISIBLE);
		// Routed to onClick, which subclasses override to react to this view.
		tv_top_left.setOnClickListener(this);
	}

	protected void setTopRightImageView(int id) {
		iv_right.setImageResource(id);
		iv_right.setVisibility(View.VISIBLE);
		iv_right.setOnClickListener(this);
	}

	protected void setTopRightTextView(String text) {
		tv_top_right.setText(text);
		tv_top_right.setVisibility(View.VISIBLE);
		tv_top_right.setOnClickListener(this);
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 1.0 is fully opaque; lower values such as 0.5 dim the whole window.
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * Only the top-left image is handled here; other ids do nothing unless a subclass overrides
	 * this method.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_top_left:
			finish();
			break;
		default:
			break;
		}
	}

	public void setAndStartIntent(Class<?> toClass) {
		this.intent = new Intent(this, toClass);
		startActivity(intent);
	}

	public void showToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("TAG", " base finish");
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			// On each touch-down, Utility decides whether the keyboard should hide for the focused
			// view; the event is still dispatched normally afterwards.
			if (Utility.isShouldHideInput(v, ev)) {
				Utility.hideSoftInput(this, v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls, such as the one in reload, see
		// the newest extras.
		this.setIntent(intent);
	}

	public static boolean isMobileNO(String mobiles) {
		// Matches exactly 11 digits starting with 1, e.g. "13800000000"; 10 or 12 digits fail.
		Pattern p = Pattern.compile("^1\\d{10}$");
		Matcher m = p.matcher(mobiles);

		return m.matches();
	}

	public static boolean isTel(String tel) {
		// True for exactly 7 or 8 digits, e.g. "1234567"; any separator or area code makes it
		// fail.
		Pattern p = Pattern.compile("^\\d{8}$");
		Matcher m = p.matcher(tel);
		Pattern p2 = Pattern.compile("^\\d{7}$");
		Matcher m2 = p2.matcher(tel);

		return m.matches() || m2.matches();
	}

	public void getFootView() {
		relativeLayout_footview = (RelativeLayout) this.getLayoutInflater()
				.inflate(R.layout.item_footview, null);
		Log.i("TAG", "relativeLayout_footview = "
				+ relativeLayout_footview.toString());
	}

	/**
	 * Passed to setCache after a successful login; they stay empty strings unless a subclass fills
	 * them first.
	 */
	String username = "", password = "", type = "", openid = "";

	/**
	 * Reads only the first map of the reply list. It returns 0 on errcode "0" and 4 on "4"
	 * (third-party account not bound). Every other code returns -1, after a toast for "1" to "3"
	 * and silently for unknown codes.
	 */
	public int onLoginHandler(Message msg) {
		Log.i("TAG", "login handler");
		Map<String, String> msgmap = ((List<Map<String, String>>) msg.obj).get(0);
		String errcode = msgmap.get("errcode");
		// Credentials are cached first. The bound flag then picks login level 2, which also stores
		// hospital data and the unread count (newcount must parse as an integer), or level 1 when
		// unbound.
		if ("0".equals(errcode)) {

			Log.i("TAG", "username====" + username
					+ " type====" + type + " openid====" + openid);
			setCache(username, password, type, openid);
			if ("1".equals(msgmap.get("ISBind"))) {
				MyApplication.setNEWINFORM(Integer.parseInt(msgmap
						.get("newcount")));
				MyApplication.setHospitalid(msgmap.get("hospitalid"));
				MyApplication.setHospitalname(msgmap.get("hospitalname"));
				MyApplication.setKEFUNNUMBER(msgmap.get("kefunumber"));
				MyApplication.setUserCode(msgmap.get("UserCode"));
				MyApplication.setLOGINCODE(2);
			} else {
				MyApplication.setLOGINCODE(1);
			}
			MyApplication.setMemberCode(msgmap.get("MemberCode"));
			// Broadcasts LOGCHANGE so receivers can refresh once the login state has changed.
			this.sendBroadcast(new Intent("LOGCHANGE"));
			return 0;
		} else if ("1".equals(errcode)) {
			showToast("账号或密码错误");
		} else if ("2".equals(errcode)) {
			showToast("登录失败");
		} else if ("3".equals(errcode)) {
			showToast("登录失败");
		} else if ("4".equals(errcode)) {
			showToast("第三方帐号未绑定");
			return 4;
		}
		return -1;
	}

	/**
	 * Each value is AES-encoded and stored under tel, password, type and openid; commit writes
	 * synchronously. ChangePasswordActivity later overwrites the password key in this same file.
	 */
	public void setCache(String name, String pwd, String type, String openid) {
		SharedPreferences sharedPreferences = getSharedPreferences("np",
				Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();

		String ciphertext_name = AES.encode(name);
		editor.putString("tel", ciphertext_name);
		String ciphertext_pwd = AES.encode(pwd);
		editor.putString("password", ciphertext_pwd);
		String ciphertext_type = AES.encode(type);
		editor.putString("type", ciphertext_type);
		String ciphertext_openid = AES.encode(openid);
		editor.putString("openid", ciphertext_openid);
		editor.commit();
	}

	/**
	 * Registers QQ, WeChat and WeChat-moments handlers with the shared social controller from
	 * MyApplication. The moments handler differs only by setToCircle(true).
	 */
	public void addShareHandler() {
		MyApplication
				.getController()
				.getConfig()
				.setSinaCallbackUrl(
						"http://sns.whalecloud.com/sina2/callback");

		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();

		UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WECHAT_APP_ID",
				"YOUR_WECHAT_APP_SECRET");
		wxHandler.setRefreshTokenAvailable(false);
		wxHandler.addToSocialSDK();

		UMWXHandler cwxHandler = new UMWXHandler(this, "YOUR_WECHAT_APP_ID",
				"YOUR_WECHAT_APP_SECRET");
		cwxHandler.setToCircle(true);
		cwxHandler.addToSocialSDK();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no connectivity service, the method falls through to false.
		if (cm == null) {
		} else {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				// Returns true at the first network reporting CONNECTED; a null or empty array
				// gives false.
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 刷新界面
	 */
	public void reload() {
		// Restarts the screen with its current intent. Transitions set to 0 and NO_ANIMATION keep
		// the finish and restart from showing an animation.
		Intent intent = getIntent();
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	/**
	 * True for null or "" only; isNull(" ") is false because whitespace is not trimmed.
	 */
	public boolean isNull(String str) {
		if (str == null || str.isEmpty() || str.length() == 0) {
			return true;
		}
		return false;
	}
}
