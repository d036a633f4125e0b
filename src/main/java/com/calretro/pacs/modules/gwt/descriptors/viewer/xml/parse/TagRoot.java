/*
 * Holds the root element of an XML tree: a root tag name, one content tag, and a header and extra
 * parameter that are used only when serializing. Path lookups, listing, deletion and merging all
 * start here. The first path segment must equal the root name, and the rest of the path is handed
 * to the content tag. The static helpers wrap the instance lookups for callers that want null
 * instead of an exception. A root built with a null name or null content is filled in when a
 * lookup is made with createPath set.
 */
package com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse;

import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Tag presents a root item of an XML document (tag with its content) */
public class TagRoot extends TagBase {
	private static final long serialVersionUID = 1L;

	/**
	 * Written before the content, and only when the output is not pure; null means no header line.
	 */
	private String header = null;
	private String extraParam = null;
	protected String tagName;
	protected TagBase tag;
	
	public TagRoot(String tagName, TagBase tag) {
		this(tagName, tag, null, null);
	}

	public TagRoot(String tagName, TagBase tag, String header, String extraParam) {
		super();
		this.tagName = tagName;
		this.tag = tag;
		this.header = header;
		this.extraParam = extraParam;
	}

	public String getXMLValue(boolean format, boolean pure) 
	throws OwnXMLParseException {
		StringBuffer sb = new StringBuffer();
		// The header is skipped for pure output, and the newline after it is added only when
		// formatting.
		if(!pure && header != null) {
			sb.append(header);
			if(format)
				sb.append('\n');
		}
		if(tag != null)
			sb.append(tag.getXMLTag(tagName, (format ? "" : null), null, (pure ? null : extraParam)));
		return sb.toString();
	}
	
	public void setHeader(String header) {
		this.header = header;
	}

	public void setExtraParam(String extraParam) {
		this.extraParam = extraParam;
	}

	public String getTagName() {
		return tagName;
	}

	public TagBase getContent() {
		return tag;
	}

	/**
	 * The class of a tag named tagName under the root: only the root's own name is known, as a
	 * string tag.
	 */
	public TagBase getNewTagClass(String tagName) throws OwnXMLParseException {
		// Any other name is rejected, so a document whose root name differs fails here.
		if (this.tagName.equals(tagName))
			return new TagString(null);
		throw new OwnXMLParseException("Invalid tag name: <" + tagName + ">, waiting: <" + this.tagName + ">");
	}

	@Override
	public String getXMLTagValue(String indent, String wrapTag) throws OwnXMLParseException {
		// Unlike getXMLValue, this writes no header and no extra parameter.
		return tag.getXMLTag(tagName, indent, wrapTag);
	}

	@Override
	public void wellFilledValidation() {
	}

	public static String getTagString(TagRoot valueRoot, String path) {
		// Returns null both when the path is missing and when it ends at a tag that is not a
		// string tag.
		TagBase tag = getTag(valueRoot, path);
		if(tag instanceof TagString) {
			return ((TagString) tag).getValue();
		}
		return null;
	}

	public static void setTagString(TagRoot valueRoot, String path, String value) 
	throws OwnXMLParseException {
		TagBase tag = getTag(valueRoot, path);
		// Nothing is written when the path does not resolve to a string tag, and no intermediate
		// tags are created.
		if(tag instanceof TagString) {
			((TagString) tag).setValue(value);
		}
	}

	public static void deleteTag(TagRoot valueRoot, String path, String idValue) 
	throws OwnXMLParseException {
		valueRoot.deleteTagById(path, idValue);
	}

	public static TagBase getTag(TagRoot valueRoot, String path) {
		return getTag(valueRoot, path, null);
	}

	public static TagBase getTag(TagRoot valueRoot, String path, String name) {
		if(valueRoot == null || path == null)
			return null;
		TagBase ret = null;
		try {
			// The lookup never creates tags. Any parse error, such as a wrong root name, is
			// swallowed, so the caller sees null just as for a missing path.
			ret = valueRoot.getTag(path, false, name, false);
		}
		catch(OwnXMLParseException e) {
		}
		return ret;
	}

	public TagBase getTag(String tagPath, boolean createPath, String idValue, boolean isList) 
	throws OwnXMLParseException {
		return getTag(tagPath, createPath, idValue, isList, false);
	}
	
	public TagBase getTag(String tagPath, boolean createPath, String idValue, boolean isList,
			boolean needTagStringIfNew) 
	throws OwnXMLParseException {
		return getTag(new TagPath(tagPath), createPath, idValue, isList, needTagStringIfNew);
	}
	
	@Override
	public TagBase getTag(TagPath tagPath, boolean createPath, String idValue, boolean isList, 
			boolean needTagStringIfNew) 
	throws OwnXMLParseException {
		if(tagPath == null) {
			return null;
		}
		String actTagName = tagPath.getNextTagName();
		// Once a root name is known, a first segment that does not match it is an error rather
		// than a miss.
		if(tagName != null && !tagName.equals(actTagName)) {
			throw new OwnXMLParseException("Invalid tag: <" + actTagName + ">, waiting: <" + tagName + ">");
		}
		// With createPath, a nameless root takes the first segment as its name and empty content
		// becomes a TagComplex, so later segments have a container to be created in.
		if(createPath) {
			if(tagName == null) {
				tagName = actTagName;
			}
			if(tag == null) {
				tag = new TagComplex();
			}
		}
		else if(tagName == null || tag == null) {
			return null;
		}
		// A one-segment path returns the content itself, not this root; a longer path continues in
		// the content with the remaining segments.
		return (tagPath.isSimple() ? tag : tag.getTag(tagPath.getRemainedPath(), createPath, idValue, isList, needTagStringIfNew));
	}

	public List<TagBase> getTagList(String path) 
	throws OwnXMLParseException {
		return getTagList(new TagPath(path));
	}
	
	@Override
	public List<TagBase> getTagList(TagPath tagPath) 
	throws OwnXMLParseException {
		if(tagPath == null)
			return null;
		String actTagName = tagPath.getNextTagName();
		if(tagName != null && !tagName.equals(actTagName))
			throw new OwnXMLParseException("Invalid tag: <" + actTagName + ">, waiting: <" + tagName + ">");
		// Unlike getTag, an unnamed or empty root yields null here instead of a list.
		if(tagName == null || tag == null)
			return null;
		if(tagPath.isSimple()) {
			List<TagBase> list = new ArrayList<TagBase>();
			list.add(tag);
			return list;
		}
		return tag.getTagList(tagPath.getRemainedPath());
	}
	
	@Override
	public void deleteTagById(String path, String idValue) 
	throws OwnXMLParseException {
		if(path == null)
			return;
		TagBase tagFromDelete;
		// Splits at the last slash: for "root/a/b" the parent path is "root/a" and "b" is deleted
		// from the tag found there. A path without a slash names the root itself.
		int pos = path.lastIndexOf('/');
		if(pos < 0) {
			if(tagName != null && !tagName.equals(path))
				throw new OwnXMLParseException("Invalid root tag name (" + path + ")");
			if(idValue != null)
				throw new OwnXMLParseException("Root path(" + path + ") can not be deleted by id(" + idValue + ")");
			// Deleting the root drops the whole content but keeps the root name.
			tag = null;
		}
		else {
			String parentPath = path.substring(0, pos);
			String lastTag = path.substring(pos + 1);
			// If the parent path is missing, the delete silently does nothing.
			tagFromDelete = getTag(parentPath, false, null, false);
			if(tagFromDelete != null)
				tagFromDelete.deleteTagById(lastTag, idValue);
		}
	}

	@Override
	public void clear() {
		tag = null;
	}

	@Override
	public void update(TagBase other, String path, Map<String, String> multiList) 
	throws OwnXMLParseException {
		if(other == null)
			return;
		// Only another root can be merged in; any other tag type throws.
		if(!(other instanceof TagRoot))
			throw new OwnXMLParseException("Unexpected type of tag. Expect only a simple tag");
		TagBase otherTag = ((TagRoot) other).tag;
		if(otherTag == null)
			return;
		if(tag == null) {
			// Empty content adopts the other root's content object itself, so both roots then
			// share it.
			tag = otherTag;
			return;
		}
		tag.update(otherTag, tagName, multiList);

		// Invalid-tag names collected on the other side are carried over when both contents are
		// complex.
		if((tag instanceof TagComplex) && (otherTag instanceof TagComplex)) {
			for(String invalidTag : ((TagComplex) otherTag).getInvalidTags()) {
				((TagComplex) tag).addInvalidTag(invalidTag);
			}
		}
	}
	
	public static TagRoot getComposed(TagRoot t1, TagRoot t2, Map<String, String> multiList) 
	throws OwnXMLParseException {
		// Merges t2 into t1 in place and returns t1; if either one is null, the other is returned
		// unchanged.
		if(t1 == null)
			return t2;
		if(t2 == null)
			return t1;
		t1.update(t2, null, multiList);
		return t1;
	}

	@Override
	public TagBase getClone() {
		TagBase tag = null;
		try {
			// If cloning the content fails, the copy silently gets null content.
			tag = this.tag == null ? null : this.tag.getClone();
		}
		catch(OwnXMLParseException e) {
		}
		return new TagRoot(tagName, tag, header, extraParam);
	}

	@Override
	public void setTagValue(TagBase tagValue) throws OwnXMLParseException {
		if(!(tagValue instanceof TagRoot))
			throw new OwnXMLParseException("Mismatch tag type (waiting 'TagRoot')");
		// Takes the other root's content object by reference; this root's name, header and extra
		// parameter stay as they are.
		tag = ((TagRoot) tagValue).getContent();
	}

	@Override
	public void convertNLInTagStringToSave() {
		// Each conversion is forwarded to the content, and a root with no content does nothing.
		if(tag != null)
			tag.convertNLInTagStringToSave();
	}

	@Override
	public void convertValueToSave() {
		if(tag != null)
			tag.convertValueToSave();
	}

	@Override
	public void convertValueToLoad() {
		if(tag != null)
			tag.convertValueToLoad();
	}

	
}
