/*
 * Opens HTTP and HTTPS connections with per-request headers, timeouts and an optional POST body,
 * and follows 3xx redirects by hand. A static block runs once when the class is first used. It
 * replaces the process-wide default SSL socket factory and hostname verifier for every
 * HttpsURLConnection, and turns off automatic redirects for every HttpURLConnection. The
 * six-argument openConnection builds each hop with getConnection, sends the body, reads the status
 * and Location, and loops until it gets a non-redirect response or has made ten hops. The other
 * overloads only fill in defaults and pass through to that form.
 */
package mellevex.http;

import mellevex.util.MultipartRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * A Wrapper class around standard java.net.HttpURLConnection and
 * java.net.HttpsURLConnection classes. Provides an ability to open both HTTP
 * and HTTPS connections.
 */
public class IMProxy {
	static {
		// The SSL context has IMTrustManager as its only trust manager and no key managers, and it
		// becomes the default for every HTTPS connection in the process, not only those opened
		// here.
		TrustManager[] tma = { new IMTrustManager() };
		SSLContext sc = null;
		try {
			sc = SSLContext.getInstance("SSL");
			sc.init(null, tma, new SecureRandom());
		} catch(Throwable th) {
		}
		SSLSocketFactory sf = sc.getSocketFactory();
		IMHostnameVerifier hv = new IMHostnameVerifier();

		HttpsURLConnection.setDefaultSSLSocketFactory(sf);
		HttpsURLConnection.setDefaultHostnameVerifier(hv);

		// With global redirects off, openConnection re-sends the headers and body itself on each
		// hop.
		HttpURLConnection.setFollowRedirects(false);
	}

	private static URLConnection getConnection(URL url,
			Properties requestHeaders, int connectTimeout, int readTimeout)
			throws IOException {
		// The cast assumes an http or https URL; any other scheme makes this throw
		// ClassCastException.
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);

		if(requestHeaders != null) {
			Enumeration<?> e = requestHeaders.propertyNames();
			while(e.hasMoreElements()) {
				String name = (String) e.nextElement();
				String value = requestHeaders.getProperty(name);
				conn.setRequestProperty(name, value);
			}
		}

		return conn;
	}

	public static URL createURL(String protocol, String host, int port,
			String path) throws IOException {
		return new URL(protocol, host, port, path);
	}
	
	public static URL createURL(String url) throws IOException {
		return new URL(url);
	}

	public static URLConnection openConnection(URL url, byte[] postData,
			MultipartRequest multipartRequest, Properties requestHeaders,
			int connectTimeout, int readTimeout) throws IOException {

		int nRedirects = 0;
		URL u = url;
		HttpURLConnection conn = null;
		Properties reqHeaders = requestHeaders;

		if(multipartRequest != null) {
			// The caller's Properties become defaults of a new object, so adding Content-Type
			// leaves the caller's map unchanged, while propertyNames and getProperty still expose
			// the defaults to getConnection.
			reqHeaders = requestHeaders == null ? new Properties() : new Properties(
					requestHeaders);
			reqHeaders.setProperty("Content-Type",
					multipartRequest.getContentType());
		}

		// Each pass opens a fresh connection. At most ten requests are made, and an answer on the
		// tenth request is still returned.
		for(; nRedirects < 10; nRedirects++) {
			conn = (HttpURLConnection) getConnection(u, reqHeaders,
					connectTimeout, readTimeout);

			int nResponseCode = 0;
			String location = null;

			try {
				if(multipartRequest != null) {
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn
							.setFixedLengthStreamingMode(multipartRequest
									.getBodyLength());
					OutputStream os = conn.getOutputStream();
					multipartRequest.writeMultipartBodyTo(os);
					os.close();
				} else if(postData != null) {
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					OutputStream os = conn.getOutputStream();
					os.write(postData);
					os.close();
				}

				// conn.getResponseCode() blocks until the request has been sent
				// and the response status has been received.
				nResponseCode = conn.getResponseCode();
				location = conn.getHeaderField("Location");
			} catch(HttpRetryException hrEx) {
				// A streamed body cannot be replayed, so on a redirect or auth challenge
				// HttpRetryException is thrown instead; its code and location feed the same check
				// below.
				nResponseCode = hrEx.responseCode();
				location = hrEx.getLocation();
			}

			// Example: a 302 with a Location header gives 302/100 == 3 and is followed; a 304 with
			// no Location stops here and is returned like any other response.
			if(nResponseCode / 100 != 3 || location == null)
				break;

			conn.disconnect();

			// Absolute locations replace the URL; relative ones such as /login resolve against the
			// current hop.
			if(location.startsWith("http://") || location.startsWith("https://"))
				u = new URL(location);
			else
				u = new URL(u, location);
		}

		// Only reached after ten redirects in a row, and the last connection has already been
		// disconnected.
		if(nRedirects >= 10) {
			throw new ProtocolException("Server redirected too many times ("
					+ nRedirects + ")");
		}

		return conn;
	}

	public static URLConnection openConnection(URL url, byte[] postData,
			MultipartRequest multipartRequest, Properties requestHeaders)
			throws IOException {
		return openConnection(url, postData, multipartRequest, requestHeaders,
				30000, 180000); // default connect/read timeouts are 30/180 sec
	}

	public static URLConnection openConnection(URL url, byte[] postData,
			Properties requestHeaders) throws IOException {
		return openConnection(url, postData, null, requestHeaders);
	}

	public static URLConnection openConnection(URL url, String postData,
			Properties requestHeaders) throws IOException {
		// getBytes() encodes the body with the platform default charset.
		return openConnection(url, null == postData ? null : postData.getBytes(),
				null, requestHeaders);
	}
}
