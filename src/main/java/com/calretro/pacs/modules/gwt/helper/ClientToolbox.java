/*
 * Client-side helpers: time constants, asynchronous GET lookups that return the host for a study
 * or hub, and a character-set test. The lookups return at once and pass their results to the
 * callback later. Any failure shows a browser alert made of the callback's error prefix, a code
 * and the request URL.
 */
package com.calretro.pacs.modules.gwt.helper;

import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.Window;

public class ClientToolbox
{
	public static final int SECONDSPERMINUTE = 60;
	/**
	 * 60 * 60 = 3600 seconds; the day is 24 * 3600 = 86400 seconds.
	 */
	public static final int SECONDSPERHOUR = 60 * SECONDSPERMINUTE;
	public static final int SECONDSPERDAY = 24 * SECONDSPERHOUR;

	public static final String GETHOSTFORSTUDY_PATH = "/GetPbs/getHostForStudy";
	public static final String GETHOSTFORHUB_PATH = "/fileupload";

	public static final String HELPPAGEID_COERCIONRULES = "ERAD_COERCION_RULES.htm";
	
	/**
	 * onResponseReceived is called only on HTTP 200; getErrorPrefix is used only to build alert
	 * text.
	 */
	public interface GetHostForAnyCallback
	{
		public void onResponseReceived (String targetHost, String parentSession);
		public String getErrorPrefix ();
	}

	/**
	 * Asks the server for the host of the study and passes the TargetHost and
	 * ParentSession response headers to the callback.
	 */
	static public void getHostForStudy (String study, GetHostForAnyCallback callBack)
	{
		// always encoded internally
		final String studyURL = GETHOSTFORSTUDY_PATH + "?cStudy=" + study;

		try
		{
			RequestBuilder builder = new RequestBuilder(RequestBuilder.GET,URL.encode(studyURL));

			// response
			builder.sendRequest(null, new RequestCallback()
			{
				public void onError(Request req, Throwable exception)
				{
					// Code 102: the request was sent but failed before a response arrived.
					Window.alert(callBack.getErrorPrefix() + " 102\n" + studyURL);
				}

				public void onResponseReceived(Request req, Response response)
				{
					if (200 == response.getStatusCode())
					{
						callBack.onResponseReceived(
							response.getHeader("TargetHost"), 
							response.getHeader("ParentSession"));
					}
					else
					{
						// Code 104: a response arrived with a status other than 200.
						Window.alert(callBack.getErrorPrefix() + " 104\n" + studyURL);
					}
				}
			});
		}
		catch (RequestException e)
		{
			// Code 101: sendRequest threw, so the request never went out.
			Window.alert(callBack.getErrorPrefix() + " 101\n" + studyURL);
		}
	}

	static public void getHostForHub (String hub, GetHostForAnyCallback callBack)
	{
		// always encoded internally
		final String hubURL = GETHOSTFORHUB_PATH + "?targethub=" + hub;

		try
		{
			RequestBuilder builder = new RequestBuilder(RequestBuilder.GET,URL.encode(hubURL));

			// response
			builder.sendRequest(null, new RequestCallback()
			{
				public void onError(Request req, Throwable exception)
				{
					Window.alert(callBack.getErrorPrefix() + " 102\n" + hubURL);
				}

				public void onResponseReceived(Request req, Response response)
				{
					if (200 == response.getStatusCode())
					{
						// Hub lookups always pass null as the parent session, so callbacks must
						// accept null there.
						callBack.onResponseReceived(
							response.getHeader("TargetHost"), 
							null);
					}
					else
					{
						Window.alert(callBack.getErrorPrefix() + " 104\n" + hubURL);
					}
				}
			});
		}
		catch (RequestException e)
		{
			Window.alert(callBack.getErrorPrefix() + " 101\n" + hubURL);
		}
	}
	
	static public boolean containsAny (String str, String pattern)
	{
		if (null == str || str.isEmpty() || null == pattern || pattern.isEmpty())
		{
			return false;
		}
		else
		{
			boolean ret = false;
			// One flag per character code; both strings must use only codes 0 to 255, or the index
			// throws ArrayIndexOutOfBoundsException.
			boolean[] filter = new boolean[256];
			int i;
			for (i = 0; i < 256; ++i)
			{
				filter[i] = false;
			}
			
			for (i = 0; i < pattern.length(); ++i)
			{
				filter[pattern.charAt(i)] = true;
			}
			
			// Stops at the first match; for example, containsAny("a/b", "/\\") returns true at
			// index 1.
			for (i = 0; i < str.length() && ! ret; ++i)
			{
				ret |= filter[str.charAt (i)];
			}
			
			return ret;
		}
	}
}
