/*
 * Posts text parameters and files as one multipart form, using a new thread for each call, and
 * reports the outcome to a listener on that same thread. sendImage builds the body and runs a
 * blocking POST with 30-second connect and read timeouts. When a listener is given, it receives
 * exactly one of onSuccess or onError. A 200 status gives the response text, any other status
 * gives that number as text, and an exception gives its toString.
 */
package caesar.feng.framework.utils;

import android.util.Log;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 图片上传类，以multipart表单提交文字参数和图片文件
 * 
 */
public class ImageUploadMethod {

	private static final String TAG = "ImageUploadMethod";
	private static final int CONNECT_TIMEOUT = 30000;
	private static final int SOCKET_TIMEOUT = 30000;
	/**
	 * Used both as the builder's charset for part headers and inside the content type of each text
	 * part.
	 */
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * 在新线程中上传，结果在该线程回调listener
	 * 
	 * @param url
	 *            : 上传的接口地址
	 * @param params
	 *            : 文字参数，每个值以UTF-8文本提交，null提交为""
	 * @param fileField
	 *            : 每个文件部分的字段名
	 * @param files
	 *            : 文件名到文件，键作为该部分的文件名
	 * @param listener
	 *            : onSuccess(响应内容)或onError(错误信息)，都在上传线程里调用
	 */
	public static void sendImage(final String url, final Map<String, Object> params,
			final String fileField, final Map<String, File> files, final RequestListener listener) {
		// Each call starts its own thread; nothing here limits how many run at once or cancels
		// them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				String error = null;
				try {
					MultipartEntityBuilder builder = MultipartEntityBuilder.create();
					// Browser-compatible mode writes each part's headers in the charset set next,
					// so Chinese field and file names go out as UTF-8.
					builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
					builder.setCharset(UTF_8);
					ContentType textType = ContentType.create("text/plain", UTF_8);
					if (null != params) {
						for (Map.Entry<String, Object> entry : params.entrySet()) {
							Object value = entry.getValue();
							// A null value becomes an empty string, so the field is still present
							// in the form.
							builder.addTextBody(entry.getKey(), null == value ? "" : value.toString(), textType);
						}
					}
					if (null != files) {
						for (Map.Entry<String, File> entry : files.entrySet()) {
							// Every file goes under the same field name, fileField, and only the
							// filename differs, taken from the map key. A file that cannot be read
							// fails only when the request is sent, and that ends in onError.
							builder.addBinaryBody(fileField, entry.getValue(), ContentType.DEFAULT_BINARY,
									entry.getKey());
						}
					}
					HttpPost post = new HttpPost(url);
					post.setEntity(builder.build());
					HttpClient client = new DefaultHttpClient();
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECT_TIMEOUT);
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, SOCKET_TIMEOUT);
					HttpResponse response = client.execute(post);
					int status = response.getStatusLine().getStatusCode();
					// The body is read before the status is checked. For a status other than 200
					// the text is dropped and only the number is reported: for example, 500 gives
					// onError("500").
					String result = null == response.getEntity() ? "" : EntityUtils.toString(
							response.getEntity(), "UTF-8");
					if (status == HttpStatus.SC_OK) {
						body = result;
					} else {
						error = String.valueOf(status);
					}
				} catch (Exception e) {
					// e.g. a missing file, no connection or a timeout
					Log.w(TAG, "upload to " + url + " failed", e);
					// For example, a timeout reaches the listener as the exception's class name
					// followed by its message.
					error = e.toString();
				}
				// The listener is called outside the try, so an exception it throws is not
				// reported again as an upload error.
				if (null != listener) {
					// Error is null only when status 200 was seen, and that includes a 200 with an
					// empty body, which gives onSuccess("").
					if (null == error) {
						listener.onSuccess(body);
					} else {
						listener.onError(error);
					}
				}
			}
		}).start();
	}

	/**
	 * 上传结果监听，回调在上传线程中执行（不是UI线程）
	 */
	public interface RequestListener {
		/**
		 * @param body
		 *            : the server's answer
		 */
		public void onSuccess(String body);

		/**
		 * @param error
		 *            : the HTTP status or the exception text
		 */
		public void onError(String error);
	}
}
