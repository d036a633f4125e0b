package com.calretro.pacs.viewer.xml.parse;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

/**
 * A flag tag: a string tag whose text is "true" or "false".
 */
public class TagBoolean extends TagString {
	private static final long serialVersionUID = 1L;

	public TagBoolean(String value) throws OwnXMLParseException {
		super(value);
	}

	public TagBoolean(boolean value) throws OwnXMLParseException {
		super(Boolean.toString(value));
	}

	/**
	 * True only for the text "true" (in any case); anything else, the empty text included, is
	 * false.
	 */
	public boolean getBooleanValue() {
		return value != null && Boolean.parseBoolean(value.trim());
	}

	@Override
	public TagBase getClone() throws OwnXMLParseException {
		return new TagBoolean(value);
	}
}
