/*
 * Tag type whose constructors pass a value plus the literals "", "hh:mm" and "hh:mm:ss" to
 * TagStringChoice. The no-argument form passes null, and getClone rebuilds the tag from the
 * current value.
 */
package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.viewer.xml.parse.TagStringChoice;

public class TagChoiceTime extends TagStringChoice {

	public TagChoiceTime() throws OwnXMLParseException {
		this(null);
	}

	public TagChoiceTime(String value) throws OwnXMLParseException {
		super(value, "", "hh:mm", "hh:mm:ss");
	}

	@Override
	public TagBase getClone() throws OwnXMLParseException {
		return new TagChoiceTime(value);
	}
}
