package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.viewer.xml.parse.TagStringChoice;

/**
 * The first day of the week, counted from 0 for Sunday (one less than java.util.Calendar's day
 * constants); it may be left blank.
 */
public class TagChoiceFirstDayOfWeek extends TagStringChoice {

	public TagChoiceFirstDayOfWeek() throws OwnXMLParseException {
		this(null);
	}

	public TagChoiceFirstDayOfWeek(String value) throws OwnXMLParseException {
		super(value, "", "0", "1", "2", "3", "4", "5", "6");
	}

	@Override
	public TagBase getClone() throws OwnXMLParseException {
		return new TagChoiceFirstDayOfWeek(value);
	}
}
