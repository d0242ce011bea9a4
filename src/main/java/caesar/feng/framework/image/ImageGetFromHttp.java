package caesar.feng.framework.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * get image from http
 * 
 */
public class ImageGetFromHttp {

	private static final String TAG = "ImageGetFromHttp";
	private static final int CONNECT_TIMEOUT = 30000;
	private static final int SOCKET_TIMEOUT = 30000;

	/**
	 * Blocking, so it is run on GetImage's pool, never on the main thread.
	 * 
	 * @param url
	 *            : full http url, the callers add "http://"
	 * @return bitmap, or null on any failure (bad url, no answer, status other than 200, not a
	 *         picture)
	 */
	public static Bitmap downloadBitmap(String url) {
		HttpGet getRequest = null;
		try {
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECT_TIMEOUT);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, SOCKET_TIMEOUT);
			getRequest = new HttpGet(url);
			HttpResponse response = client.execute(getRequest);
			int statusCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (statusCode != HttpStatus.SC_OK) {
				Log.w(TAG, "Error " + statusCode + " while retrieving bitmap from " + url);
				if (null != entity) {
					EntityUtils.consume(entity);
				}
				return null;
			}
			if (null != entity) {
				byte[] data = EntityUtils.toByteArray(entity);
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		} catch (Exception e) {
			if (null != getRequest) {
				getRequest.abort();
			}
			Log.w(TAG, "Error while retrieving bitmap from " + url, e);
		}
		return null;
	}
}
