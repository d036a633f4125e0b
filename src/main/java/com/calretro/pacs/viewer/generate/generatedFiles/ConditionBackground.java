package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag tree node for a conditional background: at most one color string and any number of filter
 * children, all stored in the inherited name/tag list.
 */
public class ConditionBackground extends TagComplex {
	public ConditionBackground() {
		super(acceptedTagTypeList);
	}

	@Override
	public TagBase getNewTagClass(String tagName) throws OwnXMLParseException {
		// Maps a child element name to an empty tag that the parser then fills; any name outside
		// this switch fails parsing with level 2.
		switch (tagName) {
		case "color":
			return new TagString(null);
		case "filter":
			return new WlFilter();
		default:
			throw new OwnXMLParseException("Invalid tag name: <" + tagName + ">", 2);
		}
	};

	/**
	 * Used only by getClone, so the copy keeps the same id field name and accepted field table as
	 * the source.
	 */
	private ConditionBackground(String id, TagType[] validFields) {
		super(id, validFields);
	}

	@Override
	public TagBase getClone() throws OwnXMLParseException {
		// Deep copy: each child tag is cloned in its original order, and null children stay null
		// rather than failing on getClone.
		ConditionBackground ret = new ConditionBackground(id, validFields);
		// The wrap tag setting is copied before the children are added.
		ret.setWrapTag(wrapTag);
		for (NameTagPair elem : list) {
			TagBase tag = elem.getTag();
			ret.add(elem.getName(), tag == null ? null : tag.getClone());
		}
		return ret;
	}

	/**
	 * Gets the value of the color option that can appear [0,1] times
	 *
	 * @return The option the meaning of the color
	 */
	public String getColor() {
		TagString color = (TagString) getFirst("color");
		return color == null ? null : color.getValue();
	}

	/**
	 * Sets the value of the color option that can appear [0,1] times, any previous
	 * color option will be removed, even if it does not match the type properties.
	 *
	 * @param color The option the meaning of the color
	 */
	public void setColor(String color) throws OwnXMLParseException {
		// A null color still adds a TagString, holding a null value.
		add("color", new TagString(color));
	}

	/**
	 * Gets the value of the filter option that can appear [0,n] times, the first
	 * one is returned.
	 *
	 * @return The option the definition of the zooming filter
	 */
	public WlFilter getFilter() {
		return (WlFilter) getFirst("filter");
	}

	/**
	 * Sets the value of the filter option that can appear [0,n] times, any previous
	 * existing filter with the same ID will be deleted, even if not of this type
	 * before addition.
	 *
	 * @param filter The option the definition of the zooming filter
	 */
	public void setFilter(WlFilter filter) throws OwnXMLParseException {
		add("filter", filter);
	}

	/**
	 * Get the first filter with the given id.
	 *
	 * @param id the id of the filter you wish to get back
	 * @return the filter or null if it did not exist.
	 */
	public WlFilter getFilterById(String id) {
		return (WlFilter) getFirstById("filter", id);
	}

	/**
	 * Gets the list of the filter option that can appear [0,n] times
	 *
	 * @return the List of filters
	 */
	public List<WlFilter> getFilterList() {
		// A fresh list is built so callers get typed WlFilter entries; a child of another type
		// under "filter" would fail the cast here.
		List<WlFilter> list = new ArrayList<>();
		for (TagBase tag : getList("filter"))
			list.add((WlFilter) tag);
		return list;
	}

	/**
	 * Sets the list of the filter option that can appear [0,n] times any previous
	 * filter option that has the same id will be removed, even if it does not match
	 * the type properties.
	 *
	 * @param filterList the List of filters
	 */
	public void setFilterList(List<WlFilter> filterList) throws OwnXMLParseException {
		// The typed list is copied into a TagBase list because addList takes List<TagBase>; a null
		// filterList throws on iteration.
		List<TagBase> list = new ArrayList<>();
		for (WlFilter tag : filterList)
			list.add(tag);
		addList("filter", list);
	}

	/**
	 * Field table for this type; the order of the entries here is kept separate from the switch in
	 * getNewTagClass, so a new field needs both.
	 */
	static private TagComplex.TagType[] acceptedTagTypeList = { new TagComplex.TagType("color", "TagString", false, true),
			new TagComplex.TagType("filter", "WlFilter", true, true) };
}
