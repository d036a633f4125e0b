package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for a repeatable list of deviceRecord children; it has no other fields.
 */
public class Device extends TagComplex {
	public Device() {
		super(acceptedTagTypeList);
	}

	@Override
	public TagBase getNewTagClass(String tagName) throws OwnXMLParseException {
		// deviceRecord is the only child name accepted; any other name throws at level 2.
		switch (tagName) {
		case "deviceRecord":
			return new DeviceRecord();
		default:
			throw new OwnXMLParseException("Invalid tag name: <" + tagName + ">", 2);
		}
	};

	/**
	 * Used only by getClone to keep the id and field table of the source.
	 */
	private Device(String id, TagType[] validFields) {
		super(id, validFields);
	}

	@Override
	public TagBase getClone() throws OwnXMLParseException {
		// Deep copy: every device record is cloned in list order.
		Device ret = new Device(id, validFields);
		ret.setWrapTag(wrapTag);
		for (NameTagPair elem : list) {
			TagBase tag = elem.getTag();
			ret.add(elem.getName(), tag == null ? null : tag.getClone());
		}
		return ret;
	}

	/**
	 * Gets the value of the deviceRecord option that can appear [0,n] times, the
	 * first one is returned.
	 *
	 * @return The option list of device records
	 */
	public DeviceRecord getDeviceRecord() {
		// Returns only the first record, or null if there is none; use getDeviceRecordList to get
		// all of them.
		return (DeviceRecord) getFirst("deviceRecord");
	}

	/**
	 * Sets the value of the deviceRecord option that can appear [0,n] times, any
	 * previous existing deviceRecord with the same ID will be deleted, even if not
	 * of this type before addition.
	 *
	 * @param deviceRecord The option list of device records
	 */
	public void setDeviceRecord(DeviceRecord deviceRecord) throws OwnXMLParseException {
		add("deviceRecord", deviceRecord);
	}

	/**
	 * Get the first deviceRecord with the given id.
	 *
	 * @param id the id of the deviceRecord you wish to get back
	 * @return the deviceRecord or null if it did not exist.
	 */
	public DeviceRecord getDeviceRecordById(String id) {
		// The match is on the record's id field, which for DeviceRecord is its "name" child.
		return (DeviceRecord) getFirstById("deviceRecord", id);
	}

	/**
	 * Gets the list of the deviceRecord option that can appear [0,n] times
	 *
	 * @return the List of deviceRecords
	 */
	public List<DeviceRecord> getDeviceRecordList() {
		// Builds a new typed list each call, so adding to or removing from it does not change this
		// node.
		List<DeviceRecord> list = new ArrayList<>();
		for (TagBase tag : getList("deviceRecord"))
			list.add((DeviceRecord) tag);
		return list;
	}

	/**
	 * Sets the list of the deviceRecord option that can appear [0,n] times any
	 * previous deviceRecord option that has the same id will be removed, even if it
	 * does not match the type properties.
	 *
	 * @param deviceRecordList the List of deviceRecords
	 */
	public void setDeviceRecordList(List<DeviceRecord> deviceRecordList) throws OwnXMLParseException {
		// Upcast copy for addList; a null argument throws on iteration.
		List<TagBase> list = new ArrayList<>();
		for (DeviceRecord tag : deviceRecordList)
			list.add(tag);
		addList("deviceRecord", list);
	}

	/**
	 * The repeat flag is true here, unlike the single-value fields in the other classes.
	 */
	static private TagComplex.TagType[] acceptedTagTypeList = {
			new TagComplex.TagType("deviceRecord", "DeviceRecord", true, false) };
}
