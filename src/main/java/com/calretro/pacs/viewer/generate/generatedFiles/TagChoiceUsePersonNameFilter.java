/*
 * Tag type whose constructors pass a value plus the literals "false", "simple" and "true" to
 * TagStringChoice, so its first entry is "false" rather than the empty string its sibling choice
 * tags use. The no-argument form passes null, and getClone rebuilds from the current value.
 */
package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.viewer.xml.parse.TagStringChoice;

public class TagChoiceUsePersonNameFilter extends TagStringChoice {

	public TagChoiceUsePersonNameFilter() throws OwnXMLParseException {
		this(null);
	}

	public TagChoiceUsePersonNameFilter(String value) throws OwnXMLParseException {
		super(value, "false", "simple", "true");
	}

	@Override
	public TagBase getClone() throws OwnXMLParseException {
		return new TagChoiceUsePersonNameFilter(value);
	}
}
