/*
 * Tag type whose constructors pass a value plus the literals "", "yes" and "no" to
 * TagStringChoice. The no-argument form passes null, and getClone rebuilds the tag from the
 * current value.
 */
package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.viewer.xml.parse.TagStringChoice;

public class TagChoiceYesNo extends TagStringChoice {

	public TagChoiceYesNo() throws OwnXMLParseException {
		this(null);
	}

	public TagChoiceYesNo(String value) throws OwnXMLParseException {
		super(value, "", "yes", "no");
	}

	@Override
	public TagBase getClone() throws OwnXMLParseException {
		return new TagChoiceYesNo(value);
	}
}
