/*
 * Holds, as one serializable object, a PreferenceValues entry for each editable preference, from
 * general display and worklist settings through media burning, a wv-prefixed group and field
 * markers, to login values. Every field starts with its own new PreferenceValues, so a freshly
 * built object returns a non-null entry from every getter until a setter stores null. Each getter
 * hands back the stored instance itself, and each setter replaces the reference with the one
 * passed in. Callers that edit a returned entry therefore change this object directly. No method
 * depends on another or on call order.
 */
package com.calretro.pacs.modules.gwt.descriptors.usermanager;

import com.calretro.pacs.modules.gwt.datastructure.settings.PreferenceValues;

import java.io.Serializable;

public class EditPreferences implements Serializable{

    /**
     * Fixed at 1, so adding or removing preference fields leaves the serial version unchanged and
     * older streams still load. Under Java serialization, any field missing from the stream comes
     * back null rather than a new PreferenceValues, because field initializers are not run when
     * deserialization rebuilds the object.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Each entry is created per instance, not shared, so two EditPreferences objects never start
     * with the same PreferenceValues; editing one object's language entry leaves another's
     * untouched.
     */
    private PreferenceValues language = new PreferenceValues();
    private PreferenceValues timezone = new PreferenceValues();
    private PreferenceValues theme = new PreferenceValues();
    private PreferenceValues iconScheme = new PreferenceValues();
    private PreferenceValues defaultPage = new PreferenceValues();
    private PreferenceValues thumbnail = new PreferenceValues();
    private PreferenceValues animation = new PreferenceValues();
    /**
     * The two worklist entries are independent objects; nothing here ties the refresh period entry
     * to the auto-refresh entry, so any such rule must be kept by the code that reads them.
     */
    private PreferenceValues worklistAutoRefresh = new PreferenceValues();
    private PreferenceValues worklistRefreshPeriod = new PreferenceValues();
    private PreferenceValues logoutConfirm = new PreferenceValues();
    private PreferenceValues autoOpen = new PreferenceValues();
    private PreferenceValues viewerVersion = new PreferenceValues();
    private PreferenceValues showRadiologist = new PreferenceValues();
    private PreferenceValues showTranscriber = new PreferenceValues();
    private PreferenceValues keyImageSize = new PreferenceValues();
    private PreferenceValues dashboardPolltime = new PreferenceValues();
    private PreferenceValues multilineIcons = new PreferenceValues();
    private PreferenceValues dashletAutoTop = new PreferenceValues();
    /**
     * The five burn-prefixed entries share no state, so a setter on one never alters another.
     */
    private PreferenceValues burnMediaType = new PreferenceValues();
    private PreferenceValues burnCompression = new PreferenceValues();
    private PreferenceValues burnAddViewer = new PreferenceValues();
    private PreferenceValues burnOmitSr = new PreferenceValues();
    private PreferenceValues burnProfileUser = new PreferenceValues();
    /**
     * The entries from here to wvEnableWindowOpen are grouped by prefix only; the class treats
     * them like every other field, with no grouping object and no checks.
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
    /**
     * Color entries are held as opaque PreferenceValues like every other field; this class neither
     * parses nor checks what they contain.
     */
    private PreferenceValues wvBgColor = new PreferenceValues();
    private PreferenceValues wvMenuColor = new PreferenceValues();
    private PreferenceValues wvTextColor = new PreferenceValues();
    private PreferenceValues wvImageOvelaysColor = new PreferenceValues();
    private PreferenceValues wvAnnDefColor = new PreferenceValues();
    private PreferenceValues wvAnnDefSelectedColor = new PreferenceValues();
    private PreferenceValues wvLayoutGridMovement = new PreferenceValues();
    private PreferenceValues wvLayoutGridBg = new PreferenceValues();
    private PreferenceValues wvEnableWindowOpen = new PreferenceValues();
    private PreferenceValues doClearMarkers = new PreferenceValues();
    /**
     * The begin and end marker entries are stored separately; setting one does not update the
     * other, so each must be set on its own.
     */
    private PreferenceValues fieldMarkerBegin = new PreferenceValues();
    private PreferenceValues fieldMarkerEnd = new PreferenceValues();
    private PreferenceValues loginIgnoredUserContacts = new PreferenceValues();
    private PreferenceValues loginLastConfirmDest = new PreferenceValues();
    
    /**
     * Returns the live language entry rather than a copy, so changes made through it are seen by
     * every holder of this object.
     */
    public PreferenceValues getLanguage(){
        return this.language;
    }
    /**
     * Stores the given reference as is; null is accepted and makes getLanguage return null
     * afterward, unlike the initial non-null state.
     */
    public void setLanguage(PreferenceValues value){
        this.language = value;
    }
    public PreferenceValues getTimezone(){
        return this.timezone;
    }
    public void setTimezone(PreferenceValues value){
        this.timezone = value;
    }
    public PreferenceValues getTheme(){
        return this.theme;
    }
    public void setTheme(PreferenceValues value){
        this.theme = value;
    }
    public PreferenceValues getIconScheme(){
        return this.iconScheme;
    }
    public void setIconScheme(PreferenceValues value){
        this.iconScheme = value;
    }
    public PreferenceValues getDefaultPage(){
        return this.defaultPage;
    }
    public void setDefaultPage(PreferenceValues value){
        this.defaultPage = value;
    }
    public PreferenceValues getThumbnail(){
        return this.thumbnail;
    }
    public void setThumbnail(PreferenceValues value){
        this.thumbnail = value;
    }
    public PreferenceValues getAnimation(){
        return this.animation;
    }
    public void setAnimation(PreferenceValues value){
        this.animation = value;
    }
    public PreferenceValues getWorklistAutoRefresh(){
        return this.worklistAutoRefresh;
    }
    public void setWorklistAutoRefresh(PreferenceValues value){
        this.worklistAutoRefresh = value;
    }
    public PreferenceValues getWorklistRefreshPeriod(){
        return this.worklistRefreshPeriod;
    }
    public void setWorklistRefreshPeriod(PreferenceValues value){
        this.worklistRefreshPeriod = value;
    }
    public PreferenceValues getLogoutConfirm(){
        return this.logoutConfirm;
    }
    public void setLogoutConfirm(PreferenceValues value){
        this.logoutConfirm = value;
    }
    public PreferenceValues getAutoOpen(){
        return this.autoOpen;
    }
    public void setAutoOpen(PreferenceValues value){
        this.autoOpen = value;
    }
    public PreferenceValues getViewerVersion(){
        return this.viewerVersion;
    }
    public void setViewerVersion(PreferenceValues value){
        this.viewerVersion = value;
    }
    public PreferenceValues getShowRadiologist(){
        return this.showRadiologist;
    }
    public void setShowRadiologist(PreferenceValues value){
        this.showRadiologist = value;
    }
    public PreferenceValues getShowTranscriber(){
        return this.showTranscriber;
    }
    public void setShowTranscriber(PreferenceValues value){
        this.showTranscriber = value;
    }
    public PreferenceValues getKeyImageSize(){
        return this.keyImageSize;
    }
    public void setKeyImageSize(PreferenceValues value){
        this.keyImageSize = value;
    }
    public PreferenceValues getDashboardPolltime(){
        return this.dashboardPolltime;
    }
    public void setDashboardPolltime(PreferenceValues value){
        this.dashboardPolltime = value;
    }
    public PreferenceValues getMultilineIcons(){
        return this.multilineIcons;
    }
    public void setMultilineIcons(PreferenceValues value){
        this.multilineIcons = value;
    }
    public PreferenceValues getDashletAutoTop(){
        return this.dashletAutoTop;
    }
    public void setDashletAutoTop(PreferenceValues value){
        this.dashletAutoTop = value;
    }
    /**
     * Returns the same object on each call until setBurnMediaType replaces it, so two reads with
     * no set in between see one instance.
     */
    public PreferenceValues getBurnMediaType(){
        return this.burnMediaType;
    }
    public void setBurnMediaType(PreferenceValues value){
        this.burnMediaType = value;
    }
    public PreferenceValues getBurnCompression(){
        return this.burnCompression;
    }
    public void setBurnCompression(PreferenceValues value){
        this.burnCompression = value;
    }
    public PreferenceValues getBurnAddViewer(){
        return this.burnAddViewer;
    }
    public void setBurnAddViewer(PreferenceValues value){
        this.burnAddViewer = value;
    }
    public PreferenceValues getBurnOmitSr(){
        return this.burnOmitSr;
    }
    public void setBurnOmitSr(PreferenceValues value){
        this.burnOmitSr = value;
    }
    public PreferenceValues getBurnProfileUser(){
        return this.burnProfileUser;
    }
    public void setBurnProfileUser(PreferenceValues value){
        this.burnProfileUser = value;
    }
    public PreferenceValues getWvDoubleclickSpeed(){
        return this.wvDoubleclickSpeed;
    }
    /**
     * Replacing the entry detaches any PreferenceValues previously returned by
     * getWvDoubleclickSpeed; edits made through that older reference no longer reach this object.
     */
    public void setWvDoubleclickSpeed(PreferenceValues value){
        this.wvDoubleclickSpeed = value;
    }
    public PreferenceValues getWvDynamicHelp(){
        return this.wvDynamicHelp;
    }
    public void setWvDynamicHelp(PreferenceValues value){
        this.wvDynamicHelp = value;
    }
    public PreferenceValues getWvReportAreaSize(){
        return this.wvReportAreaSize;
    }
    public void setWvReportAreaSize(PreferenceValues value){
        this.wvReportAreaSize = value;
    }
    public PreferenceValues getWvShowScanned(){
        return this.wvShowScanned;
    }
    public void setWvShowScanned(PreferenceValues value){
        this.wvShowScanned = value;
    }
    public PreferenceValues getWvShowAnnotations(){
        return this.wvShowAnnotations;
    }
    public void setWvShowAnnotations(PreferenceValues value){
        this.wvShowAnnotations = value;
    }
    public PreferenceValues getWvLongClickSpeed(){
        return this.wvLongClickSpeed;
    }
    public void setWvLongClickSpeed(PreferenceValues value){
        this.wvLongClickSpeed = value;
    }
    public PreferenceValues getWvPopupAnimationSpeed(){
        return this.wvPopupAnimationSpeed;
    }
    public void setWvPopupAnimationSpeed(PreferenceValues value){
        this.wvPopupAnimationSpeed = value;
    }
    public PreferenceValues getWvDefaultLinking(){
        return this.wvDefaultLinking;
    }
    public void setWvDefaultLinking(PreferenceValues value){
        this.wvDefaultLinking = value;
    }
    public PreferenceValues getWvThumbnailPanel(){
        return this.wvThumbnailPanel;
    }
    public void setWvThumbnailPanel(PreferenceValues value){
        this.wvThumbnailPanel = value;
    }
    public PreferenceValues getWvAutoPopulate(){
        return this.wvAutoPopulate;
    }
    public void setWvAutoPopulate(PreferenceValues value){
        this.wvAutoPopulate = value;
    }
    public PreferenceValues getWvDefaultPanelCount(){
        return this.wvDefaultPanelCount;
    }
    /**
     * The instance passed in is shared, not copied; if the caller also stores it in another
     * EditPreferences, editing it changes both.
     */
    public void setWvDefaultPanelCount(PreferenceValues value){
        this.wvDefaultPanelCount = value;
    }
    public PreferenceValues getWvBgColor(){
        return this.wvBgColor;
    }
    public void setWvBgColor(PreferenceValues value){
        this.wvBgColor = value;
    }
    public PreferenceValues getWvMenuColor(){
        return this.wvMenuColor;
    }
    public void setWvMenuColor(PreferenceValues value){
        this.wvMenuColor = value;
    }
    public PreferenceValues getWvTextColor(){
        return this.wvTextColor;
    }
    public void setWvTextColor(PreferenceValues value){
        this.wvTextColor = value;
    }
    public PreferenceValues getWvImageOvelaysColor(){
        return this.wvImageOvelaysColor;
    }
    public void setWvImageOvelaysColor(PreferenceValues value){
        this.wvImageOvelaysColor = value;
    }
    public PreferenceValues getWvAnnDefColor(){
        return this.wvAnnDefColor;
    }
    public void setWvAnnDefColor(PreferenceValues value){
        this.wvAnnDefColor = value;
    }
    public PreferenceValues getWvAnnDefSelectedColor(){
        return this.wvAnnDefSelectedColor;
    }
    public void setWvAnnDefSelectedColor(PreferenceValues value){
        this.wvAnnDefSelectedColor = value;
    }
    public PreferenceValues getWvLayoutGridMovement(){
        return this.wvLayoutGridMovement;
    }
    public void setWvLayoutGridMovement(PreferenceValues value){
        this.wvLayoutGridMovement = value;
    }
    public PreferenceValues getWvLayoutGridBg(){
        return this.wvLayoutGridBg;
    }
    public void setWvLayoutGridBg(PreferenceValues value){
        this.wvLayoutGridBg = value;
    }
    public PreferenceValues getWvEnableWindowOpen(){
        return this.wvEnableWindowOpen;
    }
    public void setWvEnableWindowOpen(PreferenceValues value){
        this.wvEnableWindowOpen = value;
    }
    public PreferenceValues getDoClearMarkers(){
        return this.doClearMarkers;
    }
    public void setDoClearMarkers(PreferenceValues value){
        this.doClearMarkers = value;
    }
    public PreferenceValues getFieldMarkerBegin(){
        return this.fieldMarkerBegin;
    }
    public void setFieldMarkerBegin(PreferenceValues value){
        this.fieldMarkerBegin = value;
    }
    public PreferenceValues getFieldMarkerEnd(){
        return this.fieldMarkerEnd;
    }
    public void setFieldMarkerEnd(PreferenceValues value){
        this.fieldMarkerEnd = value;
    }
    /**
     * Returns null only if setLoginIgnoredUserContacts was given null or, under Java
     * deserialization, the field was absent from the stream.
     */
    public PreferenceValues getLoginIgnoredUserContacts(){
        return this.loginIgnoredUserContacts;
    }
    public void setLoginIgnoredUserContacts(PreferenceValues value){
        this.loginIgnoredUserContacts = value;
    }
    public PreferenceValues getLoginLastConfirmDest(){
        return this.loginLastConfirmDest;
    }
    /**
     * Setters do no validation or notification; a new value takes effect only when something later
     * reads it through the matching getter.
     */
    public void setLoginLastConfirmDest(PreferenceValues value){
        this.loginLastConfirmDest = value;
    }
}
