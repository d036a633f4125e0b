/*
 * Holds the stream server address and whether its connection is secure; setSecure and isSecure
 * read and write the secureConnection flag, which is false until set.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.webviewer;

import java.io.Serializable;

public class WebViewerData implements Serializable {

	private String streamServerAddress;
	private boolean secureConnection;

	public String getStreamServerAddress() {
		return streamServerAddress;
	}

	public void setStreamServerAddress(String streamServerAddress) {
		this.streamServerAddress = streamServerAddress;
	}

	public void setSecure(boolean secureConnection) {
        this.secureConnection = secureConnection;
    }
	
	public boolean isSecure(){
	    return this.secureConnection;
	}
}
