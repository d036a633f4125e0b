/*
 * Every 60 seconds the timer sends a GET to the server's activitysign.jsp page, adding
 * r_no_refresh=true when no activity was recorded since the previous timed send. Tickle and
 * TickleRemote set bActivity, and each timed send clears it afterwards. A 200 reply carrying
 * either authentication header, while no login is open or the current one is done, either ends an
 * embedded session or starts a new ERLogin. Any other status code, or a failed send, alerts the
 * user.
 */
package com.calretro.epvweb.client;

import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;

import java.util.Date;

public class ERActivity
{
	Timer signTimer = new Timer()
	{
		public void run()
		{
			SendSign();
			// Cleared only after SendSign has read the flag, so the next send reports inactivity
			// unless a tickle arrives in between.
			bActivity = false;
		}
	};

	ERLogin	login = null;
	boolean bActivity = true;
	String serverName;
	EPVWebViewer parent;
	
	public ERActivity(String _serverName, EPVWebViewer viewer)
	{
		parent = viewer;
		serverName = _serverName;
		// Starts with construction, so the first sign goes out one minute later.
		signTimer.scheduleRepeating(60000);
	}
	
	public void Tickle()
	{
		bActivity = true;
		parent.tickle(false);
	}
	
	public void TickleRemote()
	{
		bActivity = true;
	}
	
	public void SendSign()
	{
		Date date = new Date();
		String time = date.getTime()+"";
		// The current millisecond time makes each URL distinct, so a cached reply is never reused.
		String url = serverName + "/cases/activitysign.jsp?cantcachethis=" + time;
		if(!bActivity)
			url += "&r_no_refresh=true";
		
		try {
			RequestBuilder builder = new RequestBuilder(
					RequestBuilder.GET, URL.encode(url));
			builder.sendRequest(null, new RequestCallback() {
				public void onError(Request req, Throwable exception) {
					Window.alert(ERStringResource.failed_to_send_activity_to_server());
				}

				public void onResponseReceived(Request req, Response response) {
					
					// an authentication header in the reply means the session has to be renewed
					if(200 == response.getStatusCode()) 
					{
						// The login check stops a second ERLogin from starting while an earlier
						// one is still open.
						if (
							(
							(response.getHeader("IMAuthentication") != null && !response.getHeader("IMAuthentication").isEmpty()) || (response.getHeader("IMAuthenticationInfo") != null && !response.getHeader("IMAuthenticationInfo").isEmpty())
							)
							&& (login == null || (login != null && login.IsDone())) )
						{
							if(parent.BASE_EMBEDDED)
							{
								parent.onSessionExpired();
								parent.onLogout();
							}
							else
							{
								login  = new ERLogin(serverName, parent);
								parent.toggleLogin(true, false);
							}
						}
					} 
					else
					{
						Window.alert(ERStringResource.unexpected_reply_received_from_server());
					}
				}
			});
		} catch (RequestException e) {
			Window.alert(ERStringResource.failed_to_send_activity_to_server());
		}
	}

	public void newLogin()
	{
	  login  = new ERLogin(serverName, parent, true);
	}
	
	/**
	 * Passing false requires that a login already exists, because login.off() is called on it
	 * directly.
	 */
	public void toggleLogin(boolean _login)
	{
		if (_login)
		{
			login  = new ERLogin(serverName, parent);
		}
		else
			login.off();
	}
}
