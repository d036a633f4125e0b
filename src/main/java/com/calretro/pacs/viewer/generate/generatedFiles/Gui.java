package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.viewer.xml.parse.TagBoolean;

/**
 * GUI settings node with three optional single-value children, one of them a choice type.
 */
public class Gui extends TagComplex {
	public Gui() {
		super(acceptedTagTypeList);
	}

	@Override
	public TagBase getNewTagClass(String tagName) throws OwnXMLParseException {
		// Tag names are case-sensitive, so "UsePersonNameFilter" and "PreloadPatientFolder" must
		// match the XML exactly, starting with a capital letter.
		switch (tagName) {
		case "UsePersonNameFilter":
			return new TagChoiceUsePersonNameFilter();
		case "reportEditor":
			return new TagString(null);
		case "PreloadPatientFolder":
			return new TagBoolean(null);
		default:
			throw new OwnXMLParseException("Invalid tag name: <" + tagName + ">", 2);
		}
	};

	/**
	 * Used only by getClone to keep the same id and field table.
	 */
	private Gui(String id, TagType[] validFields) {
		super(id, validFields);
	}

	@Override
	public TagBase getClone() throws OwnXMLParseException {
		// Deep copy, including the choice tag, which is copied through its own getClone.
		Gui ret = new Gui(id, validFields);
		ret.setWrapTag(wrapTag);
		for (NameTagPair elem : list) {
			TagBase tag = elem.getTag();
			ret.add(elem.getName(), tag == null ? null : tag.getClone());
		}
		return ret;
	}

	/**
	 * Gets the value of the UsePersonNameFilter option that can appear one time
	 *
	 * @return The option if the flag is empty(default) or not enables NamePrefix
	 *         and NameSuffix VR handling, if 1 then disabled
	 */
	public TagChoiceUsePersonNameFilter getUsePersonNameFilter() {
		// May return null when the option is absent; the field table does not mark it as required.
		return (TagChoiceUsePersonNameFilter) getFirst("UsePersonNameFilter");
	}

	/**
	 * Sets the value of the UsePersonNameFilter option that can appear one time, any
	 * previous UsePersonNameFilter option will be removed, even if it does not match
	 * the type properties.
	 *
	 * @param usePersonNameFilter The option if the flag is empty(default) or not
	 *                            enables NamePrefix and NameSuffix VR handling, if
	 *                            1 then disabled
	 */
	public void setUsePersonNameFilter(TagChoiceUsePersonNameFilter usePersonNameFilter)
			throws OwnXMLParseException {
		add("UsePersonNameFilter", usePersonNameFilter);
	}

	/**
	 * Gets the value of the reportEditor option that can appear [0,1] times
	 *
	 * @return The option define the exe file(or shortcut file e.g lnk) to open
	 *         report files
	 */
	public String getReportEditor() {
		TagString reportEditor = (TagString) getFirst("reportEditor");
		return reportEditor == null ? null : reportEditor.getValue();
	}

	/**
	 * Sets the value of the reportEditor option that can appear [0,1] times, any
	 * previous reportEditor option will be removed, even if it does not match the
	 * type properties.
	 *
	 * @param reportEditor The option define the exe file(or shortcut file e.g lnk)
	 *                     to open report files
	 */
	public void setReportEditor(String reportEditor) throws OwnXMLParseException {
		add("reportEditor", new TagString(reportEditor));
	}

	/**
	 * Gets the value of the PreloadPatientFolder option that can appear [0,1] times
	 *
	 * @return the PreloadPatientFolder flag, false if it is not set
	 */
	public boolean isPreloadPatientFolder() {
		TagBoolean preloadPatientFolder = (TagBoolean) getFirst("PreloadPatientFolder");
		// An absent flag reads as false, the same as an explicit false.
		return preloadPatientFolder != null && preloadPatientFolder.getBooleanValue();
	}

	/**
	 * Sets the value of the PreloadPatientFolder option that can appear [0,1] times,
	 * any previous PreloadPatientFolder option will be removed, even if it does not
	 * match the type properties.
	 *
	 * @param preloadPatientFolder the PreloadPatientFolder flag
	 */
	public void setPreloadPatientFolder(boolean preloadPatientFolder) throws OwnXMLParseException {
		// Always stores an explicit value; the option cannot be cleared to absent through this
		// setter.
		add("PreloadPatientFolder", new TagBoolean(preloadPatientFolder));
	}

	/**
	 * Entry names must match the case-sensitive names in getNewTagClass.
	 */
	static private TagComplex.TagType[] acceptedTagTypeList = {
			new TagComplex.TagType("UsePersonNameFilter", "TagChoiceUsePersonNameFilter", false, false),
			new TagComplex.TagType("reportEditor", "TagString", false, false),
			new TagComplex.TagType("PreloadPatientFolder", "TagBoolean", false, false) };
}
