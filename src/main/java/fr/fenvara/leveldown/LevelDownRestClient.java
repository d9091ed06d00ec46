package fr.fenvara.leveldown;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The one HTTP client of the app: the site's API calls by endpoint name, and whole URLs.
 */
public class LevelDownRestClient {

	private static final String BASE_URL = "http://site.example/api/";

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(BASE_URL + url, params, responseHandler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(BASE_URL + url, params, responseHandler);
	}

	public static void getEntireURL(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(url, params, responseHandler);
	}

	/**
	 * A JSON reply handler whose failed requests end in onRequestFailed, whether the error body was
	 * JSON or text.
	 */
	public abstract static class ResponseHandler extends JsonHttpResponseHandler {

		public abstract void onRequestFailed();

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			onRequestFailed();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			onRequestFailed();
		}
	}
}
