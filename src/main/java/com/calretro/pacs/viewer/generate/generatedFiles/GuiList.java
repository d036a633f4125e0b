/*
 * Models a named list entry with a name string and an optional ListDescription, used as a
 * folderlist child of GuiFormat. Its constructor hands "name" to TagComplex in the slot that
 * getClone later fills from id, and name is the one field whose fourth flag is true. getClone
 * deep-copies the children.
 */
package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

public class GuiList extends TagComplex {
	public GuiList() {
		super("name", new TagType[] {
			new TagType("name", "TagString", false, true),
			new TagType("listdescription", "ListDescription", false, false)			 
		
		});
	}
	/**
	 * Only name and listdescription are accepted; any other child name raises
	 * OwnXMLParseException.
	 */
	public TagBase getNewTagClass(String tagName) throws OwnXMLParseException {
		switch (tagName) {
			case "name": return new TagString(null);
			case "listdescription": return new ListDescription();
			default: throw new OwnXMLParseException("Invalid tag name: <" + tagName + ">", 2);		
		}
	}

	private GuiList(String id, TagType[] validFields) {
		super(id, validFields);
	}
	/**
	 * Rebuilds through the private constructor with the same id, then clones each child so that
	 * edits to the copy leave the original untouched.
	 */
	public TagBase getClone() throws OwnXMLParseException {
		GuiList ret = new GuiList(this.id, this.validFields);
		ret.setWrapTag(this.wrapTag);
		for (NameTagPair elem: this.list) {
			TagBase tag = elem.getTag();
			ret.add(elem.getName(), tag == null ? null : tag.getClone());
		}
		return ret;
	}
	/**
	 * Null when no name child is present.
	 */
	public String getName() {
		TagString name = (TagString)this.getFirst("name");
		return name == null ? null : name.getValue();
	}
	public void setName(String name) throws OwnXMLParseException {
		this.add("name", new TagString(name));
	}
	public ListDescription getListdescription() {
		return (ListDescription)this.getFirst("listdescription");
	}
	public void setListdescription(ListDescription listdescription) throws OwnXMLParseException {
		this.add("listdescription", listdescription);
	}
}
