/*
 * Describes a web service device whose type is fixed to WEB_SERVICE. It holds a URL, service user,
 * IP range, an all-report flag, prior relevancy settings and a list of outbound messages. The
 * ServiceDevice contract is met by getServiceUser and setServiceUser, which read and write the
 * user field.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices;

import com.calretro.pacs.modules.gwt.descriptors.devices.ws.PriorIdentifierType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.WSOutbound;

import java.util.List;

public class WebserviceDevice extends BaseDevice implements ServiceDevice {
    private static final long serialVersionUID = 1L;
	/**
	 * Not applied by this class: relevancyThreshold stays 0 until setPriorRelevancy is called, so
	 * callers must pass this value themselves.
	 */
	public final static int DEFAULT_RELEVANCY_THRESHOLD = 50;

    protected String url;
    protected String user;
    protected String ipRange;
    protected boolean priorRelevancy;
    protected boolean allReport;
    protected PriorIdentifierType priorIdType;
    protected int relevancyThreshold;
    protected List<WSOutbound> outboundMessages;

    public WebserviceDevice() {
        super(DeviceType.WEB_SERVICE);
    }

    public boolean isAllReport() {
        return allReport;
    }

    public void setAllReport(boolean allReport) {
        this.allReport = allReport;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean getPriorRelevancy() {
        return priorRelevancy;
    }

    public PriorIdentifierType getPriorIdType() {
        return priorIdType;
    }

    public int getRelevancyThreshold() {
        return relevancyThreshold;
    }

    /**
     * The three relevancy settings have no separate setters and are replaced together. To turn
     * relevancy on with the default, a caller passes true, an id type and
     * DEFAULT_RELEVANCY_THRESHOLD, giving a threshold of 50.
     */
    public void setPriorRelevancy(boolean newValue, PriorIdentifierType idType, int threshold) {
        priorRelevancy = newValue;
        priorIdType = idType;
        relevancyThreshold = threshold;
    }
    
    public void setOutboundMessages(List<WSOutbound> om) {
        outboundMessages = om;
    }
    
    public List<WSOutbound> getOutboundMessages() {
        return outboundMessages;
    }

    @Override
    public String getServiceUser() {
        return user;
    }

    @Override
    public void setServiceUser(String user) {
        this.user = user;
    }
    
	public String getIpRange() {
		return ipRange;
	}

	public void setIpRange(String ipRange) {
		this.ipRange = ipRange;
	}
}
