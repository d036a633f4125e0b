package com.calretro.pacs.modules.gwt.descriptors.settings;

import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuContent;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.media.MediaEngine;

import java.io.Serializable;

/*
 * NOTE: You have to provide a setter for all properties immediately after creating
 * them here.
 */
public class ClientSettings implements Serializable {
	
	/*
	 * serial version
	 */
	private static final long serialVersionUID = 1L;

	/*
	 * Locale (handled on the client side currently)
	 */
	private String locale;
	
	/*
	 * Locale as name post-fix
	 */
	private String localeAsNamePostfix;
	
	/*
	 * The TimeZone
	 */
	private String timeZone;
	
	/*
	 * Color Skin
	 */
	private String colorSkin;
	
	/*
	 * Icon Skin
	 */
	private String iconSkin;

	/*
	 * First page, later probably data of the page
	 */
	private EPMenuContent startPage;
	
	/*
	 * whether to show a confirmation dialog when logout is clicked
	 */
	private boolean logoutConfirmation;
	
	/*
	 * Size of the thumbnails in the QueueView
	 */
	private String qvThumbSize;
	
	/*
	 * Default average animation speed
	 */
	private int animSpeed;
	
	/*
	 * Whether we want to automatically refresh compressed images when modifying the WL
	 */
	private boolean automaticWLrefresh;
	
	/*
	 * The period automatic mechanisms will not allow to happen within for
	 * some functions in order to allow for compression to happen.
	 * Defined in miliseconds
	 */
	private int automaticWLperiod;

	/*
	 * use launch opening of the fastest client in priorview
	 */
	private boolean autoOpenInPF;

	/*
	 * the web viewer the user opens studies in
	 */
	private WebViewerTypeEnum webViewerType;

	/*
	 * Activated viewer version
	 */
	private String viewerVersion;

	/*
	 * True for Patient View's All Series Expanded, False for Collapsed
	 */
	private boolean techView_allSeriesExpanded = true;

	/*
	 * Whether https must be used, an installation configurable value.
	 */
	private boolean forceHttps = false;

	/**
	 * what is the default zoom value used for attachments in percent (integer)
	 */
	private int attachmentZoom;


	/**
	 * in android version of IA, we log out after a specified time period when
	 * we migrate to another activity (means going to the background)
	 */
	private int logoutTime;

	/**
	 * Whether to preload in PF
	 */
	private boolean preloadPF;
	/**
	 * Is this instance working in "dotcom mode"?
	 */
	private boolean isDotcom;
	
	/**
	 * Is this instance working in db-only mode? (that means that it doesn't have a repository)
	 */
	private boolean isDbOnly;
	
	/**
	 * Is this CWL working in upwards mode? 
	 * CWL is always "local to its path", means that you can compare local series in it,
	 * but it also owns that content.
	 */
	private boolean isCWLUpwards;

	/**
	 * Whether to collect prior studies or not
	 */
	private boolean collectPriors;

	/**
	 * Whether this IHE server is running in a "standalone" version, that handles one patient at
	 * one IP address.
	 */
	private boolean standaloneMCS;

	/**
	 * The engine of media, which is enum and not a setting type but the handling of which
	 * is similar to single value settings.
	 */
	private MediaEngine mediaEngine;

	/**
	 * This is an "openID method invocation" modification, which simulate that
	 * a certain application and patient is opened when clicking on the link. It can happen
	 * with or without some other action like changing logged in user.
	 */
	private String specialRedirectURL;

	/**
	 * control the number of characters in the filter boxes
	 */
	private int filterStringLength;

	/**
	 * whether the user has acknowledged that a study cleanup is scheduled
	 */
	private boolean studyCleanupWarningAcknowledged = false;

	/*
	 * Setters and getters
	 */
	public String getLocale() {
		// Every field has a plain getter and setter and no check is done, so ranges such as a
		// non-negative automaticWLperiod or attachmentZoom are up to the caller.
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

	/**
	 * The value is taken as milliseconds with no check; 0 or a negative value is stored as is.
	 */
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

	/**
	 * The value is a percentage as an integer, e.g. 100 for unscaled, and is not bounded here.
	 */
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

	public boolean isDotcom() {
		return isDotcom;
	}

	/**
	 * The setter names drop the "is" prefix of the fields, so setDotcom writes isDotcom and
	 * setCWLUpwards writes isCWLUpwards.
	 */
	public void setDotcom(boolean isDotcom) {
		this.isDotcom = isDotcom;
	}

	public boolean isDbOnly() {
		return isDbOnly;
	}

	public void setDbOnly(boolean isDbOnly) {
		this.isDbOnly = isDbOnly;
	}

	public boolean isCWLUpwards() {
		return isCWLUpwards;
	}

	public void setCWLUpwards(boolean isCWLUpwards) {
		this.isCWLUpwards = isCWLUpwards;
	}

	public boolean isCollectPriors() {
		return collectPriors;
	}

	public void setCollectPriors(boolean collectPriors) {
		this.collectPriors = collectPriors;
	}

	public String getLocaleAsNamePostfix() {
		return localeAsNamePostfix;
	}

	public void setLocaleAsNamePostfix(String localeAsNamePostfix) {
		this.localeAsNamePostfix = localeAsNamePostfix;
	}

	public boolean isStandaloneMCS() {
		return standaloneMCS;
	}

	public void setStandaloneMCS(boolean standaloneMCS) {
		this.standaloneMCS = standaloneMCS;
	}

	public MediaEngine getMediaEngine() {
		return mediaEngine;
	}

	/**
	 * A null engine is allowed and stays null until it is set.
	 */
	public void setMediaEngine(MediaEngine mediaEngine) {
		this.mediaEngine = mediaEngine;
	}

	public String getSpecialRedirectURL() {
		return specialRedirectURL;
	}

	public void setSpecialRedirectURL(String specialRedirectURL) {
		this.specialRedirectURL = specialRedirectURL;
	}

	public int getFilterStringLength() {
		return filterStringLength;
	}

	/**
	 * The length is stored without bounds; 0 is the default when it is never set.
	 */
	public void setFilterStringLength(int filterStringLength) {
		this.filterStringLength = filterStringLength;
	}

	public boolean isStudyCleanupWarningAcknowledged() {
		return studyCleanupWarningAcknowledged;
	}

	/**
	 * The flag starts as false and is changed only through this setter.
	 */
	public void setStudyCleanupWarningAcknowledged(boolean studyCleanupWarningAcknowledged) {
		this.studyCleanupWarningAcknowledged = studyCleanupWarningAcknowledged;
	}

	public WebViewerTypeEnum getWebViewerType() {
		return webViewerType;
	}

	public void setWebViewerType(WebViewerTypeEnum webViewerType) {
		this.webViewerType = webViewerType;
	}
}
