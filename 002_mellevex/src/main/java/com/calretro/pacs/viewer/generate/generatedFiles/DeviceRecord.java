/*
 * Models one device entry of the XML device configuration as a complex tag whose children are
 * named string, boolean and outbound-message fields. The field list given to the superclass and
 * the switch in getNewTagClass describe the same nine children with matching value types, so the
 * two must be changed together. Typed getters read the first child with a given name, setters pass
 * new child tags to add, and getClone builds a deep copy through the private constructor.
 */
package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.viewer.xml.parse.TagBoolean;

import java.util.ArrayList;
import java.util.List;

public class DeviceRecord extends TagComplex {

	public DeviceRecord() {
		// The id passed up is "name", and ConfigIODevice finds records by the value stored with
		// setName, so the name child acts as the record key.
		super("name", new TagType[] {
			new TagType("name", "TagString", false, true),
			new TagType("url", "TagString", false, false),
			new TagType("defaultUser", "TagString", false, false),
			new TagType("ipRange", "TagString", false, false),
			new TagType("priorRelevancy", "TagBoolean", false, false),
			new TagType("allReport", "TagBoolean", false, false),
			new TagType("priorIdType", "TagString", false, false),
			new TagType("relevancyThreshold", "TagString", false, false),
			new TagType("outbound", "OutboundMessageRecord", true, false)
		});
	}

    /**
     * Returns a fresh, empty child typed to match the field list, e.g. "priorRelevancy" yields a
     * TagBoolean and "outbound" a new OutboundMessageRecord; any name not listed raises
     * OwnXMLParseException with code 2.
     */
    public TagBase getNewTagClass(String tagName) throws OwnXMLParseException {
		switch(tagName) {
			case "name":
			    return new TagString(null);
			case "url":
			    return new TagString(null);
			case "defaultUser":
			    return new TagString(null);
			case "ipRange":
			    return new TagString(null);
			case "priorRelevancy":
			    return new TagBoolean(null);
			case "allReport":
			    return new TagBoolean(null);
			case "priorIdType":
			    return new TagString(null);
			case "relevancyThreshold":
			    return new TagString(null);
			case "outbound":
			    return new OutboundMessageRecord();
			default:
				throw new OwnXMLParseException("Invalid tag name: <"+tagName + ">", 2);
		}
	}


	/**
	 * Used only by getClone, to carry over the id and field list without rebuilding them.
	 */
	private DeviceRecord(String id, TagType[] validFields) {
		super(id, validFields);
	}

	/**
	 * Copies the wrap tag, then adds each child in list order, replacing every non-null child with
	 * its own getClone result; a null child stays null in the copy.
	 */
	public TagBase getClone() throws OwnXMLParseException {
		DeviceRecord ret = new DeviceRecord(id, validFields);
		ret.setWrapTag(wrapTag);
		for(NameTagPair elem : list) {
			TagBase tag = elem.getTag();
			ret.add(elem.getName(), tag == null? null : tag.getClone());
		}
		return ret;
	}


	public String getName() {
		// Returns null when no name child is present; every string getter below follows the same
		// pattern.
		TagString name = (TagString)getFirst("name");
		return name == null? null : name.getValue();
	}

	public void setName(String name) throws OwnXMLParseException {
		add("name", new TagString(name));
	}


	public String getUrl() {
		TagString url = (TagString)getFirst("url");
		return url == null? null : url.getValue();
	}

	public void setUrl(String url) throws OwnXMLParseException {
		add("url", new TagString(url));
	}


	public String getDefaultUser() {
		TagString defaultUser = (TagString)getFirst("defaultUser");
		return defaultUser == null? null : defaultUser.getValue();
	}

	public void setDefaultUser(String defaultUser) throws OwnXMLParseException {
		add("defaultUser", new TagString(defaultUser));
	}


	public String getIpRange() {
		TagString ipRange = (TagString)getFirst("ipRange");
		return ipRange == null? null : ipRange.getValue();
	}

	public void setIpRange(String ipRange) throws OwnXMLParseException {
		add("ipRange", new TagString(ipRange));
	}


	public boolean isPriorRelevancy() {
		TagBoolean priorRelevancy = (TagBoolean)getFirst("priorRelevancy");
		// An absent flag reads as false, so callers cannot tell a missing tag from an explicit
		// false.
		return priorRelevancy == null? false : priorRelevancy.getBooleanValue();
	}

	public void setPriorRelevancy(boolean priorRelevancy) throws OwnXMLParseException {
		add("priorRelevancy", new TagBoolean(priorRelevancy));
	}


	public boolean isAllReport() {
		TagBoolean allReport = (TagBoolean)getFirst("allReport");
		return allReport == null? false : allReport.getBooleanValue();
	}

	public void setAllReport(boolean allReport) throws OwnXMLParseException {
		add("allReport", new TagBoolean(allReport));
	}


	public String getPriorIdType() {
		TagString priorIdType = (TagString)getFirst("priorIdType");
		return priorIdType == null? null : priorIdType.getValue();
	}

	public void setPriorIdType(String priorIdType) throws OwnXMLParseException {
		add("priorIdType", new TagString(priorIdType));
	}


	public String getRelevancyThreshold() {
		TagString relevancyThreshold = (TagString)getFirst("relevancyThreshold");
		return relevancyThreshold == null? null : relevancyThreshold.getValue();
	}

	public void setRelevancyThreshold(String relevancyThreshold) throws OwnXMLParseException {
		add("relevancyThreshold", new TagString(relevancyThreshold));
	}


	public OutboundMessageRecord getOutbound() {
		// Returns only the first outbound child; getOutboundList gives all of them when a device
		// has several.
		return (OutboundMessageRecord)getFirst("outbound");
	}

	public void setOutbound(OutboundMessageRecord outbound) throws OwnXMLParseException {
		add("outbound", outbound);
	}

	public OutboundMessageRecord getOutboundById(String id) {
		return (OutboundMessageRecord)getFirstById("outbound", id);
	}


	public List<OutboundMessageRecord> getOutboundList() {
		// Builds a new list on each call, so adding to or removing from it leaves this record
		// unchanged, although the elements are the record's own tags.
		List<OutboundMessageRecord> list = new ArrayList<OutboundMessageRecord>();
		for(TagBase tag : getList("outbound")) {
			list.add((OutboundMessageRecord)tag);
		}
		return list;
	}

	public void setOutboundList(List<OutboundMessageRecord> outboundList) throws OwnXMLParseException {
		// Copies the records into a List<TagBase> for addList; a null argument throws
		// NullPointerException in the loop.
		List<TagBase> list = new ArrayList<TagBase>();
		for(OutboundMessageRecord tag : outboundList) {
			list.add(tag);
		}
		addList("outbound", list);
	}


}
