/*
 * Keeps named string tags and merges updates into them without replacing any. update takes a tag
 * list, checks each incoming element against the current list with contains, and adds clones of
 * the new ones. getClone copies the wrap setting and clones each element.
 */
package com.calretro.pacs.viewer.xml.parse;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

import java.util.Map;

/**
 * A list of string elements, of any names, that an update merges element by element: an element
 * of the update is added unless an element of the same name and text is already there, so no
 * element of the list is overwritten.
 */
public class TagStringListElemMerge extends TagComplex {
	private static final long serialVersionUID = 1L;

	public TagStringListElemMerge() {
		super();
	}

	@Override
	public TagBase getNewTagClass(String tagName) throws OwnXMLParseException {
		// Any child name gets a plain string tag, so parsed children are all string tags.
		return new TagString();
	}

	private boolean contains(String name, String value) {
		for (NameTagPair elem : list) {
			if (elem.getTag() instanceof TagString && name != null && name.equals(elem.getName())) {
				String elemValue = ((TagString) elem.getTag()).getValue();
				if (elemValue == null ? value == null : elemValue.equals(value))
					return true;
			}
		}
		return false;
	}

	@Override
	public void update(TagBase other, String path, Map<String, String> multiList) throws OwnXMLParseException {
		if (other == null)
			return;
		if (other instanceof TagString) {
			String otherValue = ((TagString) other).getValue();
			// A blank string tag means no change; a string tag with text that is not a list
			// reaches the type check below and is rejected.
			if (otherValue == null || otherValue.trim().length() == 0)
				return;
		}
		if (!(other instanceof TagComplex))
			throw new OwnXMLParseException("Unexpected type of tag. Expect only a tag list");
		for (NameTagPair otherElem : ((TagComplex) other).getAllList()) {
			TagBase otherTag = otherElem.getTag();
			// With ("a","x") present, an update of ("a","x"), ("a","y"), ("b","x") adds only the
			// last two; text must match exactly.
			if (otherTag instanceof TagString && contains(otherElem.getName(), ((TagString) otherTag).getValue()))
				continue;
			// A null tag is stored as null.
			add(otherElem.getName(), otherTag == null ? null : otherTag.getClone());
		}
	}

	@Override
	public TagBase getClone() throws OwnXMLParseException {
		TagStringListElemMerge ret = new TagStringListElemMerge();
		ret.setWrapTag(wrapTag);
		for (NameTagPair elem : list) {
			TagBase tag = elem.getTag();
			ret.add(elem.getName(), tag == null ? null : tag.getClone());
		}
		return ret;
	}
}
