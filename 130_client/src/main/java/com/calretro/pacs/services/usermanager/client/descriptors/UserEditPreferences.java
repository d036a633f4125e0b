/*
 * Serializable holder for the preferences a user can edit. Most of them are strings, and the
 * colour and theme settings sit in a nested UserSchemeData. Every accessor stores or returns its
 * field unchanged, except setWorklistRefreshPeriod, which normalizes the refresh period into a
 * fixed range and falls back to a default.
 */
package com.calretro.pacs.services.usermanager.client.descriptors;

import java.io.Serializable;

/**
 * User preferences.
 * 
 */
public class UserEditPreferences implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The fallback refresh period, and also the lowest period setWorklistRefreshPeriod accepts.
	 */
	public static final int DEFAULT_WORKLIST_POLLING_TIME = 2;
	private String language;
	private UserSchemeData schemeData;
	private String defaultPage;
	private String thumbnail;
	private String animation;
	// worklist preferences
	private String worklistAutoRefresh;
	private String worklistRefreshPeriod;
	private String logoutConfirm;
	private String autoOpen;

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public UserSchemeData getSchemeData() {
		return schemeData;
	}

	public void setSchemeData(UserSchemeData schemeData) {
		this.schemeData = schemeData;
	}

	public String getDefaultPage() {
		return defaultPage;
	}

	public void setDefaultPage(String defaultPage) {
		this.defaultPage = defaultPage;
	}

	public String getThumbnail() {
		return thumbnail;
	}
	
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getAnimation() {
		return animation;
	}

	public void setAnimation(String animation) {
		this.animation = animation;
	}

	/**
	 * @return the worklistAutoRefresh
	 */
	public String getWorklistAutoRefresh() {
		return worklistAutoRefresh;
	}

	/**
	 * @param worklistAutoRefresh the worklistAutoRefresh to set
	 */
	public void setWorklistAutoRefresh(String worklistAutoRefresh) {
		this.worklistAutoRefresh = worklistAutoRefresh;
	}

	/**
	 * @return the worklistRefreshPeriod
	 */
	public String getWorklistRefreshPeriod() {
		return worklistRefreshPeriod;
	}

	/**
	 * @param worklistRefreshPeriod the worklistRefreshPeriod to set
	 */
	public void setWorklistRefreshPeriod(String worklistRefreshPeriod) {
		this.worklistRefreshPeriod = worklistRefreshPeriod;
		// The raw value is stored first and then replaced when it is absent or out of range. For
		// example, null, "" or "null" become "2", "15" is kept, and "45" or "1" become "2". A
		// non-numeric value such as "abc" makes Integer.parseInt throw NumberFormatException. In
		// that case the raw string has already been stored by the line above.
		if (null == worklistRefreshPeriod 
				|| "".equals(worklistRefreshPeriod)
				|| "null".equals(worklistRefreshPeriod)) {
			this.worklistRefreshPeriod = String.valueOf(DEFAULT_WORKLIST_POLLING_TIME);
		} else {
			int worklistRefresh = Integer.parseInt(worklistRefreshPeriod);
			// Only whole numbers from 2 to 30 inclusive are kept as given.
			if (worklistRefresh > 30 || worklistRefresh < DEFAULT_WORKLIST_POLLING_TIME) {
				this.worklistRefreshPeriod = String.valueOf(DEFAULT_WORKLIST_POLLING_TIME);
			}
			
		}
		
	}

	/**
	 * @return the logoutConfirm
	 */
	public String getLogoutConfirm() {
		return logoutConfirm;
	}

	/**
	 * @param logoutConfirm the logoutConfirm to set
	 */
	public void setLogoutConfirm(String logoutConfirm) {
		this.logoutConfirm = logoutConfirm;
	}

	/**
	 * @return the autoOpen
	 */
	public String getAutoOpen() {
		return autoOpen;
	}

	/**
	 * @param autoOpen the autoOpen to set
	 */
	public void setAutoOpen(String autoOpen) {
		this.autoOpen = autoOpen;
	}

	/**
	 * Static accessor that returns the serialization version constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
