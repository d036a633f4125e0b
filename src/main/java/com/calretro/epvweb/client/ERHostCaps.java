/*
 * Checks at startup whether the browser offers canvas, WebSocket and ArrayBuffer support. TestCaps
 * refuses to start, with an alert, when canvas is missing, or when ArrayBuffer is missing and
 * non-GL mode is off. Otherwise it records warnings for the missing features and lets the viewer
 * run.
 */
package com.calretro.epvweb.client;

import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.user.client.Window;

public class ERHostCaps 
{
	public static boolean SupportCanvas()
	{
		Canvas tmp =Canvas.createIfSupported();
		if (tmp!=null)
		{
			tmp = null;
			return true;
		}
		return false;
	}
	/**
	 * These native checks read properties of the host window, so a missing constructor yields
	 * false.
	 */
	public static native boolean	SupportWebsocket()/*-{
	    return $wnd.WebSocket?true:false;
	}-*/;
	public static native boolean	SupportArrayBuffer()/*-{
	    return $wnd.ArrayBuffer?true:false;
	}-*/;
	/**
	 * Returns the ppi value the host page stores on its window.
	 */
	public static native float GetPPI()/*-{
		return $wnd.ppi;
	}-*/;

	/**
	 * Reports true once the socket constructor succeeds without waiting for the connection to
	 * open, so the result shows only that the URL was accepted.
	 */
	private static native boolean TestStreamingSocket(String wsurl)/*-{

	var socket;
	
	try
	{
		if (!$wnd.WebSocket)
		{
			return false;
		}
		socket = new $wnd.WebSocket(wsurl + "TestStreamingSocket.jsp");
	  	socket.binaryType = "arraybuffer";
	  	if (socket)
	  	{
	  		return true;
	  	}
	}
	catch(msg)
	{
		return false;
	}
	
	
    }-*/;
	
	private static native int getJettyPort() /*-{
	
		return $wnd.JETTYPORT;
	
	}-*/;

	public static boolean TestStreamingWS()
	{
		String wsurl = "";
		if (Window.Location.getProtocol().contains("s")) {	//if https 
			wsurl += "wss://";
		} 
		else
		{
			wsurl +="ws://";
		}
		
		int port = getJettyPort();
		//For jetty, this is the port
		wsurl += Window.Location.getHostName() + ":" + port + "/";

		return TestStreamingSocket(wsurl);
	}
	public static boolean TestCaps()
	{
		if (!ERHostCaps.SupportCanvas())
		{
			String ua = Window.Navigator.getUserAgent().toLowerCase();
			
			// IE compatibility view reports msie 7 with a newer trident engine
			if (ua!=null)
			if (ua.contains("msie 7"))
				if ((ua.contains("trident/5")) || (ua.contains("trident/6")))
				{
					// Both user-agent conditions must hold for this specific alert; any other
					// browser without canvas gets the generic one below.
					Window.alert(ERStringResource.error_ie_compatibility_mode());
					return false;
				}				
			
			Window.alert(ERStringResource.browser_doesnt_support_html5_canvas());
			return false;		
		}

		if (!ERHostCaps.SupportArrayBuffer())
		{
			String nonglAllowed = EPVWebViewer.getEnableNonGl();
			// Only the exact value "false", in any case, blocks startup here; any other value lets
			// the viewer continue without ArrayBuffer.
			if (nonglAllowed.toLowerCase().matches("false"))
			{
				Window.alert(ERStringResource.browser_doesnt_support_array_buffers());
				return false;
			}
		}
		if (!ERHostCaps.SupportWebsocket())
	  	{
	  		EPVWebViewer.AddWarning(ERStringResource.websockets_not_supported());

	  		if (!ERHostCaps.SupportArrayBuffer())
	  			EPVWebViewer.AddWarning(ERStringResource.array_buffers_not_supported_ie9());
	  	}
		else
			if (!ERHostCaps.SupportArrayBuffer())
	  		{
	  			EPVWebViewer.AddWarning(ERStringResource.array_buffers_not_supported());
	  		}

		return true;
	}
}
