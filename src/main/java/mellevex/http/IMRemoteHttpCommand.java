/*
 * Runs one HTTP request on a worker thread and waits for it with an inactivity timeout rather than
 * a fixed deadline. The call and getToStream methods store the body, headers and optional output
 * stream in the shared HttpHelper and hand it to RemoteCommandThread. The result is then read back
 * from helper.response or helper.outStream. doCall blocks the caller until the worker ends, and
 * interrupts the worker once helper.lastActiveTime has gone unrefreshed for timeout milliseconds.
 */
package mellevex.http;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;
import mellevex.util.MultipartRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;

public class IMRemoteHttpCommand {
	HttpHelper helper;
	int timeout;

	public IMRemoteHttpCommand(URL url) {
		timeout = 180000;
		helper = new HttpHelper();
		helper.url = url;
		helper.readTimeout = timeout;
	}

	/**
	 * If the URL cannot be built, the error is only logged and helper.url stays null; readTimeout
	 * keeps HttpHelper's 180000 default, which matches timeout.
	 */
	public IMRemoteHttpCommand(String protocol, String host, int port,
			String page) {
		timeout = 180000;
		helper = new HttpHelper();
		try {
			helper.url = IMProxy.createURL(protocol, host, port, page);
		} catch(IOException ioEx) {
			try {
				Helper.ERRORLOG("IMRemoteHttpCommand",
						"An exception caught while constructing URL for "
								+ protocol + "://" + host + ":" + port + "/"
								+ page + " :: " + Helper.throwable2String(ioEx));
			} catch(Throwable th) {
			}
		}
	}

	private void doCall(byte[] postData, Properties requestHeaders,
			Properties responseHeaders) {
		helper.postData = postData;
		helper.requestHeaders = requestHeaders;
		helper.responseHeaders = responseHeaders;

		RemoteCommandThread rct = new RemoteCommandThread(helper);
		Thread thread = new Thread(rct);
		thread.start();

		while(thread.isAlive()) {
			try {
				// Example: with timeout 180000 and the last activity 50000 ms ago, the join lasts
				// 130000 ms. Any activity during the join moves the deadline, so the loop checks
				// again instead of giving up.
				long remainingTimeout = timeout - helper.inactiveFor();
				if(remainingTimeout > 0) {
					thread.join(remainingTimeout);
				} else {
					// This branch is reached only after inactivity has hit the limit while the
					// worker is still alive. Polling here avoids join(0), which would wait
					// forever.
					Thread.sleep(30); // waits 0.03 sec before checking again
				}
			} catch(InterruptedException iEx) {
			}

			/**
			 * Remote activity, such as whether data is written to the socket or received from socket, 
			 * will update timeout. If helper.inactiveFor() is getting bigger than timeout, then it 
			 * is time to wrap up working with the remote server and unblock all the sockets waiting for I/O. 
			 */
			
			if(thread.isAlive() && helper.inactiveFor() >= timeout) {
				try {
					// The interrupt can repeat every 30 ms until the worker exits, and doCall does
					// not return while the worker is alive.
					thread.interrupt();
				} catch(Throwable th) {
				}

				// This marker lets callers tell a timed-out call apart from one that simply
				// returned an empty or null response.
				if(responseHeaders != null)
					responseHeaders.setProperty("IM_INTERRUPTED", "true");
			}
		}
	}

	public String call(byte[] postData, Properties requestHeaders,
			Properties responseHeaders) {
		doCall(postData, requestHeaders, responseHeaders);
		return helper.response;
	}

	public String call(String postData, Properties requestHeaders,
			Properties responseHeaders) {
		return call(null == postData ? null : postData.getBytes(),
				requestHeaders, responseHeaders);
	}

	public String call(MultipartRequest multipartRequest,
			Properties requestHeaders, Properties responseHeaders) {
		IMEnv.debugLog("IMRemoteHttpCommand::call() multipart request");
		helper.multipartRequest = multipartRequest;
		// The cast selects the byte[] overload; the multipart body reaches the worker through
		// helper.multipartRequest.
		return call((byte[]) null, requestHeaders, responseHeaders);
	}

	public boolean getToStream(OutputStream stream, byte[] postData,
			Properties requestHeaders, Properties responseHeaders) {
		helper.outStream = stream;
		doCall(postData, requestHeaders, responseHeaders);
		// Gives true only while helper.outStream is non-null after the worker ends, so passing a
		// null stream always yields false.
		return helper.outStream != null;
	}

	public boolean getToStream(OutputStream stream, String postData,
			Properties requestHeaders, Properties responseHeaders) {
		return getToStream(stream, null == postData ? null : postData
				.getBytes(), requestHeaders, responseHeaders);
	}

	public boolean getToStream(OutputStream stream,
			MultipartRequest multipartRequest, Properties requestHeaders,
			Properties responseHeaders) {
		helper.multipartRequest = multipartRequest;
		return getToStream(stream, (byte[]) null, requestHeaders,
				responseHeaders);
	}

	public void setTimeout(int millis) {
		timeout = millis;
		// Sets both the inactivity limit used by doCall and the per-read socket timeout.
		helper.readTimeout = millis;
	}

	public void setConnectTimeout(int millis) {
		helper.connectTimeout = millis;
	}
}
