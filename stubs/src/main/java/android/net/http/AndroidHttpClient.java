/*
 * Stand-in for android.net.http.AndroidHttpClient, which Android no longer ships and no
 * registry serves. Only the members the apps call: newInstance, execute and close. The work
 * is done by Apache HttpClient 4.0.1 (DefaultHttpClient on a thread-safe connection pool).
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {

	/** Used unless the request's own parameters set other timeouts. */
	private static final int TIMEOUT_MS = 60 * 1000;

	private final DefaultHttpClient mClient;

	private AndroidHttpClient(ClientConnectionManager manager, HttpParams params) {
		mClient = new DefaultHttpClient(manager, params);
	}

	/** A new client that sends userAgent as its User-Agent header. */
	public static AndroidHttpClient newInstance(String userAgent) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
		HttpProtocolParams.setUserAgent(params, userAgent);

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		return new AndroidHttpClient(new ThreadSafeClientConnManager(params, registry), params);
	}

	/** Sends the request; its own parameters (e.g. timeouts) take precedence over the client's. */
	public HttpResponse execute(HttpUriRequest request) throws IOException,
			ClientProtocolException {
		return mClient.execute(request);
	}

	/** Releases the client's connections; the client is not used afterwards. */
	public void close() {
		mClient.getConnectionManager().shutdown();
	}
}
