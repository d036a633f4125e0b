/*
 * Holds a fixed set of 22 viewer preference entries, each a PreferenceValues object, in a form GWT
 * RPC can transfer (IsSerializable). The no-argument constructor creates every entry. The copy
 * constructor and copyValues then write another instance's default and current values into this
 * instance's own entry objects, rather than taking over the source's objects. addLists separately
 * points two list fields at lists held by ERSettings. The getters and setters hand out and replace
 * the live entry objects.
 */
package com.calretro.epvlib.erbase;

import com.calretro.pacs.modules.gwt.datastructure.settings.PreferenceValues;
import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

/**
 * The Class EPVUserSettingsData.
 */
public class EPVUserSettingsData implements IsSerializable{
	/**
	 * Each entry is reachable both as a public field and through its getter and setter. copyValues
	 * works only through the getters, so an entry replaced by direct assignment or a setter is the
	 * object that copyValues reads from and writes into.
	 */
	public PreferenceValues 	wvDoubleclickSpeed;
	public PreferenceValues 	wvDynamicHelp;
	public PreferenceValues 	wvReportAreaSize;
	public PreferenceValues 	wvShowScanned;
	public PreferenceValues 	wvShowAnnotations;
	public PreferenceValues 	wvLongClickSpeed;
	public PreferenceValues 	wvPopupAnimationSpeed;

	public PreferenceValues 	wvDefaultLinking;
	
	public PreferenceValues 	wvThumbnailPanel;
	
	public PreferenceValues 	wvAutoPopulate;
	public PreferenceValues 	wvDefaultPanelCount;
	public PreferenceValues 	wvUnifyWL;
    public PreferenceValues 	wvTruncateImages;
	public PreferenceValues 	wvBgColor;
    public PreferenceValues 	wvMenuColor;
    public PreferenceValues 	wvTextColor;
    public PreferenceValues 	wvImageOvelaysColor;
    public PreferenceValues 	wvAnnDefColor;
    public PreferenceValues 	wvAnnDefSelectedColor;
	public PreferenceValues 	wvLayoutGridMovement;
    public PreferenceValues 	wvLayoutGridBg;
    public PreferenceValues 	wvEnableWindowOpen;
		
	/**
	 * Instantiates a new EPVUserSettingsData
	 */
	public EPVUserSettingsData() {
		// Every entry must be created here. copyValues dereferences each getter result, so a field
		// added to the class but left out of this list makes copyValues throw NullPointerException
		// on a new instance.
		wvDoubleclickSpeed 			= new PreferenceValues();
		wvDynamicHelp 				= new PreferenceValues();
		wvReportAreaSize	 		= new PreferenceValues();
		wvShowScanned	 	 		= new PreferenceValues();
		wvShowAnnotations 			= new PreferenceValues();
		wvLongClickSpeed	 		= new PreferenceValues();
		wvPopupAnimationSpeed	 	= new PreferenceValues();
		wvDefaultLinking 			= new PreferenceValues();
		wvThumbnailPanel			= new PreferenceValues();
		wvAutoPopulate				= new PreferenceValues();
		wvDefaultPanelCount			= new PreferenceValues();
		wvUnifyWL					= new PreferenceValues();
		wvTruncateImages			= new PreferenceValues();
		wvBgColor					= new PreferenceValues();
		wvMenuColor					= new PreferenceValues();
		wvTextColor					= new PreferenceValues();
		wvImageOvelaysColor			= new PreferenceValues();
		wvAnnDefColor				= new PreferenceValues();
		wvAnnDefSelectedColor		= new PreferenceValues();
		wvLayoutGridMovement 		= new PreferenceValues();
		wvLayoutGridBg 				= new PreferenceValues();
		wvEnableWindowOpen			= new PreferenceValues();
	}
	
	/**
	 * Instantiates a new EPVUserSettingsData
	 *
	 * @param src the src
	 */
	public EPVUserSettingsData(EPVUserSettingsData src) {
		// this() has to run first so that the 22 target objects exist before copyValues writes
		// into them. The new instance ends up with its own PreferenceValues objects and copies
		// only what getDefaultValue and getValue return.
		this();
		copyValues(src);
	}

	/**
	 * Copy values.
	 *
	 * @param src the src
	 */
	public void copyValues(EPVUserSettingsData src) {
		getWvDoubleclickSpeed()	 	.setDefaultValue(src.getWvDoubleclickSpeed()	.getDefaultValue());
		getWvDynamicHelp()			.setDefaultValue(src.getWvDynamicHelp()			.getDefaultValue());
		getWvReportAreaSize()		.setDefaultValue(src.getWvReportAreaSize()		.getDefaultValue());
		getWvShowScanned()			.setDefaultValue(src.getWvShowScanned()			.getDefaultValue());
		getWvShowAnnotations()		.setDefaultValue(src.getWvShowAnnotations()		.getDefaultValue());
		getWvLongClickSpeed()		.setDefaultValue(src.getWvLongClickSpeed()		.getDefaultValue());
		getWvPopupAnimationSpeed()	.setDefaultValue(src.getWvPopupAnimationSpeed()	.getDefaultValue());
		getWvDefaultLinking()		.setDefaultValue(src.getWvDefaultLinking()		.getDefaultValue());
		getwvThumbnailPanel()		.setDefaultValue(src.getwvThumbnailPanel()		.getDefaultValue());
		getWvAutoPopulate()			.setDefaultValue(src.getWvAutoPopulate()		.getDefaultValue());
		getWvDefaultPanelCount()	.setDefaultValue(src.getWvDefaultPanelCount()	.getDefaultValue());
		getWvUnifyWL()				.setDefaultValue(src.getWvUnifyWL()				.getDefaultValue());
		getWvTruncateImages()		.setDefaultValue(src.getWvTruncateImages()		.getDefaultValue());
		getWvBgColor()				.setDefaultValue(src.getWvBgColor()				.getDefaultValue());
		getWvMenuColor()			.setDefaultValue(src.getWvMenuColor()			.getDefaultValue());
		getWvTextColor()			.setDefaultValue(src.getWvTextColor()			.getDefaultValue());
		getWvImageOvelaysColor()	.setDefaultValue(src.getWvImageOvelaysColor()	.getDefaultValue());
		getWvAnnDefColor()			.setDefaultValue(src.getWvAnnDefColor()			.getDefaultValue());
		getWvAnnDefSelectedColor()	.setDefaultValue(src.getWvAnnDefSelectedColor()	.getDefaultValue());
		getWvLayoutGridMovement()	.setDefaultValue(src.getWvLayoutGridMovement()	.getDefaultValue());
		getWvLayoutGridBg()			.setDefaultValue(src.getWvLayoutGridBg()		.getDefaultValue());
		getWvEnableWindowOpen()		.setDefaultValue(src.getWvEnableWindowOpen()	.getDefaultValue());
	
		// Second pass: copies the current values. An entry added to the class needs a line in both
		// passes. Without one, a copy carries only that entry's default or only its value, and the
		// other part keeps whatever the target already had.
		getWvDoubleclickSpeed()		.setValue(src.getWvDoubleclickSpeed()		.getValue());
		getWvDynamicHelp()			.setValue(src.getWvDynamicHelp()			.getValue());
		getWvReportAreaSize()		.setValue(src.getWvReportAreaSize()			.getValue());
		getWvShowScanned()			.setValue(src.getWvShowScanned()			.getValue());
		getWvShowAnnotations()		.setValue(src.getWvShowAnnotations()		.getValue());
		getWvLongClickSpeed()		.setValue(src.getWvLongClickSpeed()			.getValue());
		getWvPopupAnimationSpeed()	.setValue(src.getWvPopupAnimationSpeed()	.getValue());
		getWvDefaultLinking()		.setValue(src.getWvDefaultLinking()			.getValue());
		getwvThumbnailPanel()		.setValue(src.getwvThumbnailPanel()			.getValue());
		getWvAutoPopulate()			.setValue(src.getWvAutoPopulate()			.getValue());
		getWvDefaultPanelCount()	.setValue(src.getWvDefaultPanelCount()		.getValue());
		getWvUnifyWL()				.setValue(src.getWvUnifyWL()				.getValue());
		getWvTruncateImages()		.setValue(src.getWvTruncateImages()			.getValue());
		getWvBgColor()				.setValue(src.getWvBgColor()				.getValue());
		getWvMenuColor()			.setValue(src.getWvMenuColor()				.getValue());
		getWvTextColor()			.setValue(src.getWvTextColor()				.getValue());
		getWvImageOvelaysColor()	.setValue(src.getWvImageOvelaysColor()		.getValue());
		getWvAnnDefColor()			.setValue(src.getWvAnnDefColor()			.getValue());
		getWvAnnDefSelectedColor()	.setValue(src.getWvAnnDefSelectedColor()	.getValue());
		getWvLayoutGridMovement()	.setValue(src.getWvLayoutGridMovement()		.getValue());
		getWvLayoutGridBg()			.setValue(src.getWvLayoutGridBg()			.getValue());
		getWvEnableWindowOpen()		.setValue(src.getWvEnableWindowOpen()		.getValue());
	}
		
	/**
	 * Both lists are null until addLists runs. Neither constructor nor copyValues sets them, so an
	 * instance built with the copy constructor has null lists even when the source had them
	 * filled.
	 */
	public List<String> CUSTOMS_LIST = null;
	public List<String> LAYOUTS_LIST = null;
	
	public void addLists(){
		// Takes the lists returned by Array() on the two ERSettings statics. ERArray.Array()
		// returns its backing list itself, not a copy. Where these statics are ERArray instances,
		// the fields therefore share one List with ERSettings, and a change made through either
		// side shows on both.
		CUSTOMS_LIST = ERSettings.CUSTOMS_LIST.Array();
		LAYOUTS_LIST = ERSettings.LAYOUTS_LIST.Array();
	}

	/**
	 * Like every getter here, returns the live entry object. Changing its value through the
	 * returned reference changes this settings instance directly.
	 */
	public PreferenceValues getWvDoubleclickSpeed() {
		return wvDoubleclickSpeed;
	}

	/**
	 * Like every setter here, stores the given reference as is. Two settings instances handed the
	 * same object share that entry, so a later copyValues into one also changes the other. A null
	 * argument makes any later copyValues that uses this instance, as source or target, throw.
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

	public void setWvPopupAnimationSpeed(
			PreferenceValues wvPopupAnimationSpeed) {
		this.wvPopupAnimationSpeed = wvPopupAnimationSpeed;
	}

	public PreferenceValues getWvDefaultLinking() {
		return wvDefaultLinking;
	}

	public void setWvDefaultLinking(PreferenceValues wvDefaultLinking) {
		this.wvDefaultLinking = wvDefaultLinking;
	}

	/**
	 * This getter is spelled getwvThumbnailPanel, with a lowercase w, while its setter is
	 * setWvThumbnailPanel. copyValues and any other caller must use this exact spelling.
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

	/**
	 * The entry is stored without any check on its content. Any limit on the panel count has to
	 * come from PreferenceValues or from the code that reads it.
	 */
	public void setWvDefaultPanelCount(PreferenceValues wvDefaultPanelCount) {
		this.wvDefaultPanelCount = wvDefaultPanelCount;
	}

	public PreferenceValues getWvUnifyWL() {
		return wvUnifyWL;
	}

	public void setWvUnifyWL(PreferenceValues wvUnifyWL) {
		this.wvUnifyWL = wvUnifyWL;
	}

	public PreferenceValues getWvTruncateImages() {
		return wvTruncateImages;
	}

	public void setWvTruncateImages(PreferenceValues wvTruncateImages) {
		this.wvTruncateImages = wvTruncateImages;
	}

	/**
	 * The six colour entries, from here through wvAnnDefSelectedColor, follow the same pattern as
	 * the others. copyValues copies their default and current values one by one, with no
	 * conversion between them.
	 */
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

	/**
	 * wvLayoutGridMovement and wvLayoutGridBg are two independent entries. Copying or replacing
	 * one leaves the other untouched.
	 */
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

	public PreferenceValues getWvEnableWindowOpen() {
		return wvEnableWindowOpen;
	}

	/**
	 * The last entry in the class. A new entry added after it needs all four pieces: a field,
	 * creation in the no-argument constructor, lines in both copyValues passes, and a getter and
	 * setter.
	 */
	public void setWvEnableWindowOpen(PreferenceValues wvEnableWindowOpen) {
		this.wvEnableWindowOpen = wvEnableWindowOpen;
	}
		
}
