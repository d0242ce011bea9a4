/*
 * Shows a non-cancelable loading dialog, logs into the chat client, and on success stores the chat
 * id and password in MyApplication and lists the texts of the conversation with
 * MyApplication.getKEFUNNUMBER(). On a login error it shows the message in a toast and closes the
 * screen. The login callbacks reach views only through runOnUiThread. A send does nothing until
 * showConversation has set conversation and adapter, and then adds the text to both.
 */
package com.easemob.helpdeskdemo.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevan.daosheng.MyApplication;
import com.calmevan.daosheng.R;
import com.calmevan.daosheng.activity.BaseActivity;
import com.calmevan.daosheng.utils.LodingDialog;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 联系客服: logs the member into the chat client, then shows the conversation with the hospital's
 * customer service (MyApplication.getKEFUNNUMBER()).
 */
public class DestLoginActivity extends BaseActivity {

	LodingDialog dialog_login;
	ListView listView;
	EditText et_sendmessage;
	Button btn_send;
	ArrayAdapter<String> adapter;
	EMConversation conversation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		init();
	}

	private void init() {
		initTopView();
		((TextView) findViewById(R.id.textView_top_center)).setText("客服");
		setTopLeftImageView(R.drawable.back_left_01);
		listView = (ListView) findViewById(R.id.list);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		// Passing false means the back key cannot cancel the dialog, so the screen stays blocked
		// until a login callback dismisses it.
		dialog_login = LodingDialog.DialogFactor(this, "正在连接客服...", false);
		dialog_login.show();
		login();
	}

	/**
	 * The chat id is the member code; without one, the id saved before, else a new guest id. The
	 * saved password is reused for the same id.
	 */
	private void login() {
		final MyApplication app = MyApplication.getInstance();
		String savedId = app.getUserName();
		String id = MyApplication.getMemberCode();
		if (isNull(id)) {
			// With no member code and no saved id, the id is "guest" plus the first 12 hex digits
			// of a random UUID with its dashes removed, so it is 17 characters long.
			id = isNull(savedId) ? "guest" + UUID.randomUUID().toString().replace("-", "").substring(0, 12) : savedId;
		}
		String pwd = app.getPassword();
		// A new random password is drawn when the id differs from the saved one or no password was
		// saved. The saved password is reused only for the same id.
		if (!id.equals(savedId) || isNull(pwd)) {
			pwd = UUID.randomUUID().toString();
		}
		final String userId = id, password = pwd;
		EMChatManager.getInstance().login(userId, password, new EMCallBack() {

			@Override
			public void onSuccess() {
				// The id and password are saved only after a successful login, so a failed first
				// attempt with a fresh guest id saves nothing.
				app.setUserName(userId);
				app.setPassword(password);
				runOnUiThread(new Runnable() {
					public void run() {
						dialog_login.dismiss();
						showConversation();
					}
				});
			}

			@Override
			public void onError(int code, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						dialog_login.dismiss();
						showToast("连接客服失败: " + message);
						finish();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	private void showConversation() {
		conversation = EMChatManager.getInstance().getConversation(MyApplication.getKEFUNNUMBER());
		List<String> texts = new ArrayList<String>();
		for (EMMessage message : conversation.getAllMessages()) {
			texts.add(message.getText());
		}
		adapter = new ArrayAdapter<String>(this, R.layout.row_sent_message, R.id.tv_chatcontent, texts);
		listView.setAdapter(adapter);
		// Scrolls to the newest message, the last item in the adapter.
		listView.setSelection(adapter.getCount() - 1);
	}

	private void sendMessage() {
		String text = et_sendmessage.getText().toString();
		if (text.trim().length() == 0) {
			showToast("不能发送空白消息");
			return;
		}
		// Before login succeeds, conversation is null and a send is dropped without a toast.
		if (conversation == null) {
			return;
		}
		conversation.sendMessage(text);
		// The text is added to the list as soon as conversation.sendMessage returns; no callback
		// is awaited.
		adapter.add(text);
		listView.setSelection(adapter.getCount() - 1);
		et_sendmessage.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			sendMessage();
			break;
		// The top-left back image set in init closes the screen.
		case R.id.imageView_top_left:
			finish();
			break;
		default:
			break;
		}
	}
}
