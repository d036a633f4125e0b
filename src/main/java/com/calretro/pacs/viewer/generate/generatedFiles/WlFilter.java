/*
 * Holds one filter entry of four string fields: colid, condition, filtertype and additional. When
 * asked through getNewTagClass, each field is created as an empty TagString, and typed getters and
 * setters work over the TagComplex child list. getFilterValue joins the fields into one filter
 * string, wrapping the condition in an element named by filtertype when one is set. getClone
 * deep-copies the children so the copy can change on its own.
 */
package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

public class WlFilter extends TagComplex {
	public WlFilter() {
		super("colid"
			, new TagType("colid", "TagString", false, true)
			, new TagType("condition", "TagString", false, true)
			, new TagType("filtertype", "TagString", false, false)
			, new TagType("additional", "TagString", false, false)
		);
	}

	@Override
	public TagBase getNewTagClass(String tagName) throws OwnXMLParseException {
		switch (tagName) {
			case "colid" :
				return new TagString(null);
			case "condition" :
				return new TagString(null);
			case "filtertype" :
				return new TagString(null);
			case "additional" :
				return new TagString(null);
			default: throw new OwnXMLParseException("Invalid tag name: <" + tagName + ">", 2);
		}
	}

	/**
	 * Only getClone calls this, and it reuses the id and field definitions of the source.
	 */
	private WlFilter(String id, TagType[] validFields) {
		super(id, validFields);
	}

	@Override
	public TagBase getClone() throws OwnXMLParseException {
		// The wrap tag is carried over, and each child is cloned through its own getClone while
		// null children stay null, so the copy shares no child tag objects with this instance.
		WlFilter ret = new WlFilter(id, validFields);
		ret.setWrapTag(wrapTag);
		for(NameTagPair elem : list) {
			TagBase tag = elem.getTag();
			ret.add(elem.getName(), tag == null ? null : tag.getClone());
		}
		return ret;
	}

	public String getColid() {
		// The getters read the first child with the given name and return null when there is none.
		TagString colid = (TagString) getFirst("colid");
		return colid == null ? null : colid.getValue();
	}

	public void setColid(String colid) throws OwnXMLParseException {
		add("colid", new TagString(colid));
	}

	public String getCondition() {
		TagString condition = (TagString) getFirst("condition");
		return condition == null ? null : condition.getValue();
	}

	public void setCondition(String condition) throws OwnXMLParseException {
		add("condition", new TagString(condition));
	}

	public String getFiltertype() {
		TagString filtertype = (TagString) getFirst("filtertype");
		return filtertype == null ? null : filtertype.getValue();
	}

	public void setFiltertype(String filtertype) throws OwnXMLParseException {
		add("filtertype", new TagString(filtertype));
	}

	public String getAdditional() {
		TagString additional = (TagString) getFirst("additional");
		return additional == null ? null : additional.getValue();
	}

	public void setAdditional(String additional) throws OwnXMLParseException {
		add("additional", new TagString(additional));
	}

	/**
	 * Example: filtertype "like", additional " x='1'" and condition "ab" give "<like
	 * x='1'>ab</like>". A missing additional or condition becomes empty text, and without a
	 * filtertype the raw condition, which may be null, is returned.
	 */
	public String getFilterValue() {
		String value = getCondition();
		String filterType = getFiltertype();
		String additional = getAdditional();
		if(filterType != null) {
			value = "<" + filterType + (additional == null ? "" : additional) + ">"
				+ (value == null ? "" : value) + "</" + filterType + ">";
		}
		return value;
	}
}
