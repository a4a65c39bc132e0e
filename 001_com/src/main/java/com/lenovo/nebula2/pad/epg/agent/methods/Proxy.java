/*
 * Sends HTTP GET and POST requests, each on a new AndroidHttpClient that is closed afterwards, and
 * returns the reply body or a list of IData objects parsed from it. Every request goes through
 * retryReq, which stamps the default headers from the static device and version fields and
 * SystemInfo, sets the timeouts and tries execute a given number of times. preResponse then
 * returns the body only for status 200; any other status has its error body logged and ends in
 * BackendException. Get expects a top-level object with a "list" array, while Post with a creator
 * accepts an array or one object.
 */
package com.lenovo.nebula2.pad.epg.agent.methods;

import android.net.http.AndroidHttpClient;
import android.util.JsonToken;

import com.lenovo.nebula2.pad.epg.agent.entry.IData;
import com.lenovo.nebula2.pad.epg.agent.exceptions.BackendException;
import com.lenovo.nebula2.pad.epg.agent.exceptions.TimeoutException;
import com.lenovo.nebula2.pad.epg.agent.json.EpgJsonReader;
import com.lenovo.nebula2.pad.epg.agent.json.JsonReaderFactory;
import com.lenovo.nebula2.pad.epg.agent.log.Log;
import com.lenovo.nebula2.pad.epg.agent.utils.Constants;
import com.lenovo.nebula2.pad.epg.agent.utils.SystemInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP请求代理.<br>
 * 提供HTTP Post请求服务<br>
 * 提供HTTP GET 请求服务<br>
 * 
 * 
 */
public final class Proxy {

	static final String TAG = Proxy.class.getSimpleName();

	/**
	 * Issues a GET and parses the objects under the reply's "list" key with a caller-supplied
	 * creator.
	 */
	public static class Get<T extends IData> {

		/**
		 * Returns the body of a 200 reply, or null with no network call when url is null or empty.
		 * A ParseException or IOException while reading the reply becomes BackendException, and
		 * exhausted retries arrive from retryReq as TimeoutException.
		 */
		private String getResponseStr(String url, String... contentIds)
				throws TimeoutException, BackendException {
			if (url == null || url.isEmpty()) {
				return null;
			}
			HttpGet getMethod = new HttpGet(url);

			// Only the first contentId is used, and a null or empty first id adds no header, so
			// request(url, c) and request(url, c, "") send the same request.
			if (contentIds != null && contentIds.length > 0) {
				String contentId = contentIds[0];
				if (contentId != null && !contentId.isEmpty()) {
					Header header = new BasicHeader("contentId", contentId);
					setCustomHeaders(getMethod, header);
				}
			}
			AndroidHttpClient Client = null;
			HttpResponse response;
			String responseJson;
			try {
				Client = AndroidHttpClient.newInstance(Constants.GETCLIENT);
				// Two attempts in all: the first try plus one retry after an IO error.
				response = retryReq(Client, getMethod, 2);
				responseJson = preResponse(response);
			} catch (ParseException e) {
				e.printStackTrace();
				throw new BackendException();
			} catch (IOException e) {
				e.printStackTrace();
				throw new BackendException();
			} finally {

				if (Client != null) {
					Client.close();
				}

			}
			return responseJson;
		}

		/**
		 * Returns null when creator is null, before any request is made. Each element of the
		 * "list" array is parsed by creator and appended in order, and other top-level keys are
		 * skipped, so {"total":2,"list":[{...},{...}]} yields two items. A reply with no "list"
		 * key yields an empty list.
		 */
		public List<T> request(String url, IData.Creator<T> creator,
				String... contentIds) throws TimeoutException,
				BackendException {
			if (creator == null) {
				return null;
			}
			String jsonStr = getResponseStr(url, contentIds);
			EpgJsonReader jsonReader = JsonReaderFactory.openReader(jsonStr);
			List<T> pros = new ArrayList<T>();
			try {
				jsonReader.beginObject();
				while (jsonReader.hasNext()) {
					String name = jsonReader.nextName();
					if ("list".equals(name)) {
						jsonReader.beginArray();
						while (jsonReader.hasNext()) {
							T vt = creator.parse(jsonReader);
							pros.add(vt);
						}
						jsonReader.endArray();
					} else {
						// unknow name
						jsonReader.skipValue();
					}
				}
				jsonReader.endObject();
			} catch (IOException e) {
				e.printStackTrace();
				throw new BackendException();
			} finally {
				JsonReaderFactory.closeReader(jsonReader);
			}

			return pros;

		}
	}

	/**
	 * 
	 * 用于提交POST 请求.<br>
	 * 
	 */
	public static class Post<T extends IData> {

		/**
		 * 
		 * POST请求参数.<br>
		 * 需要完整的包含URL<br>
		 * 参数以JsonObject 的方式放在Http Body中<br>
		 * 不要修改此类的函数名称.<br>
		 * 
		 */
		public static class Param {

			/**
			 * A Param is valid once url is non-empty. Headers and entries stay null until the
			 * first accepted add, and null entries means the POST is sent without a body.
			 */
			private String url = null;
			private List<Header> headers = null;
			private JSONObject entries = null;

			private boolean isStringValid(String str) {
				return str != null && !str.isEmpty();
			}

			public void setUrl(String url) {
				this.url = url;
			}

			/**
			 * A null or empty name is ignored, and a null or empty value is sent as an empty
			 * string. Repeated names are all kept, because each call appends to the list and
			 * postReq adds every header in it.
			 */
			public void addHeader(String name, String value) {
				if (this.isStringValid(name)) {
					value = this.isStringValid(value) ? value : "";
					if (headers == null) {
						headers = new ArrayList<Header>();
					}
					headers.add(new BasicHeader(name, value));
				}
			}

			/**
			 * Same name and value rules as addHeader, but a repeated name replaces the earlier
			 * value, since JSONObject keeps one value per key.
			 */
			public void addEntry(String name, String value) {
				if (this.isStringValid(name)) {
					value = this.isStringValid(value) ? value : "";
					if (entries == null) {
						entries = new JSONObject();
					}
					try {
						entries.put(name, value);
					} catch (JSONException e) {
						// If the put fails on a freshly created object, entries is reset to null,
						// so no empty body is built from it.
						if (entries.length() == 0) {
							entries = null;
						}
						e.printStackTrace();
					}
				}
			}

			/**
			 * A Long argument selects JSONObject.put(String, Object), and a null value there
			 * removes the name instead of storing it, so this can clear an earlier entry.
			 */
			public void addEntry(String name, Long value) {
				if (this.isStringValid(name)) {

					if (entries == null) {
						entries = new JSONObject();
					}
					try {
						entries.put(name, value);
					} catch (JSONException e) {
						if (entries.length() == 0) {
							entries = null;
						}
						e.printStackTrace();
					}
				}
			}

			protected boolean isVaild() {
				return this.isStringValid(url);
			}

			protected final List<Header> getHeaders() {
				return headers;
			}

			protected final String getUrl() {
				return url;
			}

			protected final JSONObject getEntries() {
				return entries;
			}
		}

		/**
		 * 用于提交用本文本传输的POST请求数据.<br>
		 * 
		 * @param param
		 *            Post中的参数
		 * @param creator
		 *            用于解析后台返回的Json对象的 creator 类;
		 */
		public final List<T> request(Param param, IData.Creator<T> creator)
				throws TimeoutException, IOException, BackendException {

			List<T> pros;
			if (creator == null) {
				return null;
			}
			String jsonStr = getResponseStr(param);
			Log.d(TAG, "response str = " + jsonStr);
			EpgJsonReader jsonReader = JsonReaderFactory.openReader(jsonStr);
			pros = new ArrayList<T>();
			T vt;
			try {
				// A top-level array gives one item per element, in order, and a single object
				// gives a one-item list. Any other leading token, such as a bare string, gives an
				// empty list.
				JsonToken token = jsonReader.peek();
				if (token == JsonToken.BEGIN_ARRAY) {
					jsonReader.beginArray();
					while (jsonReader.hasNext()) {

						vt = creator.parse(jsonReader);
						pros.add(vt);
					}
					jsonReader.endArray();
				} else if (token == JsonToken.BEGIN_OBJECT) {
					vt = creator.parse(jsonReader);
					pros.add(vt);
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw new BackendException();
			} finally {
				JsonReaderFactory.closeReader(jsonReader);
			}

			return pros;

		}

		/**
		 * 用于提交用本文本传输的POST请求数据.<br>
		 * 
		 * @param param
		 *            Post中的参数
		 * @return 后台返回的JSONObject的字符串
		 */
		public final String request(Param param) throws TimeoutException,
				BackendException, IOException {

			return getResponseStr(param);

		}

		protected final String getResponseStr(Param param)
				throws TimeoutException, BackendException,
				UnsupportedEncodingException {
			String responseJson;

			if (param != null && param.isVaild()) {
				String url = param.getUrl();
				List<Header> headers = param.getHeaders();
				JSONObject reqBody = param.getEntries();
				responseJson = postReq(url, headers, reqBody);
			} else {
				responseJson = null;
			}

			return responseJson;
		}

		/**
		 * @deprecated 请用request请求替代
		 */
		@Deprecated
		protected String getUrl() {
			return null;
		}

		/**
		 * @deprecated 请用request请求替代
		 */
		@Deprecated
		protected JSONObject getJsonObj() {

			return null;
		}

		/**
		 * Param headers are added here, before retryReq applies the default headers with
		 * setHeader. setHeader replaces the first header of the same name, so a Param header named
		 * "token" or "time" is overwritten.
		 */
		private String postReq(String url, List<Header> headers,
				JSONObject reqBody) throws TimeoutException, BackendException,
				UnsupportedEncodingException {
			if (url == null || url.isEmpty()) {
				return null;
			}
			HttpPost postMethod = new HttpPost(url);
			if (headers != null) {
				Log.d(TAG, "add headers");
				for (Header header : headers) {
					postMethod.addHeader(header);
				}
			}
			// The body is the JSONObject's text encoded as UTF-8; without entries the POST has no
			// body.
			if (reqBody != null) {
				Log.d(TAG, "add bodys");
				StringEntity entity = new StringEntity(reqBody.toString(),
						"utf-8");
				postMethod.setEntity(entity);
			}
			HttpResponse response;
			String responseJson;
			AndroidHttpClient Client = null;
			try {
				Client = AndroidHttpClient.newInstance(Constants.POSTCLIENT);
				response = retryReq(Client, postMethod, 2);

				responseJson = preResponse(response);
			} catch (ParseException e) {
				e.printStackTrace();
				throw new BackendException();
			} catch (IOException e) {
				e.printStackTrace();
				throw new BackendException();
			} finally {
				if (Client != null) {
					Client.close();
				}

			}
			return responseJson;

		}

		/**
		 * 用于提交二进制数据的POST请求.<br>
		 * 
		 * @param url
		 *            请求地址
		 * @param stream
		 *            请求体的字节数据.<br>
		 * 
		 * @return 后台返回的JSONObject的字符串
		 */
		public final String request(String url, byte[] stream,
				String... contentIds) throws TimeoutException,
				BackendException {
			// A null or empty url, or a null byte array, returns null with no request; an empty
			// array is still sent.
			if (url == null || url.isEmpty() || stream == null) {
				return null;
			}
			HttpPost postMethod = new HttpPost(url);

			if (contentIds != null && contentIds.length > 0) {
				String contentId = contentIds[0];
				postMethod.setHeader("contentId", contentId);
			}
			ByteArrayEntity reqEntity = new ByteArrayEntity(stream);
			postMethod.setEntity(reqEntity);

			HttpResponse response;
			String responseJson;
			AndroidHttpClient Client = null;
			try {
				Client = AndroidHttpClient.newInstance(Constants.POSTCLIENT);
				// A single attempt: with num 1 the first IO error already throws TimeoutException,
				// so binary uploads are never resent.
				response = retryReq(Client, postMethod, 1);
				responseJson = preResponse(response);
			} catch (ParseException e) {
				e.printStackTrace();
				throw new BackendException();
			} catch (IOException e) {
				e.printStackTrace();
				throw new BackendException();
			} finally {
				if (Client != null) {
					Client.close();
				}

			}
			return responseJson;

		}
	}

	// 重试请求
	private static HttpResponse retryReq(AndroidHttpClient Client,
			HttpRequestBase request, int num) throws TimeoutException {

		// A num below 1 is raised to 1, so num counts total attempts. With 2, a first
		// SocketTimeoutException is logged and the request runs again; if the second try also
		// fails with any IOException, TimeoutException is thrown.
		int times = Math.max(num, 1);
		// Headers and both timeouts are set once, before the loop, so every attempt resends the
		// same header values, including time.
		setDefaultHeaders(request);
		request.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				Constants.CONN_TIMEOUT);
		request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				Constants.SOCKET_TIMEOUT);
		HttpResponse response = null;

		for (int i = 0; i < times; i++) {
			try {
				Log.d(TAG, "get request retry : " + i + " times, total "
						+ (times - 1) + " times");
				response = Client.execute(request);
				break;

			} catch (SocketTimeoutException e) {
				Log.d(TAG, e.getMessage() + "SocketTimeoutException");
			} catch (ConnectTimeoutException e) {
				Log.d(TAG, e.getMessage() + "ConnectTimeoutException");

			} catch (IOException e) {
				Log.d(TAG, e.getMessage() + "IOException");
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "other error, break;");
				break;
			}

			// Reached only after a caught IOException, because success breaks out of the loop
			// first. On the last attempt it ends with TimeoutException, whatever the cause was.
			if (i == times - 1) {
				Log.d(TAG, "retryReq timeout");
				throw new TimeoutException();
			}

		}

		Log.d(TAG, "response = " + response);
		return response;
	}

	/**
	 * 处理后台Restful的返回结果.<br>
	 * 
	 * @param response
	 * @return 后台返回的JSONObject的字符串
	 */
	private static String preResponse(HttpResponse response)
			throws BackendException, ParseException, IOException {
		// A null response or status line, or any status other than 200, ends in BackendException.
		// A 200 returns the body, which can be null.
		String responseJson;
		if (response != null && response.getStatusLine() != null) {
			int statusCode = response.getStatusLine().getStatusCode();
			Log.d(TAG, "status code=" + statusCode);
			// The body is read before the status check so that a non-200 body can be logged. An
			// answer without a body (such as 204) reads as null.
			responseJson = response.getEntity() != null ? EntityUtils.toString(response.getEntity(), "utf-8") : null;
			switch (statusCode) {
			case HttpStatus.SC_OK:
				Log.d(TAG, "http status code 200, json str : " + responseJson);
				return responseJson;

			default: {
				// The error body is parsed only for the log; neither the status code nor the body
				// is carried in the thrown exception.
				logError(responseJson);
				break;
			}
			}

		}

		throw new BackendException();

	}

	/**
	 * log请求出错错误码.<br>
	 * 
	 * @param jsonStr
	 */
	private static void logError(String jsonStr) {
		// Any failure here, including a null or non-JSON body, is caught and only printed, so the
		// caller still throws its BackendException. An errorCode sent as a JSON number logs as an
		// empty string, because nextString returns "" for non-string tokens.
		EpgJsonReader jsonReader = JsonReaderFactory.openReader(jsonStr);
		String errorCode = null;
		String errorDesc = null;
		try {
			jsonReader.beginObject();
			while (jsonReader.hasNext()) {
				String name = jsonReader.nextName();
				if ("errorCode".equals(name)) {
					errorCode = jsonReader.nextString();
				} else if ("errorDesc".equals(name)) {
					errorDesc = jsonReader.nextString();
				} else {
					// unknow name
					jsonReader.skipValue();
				}
			}
			jsonReader.endObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonReaderFactory.closeReader(jsonReader);
		}

		Log.d(TAG, "========= errorCode = " + errorCode + " ,errorDesc = "
				+ errorDesc + " ============");

	}

	/**
	 * These process-wide values are sent as headers on every request. They stay empty strings
	 * until the setters run, and a change reaches only requests whose retryReq runs afterwards.
	 */
	private static String versionCode = "";
	private static String versionName = "";
	private static String deviceId = "";

	public static void setVersionCode(String versionCode) {
		Proxy.versionCode = versionCode;
	}

	public static void setVersionName(String versionName) {
		Proxy.versionName = versionName;
	}

	public static void setDeviceId(String deviceId) {
		Proxy.deviceId = deviceId;
	}

	/**
	 * Set the header of the HttoRequst.<br>
	 * 不要隐藏此函数，不要改函数名称，不要改参数<br>
	 * 
	 * @param httpMethod
	 *            Http请求的request类
	 * @param header
	 *            需要添加的Http请求的report
	 */
	private static void setCustomHeaders(HttpRequestBase httpMethod,
			Header header) {
		// A null header is ignored. setHeader replaces an earlier header of the same name rather
		// than adding a second one.
		if (header != null) {
			httpMethod.setHeader(header);
			Log.d(TAG, "set custom header, name = " + header.getName()
					+ " , value = " + header.getValue());
		}

	}

	/**
	 * Set the default header of the HttoRequst.<br>
	 * 不要集成，不要隐藏此函数，不要改函数名称，不要改参数<br>
	 * 
	 * @param httpMethod
	 *            Http请求的request类
	 */
	private static void setDefaultHeaders(HttpRequestBase httpMethod) {
		// Runs inside retryReq for every request, so these header names are always sent. deviceId,
		// versionCode and versionName come from the static fields, and the rest come from
		// SystemInfo at call time.
		httpMethod.setHeader("deviceId", deviceId);
		httpMethod.setHeader("deviceModel", SystemInfo.getDeviceModel());
		httpMethod.setHeader("systemType",
				String.valueOf(SystemInfo.getSystemType()));
		httpMethod.setHeader("systemVersion", SystemInfo.getSystemVersion());
		httpMethod.setHeader("versionCode", versionCode);
		httpMethod.setHeader("versionName", versionName);
		httpMethod.setHeader("time", String.valueOf(SystemInfo.getTime()));
		httpMethod.setHeader("token", SystemInfo.getToken());
		httpMethod.setHeader("content-character", "utf-8");
		// the token is not written to the log
		String systemInfo = "DeviceId: " + deviceId + "\n" + "DeviceType: "
				+ SystemInfo.getDeviceType() + "\n" + "DeviceModel: "
				+ SystemInfo.getDeviceModel() + "\n" + "SystemType: "
				+ SystemInfo.getSystemType() + "\n" + "SystemVersion: "
				+ SystemInfo.getSystemVersion() + "\n" + "VersionCode: "
				+ versionCode + "\n" + "VersionName: " + versionName + "\n"
				+ "Time: " + SystemInfo.getTime() + "\n" + "Token: "
				+ "***" + "\n";

		Log.d(TAG, "system info = " + systemInfo);

	}

}
