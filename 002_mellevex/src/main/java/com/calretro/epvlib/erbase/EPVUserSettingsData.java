/*
 * Holds twenty user preferences as PreferenceValues objects plus two string lists, in a form GWT
 * RPC can send. Every preference field starts as its own new PreferenceValues, so the copy
 * constructor and copyValues write into existing instances instead of taking over the source's.
 * copyValues copies every default value first and then every current value. The two lists stay
 * null until addLists fills them from ERSettings.
 */
package com.calretro.epvlib.erbase;

import com.calretro.pacs.modules.gwt.datastructure.settings.PreferenceValues;
import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

/**
 * Implements GWT's IsSerializable marker, so every field here must itself be serializable by GWT
 * RPC.
 */
public class EPVUserSettingsData implements  IsSerializable {
    /**
     * Fields are public and also reached through getters and setters; both paths see the same
     * instance, and only a setter or a direct assignment can make one null.
     */
    public PreferenceValues wvDoubleclickSpeed = new PreferenceValues();
    public PreferenceValues wvDynamicHelp = new PreferenceValues();
    public PreferenceValues wvReportAreaSize = new PreferenceValues();
    public PreferenceValues wvShowScanned = new PreferenceValues();
    public PreferenceValues wvShowAnnotations = new PreferenceValues();
    public PreferenceValues wvLongClickSpeed = new PreferenceValues();
    public PreferenceValues wvPopupAnimationSpeed = new PreferenceValues();
    public PreferenceValues wvDefaultLinking = new PreferenceValues();
    public PreferenceValues wvThumbnailPanel = new PreferenceValues();
    public PreferenceValues wvAutoPopulate = new PreferenceValues();
    public PreferenceValues wvDefaultPanelCount = new PreferenceValues();
    public PreferenceValues wvBgColor = new PreferenceValues();
    public PreferenceValues wvMenuColor = new PreferenceValues();
    public PreferenceValues wvTextColor = new PreferenceValues();
    public PreferenceValues wvImageOvelaysColor = new PreferenceValues();
    public PreferenceValues wvAnnDefColor = new PreferenceValues();
    public PreferenceValues wvAnnDefSelectedColor = new PreferenceValues();
    public PreferenceValues wvLayoutGridMovement = new PreferenceValues();
    public PreferenceValues wvLayoutGridBg = new PreferenceValues();
    public PreferenceValues wvEnableWindowOpen = new PreferenceValues();

    /**
     * GWT RPC needs a no-argument constructor to rebuild the object on the receiving side.
     */
    public EPVUserSettingsData() { }

    /**
     * Starts from the fresh field instances, then fills them from data; a null data throws
     * NullPointerException inside copyValues.
     */
    public EPVUserSettingsData(EPVUserSettingsData data) {
        copyValues(data);
    }

    /**
     * Reads each preference of data through its getter and writes into this object's own instance,
     * leaving the field references unchanged. Throws NullPointerException if data or any
     * preference field on either side is null, and stops partway, so fields before the failure are
     * already overwritten.
     */
    public void copyValues(EPVUserSettingsData data) {
        // First pass copies default values, one line per preference in declaration order, so a
        // missing line shows up as a gap against the field list.
        getWvDoubleclickSpeed().setDefaultValue(data.getWvDoubleclickSpeed().getDefaultValue());
        getWvDynamicHelp().setDefaultValue(data.getWvDynamicHelp().getDefaultValue());
        getWvReportAreaSize().setDefaultValue(data.getWvReportAreaSize().getDefaultValue());
        getWvShowScanned().setDefaultValue(data.getWvShowScanned().getDefaultValue());
        getWvShowAnnotations().setDefaultValue(data.getWvShowAnnotations().getDefaultValue());
        getWvLongClickSpeed().setDefaultValue(data.getWvLongClickSpeed().getDefaultValue());
        getWvPopupAnimationSpeed().setDefaultValue(data.getWvPopupAnimationSpeed().getDefaultValue());
        getWvDefaultLinking().setDefaultValue(data.getWvDefaultLinking().getDefaultValue());
        // The thumbnail panel getter is spelled with a lowercase w for both the source and this
        // object.
        getwvThumbnailPanel().setDefaultValue(data.getwvThumbnailPanel().getDefaultValue());
        getWvAutoPopulate().setDefaultValue(data.getWvAutoPopulate().getDefaultValue());
        getWvDefaultPanelCount().setDefaultValue(data.getWvDefaultPanelCount().getDefaultValue());
        getWvBgColor().setDefaultValue(data.getWvBgColor().getDefaultValue());
        getWvMenuColor().setDefaultValue(data.getWvMenuColor().getDefaultValue());
        getWvTextColor().setDefaultValue(data.getWvTextColor().getDefaultValue());
        getWvImageOvelaysColor().setDefaultValue(data.getWvImageOvelaysColor().getDefaultValue());
        getWvAnnDefColor().setDefaultValue(data.getWvAnnDefColor().getDefaultValue());
        getWvAnnDefSelectedColor().setDefaultValue(data.getWvAnnDefSelectedColor().getDefaultValue());
        getWvLayoutGridMovement().setDefaultValue(data.getWvLayoutGridMovement().getDefaultValue());
        getWvLayoutGridBg().setDefaultValue(data.getWvLayoutGridBg().getDefaultValue());
        getWvEnableWindowOpen().setDefaultValue(data.getWvEnableWindowOpen().getDefaultValue());

        // Second pass copies current values, set only after every default value has been copied.
        getWvDoubleclickSpeed().setValue(data.getWvDoubleclickSpeed().getValue());
        getWvDynamicHelp().setValue(data.getWvDynamicHelp().getValue());
        getWvReportAreaSize().setValue(data.getWvReportAreaSize().getValue());
        getWvShowScanned().setValue(data.getWvShowScanned().getValue());
        getWvShowAnnotations().setValue(data.getWvShowAnnotations().getValue());
        getWvLongClickSpeed().setValue(data.getWvLongClickSpeed().getValue());
        getWvPopupAnimationSpeed().setValue(data.getWvPopupAnimationSpeed().getValue());
        getWvDefaultLinking().setValue(data.getWvDefaultLinking().getValue());
        getwvThumbnailPanel().setValue(data.getwvThumbnailPanel().getValue());
        getWvAutoPopulate().setValue(data.getWvAutoPopulate().getValue());
        getWvDefaultPanelCount().setValue(data.getWvDefaultPanelCount().getValue());
        getWvBgColor().setValue(data.getWvBgColor().getValue());
        getWvMenuColor().setValue(data.getWvMenuColor().getValue());
        getWvTextColor().setValue(data.getWvTextColor().getValue());
        getWvImageOvelaysColor().setValue(data.getWvImageOvelaysColor().getValue());
        getWvAnnDefColor().setValue(data.getWvAnnDefColor().getValue());
        getWvAnnDefSelectedColor().setValue(data.getWvAnnDefSelectedColor().getValue());
        getWvLayoutGridMovement().setValue(data.getWvLayoutGridMovement().getValue());
        getWvLayoutGridBg().setValue(data.getWvLayoutGridBg().getValue());
        getWvEnableWindowOpen().setValue(data.getWvEnableWindowOpen().getValue());
    }

    /**
     * Null until addLists runs; copyValues does not touch either list.
     */
    public List<String> CUSTOMS_LIST = null;
    public List<String> LAYOUTS_LIST = null;
    /**
     * Sets both lists from ERSettings.CUSTOMS_LIST and LAYOUTS_LIST through their Array() method;
     * run it again to pick up the ERSettings lists as they are at that moment.
     */
    public void addLists() {
        // Throws NullPointerException if either ERSettings list has been set to null.
        CUSTOMS_LIST = ERSettings.CUSTOMS_LIST.Array();
        LAYOUTS_LIST = ERSettings.LAYOUTS_LIST.Array();
    }

    /**
     * Getters return the live field instance, so changing it through the result changes this
     * object.
     */
    public PreferenceValues getWvDoubleclickSpeed() {
        return wvDoubleclickSpeed;
    }

    /**
     * Setters replace the instance itself; a PreferenceValues taken earlier from the getter no
     * longer belongs to this object, and a null here makes copyValues throw later, whether this
     * object is its target or its source.
     */
    public void setWvDoubleclickSpeed(PreferenceValues wvDoubleclickSpeed) {
        this.wvDoubleclickSpeed = wvDoubleclickSpeed;
    }

    public PreferenceValues getWvDynamicHelp() {
        return wvDynamicHelp;
    }

    public void setWvDynamicHelp(PreferenceValues wvDynamicHelp) {
        this.wvDynamicHelp = wvDynamicHelp;
    }

    public PreferenceValues getWvReportAreaSize() {
        return wvReportAreaSize;
    }

    public void setWvReportAreaSize(PreferenceValues wvReportAreaSize) {
        this.wvReportAreaSize = wvReportAreaSize;
    }

    public PreferenceValues getWvShowScanned() {
        return wvShowScanned;
    }

    public void setWvShowScanned(PreferenceValues wvShowScanned) {
        this.wvShowScanned = wvShowScanned;
    }

    public PreferenceValues getWvShowAnnotations() {
        return wvShowAnnotations;
    }

    public void setWvShowAnnotations(PreferenceValues wvShowAnnotations) {
        this.wvShowAnnotations = wvShowAnnotations;
    }

    public PreferenceValues getWvLongClickSpeed() {
        return wvLongClickSpeed;
    }

    public void setWvLongClickSpeed(PreferenceValues wvLongClickSpeed) {
        this.wvLongClickSpeed = wvLongClickSpeed;
    }

    public PreferenceValues getWvPopupAnimationSpeed() {
        return wvPopupAnimationSpeed;
    }

    public void setWvPopupAnimationSpeed(PreferenceValues wvPopupAnimationSpeed) {
        this.wvPopupAnimationSpeed = wvPopupAnimationSpeed;
    }

    public PreferenceValues getWvDefaultLinking() {
        return wvDefaultLinking;
    }

    public void setWvDefaultLinking(PreferenceValues wvDefaultLinking) {
        this.wvDefaultLinking = wvDefaultLinking;
    }

    /**
     * Named with a lowercase w, unlike setWvThumbnailPanel; copyValues calls it under this name.
     */
    public PreferenceValues getwvThumbnailPanel() {
        return wvThumbnailPanel;
    }

    public void setWvThumbnailPanel(PreferenceValues wvThumbnailPanel) {
        this.wvThumbnailPanel = wvThumbnailPanel;
    }

    public PreferenceValues getWvAutoPopulate() {
        return wvAutoPopulate;
    }

    public void setWvAutoPopulate(PreferenceValues wvAutoPopulate) {
        this.wvAutoPopulate = wvAutoPopulate;
    }

    public PreferenceValues getWvDefaultPanelCount() {
        return wvDefaultPanelCount;
    }

    public void setWvDefaultPanelCount(PreferenceValues wvDefaultPanelCount) {
        this.wvDefaultPanelCount = wvDefaultPanelCount;
    }

    public PreferenceValues getWvBgColor() {
        return wvBgColor;
    }

    public void setWvBgColor(PreferenceValues wvBgColor) {
        this.wvBgColor = wvBgColor;
    }

    public PreferenceValues getWvMenuColor() {
        return wvMenuColor;
    }

    public void setWvMenuColor(PreferenceValues wvMenuColor) {
        this.wvMenuColor = wvMenuColor;
    }

    public PreferenceValues getWvTextColor() {
        return wvTextColor;
    }

    public void setWvTextColor(PreferenceValues wvTextColor) {
        this.wvTextColor = wvTextColor;
    }

    public PreferenceValues getWvImageOvelaysColor() {
        return wvImageOvelaysColor;
    }

    public void setWvImageOvelaysColor(PreferenceValues wvImageOvelaysColor) {
        this.wvImageOvelaysColor = wvImageOvelaysColor;
    }

    public PreferenceValues getWvAnnDefColor() {
        return wvAnnDefColor;
    }

    public void setWvAnnDefColor(PreferenceValues wvAnnDefColor) {
        this.wvAnnDefColor = wvAnnDefColor;
    }

    public PreferenceValues getWvAnnDefSelectedColor() {
        return wvAnnDefSelectedColor;
    }

    public void setWvAnnDefSelectedColor(PreferenceValues wvAnnDefSelectedColor) {
        this.wvAnnDefSelectedColor = wvAnnDefSelectedColor;
    }

    public PreferenceValues getWvLayoutGridMovement() {
        return wvLayoutGridMovement;
    }

    public void setWvLayoutGridMovement(PreferenceValues wvLayoutGridMovement) {
        this.wvLayoutGridMovement = wvLayoutGridMovement;
    }

    public PreferenceValues getWvLayoutGridBg() {
        return wvLayoutGridBg;
    }

    public void setWvLayoutGridBg(PreferenceValues wvLayoutGridBg) {
        this.wvLayoutGridBg = wvLayoutGridBg;
    }

    /**
     * Last preference pair; a new preference needs a field, a getter and setter, and one line in
     * each pass of copyValues, or copies silently keep the new field's fresh values.
     */
    public PreferenceValues getWvEnableWindowOpen() {
        return wvEnableWindowOpen;
    }

    /**
     * Like the other setters it stores the reference it is given, so the caller's object becomes
     * this field and later edits to it show here.
     */
    public void setWvEnableWindowOpen(PreferenceValues wvEnableWindowOpen) {
        this.wvEnableWindowOpen = wvEnableWindowOpen;
    }
}
