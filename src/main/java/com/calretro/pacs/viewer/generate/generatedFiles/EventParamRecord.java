package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * One named event parameter with any number of string values; "eventParamName" is the id.
 */
public class EventParamRecord extends TagComplex {
	public EventParamRecord() {
		super("eventParamName", acceptedTagTypeList);
	}

	@Override
	public TagBase getNewTagClass(String tagName) throws OwnXMLParseException {
		// Both children are plain strings; any other name throws at level 2.
		switch (tagName) {
		case "eventParamName":
			return new TagString(null);
		case "eventParamValue":
			return new TagString(null);
		default:
			throw new OwnXMLParseException("Invalid tag name: <" + tagName + ">", 2);
		}
	};

	/**
	 * Used only by getClone to keep "eventParamName" as the id field.
	 */
	private EventParamRecord(String id, TagType[] validFields) {
		super(id, validFields);
	}

	@Override
	public TagBase getClone() throws OwnXMLParseException {
		// Deep copy of the name and all values, in order.
		EventParamRecord ret = new EventParamRecord(id, validFields);
		ret.setWrapTag(wrapTag);
		for (NameTagPair elem : list) {
			TagBase tag = elem.getTag();
			ret.add(elem.getName(), tag == null ? null : tag.getClone());
		}
		return ret;
	}

	/**
	 * Gets the value of the eventParamName option that can appear [0,1] times
	 *
	 * @return The option ID of event param
	 */
	public String getEventParamName() {
		TagString eventParamName = (TagString) getFirst("eventParamName");
		return eventParamName == null ? null : eventParamName.getValue();
	}

	/**
	 * Sets the value of the eventParamName option that can appear [0,1] times, any
	 * previous eventParamName option will be removed, even if it does not match the
	 * type properties.
	 *
	 * @param eventParamName The option ID of event param
	 */
	public void setEventParamName(String eventParamName) throws OwnXMLParseException {
		add("eventParamName", new TagString(eventParamName));
	}

	/**
	 * Gets the value of the eventParamValue option that can appear [0,n] times, the
	 * first one is returned.
	 *
	 * @return The option list of event param values, mind that these will be
	 *         handled as a set
	 */
	public String getEventParamValue() {
		// Returns the first value only, so the others are dropped; the list getters return all of
		// them.
		TagString eventParamValue = (TagString) getFirst("eventParamValue");
		return eventParamValue == null ? null : eventParamValue.getValue();
	}

	/**
	 * Sets the value of the eventParamValue option that can appear [0,n] times, any
	 * previous existing eventParamValue with the same ID will be deleted, even if
	 * not of this type before addition.
	 *
	 * @param eventParamValue The option list of event param values, mind that these
	 *                        will be handled as a set
	 */
	public void setEventParamValue(String eventParamValue) throws OwnXMLParseException {
		// Goes through add, so how an entry with the same name is handled is decided by
		// TagComplex, not here.
		add("eventParamValue", new TagString(eventParamValue));
	}

	/**
	 * Gets the list of the eventParamValue option that can appear [0,n] times
	 *
	 * @return the List of eventParamValues
	 */
	public List<TagString> getEventParamValueList() {
		// Returns the TagString holders themselves, so setting a value on one changes this record.
		List<TagString> list = new ArrayList<>();
		for (TagBase tag : getList("eventParamValue"))
			list.add((TagString) tag);
		return list;
	}

	/**
	 * Gets the list of the eventParamValue option that can appear [0,n] times
	 *
	 * @return the List of eventParamValue values as String
	 */
	public List<String> getEventParamValueListString() {
		// Same entries as the list getter but unwrapped; a null holder gives a null string, so the
		// list sizes stay equal.
		List<String> list = new ArrayList<>();
		for (TagBase tag : getList("eventParamValue")) {
			TagString eventParamValue = (TagString) tag;
			list.add(eventParamValue == null ? null : eventParamValue.getValue());
		}
		return list;
	}

	/**
	 * Sets the list of the eventParamValue option that can appear [0,n] times any
	 * previous eventParamValue option that has the same id will be removed, even if
	 * it does not match the type properties.
	 *
	 * @param eventParamValueList the List of eventParamValues
	 */
	public void setEventParamValueList(List<TagString> eventParamValueList) throws OwnXMLParseException {
		// Upcast copy for addList; a null list throws on iteration.
		List<TagBase> list = new ArrayList<>();
		for (TagString tag : eventParamValueList)
			list.add(tag);
		addList("eventParamValue", list);
	}

	static private TagComplex.TagType[] acceptedTagTypeList = {
			new TagComplex.TagType("eventParamName", "TagString", false, true),
			new TagComplex.TagType("eventParamValue", "TagString", true, false) };
}
