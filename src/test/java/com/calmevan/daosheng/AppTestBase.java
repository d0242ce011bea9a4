package com.calmevan.daosheng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.HospitalServer;

/** Starts the replacement server once when port 80 is free, resets the app's session, and waits on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	static HospitalServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		if (server == null && portFree(80)) {
			server = HospitalServer.start(80);
		}
	}

	private static boolean portFree(int port) {
		try (ServerSocket s = new ServerSocket()) {
			s.bind(new InetSocketAddress("127.0.0.1", port));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Before
	public void resetSession() {
		MyApplication.setLOGINCODE(0);
		MyApplication.setMemberCode("");
		MyApplication.setNEWINFORM(0);
		MyApplication.setHospitalid("");
		MyApplication.setHospitalname("示例医院");
		MyApplication.setUserCode("");
		MyApplication.setKEFUNNUMBER("0");
	}

	private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));

	/** A phone number no member has used yet. */
	public static String newPhone() {
		return String.format("139%08d", PHONES.incrementAndGet() % 100000000);
	}

	/** Posts a form straight to the replacement server (for a test's setup): name, value, name, value... */
	public static JSONObject post(String ashx, String... nameValues) {
		StringBuilder form = new StringBuilder("Code=daosheng");
		for (int i = 0; i < nameValues.length; i += 2) {
			form.append('&').append(nameValues[i]).append('=')
					.append(URLEncoder.encode(nameValues[i + 1], StandardCharsets.UTF_8));
		}
		try {
			HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1/webapi/" + ashx))
					.header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
					.POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
			return JSON.parseObject(HttpClient.newHttpClient()
					.send(request, HttpResponse.BodyHandlers.ofString()).body());
		} catch (IOException | InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Registers a member at hospital H1001 and logs in; returns the login answer. */
	public static JSONObject register(String phone, String password) {
		post("register.ashx", "tel", phone, "password", password, "HospitalCode", "H1001");
		return post("login.ashx", "tel", phone, "password", password);
	}

	/**
	 * Registers a member bound to patient P1001 (张三, hospital 1, with reports) and sets the session
	 * as a successful login does (BaseActivity.onLoginHandler); returns the MemberCode.
	 */
	public static String loggedInBoundMember(String phone) {
		return loggedInBoundMember(phone, "P1001", "张三");
	}

	/** The same for another patient of hospital 1. */
	public static String loggedInBoundMember(String phone, String patientCode, String patientName) {
		String memberCode = register(phone, "pw123456").getString("MemberCode");
		post("bindhospital.ashx", "MemberCode", memberCode, "usercode", patientCode, "username", patientName);
		JSONObject login = post("login.ashx", "tel", phone, "password", "pw123456");
		MyApplication.setNEWINFORM(Integer.parseInt(login.getString("newcount")));
		MyApplication.setHospitalid(login.getString("hospitalid"));
		MyApplication.setHospitalname(login.getString("hospitalname"));
		MyApplication.setKEFUNNUMBER(login.getString("kefunumber"));
		MyApplication.setUserCode(login.getString("UserCode"));
		MyApplication.setLOGINCODE(2);
		MyApplication.setMemberCode(memberCode);
		return memberCode;
	}

	/** Runs the main looper until the condition holds, for at most 15 s. */
	public static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("condition not reached in time");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Builds and shows the activity that an intent started, as the system would. */
	public static <T extends Activity> T follow(Intent started) {
		try {
			@SuppressWarnings("unchecked")
			Class<T> type = (Class<T>) Class.forName(started.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(type, started);
			return controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Types a text into the screen's field with that id. */
	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Runs the main looper until an activity is started, and returns its intent. */
	public static Intent awaitStarted() {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = nextStarted()) != null);
		return started[0];
	}

	/** The texts of the visible TextViews (buttons and edit fields included) under a view. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
