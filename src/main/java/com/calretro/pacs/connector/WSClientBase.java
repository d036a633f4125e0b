/*
 * Keeps one lazily opened Jetty websocket session to a ws or wss URI, and reopens it whenever a
 * caller asks for the session and finds it missing or closed. The uri and adapter must be set, as
 * initURI does for the uri, before the first getSession. Opening a session also starts a timer
 * that sends a text keepalive. Discarding the session cancels that timer, and invalidateStub stops
 * the whole client so the next getSession builds a new one.
 */
package com.calretro.pacs.connector;

import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Future;

import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.client.WebSocketClient;

/**
 * Base class for websocket clients, mainly to handle websocket boilerplate code
 * 
 */
public abstract class WSClientBase {

	private static final int KEEPALIVE_TIMER_MS = 20000;
	
	/**
	 * Target endpoint of the websocket connection
	 */
	protected String host;
	protected int port;
	boolean secure;
	URI uri;
	protected WebSocketAdapter adapter;

	WebSocketClient client;
	Session session;
	
	class WSKeepAliveTask extends TimerTask {
        @Override
        public void run() {
            try {
            	// Going through getSession lets the timer thread reopen a closed session.
            	// Exceptions are swallowed so the task never throws out of run, which would end
            	// the Timer.
            	WSClientBase.this.getSession().getRemote().sendString("KA");              
            } catch ( Exception ex ) {
            	//ignore and see if it reconnects sometime midway
            }
        }
	}
	Timer keepAliveTimer = null;
	

	protected void initURI(String host, int port, boolean secure, String path) {
		this.host = host;
		this.port = port;
		this.secure = secure;
		uri = URI.create("ws" + (secure ? "s" : "") + "://" + host + ":" + port
				+ "/" + path);
	}

	private void initClient() {
		if (null == client) {
			try {
				HttpClient httpClient = new HttpClient();
				httpClient.start();
				
				client = new WebSocketClient(httpClient);
				client.start();
			} catch (Exception e) {
				throw new ConnectorException("WS CLIENT not create (" + host
						+ ":" + port + ")", e);
			}
		}
	}

	private void discardClient() {
		discardSession();
		if (null != client) {
			try {
				client.stop();
			} catch (Exception ignore) {
			}
		}
		client = null;
	}

	private void initSession() {
		// Closes any stale session and cancels its timer first, so at most one keepalive timer
		// runs.
		discardSession();
		initClient();

		if (null == session) {
			try {
				Future<Session> fut = client.connect(adapter, uri);
				// Blocks until the handshake finishes, and any failure is rethrown as
				// ConnectorException.
				session = fut.get();
			} catch (Exception e) {
				throw new ConnectorException("WS CLIENT could not connect ("
						+ host + ":" + port + ")", e);
			}
		}
		if (null == keepAliveTimer) {
			try {
	            keepAliveTimer = new Timer();
	            // The first keepalive goes out after 15 s, then one every 20 s.
	            keepAliveTimer.scheduleAtFixedRate( new WSKeepAliveTask(), KEEPALIVE_TIMER_MS - 5000, KEEPALIVE_TIMER_MS );
	        } catch ( Exception ex ) {

	        }
		}
	}

	private void discardSession() {
		if (null != session) {
			session.close();
		}
		if (null != keepAliveTimer) {
			keepAliveTimer.cancel();
		}
		session = null;
		keepAliveTimer = null;
	}

	protected synchronized Session getSession() {
		// Synchronized, so concurrent callers cannot open two sessions at once.
		if (null == session || !session.isOpen()) {
			initSession();
		}
		return session;
	}

	protected synchronized void invalidateStub() {
		discardClient();
	}

}
