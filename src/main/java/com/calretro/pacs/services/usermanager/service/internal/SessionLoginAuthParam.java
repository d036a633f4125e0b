package com.calretro.pacs.services.usermanager.service.internal;

/**
 * What a login is checked with: the user id, the password (null for a login that needs none), the
 * user agent of the browser and the multilevel authentication cookie it sent. A login on a new
 * workstation replaces the cookie with the one made for it.
 */
public class SessionLoginAuthParam {

	private final String userId;

	private final String password;

	private final String userAgent;

	private String mlac;

	public SessionLoginAuthParam(String userId, String password, String userAgent, String mlac) {
		this.userId = userId;
		this.password = password;
		this.userAgent = userAgent;
		this.mlac = mlac;
	}

	public String getUserId() {
		return userId;
	}

	public String getPassword() {
		return password;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public String getMlac() {
		return mlac;
	}

	public void setMlac(String mlac) {
		this.mlac = mlac;
	}

}
