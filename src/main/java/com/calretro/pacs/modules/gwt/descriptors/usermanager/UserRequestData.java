package com.calretro.pacs.modules.gwt.descriptors.usermanager;

import com.calretro.pacs.modules.gwt.datastructure.usermanager.RequestConsts;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the details of one request: addresses, user agent, cookies, and session id names and
 * values.
 */
public class UserRequestData implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String ip;
	protected String remoteAddr;
	protected String userAgent;
	protected Map<String, String> cookieMap;
	protected boolean isSecure;
	protected String parentSessionIdName;
	protected String sessionIdName;
	protected String method;
	protected String isInIframe;
	protected String cookieSessionId = null;
	protected String collectedSessionId = null;
	
	/**
	 * Starts with an empty cookie map, so getCookie does not fail on a fresh instance. It can
	 * still fail if setCookieMap is later given null.
	 */
	public UserRequestData(){
		cookieMap = new HashMap<String, String>();
	}
	
	/**
	 * @return the value of the cookie with the given key, or null if absent
	 */
	public String getCookie(String key) {
		return cookieMap.get(key);
	}
	
	/**
	 * @return the MLAC cookie value stored for the given user
	 */
	public String getMLACfromCookie(String userId) {
		// The cookie key depends on the user id, so each user gets a separate entry.
		return getCookie(RequestConsts.getMlacCookieKey(userId));
	}

	/**
	 * Create a comma seperated runtime string representation.
	 * */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("UserRequestData{");
		sb.append("ip=" + ip + ",");
		sb.append("remoteAddr=" + remoteAddr + ",");
		sb.append("userAgent=" + userAgent + ",");
		sb.append("cookieMap=" + cookieMap + ",");
		sb.append("isSecure=" + isSecure + ",");
		sb.append("parentSessionIdName=" + parentSessionIdName + ",");
		sb.append("sessionIdName=" + sessionIdName + ",");
		sb.append("method=" + method + ",");
		sb.append("isInIframe=" + isInIframe + ",");
		sb.append("}");
		
		return sb.toString();
	}
	
	/**
	 * @return Returns the ip.
	 */
	public String getIp() {
		return ip;
	}

	/**
	 * @return Returns the remoteAddr.
	 */
	public String getRemoteAddr() {
		return remoteAddr;
	}

	/**
	 * @return Returns the userAgent.
	 */
	public String getUserAgent() {
		return userAgent;
	}

	/**
	 * @return Returns the isSecure.
	 */
	public boolean isSecure() {
		return isSecure;
	}

	/**
	 * @return Returns the parentSessionIdName.
	 */
	public String getParentSessionIdName() {
		return parentSessionIdName;
	}

	/**
	 * @return Returns the sessionIdName.
	 */
	public String getSessionIdName() {
		return sessionIdName;
	}

	/**
	 * @return Returns the method.
	 */
	public String getMethod() {
		return method;
	}

	/**
	 * @return Returns the isInIframe.
	 */
	public String getIsInIframe() {
		return isInIframe;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setRemoteAddr(String remoteAddr) {
		this.remoteAddr = remoteAddr;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * Keeps the given map itself, not a copy, so later changes to that map show up here.
	 */
	public void setCookieMap(Map<String, String> cookieMap) {
		this.cookieMap = cookieMap;
	}

	public void setSecure(boolean isSecure) {
		this.isSecure = isSecure;
	}

	public void setParentSessionIdName(String parentSessionIdName) {
		this.parentSessionIdName = parentSessionIdName;
	}

	public void setSessionIdName(String sessionIdName) {
		this.sessionIdName = sessionIdName;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setIsInIframe(String isInIframe) {
		this.isInIframe = isInIframe;
	}

	/**
	 * @return the cookieSessionId
	 */
	public String getCookieSessionId() {
		return cookieSessionId;
	}

	/**
	 * @param cookieSessionId the cookieSessionId to set
	 */
	public void setCookieSessionId(String cookieSessionId) {
		this.cookieSessionId = cookieSessionId;
	}

	/**
	 * @return the collectedSessionId
	 */
	public String getCollectedSessionId() {
		return collectedSessionId;
	}

	/**
	 * @param collectedSessionId the collectedSessionId to set
	 */
	public void setCollectedSessionId(String collectedSessionId) {
		this.collectedSessionId = collectedSessionId;
	}


}
