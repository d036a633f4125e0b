/*
 * Represents one XML element whose children are a fixed set of named string-valued tags, and gives
 * a getter and setter for each of them. The constructor hands the parent TagComplex a table of
 * allowed child names, each declared with the type name "TagString". While parsing, getNewTagClass
 * turns a child tag name into an empty TagString and rejects any name outside that table. Each
 * getter reads the first child stored under its name through getFirst and unwraps its string; each
 * setter wraps a value in a new TagString and passes it to add. The name table, the switch and the
 * accessor pairs all list the same 54 names in the same order, and they must be edited together.
 */
package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

/**
 * Every value held here is a plain string, including entries that look numeric or boolean such as
 * worklistPolltime or logoutConfirm. They are stored and returned without parsing, so callers
 * convert them themselves and must handle null for entries that were never set or parsed.
 */
public class Preferences extends TagComplex {

	// --CONSTRUCTOR-- //
	
	public Preferences() {
		// Each descriptor pairs a child name with the type name "TagString" and two false flags
		// whose meaning is defined by TagType. A name added to this array also needs a case in
		// getNewTagClass, because the switch there throws for any name it does not list, and it
		// needs an accessor pair to be reachable by name.
		super(new TagType[] {
				new TagType("language", "TagString", false, false),
				new TagType("tz", "TagString", false, false),
				new TagType("timezone", "TagString", false, false),
				new TagType("theme", "TagString", false, false),
				new TagType("iconScheme", "TagString", false, false),
				new TagType("baseColor", "TagString", false, false),
				new TagType("activeColor", "TagString", false, false),
				new TagType("defaultPage", "TagString", false, false),
				new TagType("qvThumbnailSize", "TagString", false, false),
				new TagType("animations", "TagString", false, false),
				new TagType("worklistAutorefresh", "TagString", false, false),
				new TagType("worklistPolltime", "TagString", false, false),
				new TagType("dashboardPolltime", "TagString", false, false),
				new TagType("logoutConfirm", "TagString", false, false),
				new TagType("multilineIcons", "TagString", false, false),
				new TagType("autoOpen", "TagString", false, false),
				new TagType("dashletAutoTop", "TagString", false, false),
				new TagType("burnMediaType", "TagString", false, false),
				new TagType("burnCompression", "TagString", false, false),
				new TagType("burnAddViewer", "TagString", false, false),
				new TagType("burnOmitSr", "TagString", false, false),
				new TagType("burnProfileUser", "TagString", false, false),
				new TagType("viewerVersion", "TagString", false, false),
				new TagType("webViewerType", "TagString", false, false),
				new TagType("webviewerDoubleclickSpeed", "TagString", false, false),
				new TagType("webviewerDynamicHelp", "TagString", false, false),
				new TagType("webviewerReportareaSize", "TagString", false, false),
				new TagType("webviewerShowScanned", "TagString", false, false),
				new TagType("webviewerShowAnnotations", "TagString", false, false),
				new TagType("webviewerLongclickSpeed", "TagString", false, false),
				new TagType("webviewerPopupAnimationSpeed", "TagString", false, false),
				new TagType("webviewerDefaultLinking", "TagString", false, false),
				new TagType("webviewerThumbnailPanel", "TagString", false, false),
				new TagType("webviewerAutoPopulate", "TagString", false, false),
				new TagType("webviewerDefaultPanelCount", "TagString", false, false),
				new TagType("webviewerDefaultRuler", "TagString", false, false),
				new TagType("webviewerBackgroundColor", "TagString", false, false),
				new TagType("webviewerMenuColor", "TagString", false, false),
				new TagType("webviewerTextColor", "TagString", false, false),
				new TagType("webviewerImageOverlaysColor", "TagString", false, false),
				new TagType("webviewerAnnotationDefaultColor", "TagString", false, false),
				new TagType("webviewerAnnotationDefaultSelectedColor", "TagString", false, false),
				new TagType("webviewerLayoutGridMovement", "TagString", false, false),
				new TagType("webviewerLayoutGridBackground", "TagString", false, false),
				new TagType("webviewerEnableWindowOpen", "TagString", false, false),
				new TagType("doClearMarkers", "TagString", false, false),
				new TagType("fieldMarkerBegin", "TagString", false, false),
				new TagType("fieldMarkerEnd", "TagString", false, false),
				new TagType("showRadiologist", "TagString", false, false),
				new TagType("showTranscriber", "TagString", false, false),
				new TagType("keyImageSize", "TagString", false, false),
				new TagType("loginIgnoredUserContacts", "TagString", false, false),
				new TagType("loginLastUsedContact", "TagString", false, false),
				new TagType("worklistAttachmentZoom", "TagString", false, false) });
	}

	// --GETTERS-- //
	
	@Override
	public TagBase getNewTagClass(String tagName) throws OwnXMLParseException {
		// Matching is exact and case-sensitive, as with any Java String switch. For example,
		// "theme" matches but "Theme" falls through to default and throws. A null tagName makes
		// the switch itself throw NullPointerException before the default branch is reached.
		switch (tagName) {
			// Every case returns a fresh TagString built with null, so parsed children never share
			// an instance, and each starts with no value until it is filled.
			case "language": return new TagString(null);
			// "tz" and the next case, "timezone", are separate entries with their own descriptor,
			// case and accessor pair. Setting one never changes what the other's getter returns.
			case "tz": return new TagString(null);
			case "timezone": return new TagString(null);
			case "theme": return new TagString(null);
			case "iconScheme": return new TagString(null);
			case "baseColor": return new TagString(null);
			case "activeColor": return new TagString(null);
			case "defaultPage": return new TagString(null);
			case "qvThumbnailSize": return new TagString(null);
			case "animations": return new TagString(null);
			case "worklistAutorefresh": return new TagString(null);
			// Poll-time entries are created as TagString like every other entry. No number or
			// range check is made here, so text such as "abc" is accepted by this class.
			case "worklistPolltime": return new TagString(null);
			case "dashboardPolltime": return new TagString(null);
			case "logoutConfirm": return new TagString(null);
			case "multilineIcons": return new TagString(null);
			case "autoOpen": return new TagString(null);
			case "dashletAutoTop": return new TagString(null);
			case "burnMediaType": return new TagString(null);
			case "burnCompression": return new TagString(null);
			case "burnAddViewer": return new TagString(null);
			case "burnOmitSr": return new TagString(null);
			case "burnProfileUser": return new TagString(null);
			case "viewerVersion": return new TagString(null);
			// This name is spelled with a capital V ("webViewerType"), while every later viewer
			// entry starts with lowercase "webviewer". An incoming tag spelled "webviewerType"
			// does not match this case and ends in the default branch.
			case "webViewerType": return new TagString(null);
			case "webviewerDoubleclickSpeed": return new TagString(null);
			case "webviewerDynamicHelp": return new TagString(null);
			case "webviewerReportareaSize": return new TagString(null);
			case "webviewerShowScanned": return new TagString(null);
			case "webviewerShowAnnotations": return new TagString(null);
			case "webviewerLongclickSpeed": return new TagString(null);
			case "webviewerPopupAnimationSpeed": return new TagString(null);
			case "webviewerDefaultLinking": return new TagString(null);
			case "webviewerThumbnailPanel": return new TagString(null);
			case "webviewerAutoPopulate": return new TagString(null);
			case "webviewerDefaultPanelCount": return new TagString(null);
			case "webviewerDefaultRuler": return new TagString(null);
			case "webviewerBackgroundColor": return new TagString(null);
			case "webviewerMenuColor": return new TagString(null);
			case "webviewerTextColor": return new TagString(null);
			case "webviewerImageOverlaysColor": return new TagString(null);
			case "webviewerAnnotationDefaultColor": return new TagString(null);
			case "webviewerAnnotationDefaultSelectedColor": return new TagString(null);
			case "webviewerLayoutGridMovement": return new TagString(null);
			case "webviewerLayoutGridBackground": return new TagString(null);
			case "webviewerEnableWindowOpen": return new TagString(null);
			case "doClearMarkers": return new TagString(null);
			case "fieldMarkerBegin": return new TagString(null);
			case "fieldMarkerEnd": return new TagString(null);
			case "showRadiologist": return new TagString(null);
			case "showTranscriber": return new TagString(null);
			case "keyImageSize": return new TagString(null);
			case "loginIgnoredUserContacts": return new TagString(null);
			case "loginLastUsedContact": return new TagString(null);
			case "worklistAttachmentZoom": return new TagString(null);
			// Any name not listed above ends here. The message embeds the name between angle
			// brackets: for tagName "foo" it reads "Invalid tag name: <foo>". The second argument,
			// 2, is passed through unchanged to OwnXMLParseException.
			default: throw new OwnXMLParseException("Invalid tag name: <" + tagName + ">", 2);
		}
	}
	
	/**
	 * Only getClone in this class calls this constructor. It forwards a given id and validFields
	 * to TagComplex instead of building the 54 descriptors again, as the public constructor does.
	 */
	private Preferences(String id, TagType[] validFields) {
		super(id, validFields);
	}
	
	@Override
	public TagBase getClone() throws OwnXMLParseException {
		// The copy is built through the private constructor so that it keeps this element's id,
		// which the public no-argument constructor has no way to receive.
		Preferences ret = new Preferences(this.id, this.validFields);
		// wrapTag is carried over separately because the private constructor receives only the id
		// and the allowed-name table.
		ret.setWrapTag(wrapTag);
		// Children are re-added in the order they appear in list. As a result, getFirst on the
		// clone finds the copy of the same child that getFirst finds on the source. For example,
		// two stored "theme" children keep their relative order.
		for (NameTagPair elem : list) {
			TagBase tag = elem.getTag();
			// A null child is passed to add as null instead of being skipped. Each non-null child
			// is deep-copied through its own getClone; if one of those calls throws
			// OwnXMLParseException, the whole clone is abandoned.
			ret.add(elem.getName(), tag == null ? null : tag.getClone());
		}
		// The copy is returned as TagBase, so a caller that needs the Preferences accessors on it
		// must cast it back.
		return ret;
	}
	
	public String getLanguage() {
		// getFirst returns null when no "language" child exists, and this getter then returns
		// null. Otherwise it returns the first child's string. The cast assumes that child is a
		// TagString, which holds for children made by setLanguage and getNewTagClass; a child of
		// another TagBase type under this name would raise ClassCastException here.
		TagString language = (TagString)getFirst("language");
		return language == null ? null : language.getValue();
	}

	/**
	 * The argument is wrapped in a new TagString and handed to add under the child name. A null
	 * argument is wrapped too rather than rejected here. Any OwnXMLParseException raised by
	 * TagString or add reaches the caller.
	 */
	public void setLanguage(String language) throws OwnXMLParseException {
		this.add("language", new TagString(language));
	}
	
	public String getTz() {
		// Only the "tz" child is read. A value stored under "timezone" is never used as a
		// fallback, so this returns null when only setTimezone was called.
		TagString tz = (TagString)getFirst("tz");
		return tz == null ? null : tz.getValue();
	}

	public void setTz(String tz) throws OwnXMLParseException {
		this.add("tz", new TagString(tz));
	}
	
	public String getTimezone() {
		// This reads only the "timezone" child and ignores "tz"; the two settings are kept apart
		// in both directions.
		TagString timezone = (TagString)getFirst("timezone");
		return timezone == null ? null : timezone.getValue();
	}

	public void setTimezone(String timezone) throws OwnXMLParseException {
		this.add("timezone", new TagString(timezone));
	}
	
	public String getTheme() {
		// The stored text is returned exactly as set. For example, after setTheme("dark") this
		// returns "dark", with no trimming or case change applied by this class.
		TagString theme = (TagString)getFirst("theme");
		return theme == null ? null : theme.getValue();
	}

	public void setTheme(String theme) throws OwnXMLParseException {
		this.add("theme", new TagString(theme));
	}
	
	public String getIconScheme() {
		TagString iconScheme = (TagString)getFirst("iconScheme");
		return iconScheme == null ? null : iconScheme.getValue();
	}

	public void setIconScheme(String iconScheme) throws OwnXMLParseException {
		this.add("iconScheme", new TagString(iconScheme));
	}
	
	public String getBaseColor() {
		// Color values are plain strings whose format this class never checks, so any text passed
		// to setBaseColor comes back unchanged here.
		TagString baseColor = (TagString)getFirst("baseColor");
		return baseColor == null ? null : baseColor.getValue();
	}

	public void setBaseColor(String baseColor) throws OwnXMLParseException {
		this.add("baseColor", new TagString(baseColor));
	}
	
	public String getActiveColor() {
		TagString activeColor = (TagString)getFirst("activeColor");
		return activeColor == null ? null : activeColor.getValue();
	}

	public void setActiveColor(String activeColor) throws OwnXMLParseException {
		this.add("activeColor", new TagString(activeColor));
	}
	
	public String getDefaultPage() {
		TagString defaultPage = (TagString)getFirst("defaultPage");
		return defaultPage == null ? null : defaultPage.getValue();
	}

	/**
	 * Passing null still adds a child, wrapped as new TagString(null). That is the same shape
	 * getNewTagClass produces for a parsed tag before it is filled.
	 */
	public void setDefaultPage(String defaultPage) throws OwnXMLParseException {
		this.add("defaultPage", new TagString(defaultPage));
	}
	
	public String getQvThumbnailSize() {
		// The value comes back as text, for example "128" rather than the number 128. A caller
		// that needs a size has to parse it and must handle null when no child exists.
		TagString qvThumbnailSize = (TagString)getFirst("qvThumbnailSize");
		return qvThumbnailSize == null ? null : qvThumbnailSize.getValue();
	}

	public void setQvThumbnailSize(String qvThumbnailSize) throws OwnXMLParseException {
		this.add("qvThumbnailSize", new TagString(qvThumbnailSize));
	}
	
	public String getAnimations() {
		TagString animations = (TagString)getFirst("animations");
		return animations == null ? null : animations.getValue();
	}

	public void setAnimations(String animations) throws OwnXMLParseException {
		this.add("animations", new TagString(animations));
	}
	
	public String getWorklistAutorefresh() {
		// Flag-like settings are strings as well. Text such as "true", "1" or "yes" is returned
		// exactly as stored, and deciding what it means is left to the caller.
		TagString worklistAutorefresh = (TagString)getFirst("worklistAutorefresh");
		return worklistAutorefresh == null ? null : worklistAutorefresh.getValue();
	}

	public void setWorklistAutorefresh(String worklistAutorefresh) throws OwnXMLParseException {
		this.add("worklistAutorefresh", new TagString(worklistAutorefresh));
	}
	
	public String getWorklistPolltime() {
		// A missing child yields null. A caller that parses this value with Integer.parseInt must
		// check for null first, because parseInt(null) throws NumberFormatException.
		TagString worklistPolltime = (TagString)getFirst("worklistPolltime");
		return worklistPolltime == null ? null : worklistPolltime.getValue();
	}

	public void setWorklistPolltime(String worklistPolltime) throws OwnXMLParseException {
		this.add("worklistPolltime", new TagString(worklistPolltime));
	}
	
	public String getDashboardPolltime() {
		TagString dashboardPolltime = (TagString)getFirst("dashboardPolltime");
		return dashboardPolltime == null ? null : dashboardPolltime.getValue();
	}

	public void setDashboardPolltime(String dashboardPolltime) throws OwnXMLParseException {
		this.add("dashboardPolltime", new TagString(dashboardPolltime));
	}
	
	public String getLogoutConfirm() {
		TagString logoutConfirm = (TagString)getFirst("logoutConfirm");
		return logoutConfirm == null ? null : logoutConfirm.getValue();
	}

	public void setLogoutConfirm(String logoutConfirm) throws OwnXMLParseException {
		this.add("logoutConfirm", new TagString(logoutConfirm));
	}
	
	public String getMultilineIcons() {
		TagString multilineIcons = (TagString)getFirst("multilineIcons");
		return multilineIcons == null ? null : multilineIcons.getValue();
	}

	public void setMultilineIcons(String multilineIcons) throws OwnXMLParseException {
		this.add("multilineIcons", new TagString(multilineIcons));
	}
	
	public String getAutoOpen() {
		TagString autoOpen = (TagString)getFirst("autoOpen");
		return autoOpen == null ? null : autoOpen.getValue();
	}

	public void setAutoOpen(String autoOpen) throws OwnXMLParseException {
		this.add("autoOpen", new TagString(autoOpen));
	}
	
	public String getDashletAutoTop() {
		TagString dashletAutoTop = (TagString)getFirst("dashletAutoTop");
		return dashletAutoTop == null ? null : dashletAutoTop.getValue();
	}

	public void setDashletAutoTop(String dashletAutoTop) throws OwnXMLParseException {
		this.add("dashletAutoTop", new TagString(dashletAutoTop));
	}
	
	public String getBurnMediaType() {
		// The burn-related getters, from here through getBurnProfileUser, each read only their own
		// child name. Setting one burn option leaves the others absent until they are set too.
		TagString burnMediaType = (TagString)getFirst("burnMediaType");
		return burnMediaType == null ? null : burnMediaType.getValue();
	}

	public void setBurnMediaType(String burnMediaType) throws OwnXMLParseException {
		this.add("burnMediaType", new TagString(burnMediaType));
	}
	
	public String getBurnCompression() {
		TagString burnCompression = (TagString)getFirst("burnCompression");
		return burnCompression == null ? null : burnCompression.getValue();
	}

	public void setBurnCompression(String burnCompression) throws OwnXMLParseException {
		this.add("burnCompression", new TagString(burnCompression));
	}
	
	public String getBurnAddViewer() {
		TagString burnAddViewer = (TagString)getFirst("burnAddViewer");
		return burnAddViewer == null ? null : burnAddViewer.getValue();
	}

	public void setBurnAddViewer(String burnAddViewer) throws OwnXMLParseException {
		this.add("burnAddViewer", new TagString(burnAddViewer));
	}
	
	public String getBurnOmitSr() {
		TagString burnOmitSr = (TagString)getFirst("burnOmitSr");
		return burnOmitSr == null ? null : burnOmitSr.getValue();
	}

	public void setBurnOmitSr(String burnOmitSr) throws OwnXMLParseException {
		this.add("burnOmitSr", new TagString(burnOmitSr));
	}
	
	public String getBurnProfileUser() {
		TagString burnProfileUser = (TagString)getFirst("burnProfileUser");
		return burnProfileUser == null ? null : burnProfileUser.getValue();
	}

	public void setBurnProfileUser(String burnProfileUser) throws OwnXMLParseException {
		this.add("burnProfileUser", new TagString(burnProfileUser));
	}
	
	public String getViewerVersion() {
		TagString viewerVersion = (TagString)getFirst("viewerVersion");
		return viewerVersion == null ? null : viewerVersion.getValue();
	}

	public void setViewerVersion(String viewerVersion) throws OwnXMLParseException {
		this.add("viewerVersion", new TagString(viewerVersion));
	}
	
	public String getWebViewerType() {
		// The lookup key keeps the capital V used in the constructor table and the switch.
		// Renaming it in only one of those three places would leave stored or parsed values under
		// the old spelling unread by this getter.
		TagString webViewerType = (TagString)getFirst("webViewerType");
		return webViewerType == null ? null : webViewerType.getValue();
	}

	public void setWebViewerType(String webViewerType) throws OwnXMLParseException {
		this.add("webViewerType", new TagString(webViewerType));
	}
	
	public String getWebviewerDoubleclickSpeed() {
		TagString webviewerDoubleclickSpeed = (TagString)getFirst("webviewerDoubleclickSpeed");
		return webviewerDoubleclickSpeed == null ? null : webviewerDoubleclickSpeed.getValue();
	}

	public void setWebviewerDoubleclickSpeed(String webviewerDoubleclickSpeed) throws OwnXMLParseException {
		this.add("webviewerDoubleclickSpeed", new TagString(webviewerDoubleclickSpeed));
	}
	
	public String getWebviewerDynamicHelp() {
		TagString webviewerDynamicHelp = (TagString)getFirst("webviewerDynamicHelp");
		return webviewerDynamicHelp == null ? null : webviewerDynamicHelp.getValue();
	}

	public void setWebviewerDynamicHelp(String webviewerDynamicHelp) throws OwnXMLParseException {
		this.add("webviewerDynamicHelp", new TagString(webviewerDynamicHelp));
	}
	
	public String getWebviewerReportareaSize() {
		TagString webviewerReportareaSize = (TagString)getFirst("webviewerReportareaSize");
		return webviewerReportareaSize == null ? null : webviewerReportareaSize.getValue();
	}

	public void setWebviewerReportareaSize(String webviewerReportareaSize) throws OwnXMLParseException {
		this.add("webviewerReportareaSize", new TagString(webviewerReportareaSize));
	}
	
	public String getWebviewerShowScanned() {
		TagString webviewerShowScanned = (TagString)getFirst("webviewerShowScanned");
		return webviewerShowScanned == null ? null : webviewerShowScanned.getValue();
	}

	public void setWebviewerShowScanned(String webviewerShowScanned) throws OwnXMLParseException {
		this.add("webviewerShowScanned", new TagString(webviewerShowScanned));
	}
	
	public String getWebviewerShowAnnotations() {
		TagString webviewerShowAnnotations = (TagString)getFirst("webviewerShowAnnotations");
		return webviewerShowAnnotations == null ? null : webviewerShowAnnotations.getValue();
	}

	public void setWebviewerShowAnnotations(String webviewerShowAnnotations) throws OwnXMLParseException {
		this.add("webviewerShowAnnotations", new TagString(webviewerShowAnnotations));
	}
	
	public String getWebviewerLongclickSpeed() {
		TagString webviewerLongclickSpeed = (TagString)getFirst("webviewerLongclickSpeed");
		return webviewerLongclickSpeed == null ? null : webviewerLongclickSpeed.getValue();
	}

	public void setWebviewerLongclickSpeed(String webviewerLongclickSpeed) throws OwnXMLParseException {
		this.add("webviewerLongclickSpeed", new TagString(webviewerLongclickSpeed));
	}
	
	public String getWebviewerPopupAnimationSpeed() {
		TagString webviewerPopupAnimationSpeed = (TagString)getFirst("webviewerPopupAnimationSpeed");
		return webviewerPopupAnimationSpeed == null ? null : webviewerPopupAnimationSpeed.getValue();
	}

	public void setWebviewerPopupAnimationSpeed(String webviewerPopupAnimationSpeed) throws OwnXMLParseException {
		this.add("webviewerPopupAnimationSpeed", new TagString(webviewerPopupAnimationSpeed));
	}
	
	public String getWebviewerDefaultLinking() {
		TagString webviewerDefaultLinking = (TagString)getFirst("webviewerDefaultLinking");
		return webviewerDefaultLinking == null ? null : webviewerDefaultLinking.getValue();
	}

	public void setWebviewerDefaultLinking(String webviewerDefaultLinking) throws OwnXMLParseException {
		this.add("webviewerDefaultLinking", new TagString(webviewerDefaultLinking));
	}
	
	public String getWebviewerThumbnailPanel() {
		TagString webviewerThumbnailPanel = (TagString)getFirst("webviewerThumbnailPanel");
		return webviewerThumbnailPanel == null ? null : webviewerThumbnailPanel.getValue();
	}

	public void setWebviewerThumbnailPanel(String webviewerThumbnailPanel) throws OwnXMLParseException {
		this.add("webviewerThumbnailPanel", new TagString(webviewerThumbnailPanel));
	}
	
	public String getWebviewerAutoPopulate() {
		TagString webviewerAutoPopulate = (TagString)getFirst("webviewerAutoPopulate");
		return webviewerAutoPopulate == null ? null : webviewerAutoPopulate.getValue();
	}

	public void setWebviewerAutoPopulate(String webviewerAutoPopulate) throws OwnXMLParseException {
		this.add("webviewerAutoPopulate", new TagString(webviewerAutoPopulate));
	}
	
	public String getWebviewerDefaultPanelCount() {
		// The panel count is stored as text like the other numeric settings. For example, "4"
		// comes back as the string "4", not the int 4, and an empty or non-numeric value is not
		// caught here.
		TagString webviewerDefaultPanelCount = (TagString)getFirst("webviewerDefaultPanelCount");
		return webviewerDefaultPanelCount == null ? null : webviewerDefaultPanelCount.getValue();
	}

	public void setWebviewerDefaultPanelCount(String webviewerDefaultPanelCount) throws OwnXMLParseException {
		this.add("webviewerDefaultPanelCount", new TagString(webviewerDefaultPanelCount));
	}
	
	public String getWebviewerDefaultRuler() {
		TagString webviewerDefaultRuler = (TagString)getFirst("webviewerDefaultRuler");
		return webviewerDefaultRuler == null ? null : webviewerDefaultRuler.getValue();
	}

	public void setWebviewerDefaultRuler(String webviewerDefaultRuler) throws OwnXMLParseException {
		this.add("webviewerDefaultRuler", new TagString(webviewerDefaultRuler));
	}
	
	public String getWebviewerBackgroundColor() {
		// The getters for background, menu, text, overlay and annotation colors each return their
		// own raw string. None of them falls back to baseColor or activeColor when their own child
		// is absent.
		TagString webviewerBackgroundColor = (TagString)getFirst("webviewerBackgroundColor");
		return webviewerBackgroundColor == null ? null : webviewerBackgroundColor.getValue();
	}

	public void setWebviewerBackgroundColor(String webviewerBackgroundColor) throws OwnXMLParseException {
		this.add("webviewerBackgroundColor", new TagString(webviewerBackgroundColor));
	}
	
	public String getWebviewerMenuColor() {
		TagString webviewerMenuColor = (TagString)getFirst("webviewerMenuColor");
		return webviewerMenuColor == null ? null : webviewerMenuColor.getValue();
	}

	public void setWebviewerMenuColor(String webviewerMenuColor) throws OwnXMLParseException {
		this.add("webviewerMenuColor", new TagString(webviewerMenuColor));
	}
	
	public String getWebviewerTextColor() {
		TagString webviewerTextColor = (TagString)getFirst("webviewerTextColor");
		return webviewerTextColor == null ? null : webviewerTextColor.getValue();
	}

	public void setWebviewerTextColor(String webviewerTextColor) throws OwnXMLParseException {
		this.add("webviewerTextColor", new TagString(webviewerTextColor));
	}
	
	public String getWebviewerImageOverlaysColor() {
		TagString webviewerImageOverlaysColor = (TagString)getFirst("webviewerImageOverlaysColor");
		return webviewerImageOverlaysColor == null ? null : webviewerImageOverlaysColor.getValue();
	}

	public void setWebviewerImageOverlaysColor(String webviewerImageOverlaysColor) throws OwnXMLParseException {
		this.add("webviewerImageOverlaysColor", new TagString(webviewerImageOverlaysColor));
	}
	
	public String getWebviewerAnnotationDefaultColor() {
		TagString webviewerAnnotationDefaultColor = (TagString)getFirst("webviewerAnnotationDefaultColor");
		return webviewerAnnotationDefaultColor == null ? null : webviewerAnnotationDefaultColor.getValue();
	}

	public void setWebviewerAnnotationDefaultColor(String webviewerAnnotationDefaultColor) throws OwnXMLParseException {
		this.add("webviewerAnnotationDefaultColor", new TagString(webviewerAnnotationDefaultColor));
	}
	
	public String getWebviewerAnnotationDefaultSelectedColor() {
		TagString webviewerAnnotationDefaultSelectedColor = (TagString)getFirst("webviewerAnnotationDefaultSelectedColor");
		return webviewerAnnotationDefaultSelectedColor == null ? null : webviewerAnnotationDefaultSelectedColor.getValue();
	}

	public void setWebviewerAnnotationDefaultSelectedColor(String webviewerAnnotationDefaultSelectedColor) throws OwnXMLParseException {
		this.add("webviewerAnnotationDefaultSelectedColor", new TagString(webviewerAnnotationDefaultSelectedColor));
	}
	
	public String getWebviewerLayoutGridMovement() {
		TagString webviewerLayoutGridMovement = (TagString)getFirst("webviewerLayoutGridMovement");
		return webviewerLayoutGridMovement == null ? null : webviewerLayoutGridMovement.getValue();
	}

	public void setWebviewerLayoutGridMovement(String webviewerLayoutGridMovement) throws OwnXMLParseException {
		this.add("webviewerLayoutGridMovement", new TagString(webviewerLayoutGridMovement));
	}
	
	public String getWebviewerLayoutGridBackground() {
		TagString webviewerLayoutGridBackground = (TagString)getFirst("webviewerLayoutGridBackground");
		return webviewerLayoutGridBackground == null ? null : webviewerLayoutGridBackground.getValue();
	}

	public void setWebviewerLayoutGridBackground(String webviewerLayoutGridBackground) throws OwnXMLParseException {
		this.add("webviewerLayoutGridBackground", new TagString(webviewerLayoutGridBackground));
	}
	
	public String getWebviewerEnableWindowOpen() {
		TagString webviewerEnableWindowOpen = (TagString)getFirst("webviewerEnableWindowOpen");
		return webviewerEnableWindowOpen == null ? null : webviewerEnableWindowOpen.getValue();
	}

	public void setWebviewerEnableWindowOpen(String webviewerEnableWindowOpen) throws OwnXMLParseException {
		this.add("webviewerEnableWindowOpen", new TagString(webviewerEnableWindowOpen));
	}
	
	public String getDoClearMarkers() {
		TagString doClearMarkers = (TagString)getFirst("doClearMarkers");
		return doClearMarkers == null ? null : doClearMarkers.getValue();
	}

	public void setDoClearMarkers(String doClearMarkers) throws OwnXMLParseException {
		this.add("doClearMarkers", new TagString(doClearMarkers));
	}
	
	public String getFieldMarkerBegin() {
		// fieldMarkerBegin and fieldMarkerEnd are independent children. Setting one leaves the
		// other unchanged, so code that needs both must set and read each one itself.
		TagString fieldMarkerBegin = (TagString)getFirst("fieldMarkerBegin");
		return fieldMarkerBegin == null ? null : fieldMarkerBegin.getValue();
	}

	public void setFieldMarkerBegin(String fieldMarkerBegin) throws OwnXMLParseException {
		this.add("fieldMarkerBegin", new TagString(fieldMarkerBegin));
	}
	
	public String getFieldMarkerEnd() {
		TagString fieldMarkerEnd = (TagString)getFirst("fieldMarkerEnd");
		return fieldMarkerEnd == null ? null : fieldMarkerEnd.getValue();
	}

	public void setFieldMarkerEnd(String fieldMarkerEnd) throws OwnXMLParseException {
		this.add("fieldMarkerEnd", new TagString(fieldMarkerEnd));
	}
	
	public String getShowRadiologist() {
		TagString showRadiologist = (TagString)getFirst("showRadiologist");
		return showRadiologist == null ? null : showRadiologist.getValue();
	}

	public void setShowRadiologist(String showRadiologist) throws OwnXMLParseException {
		this.add("showRadiologist", new TagString(showRadiologist));
	}
	
	public String getShowTranscriber() {
		TagString showTranscriber = (TagString)getFirst("showTranscriber");
		return showTranscriber == null ? null : showTranscriber.getValue();
	}

	public void setShowTranscriber(String showTranscriber) throws OwnXMLParseException {
		this.add("showTranscriber", new TagString(showTranscriber));
	}
	
	public String getKeyImageSize() {
		TagString keyImageSize = (TagString)getFirst("keyImageSize");
		return keyImageSize == null ? null : keyImageSize.getValue();
	}

	public void setKeyImageSize(String keyImageSize) throws OwnXMLParseException {
		this.add("keyImageSize", new TagString(keyImageSize));
	}
	
	public String getLoginIgnoredUserContacts() {
		// The value is kept as a single string, and this class does no splitting or joining of it.
		TagString loginIgnoredUserContacts = (TagString)getFirst("loginIgnoredUserContacts");
		return loginIgnoredUserContacts == null ? null : loginIgnoredUserContacts.getValue();
	}

	public void setLoginIgnoredUserContacts(String loginIgnoredUserContacts) throws OwnXMLParseException {
		this.add("loginIgnoredUserContacts", new TagString(loginIgnoredUserContacts));
	}
	
	public String getLoginLastUsedContact() {
		// This returns the first "loginLastUsedContact" child's text, or null when the element
		// carries no such child.
		TagString loginLastUsedContact = (TagString)getFirst("loginLastUsedContact");
		return loginLastUsedContact == null ? null : loginLastUsedContact.getValue();
	}

	public void setLoginLastUsedContact(String loginLastUsedContact) throws OwnXMLParseException {
		this.add("loginLastUsedContact", new TagString(loginLastUsedContact));
	}
	
	public String getWorklistAttachmentZoom() {
		// This is the last name in the constructor table, the switch and the accessors. A new
		// setting needs a descriptor, a case and a pair like this one, added in the same position
		// in all three.
		TagString worklistAttachmentZoom = (TagString)getFirst("worklistAttachmentZoom");
		return worklistAttachmentZoom == null ? null : worklistAttachmentZoom.getValue();
	}

	/**
	 * Calling this twice passes two TagString children to add. The getter then returns whichever
	 * child getFirst finds first for this name.
	 */
	public void setWorklistAttachmentZoom(String worklistAttachmentZoom) throws OwnXMLParseException {
		this.add("worklistAttachmentZoom", new TagString(worklistAttachmentZoom));
	}
	
}
