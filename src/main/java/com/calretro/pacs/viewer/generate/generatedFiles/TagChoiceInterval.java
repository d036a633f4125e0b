/*
 * A TagStringChoice that passes a value together with four interval format strings to its parent
 * constructor; the no-argument form starts with a null value.
 */
package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.viewer.xml.parse.TagStringChoice;

public class TagChoiceInterval extends TagStringChoice
{
	public TagChoiceInterval()
			throws OwnXMLParseException
	{ this(null); }

	public TagChoiceInterval(String value)
			throws OwnXMLParseException
	{
		super(value,"[dd days,] hh:mm:ss","[dd days,] hh:mm","[dd days,] mmmm minutes","[dd days,] hh hours, mm minutes");
	}

	/**
	 * Copies by rebuilding from the current value, so the four strings are supplied again for the
	 * clone.
	 */
	public TagBase getClone()
			throws OwnXMLParseException
	{ return new TagChoiceInterval(value); }
}
