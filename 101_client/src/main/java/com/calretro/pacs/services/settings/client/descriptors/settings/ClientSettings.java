/*
 * Holds one user's client preferences, such as locale, time zone, skins, start page, worklist
 * refresh and viewer options, as a serializable bean. Each field is read and written through a
 * plain getter and setter with no checks, so any value a caller sets, including null, is stored as
 * given.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings;

import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuContent;

import java.io.Serializable;

/**
 * Settings of application suitable for one user.
 */
public class ClientSettings implements Serializable {

	/**
	 * Declared explicitly, so Java serialization does not derive the version from the class shape
	 * and adding a field keeps the same version.
	 */
	private static final long serialVersionUID = 1L;

	private String locale;
	private String timeZone;
	private String colorSkin;
	private String iconSkin;
	/**
	 * Holds the menu entry object itself; the getter hands back that same reference.
	 */
	private EPMenuContent startPage;
	private boolean logoutConfirmation;
	
	/**
	 * The String fields start null until their setters run.
	 */
	private String qvThumbSize;
	/**
	 * Like the other int fields, starts at 0 until set; no unit or range is enforced here.
	 */
	private int animSpeed;
	/**
	 * Stored apart from automaticWLperiod; nothing in this class ties the period to this flag.
	 */
	private boolean automaticWLrefresh;
	private int automaticWLperiod;
	private boolean autoOpenInPF;
	private String viewerVersion;
	private boolean preloadPF;
	/**
	 * One of two fields with an explicit default; the other is techView_allSeriesExpanded.
	 */
	private boolean forceHttps = false;

	/**
	 * Starts true, unlike the other boolean fields, which start false.
	 */
	private boolean techView_allSeriesExpanded = true;

	private int attachmentZoom;
	
	private int logoutTime;


    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getColorSkin() {
        return colorSkin;
    }

    public void setColorSkin(String colorSkin) {
        this.colorSkin = colorSkin;
    }

    public String getIconSkin() {
        return iconSkin;
    }

    public void setIconSkin(String iconSkin) {
        this.iconSkin = iconSkin;
    }

	public EPMenuContent getStartPage() {
		return startPage;
	}

	public void setStartPage(EPMenuContent startPage) {
		this.startPage = startPage;
	}

	public boolean isLogoutConfirmation() {
		return logoutConfirmation;
	}

	public void setLogoutConfirmation(boolean logoutConfirmation) {
		this.logoutConfirmation = logoutConfirmation;
	}

	public String getQvThumbSize() {
		return qvThumbSize;
	}

	public void setQvThumbSize(String qvThumbSize) {
		this.qvThumbSize = qvThumbSize;
	}

	public int getAnimSpeed() {
		return animSpeed;
	}

	public void setAnimSpeed(int animSpeed) {
		this.animSpeed = animSpeed;
	}

	public boolean isAutomaticWLrefresh() {
		return automaticWLrefresh;
	}

	public void setAutomaticWLrefresh(boolean automaticWLrefresh) {
		this.automaticWLrefresh = automaticWLrefresh;
	}

	public int getAutomaticWLperiod() {
		return automaticWLperiod;
	}

	public void setAutomaticWLperiod(int automaticWLperiod) {
		this.automaticWLperiod = automaticWLperiod;
	}

	public boolean isAutoOpenInPF() {
		return autoOpenInPF;
	}

	public void setAutoOpenInPF(boolean autoOpenInPF) {
		this.autoOpenInPF = autoOpenInPF;
	}

	public String getViewerVersion() {
		return viewerVersion;
	}

	public void setViewerVersion(String viewerVersion) {
		this.viewerVersion = viewerVersion;
	}

	public boolean isTechView_allSeriesExpanded() {
		return techView_allSeriesExpanded;
	}

	public void setTechView_allSeriesExpanded(boolean techView_allSeriesExpanded) {
		this.techView_allSeriesExpanded = techView_allSeriesExpanded;
	}

	public boolean isForceHttps() {
		return forceHttps;
	}

	public void setForceHttps(boolean forceHttps) {
		this.forceHttps = forceHttps;
	}

	public int getAttachmentZoom() {
		return attachmentZoom;
	}

	public void setAttachmentZoom(int attachmentZoom) {
		this.attachmentZoom = attachmentZoom;
	}


	public int getLogoutTime() {
		return logoutTime;
	}

	public void setLogoutTime(int logoutTime) {
		this.logoutTime = logoutTime;
	}

	public boolean isPreloadPF() {
		return preloadPF;
	}

	public void setPreloadPF(boolean preloadPF) {
		this.preloadPF = preloadPF;
	}
	

}
