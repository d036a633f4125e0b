package com.calretro.pacs.viewer.xml.parse;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

import java.util.Arrays;
import java.util.List;

/**
 * A string tag whose value must be one of a fixed list of choices; null (no value) is always
 * accepted, the empty string only where it is one of the choices.
 */
public abstract class TagStringChoice extends TagString {
	private static final long serialVersionUID = 1L;

	private List<String> choices;

	protected TagStringChoice(String value, String... choices) throws OwnXMLParseException {
		super();
		this.choices = Arrays.asList(choices);
		setValue(value);
	}

	/** The values the field accepts, in their order. */
	public String[] getValidList() {
		return choices.toArray(new String[0]);
	}

	@Override
	public void setValue(String value) throws OwnXMLParseException {
		// choices is still null while the TagString constructor sets its initial null value
		if (value != null && choices != null && !choices.contains(value))
			throw new OwnXMLParseException("Invalid value (" + value + "), expected one of " + choices);
		super.setValue(value);
	}
}
