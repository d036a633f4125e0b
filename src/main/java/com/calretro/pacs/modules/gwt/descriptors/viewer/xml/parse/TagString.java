/*
 * Leaf tag that holds a single string value. Besides serialization and merging, it converts the
 * value between its stored form and its in-memory form. Saving XML-encodes the value through
 * XmlClientCoder and turns real newlines into backslash-n pairs; loading reverses both steps. Any
 * path below a string tag is an error.
 */
package com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse;

import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

import java.util.List;
import java.util.Map;

public class TagString extends TagBase {
	private static final long serialVersionUID = 1L;

	protected String value;

	public TagString() throws OwnXMLParseException {
		setValue(null);
	}

	public TagString(String value) throws OwnXMLParseException {
		setValue(value);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) 
	throws OwnXMLParseException {
		this.value = value;
	}

	@Override
	public String getXMLTagValue(String indent, String wrapTag) 
	{
		return getValue();
	}

	@Override
	protected String getXMLTag(String tagName, String indent, String wrapTag) 
	throws OwnXMLParseException {
		if(getValue() == null) {
			// A null value is replaced by an empty string before writing, and the object keeps
			// that change.
			value = "";
		}
		if(wrapTag == null) {
			return getXMLTag(tagName, indent, null, true);
		}
		else {
			// With a wrap tag, the value is nested one level: it becomes the only child, named
			// wrapTag, of a new complex tag, which is then written under tagName.
			TagComplex newTag = new TagComplex();
			newTag.add(wrapTag, this);
			return newTag.getXMLTag(tagName, indent, null);
		}
	}

	
	@Override
	public void wellFilledValidation() 
	throws OwnXMLParseException {
	}

	@Override
	public TagBase getTag(TagPath tagPath, boolean createPath, String idValue, boolean isList, 
			boolean needTagStringIfNew) 
	throws OwnXMLParseException {
		// A null path means the lookup ended at this leaf; any further segment throws.
		if(tagPath == null)
			return this;
		String actTagName = tagPath.getNextTagName();
		throw new OwnXMLParseException("Invalid tag: <" + actTagName + ">");
	}

	@Override
	public void clear() {
		value = null;
	}

	@Override
	public void update(TagBase other, String path, Map<String, String> multiList) 
	throws OwnXMLParseException {
		if(other == null)
			return;
		if(!(other instanceof TagString))
			throw new OwnXMLParseException("Unexpected type of tag. Expect only String", 1);
		setValue(((TagString)other).getValue());
	}

	@Override
	public TagBase getClone() 
	throws OwnXMLParseException {
		return new TagString(value);
	}

	@Override
	public void setTagValue(TagBase tagValue) 
	throws OwnXMLParseException {
		if(!(tagValue instanceof TagString))
			throw new OwnXMLParseException("Mismatch tag type (waiting 'TagString')");
		setValue(tagValue == null ? null : ((TagString) tagValue).getValue());
	}

	@Override
	public void deleteTagById(String tagName, String idValue) 
	throws OwnXMLParseException {
		throw new OwnXMLParseException("No tag(" + tagName + ") allowed here.");
	}

	@Override
	public List<TagBase> getTagList(TagPath tagPath) 
	throws OwnXMLParseException {
		return null;
	}

	public static String convertNLToLoad(String value) {
		// A value that already contains a real newline is treated as converted and returned as is.
		// Otherwise each backslash-n pair becomes a newline.
		if(value == null || value.length() == 0 || value.indexOf('\n') >= 0)
			return value;
		return value.replace("\\n", "\n");
	}

	@Override
	public void convertNLInTagStringToSave() {
		if(value != null && value.length() > 0 && value.indexOf('\n') >= 0)
			value = value.replace("\n", "\\n");
	}

	@Override
	public void convertValueToLoad() {
		if(value != null && value.length() > 0) {
			// Entities are decoded first, and then backslash-n pairs become real newlines; the
			// check for those pairs is made on the raw value.
			String decodedValue = XmlClientCoder.decode(value);
			if(value.indexOf("\\n") >= 0)
				decodedValue = decodedValue.replace("\\n", "\n");
			value = decodedValue;
		}
	}

	@Override
	public void convertValueToSave() {
		if(value != null && value.length() > 0) {
			// Because encode decodes before encoding, an already encoded value is not encoded
			// twice. Newlines are escaped only after encoding.
			String codedValue = XmlClientCoder.encode(value);
			if(codedValue.indexOf('\n') >= 0)
				codedValue = codedValue.replace("\n", "\\n");
			value = codedValue;
		}
	}
}
