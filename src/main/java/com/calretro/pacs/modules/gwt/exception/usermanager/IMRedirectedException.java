package com.calretro.pacs.modules.gwt.exception.usermanager;

/** Thrown when the login is redirected; holds the redirect URL.
 * 
 */
public class IMRedirectedException extends Exception {
	private static final long serialVersionUID = 1L;

	private final String m_url;

	/**
	 * The URL is stored as given, even if null.
	 */
	public IMRedirectedException(String url) {
		m_url = url;
	}

	public String getURL() {
		return m_url;
	}
}
