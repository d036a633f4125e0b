/*
 * A TagStringChoice built with a value and the two strings "a" and "d"; the no-argument
 * constructor passes a null value.
 */
package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.viewer.xml.parse.TagStringChoice;

public class TagChoiceSortDirection extends TagStringChoice
{
	public TagChoiceSortDirection()
			throws OwnXMLParseException
	{ this(null); }

	public TagChoiceSortDirection(String value)
			throws OwnXMLParseException
	{
		super(value,"a","d");
	}

	/**
	 * The clone is built from the current value through the same constructor.
	 */
	public TagBase getClone()
			throws OwnXMLParseException
	{ return new TagChoiceSortDirection(value); }
}
