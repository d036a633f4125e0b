/*
 * Holds one PreferenceValues object per user preference, in groups: general display, worklist,
 * dashboard, media burning, the wv-prefixed web viewer settings, field markers and login. Every
 * field starts as its own new PreferenceValues, so a freshly built instance returns no null from
 * any getter until a setter stores null. Each getter hands out the stored object itself, so edits
 * made through it change this instance in place. Each setter swaps in the caller's object without
 * copying or checking it. The class carries values only, with no validation or logic linking one
 * field to another.
 */
package com.calretro.pacs.modules.gwt.descriptors.usermanager;

import com.calretro.pacs.modules.gwt.datastructure.settings.PreferenceValues;

import java.io.Serializable;

public class EditPreferences implements Serializable
{
    /**
     * Java serialization checks this value on read, so changing it makes data written under the
     * old value fail with InvalidClassException. Fields absent from a stream are left null,
     * because deserialization does not run these field initializers.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Each initializer creates a separate instance, so editing one preference through its getter
     * leaves the others untouched, unless a setter has stored the same object in two fields.
     */
    private PreferenceValues language = new PreferenceValues();
    private PreferenceValues timezone = new PreferenceValues();
    private PreferenceValues theme = new PreferenceValues();
    private PreferenceValues iconScheme = new PreferenceValues();
    private PreferenceValues defaultPage = new PreferenceValues();
    private PreferenceValues thumbnail = new PreferenceValues();
    private PreferenceValues animation = new PreferenceValues();
    /**
     * Auto refresh and refresh period are independent fields, and nothing here requires a period
     * when auto refresh is on.
     */
    private PreferenceValues worklistAutoRefresh = new PreferenceValues();
    private PreferenceValues worklistRefreshPeriod = new PreferenceValues();
    private PreferenceValues logoutConfirm = new PreferenceValues();
    private PreferenceValues autoOpen = new PreferenceValues();
    private PreferenceValues viewerVersion = new PreferenceValues();
    private PreferenceValues webViewerType = new PreferenceValues();
    private PreferenceValues showRadiologist = new PreferenceValues();
    private PreferenceValues showTranscriber = new PreferenceValues();
    private PreferenceValues keyImageSize = new PreferenceValues();
    /**
     * The dashboard fields follow the same rule: each has its own default instance and can be
     * replaced only through its setter.
     */
    private PreferenceValues dashboardPolltime = new PreferenceValues();
    private PreferenceValues multilineIcons = new PreferenceValues();
    private PreferenceValues dashletAutoTop = new PreferenceValues();
    /**
     * The five burn fields are stored separately and no combination is checked, so media type and
     * compression can hold any pairing a caller sets.
     */
    private PreferenceValues burnMediaType = new PreferenceValues();
    private PreferenceValues burnCompression = new PreferenceValues();
    private PreferenceValues burnAddViewer = new PreferenceValues();
    private PreferenceValues burnOmitSr = new PreferenceValues();
    private PreferenceValues burnProfileUser = new PreferenceValues();
    /**
     * The wv-prefixed fields form the largest group, and each is independent, including the colour
     * fields, whose values get no format check here.
     */
    private PreferenceValues wvDoubleclickSpeed = new PreferenceValues();
    private PreferenceValues wvDynamicHelp = new PreferenceValues();
    private PreferenceValues wvReportAreaSize = new PreferenceValues();
    private PreferenceValues wvShowScanned = new PreferenceValues();
    private PreferenceValues wvShowAnnotations = new PreferenceValues();
    private PreferenceValues wvLongClickSpeed = new PreferenceValues();
    private PreferenceValues wvPopupAnimationSpeed = new PreferenceValues();
    private PreferenceValues wvDefaultLinking = new PreferenceValues();
    private PreferenceValues wvThumbnailPanel = new PreferenceValues();
    private PreferenceValues wvAutoPopulate = new PreferenceValues();
    private PreferenceValues wvDefaultPanelCount = new PreferenceValues();
    private PreferenceValues wvBgColor = new PreferenceValues();
    private PreferenceValues wvMenuColor = new PreferenceValues();
    private PreferenceValues wvTextColor = new PreferenceValues();
    private PreferenceValues wvImageOvelaysColor = new PreferenceValues();
    private PreferenceValues wvAnnDefColor = new PreferenceValues();
    private PreferenceValues wvAnnDefSelectedColor = new PreferenceValues();
    private PreferenceValues wvLayoutGridMovement = new PreferenceValues();
    private PreferenceValues wvLayoutGridBg = new PreferenceValues();
    private PreferenceValues wvEnableWindowOpen = new PreferenceValues();
    /**
     * The clear flag and the begin and end markers are three separate fields, so updating one
     * leaves the others as they were.
     */
    private PreferenceValues doClearMarkers = new PreferenceValues();
    private PreferenceValues fieldMarkerBegin = new PreferenceValues();
    private PreferenceValues fieldMarkerEnd = new PreferenceValues();
    private PreferenceValues loginIgnoredUserContacts = new PreferenceValues();
    private PreferenceValues loginLastConfirmDest = new PreferenceValues();

    /**
     * The field initializers run before this empty body, so a new instance is already fully
     * populated with defaults. Code that instantiates beans reflectively relies on this public
     * no-argument form.
     */
    public EditPreferences()
    {
    }

    public PreferenceValues getLanguage()
    {
        // Returns the live object, not a copy, so edits made through it change this instance and
        // appear in any later serialization.
        return language;
    }

    public void setLanguage(PreferenceValues language)
    {
        // Stores the reference as given, and null is accepted, after which getLanguage returns
        // null instead of the default instance.
        this.language = language;
    }

    public PreferenceValues getTimezone()
    {
        return timezone;
    }

    public void setTimezone(PreferenceValues timezone)
    {
        this.timezone = timezone;
    }

    public PreferenceValues getTheme()
    {
        return theme;
    }

    public void setTheme(PreferenceValues theme)
    {
        this.theme = theme;
    }

    public PreferenceValues getIconScheme()
    {
        // Returns the instance created at construction unless setIconScheme has replaced it.
        return iconScheme;
    }

    public void setIconScheme(PreferenceValues iconScheme)
    {
        this.iconScheme = iconScheme;
    }

    public PreferenceValues getDefaultPage()
    {
        return defaultPage;
    }

    public void setDefaultPage(PreferenceValues defaultPage)
    {
        this.defaultPage = defaultPage;
    }

    public PreferenceValues getThumbnail()
    {
        return thumbnail;
    }

    public void setThumbnail(PreferenceValues thumbnail)
    {
        this.thumbnail = thumbnail;
    }

    public PreferenceValues getAnimation()
    {
        return animation;
    }

    public void setAnimation(PreferenceValues animation)
    {
        this.animation = animation;
    }

    public PreferenceValues getWorklistAutoRefresh()
    {
        return worklistAutoRefresh;
    }

    public void setWorklistAutoRefresh(PreferenceValues worklistAutoRefresh)
    {
        this.worklistAutoRefresh = worklistAutoRefresh;
    }

    public PreferenceValues getWorklistRefreshPeriod()
    {
        // Returned without regard to worklistAutoRefresh, so a caller that needs both must read
        // and combine them itself.
        return worklistRefreshPeriod;
    }

    public void setWorklistRefreshPeriod(PreferenceValues worklistRefreshPeriod)
    {
        // Replacing the period does not touch worklistAutoRefresh, so set both when both change.
        this.worklistRefreshPeriod = worklistRefreshPeriod;
    }

    public PreferenceValues getLogoutConfirm()
    {
        return logoutConfirm;
    }

    public void setLogoutConfirm(PreferenceValues logoutConfirm)
    {
        this.logoutConfirm = logoutConfirm;
    }

    public PreferenceValues getAutoOpen()
    {
        return autoOpen;
    }

    public void setAutoOpen(PreferenceValues autoOpen)
    {
        this.autoOpen = autoOpen;
    }

    public PreferenceValues getViewerVersion()
    {
        return viewerVersion;
    }

    public void setViewerVersion(PreferenceValues viewerVersion)
    {
        this.viewerVersion = viewerVersion;
    }

    public PreferenceValues getWebViewerType()
    {
        return webViewerType;
    }

    public void setWebViewerType(PreferenceValues webViewerType)
    {
        this.webViewerType = webViewerType;
    }

    public PreferenceValues getShowRadiologist()
    {
        // showRadiologist and showTranscriber are separate objects, so changing one never affects
        // the other through this class.
        return showRadiologist;
    }

    public void setShowRadiologist(PreferenceValues showRadiologist)
    {
        this.showRadiologist = showRadiologist;
    }

    public PreferenceValues getShowTranscriber()
    {
        return showTranscriber;
    }

    public void setShowTranscriber(PreferenceValues showTranscriber)
    {
        this.showTranscriber = showTranscriber;
    }

    public PreferenceValues getKeyImageSize()
    {
        return keyImageSize;
    }

    public void setKeyImageSize(PreferenceValues keyImageSize)
    {
        this.keyImageSize = keyImageSize;
    }

    public PreferenceValues getDashboardPolltime()
    {
        return dashboardPolltime;
    }

    public void setDashboardPolltime(PreferenceValues dashboardPolltime)
    {
        this.dashboardPolltime = dashboardPolltime;
    }

    public PreferenceValues getMultilineIcons()
    {
        return multilineIcons;
    }

    public void setMultilineIcons(PreferenceValues multilineIcons)
    {
        this.multilineIcons = multilineIcons;
    }

    public PreferenceValues getDashletAutoTop()
    {
        return dashletAutoTop;
    }

    public void setDashletAutoTop(PreferenceValues dashletAutoTop)
    {
        this.dashletAutoTop = dashletAutoTop;
    }

    public PreferenceValues getBurnMediaType()
    {
        // No getter creates a replacement, so after setBurnMediaType(null) this returns null.
        return burnMediaType;
    }

    public void setBurnMediaType(PreferenceValues burnMediaType)
    {
        this.burnMediaType = burnMediaType;
    }

    public PreferenceValues getBurnCompression()
    {
        return burnCompression;
    }

    public void setBurnCompression(PreferenceValues burnCompression)
    {
        // No copy is made, so later edits by the caller to the object it passed still show here.
        this.burnCompression = burnCompression;
    }

    public PreferenceValues getBurnAddViewer()
    {
        return burnAddViewer;
    }

    public void setBurnAddViewer(PreferenceValues burnAddViewer)
    {
        this.burnAddViewer = burnAddViewer;
    }

    public PreferenceValues getBurnOmitSr()
    {
        return burnOmitSr;
    }

    public void setBurnOmitSr(PreferenceValues burnOmitSr)
    {
        this.burnOmitSr = burnOmitSr;
    }

    public PreferenceValues getBurnProfileUser()
    {
        return burnProfileUser;
    }

    public void setBurnProfileUser(PreferenceValues burnProfileUser)
    {
        this.burnProfileUser = burnProfileUser;
    }

    public PreferenceValues getWvDoubleclickSpeed()
    {
        // The double-click and long-click speeds are independent objects, and nothing here orders
        // one against the other.
        return wvDoubleclickSpeed;
    }

    public void setWvDoubleclickSpeed(PreferenceValues wvDoubleclickSpeed)
    {
        this.wvDoubleclickSpeed = wvDoubleclickSpeed;
    }

    public PreferenceValues getWvDynamicHelp()
    {
        return wvDynamicHelp;
    }

    public void setWvDynamicHelp(PreferenceValues wvDynamicHelp)
    {
        this.wvDynamicHelp = wvDynamicHelp;
    }

    public PreferenceValues getWvReportAreaSize()
    {
        return wvReportAreaSize;
    }

    public void setWvReportAreaSize(PreferenceValues wvReportAreaSize)
    {
        this.wvReportAreaSize = wvReportAreaSize;
    }

    public PreferenceValues getWvShowScanned()
    {
        return wvShowScanned;
    }

    public void setWvShowScanned(PreferenceValues wvShowScanned)
    {
        this.wvShowScanned = wvShowScanned;
    }

    public PreferenceValues getWvShowAnnotations()
    {
        return wvShowAnnotations;
    }

    public void setWvShowAnnotations(PreferenceValues wvShowAnnotations)
    {
        this.wvShowAnnotations = wvShowAnnotations;
    }

    public PreferenceValues getWvLongClickSpeed()
    {
        return wvLongClickSpeed;
    }

    public void setWvLongClickSpeed(PreferenceValues wvLongClickSpeed)
    {
        this.wvLongClickSpeed = wvLongClickSpeed;
    }

    public PreferenceValues getWvPopupAnimationSpeed()
    {
        return wvPopupAnimationSpeed;
    }

    public void setWvPopupAnimationSpeed(PreferenceValues wvPopupAnimationSpeed)
    {
        this.wvPopupAnimationSpeed = wvPopupAnimationSpeed;
    }

    public PreferenceValues getWvDefaultLinking()
    {
        return wvDefaultLinking;
    }

    public void setWvDefaultLinking(PreferenceValues wvDefaultLinking)
    {
        this.wvDefaultLinking = wvDefaultLinking;
    }

    public PreferenceValues getWvThumbnailPanel()
    {
        return wvThumbnailPanel;
    }

    public void setWvThumbnailPanel(PreferenceValues wvThumbnailPanel)
    {
        this.wvThumbnailPanel = wvThumbnailPanel;
    }

    public PreferenceValues getWvAutoPopulate()
    {
        return wvAutoPopulate;
    }

    public void setWvAutoPopulate(PreferenceValues wvAutoPopulate)
    {
        this.wvAutoPopulate = wvAutoPopulate;
    }

    public PreferenceValues getWvDefaultPanelCount()
    {
        // Any range limit on the panel count must be applied by whoever fills this
        // PreferenceValues, because the setter accepts any object.
        return wvDefaultPanelCount;
    }

    public void setWvDefaultPanelCount(PreferenceValues wvDefaultPanelCount)
    {
        this.wvDefaultPanelCount = wvDefaultPanelCount;
    }

    public PreferenceValues getWvBgColor()
    {
        return wvBgColor;
    }

    public void setWvBgColor(PreferenceValues wvBgColor)
    {
        // No colour format is enforced on assignment, so whatever PreferenceValues the caller
        // builds is kept.
        this.wvBgColor = wvBgColor;
    }

    public PreferenceValues getWvMenuColor()
    {
        return wvMenuColor;
    }

    public void setWvMenuColor(PreferenceValues wvMenuColor)
    {
        this.wvMenuColor = wvMenuColor;
    }

    public PreferenceValues getWvTextColor()
    {
        return wvTextColor;
    }

    public void setWvTextColor(PreferenceValues wvTextColor)
    {
        this.wvTextColor = wvTextColor;
    }

    public PreferenceValues getWvImageOvelaysColor()
    {
        // Default serialization matches fields by name, so renaming wvImageOvelaysColor would
        // leave it null when older serialized data is read.
        return wvImageOvelaysColor;
    }

    public void setWvImageOvelaysColor(PreferenceValues wvImageOvelaysColor)
    {
        this.wvImageOvelaysColor = wvImageOvelaysColor;
    }

    public PreferenceValues getWvAnnDefColor()
    {
        return wvAnnDefColor;
    }

    public void setWvAnnDefColor(PreferenceValues wvAnnDefColor)
    {
        this.wvAnnDefColor = wvAnnDefColor;
    }

    public PreferenceValues getWvAnnDefSelectedColor()
    {
        return wvAnnDefSelectedColor;
    }

    public void setWvAnnDefSelectedColor(PreferenceValues wvAnnDefSelectedColor)
    {
        // The selected and default annotation colours are separate fields, and setting one never
        // updates the other.
        this.wvAnnDefSelectedColor = wvAnnDefSelectedColor;
    }

    public PreferenceValues getWvLayoutGridMovement()
    {
        return wvLayoutGridMovement;
    }

    public void setWvLayoutGridMovement(PreferenceValues wvLayoutGridMovement)
    {
        this.wvLayoutGridMovement = wvLayoutGridMovement;
    }

    public PreferenceValues getWvLayoutGridBg()
    {
        return wvLayoutGridBg;
    }

    public void setWvLayoutGridBg(PreferenceValues wvLayoutGridBg)
    {
        this.wvLayoutGridBg = wvLayoutGridBg;
    }

    public PreferenceValues getWvEnableWindowOpen()
    {
        return wvEnableWindowOpen;
    }

    public void setWvEnableWindowOpen(PreferenceValues wvEnableWindowOpen)
    {
        this.wvEnableWindowOpen = wvEnableWindowOpen;
    }

    public PreferenceValues getDoClearMarkers()
    {
        // Changing this flag does nothing to fieldMarkerBegin or fieldMarkerEnd, which keep their
        // own objects.
        return doClearMarkers;
    }

    public void setDoClearMarkers(PreferenceValues doClearMarkers)
    {
        this.doClearMarkers = doClearMarkers;
    }

    public PreferenceValues getFieldMarkerBegin()
    {
        return fieldMarkerBegin;
    }

    public void setFieldMarkerBegin(PreferenceValues fieldMarkerBegin)
    {
        // Only the begin marker is replaced, and fieldMarkerEnd keeps its current object.
        this.fieldMarkerBegin = fieldMarkerBegin;
    }

    public PreferenceValues getFieldMarkerEnd()
    {
        return fieldMarkerEnd;
    }

    public void setFieldMarkerEnd(PreferenceValues fieldMarkerEnd)
    {
        // Accepts null like every other setter, after which getFieldMarkerEnd returns null.
        this.fieldMarkerEnd = fieldMarkerEnd;
    }

	/**
	 * @return loginIgnoredUserContacts
	 */
	public PreferenceValues getLoginIgnoredUserContacts() {
		// Returns the same object on each call until setLoginIgnoredUserContacts replaces it.
		return loginIgnoredUserContacts;
	}

	/**
	 * @param loginIgnoredUserContacts the loginIgnoredUserContacts to set
	 */
	public void setLoginIgnoredUserContacts(PreferenceValues loginIgnoredUserContacts) {
		// The previous object is dropped, so a caller still holding it edits an object this
		// instance no longer refers to.
		this.loginIgnoredUserContacts = loginIgnoredUserContacts;
	}

	/**
	 * @return loginLastConfirmDest
	 */
	public PreferenceValues getLoginLastConfirmDest() {
		// Returns the stored object directly, so a caller that edits it changes this field's value
		// in place.
		return loginLastConfirmDest;
	}

	/**
	 * @param loginLastConfirmDest the loginLastConfirmDest to set
	 */
	public void setLoginLastConfirmDest(PreferenceValues loginLastConfirmDest) {
		// Assigns without copying, like the other setters, so this instance and the caller share
		// the passed PreferenceValues.
		this.loginLastConfirmDest = loginLastConfirmDest;
	}
}
