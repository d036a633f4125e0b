/*
 * Tag type whose constructors pass a value plus the literals "", "true" and "false" to
 * TagStringChoice. The no-argument form passes null, and getClone rebuilds the tag from the
 * current value.
 */
package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.viewer.xml.parse.TagStringChoice;

public class TagChoiceTrueFalse extends TagStringChoice {

	public TagChoiceTrueFalse() throws OwnXMLParseException {
		this(null);
	}

	public TagChoiceTrueFalse(String value) throws OwnXMLParseException {
		super(value, "", "true", "false");
	}

	@Override
	public TagBase getClone() throws OwnXMLParseException {
		return new TagChoiceTrueFalse(value);
	}
}
