/*
 * A Webservice device record: a target url plus the WSOutbound message definitions sent from it.
 */
package com.calretro.pacs.services.settings.client.descriptors.devices;

import com.calretro.pacs.services.settings.client.descriptors.devices.ws.WSOutbound;

import java.util.List;

public class WebserviceDevice extends BaseDevice {
    
    private static final long serialVersionUID = 1L;

    protected String url;
    /**
     * Not created in the constructor, so getOutboundMessages returns null until a list is set. The
     * setter keeps the caller's list itself.
     */
    protected List<WSOutbound> outboundMessages;

    public WebserviceDevice() {
        super(DeviceType.Webservice);
    }


	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

    public void setOutboundMessages(List<WSOutbound> om) {
        this.outboundMessages = om;
    }

    public List<WSOutbound> getOutboundMessages() {
        return outboundMessages;
    }
}
