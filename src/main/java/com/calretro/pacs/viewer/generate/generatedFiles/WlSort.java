/*
 * Holds one sort entry: a column id string and a TagChoiceSortDirection, with getters and setters
 * over the TagComplex child list. The String constructor parses a compact form such as "d_date",
 * and getSort produces that form again. getClone deep-copies the children, keeping null ones null.
 */
package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

public class WlSort extends TagComplex {
	public WlSort() {
		super("colid"
			, new TagType("colid", "TagString", false, true)
			, new TagType("sortdirection", "TagChoiceSortDirection", false, true)
		);
	}

	@Override
	public TagBase getNewTagClass(String tagName) throws OwnXMLParseException {
		switch (tagName) {
			case "colid" :
				return new TagString(null);
			case "sortdirection" :
				// Unlike colid, this field gets its own choice tag type rather than a plain
				// TagString.
				return new TagChoiceSortDirection();
			default: throw new OwnXMLParseException("Invalid tag name: <" + tagName + ">", 2);
		}
	}

	private WlSort(String id, TagType[] validFields) {
		super(id, validFields);
	}

	@Override
	public TagBase getClone() throws OwnXMLParseException {
		WlSort ret = new WlSort(id, validFields);
		ret.setWrapTag(wrapTag);
		for(NameTagPair elem : list) {
			TagBase tag = elem.getTag();
			ret.add(elem.getName(), tag == null ? null : tag.getClone());
		}
		return ret;
	}

	public String getColid() {
		TagString colid = (TagString) getFirst("colid");
		return colid == null ? null : colid.getValue();
	}

	public void setColid(String colid) throws OwnXMLParseException {
		add("colid", new TagString(colid));
	}

	public TagChoiceSortDirection getSortdirection() {
		return (TagChoiceSortDirection) getFirst("sortdirection");
	}

	public void setSortdirection(TagChoiceSortDirection sortdirection) throws OwnXMLParseException {
		add("sortdirection",  sortdirection);
	}

	/**
	 * The text must be exactly six characters long with '_' at index 1. The first character
	 * becomes the direction and the other four the column id, so "d_date" gives direction "d" and
	 * colid "date". Null or any other length throws.
	 */
	public WlSort(String sort) throws OwnXMLParseException {
		this();
		if(sort == null || sort.length() != 6 || sort.charAt(1) != '_') {
			throw new OwnXMLParseException("Invalid sort parameter: " + sort);
		}
		String direction = sort.substring(0, 1);
		setSortdirection(new TagChoiceSortDirection(direction));
		setColid(sort.substring(2));
	}

	/**
	 * Expects a sortdirection child to be present. Its value and the colid are joined with '_', so
	 * direction "d" and colid "date" give "d_date".
	 */
	public String getSort() {
		return getSortdirection().getValue() + "_" + getColid();
	}
}
