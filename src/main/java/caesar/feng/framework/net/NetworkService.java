/*
 * Sends a BaseRequest as a UTF-8 form-encoded POST on a pool of five threads and stores the body
 * in request.result. It then passes the body, or the marker "error", to a Handler on the calling
 * thread. The handler shows errorMSG as a toast for "error". Otherwise it parses the text as JSON
 * and calls request.callBack. errorMSG is shared static state: sendRequestByErrorMessage replaces
 * it, and it returns to the default text after an error toast is shown. initConnection creates the
 * pool, so sendRequest calls it before submitting work.
 */
package caesar.feng.framework.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import caesar.feng.framework.utils.Utility;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求服务类，负责进行网络发送和接受\n线程池最大支持5个线程
 */
public class NetworkService {

	/**
	 * 连接超时时间30秒
	 */
	private static final int CONNECT_TIMEOUT = 30000;
	/**
	 * 超时时间30秒
	 */
	private static final int SOCKET_TIMEOUT = 30000;
	/**
	 * Shared by all requests, so a custom message set for one request applies to whichever request
	 * next shows an error.
	 */
	private static String errorMSG = "网络链接超时";
	/**
	 * 用来定义线程池的线程数
	 */
	private static final int THREAD_SIZE = 5;
	private static final String TAG = "NetworkService";
	private static ExecutorService executor;

	/**
	 * 开始网络发送前的初始化工作
	 * 
	 * @return
	 */
	private static HttpClient initConnection() {
		// A new client is made for each request and shut down after it; both connect and read time
		// out after 30000 ms.
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECT_TIMEOUT);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, SOCKET_TIMEOUT);
		// The pool is created here lazily, which is why sendRequest must call this before
		// executor.execute.
		if (null == executor) {
			executor = Executors.newFixedThreadPool(THREAD_SIZE);
		}
		return httpclient;
	}

	/**
	 * 
	 * @param interfaceName
	 *            ：请求的接口地址
	 * @return
	 */
	private static HttpPost initPostRequest(String interfaceName) {
		HttpPost httpRequest = new HttpPost(interfaceName);
		httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		return httpRequest;
	}

	/**
	 * 自定义超时错误提示信息再发送请求
	 * 
	 * @param request
	 *            : 请求
	 * @param context
	 *            : 调用函数的上下文
	 * @param msg
	 *            : 错误信息
	 */
	public static void sendRequestByErrorMessage(BaseRequest request, Context context, String msg) {
		// If this request succeeds, the custom message stays in place for the next failure of any
		// request.
		errorMSG = msg;
		sendRequest(request, context);
	}

	/**
	 * 发送请求
	 * 
	 * @param request
	 * @param context
	 */
	public static void sendRequest(final BaseRequest request, final Context context) {
		final HttpClient httpclient = initConnection();
		final HttpPost httpRequest = initPostRequest(request.interfaceName);
		// Binds to the calling thread's Looper, so sendRequest must run on a thread that has one,
		// such as the UI thread.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					String result = msg.obj.toString();
					// The check is on the text, so a server body that is exactly "error" is also
					// shown as a failure.
					if (result.equals("error")) {
						Utility.showToast(context, errorMSG);
						errorMSG = "网络链接超时";
					} else {
						// A body that is not JSON reaches the request as null, as an empty body does.
						JSONObject json = null;
						try {
							json = JSON.parseObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						request.callBack(json);
					}
				}
			}
		};
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Cleared first so that a null after the try block means no body was read.
				request.result = null;
				try {
					Log.i("TAG", "开启线程send params=" + request.params.toString());
					httpRequest.setEntity(new UrlEncodedFormEntity(request.params, "utf-8"));
					HttpResponse httpResponse = httpclient.execute(httpRequest);

					if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						// On a non-200 status, the body is not read and "error" is sent.
						String error = "error";
						Log.d(TAG, "send params=" + request.params.toString() + " result=" + error);
						Message.obtain(handler, 0, error).sendToTarget();
						// Returning inside try still runs the finally block, so the client is shut
						// down on this path too.
						return;
					}
					// The body is decoded with the charset the response declares, or with the
					// library default if none is declared.
					request.result = EntityUtils.toString(httpResponse.getEntity());

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				} finally {
					// Runs on success, on the non-200 return and after a caught exception, so each
					// client is released.
					httpclient.getConnectionManager().shutdown();
				}
				// If an exception was caught, request.result is still null and the handler
				// receives "error".
				String error = request.result == null ? "error" : request.result;
				Log.d(TAG, "send params=" + request.params.toString() + " result=" + error);
				// A run that reaches this point posts exactly one message.
				Message.obtain(handler, 0, error).sendToTarget();
			}
		});
	}
}
