/*
 * Models an XML element whose children hold display formats (date, time, interval, time zone,
 * first weekday, currency and names), a Lists child and folderlist entries, on top of the generic
 * TagComplex child store. The constructor declares the allowed child names with their type names,
 * and getNewTagClass supplies a fresh empty tag for each of those names. The typed getters and
 * setters read and write that same store through getFirst, getList, add and addList. String-valued
 * children are held as TagString wrappers and unwrapped on read, and getClone rebuilds the element
 * child by child with deep copies.
 */
package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

import java.util.ArrayList;
import java.util.List;

public class GuiFormat extends TagComplex {
	public GuiFormat() {
		// The names here must match the cases in getNewTagClass; folderlist is the only entry
		// whose third flag is true, and it is also the only field with List accessors below.
		super(new TagType[] {
			new TagType("dateformat", "TagString", false, false),
			new TagType("timeformat", "TagChoiceTime", false, false),
			new TagType("intervalformat", "TagChoiceInterval", false, false),
			new TagType("timezone", "TagString", false, false),
			new TagType("firstdayofweek", "TagChoiceFirstDayOfWeek", false, false),
			new TagType("currencyformat", "TagString", false, false),
			new TagType("nameformat", "NameFormat", false, false),
			new TagType("lists", "Lists", false, false),
			new TagType("folderlist", "GuiList", true, false)			 
		
		});
	}
	/**
	 * Returns a new empty child for a declared name, with TagString(null) for plain string fields,
	 * so that content can be filled in afterwards. Any other name, including one that differs only
	 * in letter case, raises OwnXMLParseException, because the switch compares exactly; a null
	 * name throws NullPointerException.
	 */
	public TagBase getNewTagClass(String tagName) throws OwnXMLParseException {
		switch (tagName) {
			case "dateformat": return new TagString(null);
			case "timeformat": return new TagChoiceTime();
			case "intervalformat": return new TagChoiceInterval();
			case "timezone": return new TagString(null);
			case "firstdayofweek": return new TagChoiceFirstDayOfWeek();
			case "currencyformat": return new TagString(null);
			case "nameformat": return new NameFormat();
			case "lists": return new Lists();
			case "folderlist": return new GuiList();
			default: throw new OwnXMLParseException("Invalid tag name: <" + tagName + ">", 2);		
		}
	}

	/**
	 * Used only by getClone, to carry over the id and the same validFields array without declaring
	 * the fields again.
	 */
	private GuiFormat(String id, TagType[] validFields) {
		super(id, validFields);
	}
	/**
	 * Copies the wrap tag, then re-adds each child under its original name with that child's own
	 * getClone, so the copy shares no child tags with the original; null child entries stay null.
	 */
	public TagBase getClone() throws OwnXMLParseException {
		GuiFormat ret = new GuiFormat(this.id, this.validFields);
		ret.setWrapTag(this.wrapTag);
		for (NameTagPair elem: this.list) {
			TagBase tag = elem.getTag();
			ret.add(elem.getName(), tag == null ? null : tag.getClone());
		}
		return ret;
	}
	/**
	 * A missing dateformat child yields null, not an empty string; the timezone and currencyformat
	 * getters behave the same way.
	 */
	public String getDateformat() {
		TagString dateformat = (TagString)this.getFirst("dateformat");
		return dateformat == null ? null : dateformat.getValue();
	}
	/**
	 * Wraps the string in a new TagString; whether this replaces or adds to an existing dateformat
	 * child is decided by TagComplex.add.
	 */
	public void setDateformat(String dateformat) throws OwnXMLParseException {
		this.add("dateformat", new TagString(dateformat));
	}
	public TagChoiceTime getTimeformat() {
		return (TagChoiceTime)this.getFirst("timeformat");
	}
	public void setTimeformat(TagChoiceTime timeformat) throws OwnXMLParseException {
		this.add("timeformat", timeformat);
	}
	public TagChoiceInterval getIntervalformat() {
		return (TagChoiceInterval)this.getFirst("intervalformat");
	}
	public void setIntervalformat(TagChoiceInterval intervalformat) throws OwnXMLParseException {
		this.add("intervalformat", intervalformat);
	}
	public String getTimezone() {
		TagString timezone = (TagString)this.getFirst("timezone");
		return timezone == null ? null : timezone.getValue();
	}
	public void setTimezone(String timezone) throws OwnXMLParseException {
		this.add("timezone", new TagString(timezone));
	}
	public TagChoiceFirstDayOfWeek getFirstdayofweek() {
		return (TagChoiceFirstDayOfWeek)this.getFirst("firstdayofweek");
	}
	public void setFirstdayofweek(TagChoiceFirstDayOfWeek firstdayofweek) throws OwnXMLParseException {
		this.add("firstdayofweek", firstdayofweek);
	}
	public String getCurrencyformat() {
		TagString currencyformat = (TagString)this.getFirst("currencyformat");
		return currencyformat == null ? null : currencyformat.getValue();
	}
	public void setCurrencyformat(String currencyformat) throws OwnXMLParseException {
		this.add("currencyformat", new TagString(currencyformat));
	}
	public NameFormat getNameformat() {
		return (NameFormat)this.getFirst("nameformat");
	}
	public void setNameformat(NameFormat nameformat) throws OwnXMLParseException {
		this.add("nameformat", nameformat);
	}
	public Lists getLists() {
		return (Lists)this.getFirst("lists");
	}
	public void setLists(Lists lists) throws OwnXMLParseException {
		this.add("lists", lists);
	}
	public GuiList getFolderlist() {
		return (GuiList)this.getFirst("folderlist");
	}
	public void setFolderlist(GuiList folderlist) throws OwnXMLParseException {
		this.add("folderlist", folderlist);
	}
	/**
	 * Selects one folderlist among several by id through getFirstById; GuiList declares "name" in
	 * its id slot.
	 */
	public GuiList getFolderlistById(String id) {
		return (GuiList)this.getFirstById("folderlist", id);
	}
	/**
	 * Builds a new ArrayList on each call, so adding to or removing from the result does not
	 * change this element, though the GuiList objects inside are the stored ones.
	 */
	public List<GuiList> getFolderlistList() {
		List<GuiList> list = new ArrayList<GuiList>();		
		for (TagBase tag: this.getList("folderlist")) list.add((GuiList)tag);		
		return list;
	}
	/**
	 * Copies into a List<TagBase> because a List<GuiList> is not a List<TagBase> in Java generics;
	 * a null argument throws NullPointerException in the loop.
	 */
	public void setFolderlistList(List<GuiList> folderlistList) throws OwnXMLParseException {
		List<TagBase> list = new ArrayList<TagBase>();
		for (GuiList tag: folderlistList) list.add(tag);
		this.addList("folderlist", list);
	}
}
