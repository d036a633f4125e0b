package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * One event handler entry keyed by "eventType", holding any number of parameter records.
 */
public class EventRecord extends TagComplex {
	public EventRecord() {
		super("eventType", acceptedTagTypeList);
	}

	@Override
	public TagBase getNewTagClass(String tagName) throws OwnXMLParseException {
		// eventParam children parse into EventParamRecord subtrees; unknown names throw at level
		// 2.
		switch (tagName) {
		case "eventType":
			return new TagString(null);
		case "eventParam":
			return new EventParamRecord();
		default:
			throw new OwnXMLParseException("Invalid tag name: <" + tagName + ">", 2);
		}
	};

	/**
	 * Used only by getClone to keep "eventType" as the id field.
	 */
	private EventRecord(String id, TagType[] validFields) {
		super(id, validFields);
	}

	@Override
	public TagBase getClone() throws OwnXMLParseException {
		// Deep copy, including every nested parameter record with all its values.
		EventRecord ret = new EventRecord(id, validFields);
		ret.setWrapTag(wrapTag);
		for (NameTagPair elem : list) {
			TagBase tag = elem.getTag();
			ret.add(elem.getName(), tag == null ? null : tag.getClone());
		}
		return ret;
	}

	/**
	 * Gets the value of the eventType option that can appear [0,1] times
	 *
	 * @return 			 The option 
						Identifier of the event to handle. 
						The uniquenes is guaranteed only for one key value:
						- viewlog
	 */
	public String getEventType() {
		TagString eventType = (TagString) getFirst("eventType");
		return eventType == null ? null : eventType.getValue();
	}

	/**
	 * Sets the value of the eventType option that can appear [0,1] times, any
	 * previous eventType option will be removed, even if it does not match the type
	 * properties.
	 *
	 * @param eventType          			 The option 
						Identifier of the event to handle. 
						The uniquenes is guaranteed only for one key value:
						- viewlog
	 */
	public void setEventType(String eventType) throws OwnXMLParseException {
		add("eventType", new TagString(eventType));
	}

	/**
	 * Gets the value of the eventParam option that can appear [0,n] times, the
	 * first one is returned.
	 *
	 * @return The option list of event params
	 */
	public EventParamRecord getEventParam() {
		// Returns the first parameter only; getEventParamById finds one by eventParamName.
		return (EventParamRecord) getFirst("eventParam");
	}

	/**
	 * Sets the value of the eventParam option that can appear [0,n] times, any
	 * previous existing eventParam with the same ID will be deleted, even if not of
	 * this type before addition.
	 *
	 * @param eventParam The option list of event params
	 */
	public void setEventParam(EventParamRecord eventParam) throws OwnXMLParseException {
		add("eventParam", eventParam);
	}

	/**
	 * Get the first eventParam with the given id.
	 *
	 * @param id the id of the eventParam you wish to get back
	 * @return the eventParam or null if it did not exist.
	 */
	public EventParamRecord getEventParamById(String id) {
		// The match is on each parameter's eventParamName, its id field.
		return (EventParamRecord) getFirstById("eventParam", id);
	}

	/**
	 * Gets the list of the eventParam option that can appear [0,n] times
	 *
	 * @return the List of eventParams
	 */
	public List<EventParamRecord> getEventParamList() {
		// New typed list each call; a child of another type stored under this name would fail the
		// cast.
		List<EventParamRecord> list = new ArrayList<>();
		for (TagBase tag : getList("eventParam"))
			list.add((EventParamRecord) tag);
		return list;
	}

	/**
	 * Sets the list of the eventParam option that can appear [0,n] times any
	 * previous eventParam option that has the same id will be removed, even if it
	 * does not match the type properties.
	 *
	 * @param eventParamList the List of eventParams
	 */
	public void setEventParamList(List<EventParamRecord> eventParamList) throws OwnXMLParseException {
		// Upcast copy for addList; a null list throws on iteration.
		List<TagBase> list = new ArrayList<>();
		for (EventParamRecord tag : eventParamList)
			list.add(tag);
		addList("eventParam", list);
	}

	static private TagComplex.TagType[] acceptedTagTypeList = {
			new TagComplex.TagType("eventType", "TagString", false, true),
			new TagComplex.TagType("eventParam", "EventParamRecord", true, false) };
}
