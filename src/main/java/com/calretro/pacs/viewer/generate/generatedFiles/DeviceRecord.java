package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.viewer.xml.parse.TagBoolean;

import java.util.ArrayList;
import java.util.List;

/**
 * One DICOM device entry; its "name" child serves as the record id, which getById lookups and
 * replace-by-id adds use.
 */
public class DeviceRecord extends TagComplex {
	public DeviceRecord() {
		// "name" is the id field, so records with the same name replace each other when added
		// through the parent's list setters.
		super("name", acceptedTagTypeList);
	}

	@Override
	public TagBase getNewTagClass(String tagName) throws OwnXMLParseException {
		// Each child name maps to an empty holder: two booleans, one nested outbound record type,
		// and strings for everything else, including timeouts and the threshold.
		switch (tagName) {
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
		// The threshold is kept as text and not parsed here, so a malformed number is only found
		// by whatever code reads it.
		case "relevancyThreshold":
			return new TagString(null);
		// Both timeouts are strings so that the word noTimeout can be stored next to numeric
		// values.
		case "connectTimeout":
			return new TagString(null);
		case "responseTimeout":
			return new TagString(null);
		case "outbound":
			return new OutboundMessageRecord();
		default:
			throw new OwnXMLParseException("Invalid tag name: <" + tagName + ">", 2);
		}
	};

	/**
	 * Used only by getClone so the copy keeps "name" as its id field.
	 */
	private DeviceRecord(String id, TagType[] validFields) {
		super(id, validFields);
	}

	@Override
	public TagBase getClone() throws OwnXMLParseException {
		// Deep copy, including every nested outbound record, in its original order.
		DeviceRecord ret = new DeviceRecord(id, validFields);
		ret.setWrapTag(wrapTag);
		for (NameTagPair elem : list) {
			TagBase tag = elem.getTag();
			ret.add(elem.getName(), tag == null ? null : tag.getClone());
		}
		return ret;
	}

	/**
	 * Gets the value of the name option that can appear [0,1] times
	 *
	 * @return The option name of the DICOM device. Can be used as the
	 *         OutboundRecord.DeviceID reference
	 */
	public String getName() {
		TagString name = (TagString) getFirst("name");
		return name == null ? null : name.getValue();
	}

	/**
	 * Sets the value of the name option that can appear [0,1] times, any previous
	 * name option will be removed, even if it does not match the type properties.
	 *
	 * @param name The option name of the DICOM device. Can be used as the
	 *             OutboundRecord.DeviceID reference
	 */
	public void setName(String name) throws OwnXMLParseException {
		add("name", new TagString(name));
	}

	/**
	 * Gets the value of the url option that can appear [0,1] times
	 *
	 * @return The option URL address of the DICOM device
	 */
	public String getUrl() {
		TagString url = (TagString) getFirst("url");
		return url == null ? null : url.getValue();
	}

	/**
	 * Sets the value of the url option that can appear [0,1] times, any previous
	 * url option will be removed, even if it does not match the type properties.
	 *
	 * @param url The option URL address of the DICOM device
	 */
	public void setUrl(String url) throws OwnXMLParseException {
		add("url", new TagString(url));
	}

	/**
	 * Gets the value of the defaultUser option that can appear [0,1] times
	 *
	 * @return The option the default user of the device to login
	 */
	public String getDefaultUser() {
		TagString defaultUser = (TagString) getFirst("defaultUser");
		return defaultUser == null ? null : defaultUser.getValue();
	}

	/**
	 * Sets the value of the defaultUser option that can appear [0,1] times, any
	 * previous defaultUser option will be removed, even if it does not match the
	 * type properties.
	 *
	 * @param defaultUser The option the default user of the device to login
	 */
	public void setDefaultUser(String defaultUser) throws OwnXMLParseException {
		add("defaultUser", new TagString(defaultUser));
	}

	/**
	 * Gets the value of the ipRange option that can appear [0,1] times
	 *
	 * @return The option the IP address range that matches with this record
	 */
	public String getIpRange() {
		TagString ipRange = (TagString) getFirst("ipRange");
		return ipRange == null ? null : ipRange.getValue();
	}

	/**
	 * Sets the value of the ipRange option that can appear [0,1] times, any previous
	 * ipRange option will be removed, even if it does not match the type properties.
	 *
	 * @param ipRange The option the IP address range that matches with this record
	 */
	public void setIpRange(String ipRange) throws OwnXMLParseException {
		add("ipRange", new TagString(ipRange));
	}

	/**
	 * Gets the value of the priorRelevancy option that can appear [0,1] times
	 *
	 * @return The option the prior study searching with the current patient. The
	 *         relevancy of patient will be set according to this record
	 */
	public boolean isPriorRelevancy() {
		TagBoolean priorRelevancy = (TagBoolean) getFirst("priorRelevancy");
		// An absent flag reads as false, so a missing value and an explicit false cannot be told
		// apart here.
		return priorRelevancy != null && priorRelevancy.getBooleanValue();
	}

	/**
	 * Sets the value of the priorRelevancy option that can appear [0,1] times, any
	 * previous priorRelevancy option will be removed, even if it does not match the
	 * type properties.
	 *
	 * @param priorRelevancy The option the prior study searching with the current
	 *                       patient. The relevancy of patient will be set according
	 *                       to this record
	 */
	public void setPriorRelevancy(boolean priorRelevancy) throws OwnXMLParseException {
		// Always stores an explicit value; there is no way through this setter to go back to
		// absent.
		add("priorRelevancy", new TagBoolean(priorRelevancy));
	}

	/**
	 * Gets the value of the allReport option that can appear [0,1] times
	 *
	 * @return The option query the whole report of the prior study
	 */
	public boolean isAllReport() {
		TagBoolean allReport = (TagBoolean) getFirst("allReport");
		return allReport != null && allReport.getBooleanValue();
	}

	/**
	 * Sets the value of the allReport option that can appear [0,1] times, any
	 * previous allReport option will be removed, even if it does not match the type
	 * properties.
	 *
	 * @param allReport The option query the whole report of the prior study
	 */
	public void setAllReport(boolean allReport) throws OwnXMLParseException {
		add("allReport", new TagBoolean(allReport));
	}

	/**
	 * Gets the value of the priorIdType option that can appear [0,1] times
	 *
	 * @return The option the way of searching the priors of given patient. Possible
	 *         values are: PATIENT_ID, ISSUER_PATIENT_ID, BOTH
	 */
	public String getPriorIdType() {
		// Returned as given; nothing here checks it against PATIENT_ID, ISSUER_PATIENT_ID or BOTH.
		TagString priorIdType = (TagString) getFirst("priorIdType");
		return priorIdType == null ? null : priorIdType.getValue();
	}

	/**
	 * Sets the value of the priorIdType option that can appear [0,1] times, any
	 * previous priorIdType option will be removed, even if it does not match the
	 * type properties.
	 *
	 * @param priorIdType The option the way of searching the priors of given
	 *                    patient. Possible values are: PATIENT_ID, ISSUER_PATIENT_ID,
	 *                    BOTH
	 */
	public void setPriorIdType(String priorIdType) throws OwnXMLParseException {
		add("priorIdType", new TagString(priorIdType));
	}

	/**
	 * Gets the value of the relevancyThreshold option that can appear [0,1] times
	 *
	 * @return The option limit given in relative aday size to mark an aday relevant
	 *         automatically. E.g.: 0.75 - message for a study with for aday will be
	 *         marked relevant, but merely for the first two for other more images.
	 */
	public String getRelevancyThreshold() {
		TagString relevancyThreshold = (TagString) getFirst("relevancyThreshold");
		return relevancyThreshold == null ? null : relevancyThreshold.getValue();
	}

	/**
	 * Sets the value of the relevancyThreshold option that can appear [0,1] times,
	 * any previous relevancyThreshold option will be removed, even if it does not
	 * match the type properties.
	 *
	 * @param relevancyThreshold The option limit given in relative aday size to
	 *                           mark an aday relevant automatically. E.g.: 0.75 -
	 *                           message for a study with for aday will be marked
	 *                           relevant, but merely for the first two for other
	 *                           more images.
	 */
	public void setRelevancyThreshold(String relevancyThreshold) throws OwnXMLParseException {
		add("relevancyThreshold", new TagString(relevancyThreshold));
	}

	/**
	 * Gets the value of the outbound option that can appear [0,n] times, the first
	 * one is returned.
	 *
	 * @return The option the list of outbound codes to send object to this device
	 */
	public OutboundMessageRecord getOutbound() {
		// Returns only the first outbound record, or null; use getOutboundList for all of them.
		return (OutboundMessageRecord) getFirst("outbound");
	}

	/**
	 * Sets the value of the outbound option that can appear [0,n] times, any
	 * previous existing outbound with the same ID will be deleted, even if not of
	 * this type before addition.
	 *
	 * @param outbound The option the list of outbound codes to send object to this
	 *                 device
	 */
	public void setOutbound(OutboundMessageRecord outbound) throws OwnXMLParseException {
		add("outbound", outbound);
	}

	/**
	 * Get the first outbound with the given id.
	 *
	 * @param id the id of the outbound you wish to get back
	 * @return the outbound or null if it did not exist.
	 */
	public OutboundMessageRecord getOutboundById(String id) {
		return (OutboundMessageRecord) getFirstById("outbound", id);
	}

	/**
	 * Gets the list of the outbound option that can appear [0,n] times
	 *
	 * @return the List of outbounds
	 */
	public List<OutboundMessageRecord> getOutboundList() {
		// New list each call; changes to it are not written back.
		List<OutboundMessageRecord> list = new ArrayList<>();
		for (TagBase tag : getList("outbound"))
			list.add((OutboundMessageRecord) tag);
		return list;
	}

	/**
	 * Sets the list of the outbound option that can appear [0,n] times any previous
	 * outbound option that has the same id will be removed, even if it does not
	 * match the type properties.
	 *
	 * @param outboundList the List of outbounds
	 */
	public void setOutboundList(List<OutboundMessageRecord> outboundList) throws OwnXMLParseException {
		// Upcast copy for addList; a null list throws on iteration.
		List<TagBase> list = new ArrayList<>();
		for (OutboundMessageRecord tag : outboundList)
			list.add(tag);
		addList("outbound", list);
	}

	/**
	 * Gets the value of the connectTimeout option that can appear [0,1] times
	 *
	 * @return The option the connection timeout override setting. The value can be
	 *         a number or noTimeout, that prohibits the timeout
	 */
	public String getConnectTimeout() {
		TagString connectTimeout = (TagString) getFirst("connectTimeout");
		return connectTimeout == null ? null : connectTimeout.getValue();
	}

	/**
	 * Sets the value of the connectTimeout option that can appear [0,1] times, any
	 * previous connectTimeout option will be removed, even if it does not match the
	 * type properties.
	 *
	 * @param connectTimeout The option the connection timeout override setting. The
	 *                       value can be a number or noTimeout, that prohibits the
	 *                       timeout
	 */
	public void setConnectTimeout(String connectTimeout) throws OwnXMLParseException {
		add("connectTimeout", new TagString(connectTimeout));
	}

	/**
	 * Gets the value of the responseTimeout option that can appear [0,1] times
	 *
	 * @return The option the response timeout override setting. The value can be a
	 *         number or noTimeout, that prohibits the timeout
	 */
	public String getResponseTimeout() {
		TagString responseTimeout = (TagString) getFirst("responseTimeout");
		return responseTimeout == null ? null : responseTimeout.getValue();
	}

	/**
	 * Sets the value of the responseTimeout option that can appear [0,1] times, any
	 * previous responseTimeout option will be removed, even if it does not match
	 * the type properties.
	 *
	 * @param responseTimeout The option the response timeout override setting. The
	 *                        value can be a number or noTimeout, that prohibits the
	 *                        timeout
	 */
	public void setResponseTimeout(String responseTimeout) throws OwnXMLParseException {
		add("responseTimeout", new TagString(responseTimeout));
	}

	/**
	 * Only "name" carries the true flag in the last position, and it is also the id field passed
	 * to the constructor; "outbound" is the only repeatable entry.
	 */
	static private TagComplex.TagType[] acceptedTagTypeList = { new TagComplex.TagType("name", "TagString", false, true),
			new TagComplex.TagType("url", "TagString", false, false),
			new TagComplex.TagType("defaultUser", "TagString", false, false),
			new TagComplex.TagType("ipRange", "TagString", false, false),
			new TagComplex.TagType("priorRelevancy", "TagBoolean", false, false),
			new TagComplex.TagType("allReport", "TagBoolean", false, false),
			new TagComplex.TagType("priorIdType", "TagString", false, false),
			new TagComplex.TagType("relevancyThreshold", "TagString", false, false),
			new TagComplex.TagType("connectTimeout", "TagString", false, false),
			new TagComplex.TagType("responseTimeout", "TagString", false, false),
			new TagComplex.TagType("outbound", "OutboundMessageRecord", true, false) };
}
