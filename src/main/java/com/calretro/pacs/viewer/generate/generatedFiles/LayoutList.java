/*
 * Holds layoutelem children, each a LayoutElem, and is itself the type behind the layoutcol and
 * layoutrow choices of LayoutElem, which makes the two classes mutually recursive. layoutelem is
 * its only declared field, with both flags set. getClone copies the wrap tag and clones each
 * element, recursing down the whole layout tree.
 */
package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

import java.util.ArrayList;
import java.util.List;

public class LayoutList extends TagComplex {
	public LayoutList() {
		super(new TagType[] {
			new TagType("layoutelem", "LayoutElem", true, true)			 
		
		});
	}
	/**
	 * Only layoutelem is accepted; each call returns a new LayoutElem with no choice made yet.
	 */
	public TagBase getNewTagClass(String tagName) throws OwnXMLParseException {
		switch (tagName) {
			case "layoutelem": return new LayoutElem();
			default: throw new OwnXMLParseException("Invalid tag name: <" + tagName + ">", 2);		
		}
	}

	private LayoutList(String id, TagType[] validFields) {
		super(id, validFields);
	}
	public TagBase getClone() throws OwnXMLParseException {
		LayoutList ret = new LayoutList(this.id, this.validFields);
		ret.setWrapTag(this.wrapTag);
		for (NameTagPair elem: this.list) {
			TagBase tag = elem.getTag();
			ret.add(elem.getName(), tag == null ? null : tag.getClone());
		}
		return ret;
	}
	/**
	 * Returns only the first element; getLayoutelemList gives all of them.
	 */
	public LayoutElem getLayoutelem() {
		return (LayoutElem)this.getFirst("layoutelem");
	}
	public void setLayoutelem(LayoutElem layoutelem) throws OwnXMLParseException {
		this.add("layoutelem", layoutelem);
	}
	public List<LayoutElem> getLayoutelemList() {
		List<LayoutElem> list = new ArrayList<LayoutElem>();		
		for (TagBase tag: this.getList("layoutelem")) list.add((LayoutElem)tag);		
		return list;
	}
	/**
	 * Widens the list to List<TagBase> for addList; a null argument throws NullPointerException.
	 */
	public void setLayoutelemList(List<LayoutElem> layoutelemList) throws OwnXMLParseException {
		List<TagBase> list = new ArrayList<TagBase>();
		for (LayoutElem tag: layoutelemList) list.add(tag);
		this.addList("layoutelem", list);
	}
}
