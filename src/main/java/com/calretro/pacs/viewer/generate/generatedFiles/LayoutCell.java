/*
 * Describes one layout cell: a column id, optional style and width strings, and format key/value
 * pairs. LayoutElem creates it for a layoutcell child. String fields are kept as TagString
 * children and unwrapped by the getters. Format entries are KeyValueElem tags, read one at a time
 * through getFirst or all together through getList, and getClone deep-copies the children.
 */
package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

import java.util.ArrayList;
import java.util.List;

public class LayoutCell extends TagComplex {
	public LayoutCell() {
		// colid is the only entry with the fourth flag set, and format is the only one with the
		// third flag set, matching the List accessors for format.
		super(new TagType[] {
			new TagType("colid", "TagString", false, true),
			new TagType("layoutstyle", "TagString", false, false),
			new TagType("layoutwidth", "TagString", false, false),
			new TagType("format", "KeyValueElem", true, false)			 
		
		});
	}
	/**
	 * Each string field gets a fresh TagString(null) and format gets an empty KeyValueElem;
	 * unknown names raise OwnXMLParseException.
	 */
	public TagBase getNewTagClass(String tagName) throws OwnXMLParseException {
		switch (tagName) {
			case "colid": return new TagString(null);
			case "layoutstyle": return new TagString(null);
			case "layoutwidth": return new TagString(null);
			case "format": return new KeyValueElem();
			default: throw new OwnXMLParseException("Invalid tag name: <" + tagName + ">", 2);		
		}
	}

	private LayoutCell(String id, TagType[] validFields) {
		super(id, validFields);
	}
	/**
	 * Clones children through their own getClone, so format pairs are copied rather than shared
	 * with the original.
	 */
	public TagBase getClone() throws OwnXMLParseException {
		LayoutCell ret = new LayoutCell(this.id, this.validFields);
		ret.setWrapTag(this.wrapTag);
		for (NameTagPair elem: this.list) {
			TagBase tag = elem.getTag();
			ret.add(elem.getName(), tag == null ? null : tag.getClone());
		}
		return ret;
	}
	/**
	 * Null when no colid child is present.
	 */
	public String getColid() {
		TagString colid = (TagString)this.getFirst("colid");
		return colid == null ? null : colid.getValue();
	}
	public void setColid(String colid) throws OwnXMLParseException {
		this.add("colid", new TagString(colid));
	}
	public String getLayoutstyle() {
		TagString layoutstyle = (TagString)this.getFirst("layoutstyle");
		return layoutstyle == null ? null : layoutstyle.getValue();
	}
	public void setLayoutstyle(String layoutstyle) throws OwnXMLParseException {
		this.add("layoutstyle", new TagString(layoutstyle));
	}
	public String getLayoutwidth() {
		TagString layoutwidth = (TagString)this.getFirst("layoutwidth");
		return layoutwidth == null ? null : layoutwidth.getValue();
	}
	public void setLayoutwidth(String layoutwidth) throws OwnXMLParseException {
		this.add("layoutwidth", new TagString(layoutwidth));
	}
	/**
	 * Returns only the first format entry; use getFormatList to see all of them.
	 */
	public KeyValueElem getFormat() {
		return (KeyValueElem)this.getFirst("format");
	}
	public void setFormat(KeyValueElem format) throws OwnXMLParseException {
		this.add("format", format);
	}
	/**
	 * Returns a fresh list on each call; the KeyValueElem objects in it are the stored ones, so
	 * editing them changes this cell.
	 */
	public List<KeyValueElem> getFormatList() {
		List<KeyValueElem> list = new ArrayList<KeyValueElem>();		
		for (TagBase tag: this.getList("format")) list.add((KeyValueElem)tag);		
		return list;
	}
	/**
	 * Widens to List<TagBase> for addList; a null list throws NullPointerException in the loop.
	 */
	public void setFormatList(List<KeyValueElem> formatList) throws OwnXMLParseException {
		List<TagBase> list = new ArrayList<TagBase>();
		for (KeyValueElem tag: formatList) list.add(tag);
		this.addList("format", list);
	}
}
