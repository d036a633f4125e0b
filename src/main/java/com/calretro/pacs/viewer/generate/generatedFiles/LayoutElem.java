/*
 * Represents a choice element that holds at most one kind of child: a layoutcol or layoutrow
 * LayoutList, or a LayoutCell. The first name passed to add fixes choiceName, and every later add
 * or typed setter with a different name throws OwnXMLParseException. Together, LayoutList,
 * LayoutElem and LayoutCell nest into a tree of columns, rows and cells. getClone rebuilds the
 * choice by feeding the copied children through the same add check.
 */
package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

public class LayoutElem extends TagComplex {
	/**
	 * Null until the first child is added; afterwards it holds that child's name and is never
	 * reset.
	 */
	private String choiceName;
	public LayoutElem() {
		super(new TagType[] {
			new TagType("layoutcol", "LayoutList", false, false),
			new TagType("layoutrow", "LayoutList", false, false),
			new TagType("layoutcell", "LayoutCell", false, false)			 
		
		});
	}
	public TagBase getNewTagClass(String tagName) throws OwnXMLParseException {
		switch (tagName) {
			// layoutcol and layoutrow both yield a LayoutList; only the name under which it is
			// added tells them apart.
			case "layoutcol": return new LayoutList();
			case "layoutrow": return new LayoutList();
			case "layoutcell": return new LayoutCell();
			default: throw new OwnXMLParseException("Invalid tag name: <" + tagName + ">", 2);		
		}
	}

	private LayoutElem(String id, TagType[] validFields) {
		super(id, validFields);
	}
	public TagBase getClone() throws OwnXMLParseException {
		// choiceName is not copied directly; the first ret.add call below sets it on the clone.
		LayoutElem ret = new LayoutElem(this.id, this.validFields);
		ret.setWrapTag(this.wrapTag);
		for (NameTagPair elem: this.list) {
			TagBase tag = elem.getTag();
			ret.add(elem.getName(), tag == null ? null : tag.getClone());
		}
		return ret;
	}
	/**
	 * False for a new element with no child, because choiceName is still null.
	 */
	public boolean isTypeLayoutcol() {
		return "layoutcol".equals(this.choiceName);
	}
	public boolean isTypeLayoutrow() {
		return "layoutrow".equals(this.choiceName);
	}
	public boolean isTypeLayoutcell() {
		return "layoutcell".equals(this.choiceName);
	}
	/**
	 * Example: after add("layoutcol", x), choiceName is "layoutcol"; a second add("layoutcol", y)
	 * passes, while add("layoutcell", z) throws. The check runs ahead of super.add, so a rejected
	 * child is never stored.
	 */
	public void add(String name, TagBase tag) throws OwnXMLParseException {
		if (this.choiceName == null) this.choiceName = name;
		else {
			if (!this.choiceName.equals(name)) throw new OwnXMLParseException("Invalid choice tag name (<" + name + ">)");
		}
		super.add(name, tag);
	}
	public LayoutList getLayoutcol() {
		return (LayoutList)this.getFirst("layoutcol");
	}
	/**
	 * Sets choiceName first so that the add call below passes its own check; on an element already
	 * holding layoutrow or layoutcell, this throws and nothing is stored.
	 */
	public void setLayoutcol(LayoutList layoutcol) throws OwnXMLParseException {
		if (this.choiceName == null) this.choiceName = "layoutcol";
		else {
			if (!this.isTypeLayoutcol()) throw new OwnXMLParseException("Invalid choice tag name (<layoutcol>)");
		}
		this.add("layoutcol", layoutcol);
	}
	public LayoutList getLayoutrow() {
		return (LayoutList)this.getFirst("layoutrow");
	}
	public void setLayoutrow(LayoutList layoutrow) throws OwnXMLParseException {
		if (this.choiceName == null) this.choiceName = "layoutrow";
		else {
			if (!this.isTypeLayoutrow()) throw new OwnXMLParseException("Invalid choice tag name (<layoutrow>)");
		}
		this.add("layoutrow", layoutrow);
	}
	public LayoutCell getLayoutcell() {
		return (LayoutCell)this.getFirst("layoutcell");
	}
	public void setLayoutcell(LayoutCell layoutcell) throws OwnXMLParseException {
		if (this.choiceName == null) this.choiceName = "layoutcell";
		else {
			if (!this.isTypeLayoutcell()) throw new OwnXMLParseException("Invalid choice tag name (<layoutcell>)");
		}
		this.add("layoutcell", layoutcell);
	}
}
