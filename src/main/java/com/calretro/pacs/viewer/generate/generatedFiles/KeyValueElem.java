/*
 * Holds one key and one value string, both stored as TagString children of TagComplex and
 * unwrapped on read; LayoutCell uses it for its format entries. getNewTagClass yields an empty
 * TagString for either name and rejects all others, and getClone copies the wrap tag and clones
 * each child.
 */
package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

public class KeyValueElem extends TagComplex {
	public KeyValueElem() {
		super(new TagType[] {
			new TagType("key", "TagString", false, false),
			new TagType("value", "TagString", false, false)			 
		
		});
	}
	public TagBase getNewTagClass(String tagName) throws OwnXMLParseException {
		switch (tagName) {
			case "key": return new TagString(null);
			case "value": return new TagString(null);
			default: throw new OwnXMLParseException("Invalid tag name: <" + tagName + ">", 2);		
		}
	}

	private KeyValueElem(String id, TagType[] validFields) {
		super(id, validFields);
	}
	public TagBase getClone() throws OwnXMLParseException {
		KeyValueElem ret = new KeyValueElem(this.id, this.validFields);
		ret.setWrapTag(this.wrapTag);
		for (NameTagPair elem: this.list) {
			TagBase tag = elem.getTag();
			ret.add(elem.getName(), tag == null ? null : tag.getClone());
		}
		return ret;
	}
	/**
	 * Returns null when no key child exists.
	 */
	public String getKey() {
		TagString key = (TagString)this.getFirst("key");
		return key == null ? null : key.getValue();
	}
	public void setKey(String key) throws OwnXMLParseException {
		this.add("key", new TagString(key));
	}
	/**
	 * Returns the unwrapped string, not the TagString child, and null when no value child exists.
	 */
	public String getValue() {
		TagString value = (TagString)this.getFirst("value");
		return value == null ? null : value.getValue();
	}
	public void setValue(String value) throws OwnXMLParseException {
		this.add("value", new TagString(value));
	}
}
