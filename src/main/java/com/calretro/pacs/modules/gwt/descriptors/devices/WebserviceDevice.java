/*
 * Describes a web service device: endpoint URL, connect and response timeouts, user, allowed IP
 * range, host IP, a report flag, prior-relevancy settings and a list of outbound messages. The
 * timeouts start at their defaults, while the relevancy trio is written only together through
 * setPriorRelevancy.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices;

import com.calretro.pacs.modules.gwt.descriptors.devices.ws.PriorIdentifierType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.WSOutbound;

import java.util.List;

public class WebserviceDevice extends BaseDevice {
  private static final long serialVersionUID = 1L;

  /**
   * Not applied by this class: relevancyThreshold starts at 0 until setPriorRelevancy stores a
   * value.
   */
  public static final int DEFAULT_RELEVANCY_THRESHOLD = 50;
  public static final int DEFAULT_CONNECT_TIMEOUT = 5;
  public static final int DEFAULT_RESPONSE_TIMEOUT = 30;

  protected String url;
  /**
   * Start at 5 and 30, so a new device reports these before any setter runs; the class fixes no
   * unit.
   */
  protected int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
  protected int responseTimeout = DEFAULT_RESPONSE_TIMEOUT;
  protected String user;
  protected String ipRange;
  protected boolean priorRelevancy;
  protected boolean allReport;
  protected PriorIdentifierType priorIdType;
  protected int relevancyThreshold;
  protected String hostIp;

  /**
   * Null until setOutboundMessages; the list is kept and returned by reference, not copied.
   */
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

  public int getConnectTimeout() {
    return connectTimeout;
  }

  public void setConnectTimeout(int connectTimeout) {
    this.connectTimeout = connectTimeout;
  }

  public int getResponseTimeout() {
    return responseTimeout;
  }

  public void setResponseTimeout(int responseTimeout) {
    this.responseTimeout = responseTimeout;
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
   * Sets the flag, identifier type and threshold in one call; none of the three has a setter of
   * its own, so changing one means passing the other two again.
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

  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  /**
   * The same value as getUser, under the name the service device callers use.
   */
  public String getServiceUser() {
    return user;
  }

  /**
   * Writes the same field as setUser, so whichever of the two runs last wins.
   */
  public void setServiceUser(String user) {
    this.user = user;
  }

  public String getIpRange() {
    return ipRange;
  }

  public void setIpRange(String ipRange) {
    this.ipRange = ipRange;
  }

  public String getHostIp() {
    return hostIp;
  }

  public void setHostIp(String hostIp) {
    this.hostIp = hostIp;
  }
}
