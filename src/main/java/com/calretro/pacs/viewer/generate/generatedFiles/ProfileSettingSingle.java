/*
 * Holds a name string and one or more path strings as TagString children. The single-value
 * accessors read and write through getFirst and add, while the list accessors walk every "path"
 * child that getList returns. getNewTagClass produces an empty TagString for either name and
 * throws for any other, and getClone copies the element child by child.
 */
package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

import java.util.ArrayList;
import java.util.List;

public class ProfileSettingSingle extends TagComplex
{


	public  ProfileSettingSingle()
	{
		// path is the only field declared with true as its third argument, and it is the only one
		// with list accessors below.
		super(new TagType[]{
				new TagType("name", "TagString",false,true),
				new TagType("path", "TagString",true,true),
		});
	}

@Override
public TagBase getNewTagClass(String tagName)
		throws OwnXMLParseException
{
	switch(tagName)
	{
		case "name": return new TagString(null);
		case "path": return new TagString(null);
		default: throw new OwnXMLParseException("Invalid tag name: <"+tagName+">",2);
	}
}

	private ProfileSettingSingle(String id, TagType[] validFields)
	{
		super(id, validFields);
	}

	public TagBase getClone() throws OwnXMLParseException
	{
		ProfileSettingSingle ret = new ProfileSettingSingle(this.id, this.validFields);

		ret.setWrapTag(wrapTag);

		for(NameTagPair elem : list)
		{
			TagBase tag = elem.getTag();
			ret.add(elem.getName(), tag == null ? null:tag.getClone());
		}

		return ret;
	}

public String getName()
{
	TagString name = (TagString) getFirst("name");
	return name == null ? null:name.getValue();
}

public void setName(String name)
		throws OwnXMLParseException
{
	add("name", new TagString(name));
}
public String getPath()
{
	TagString path = (TagString) getFirst("path");
	return path == null ? null:path.getValue();
}

public void setPath(String path)
		throws OwnXMLParseException
{
	add("path", new TagString(path));
}
public List<TagString> getPathList()
{
	// A new list is built on each call, so adding to or removing from it does not add or remove
	// children of this element.
	List<TagString> list = new ArrayList<>();
	for(TagBase tag : getList("path"))
		list.add((TagString) tag);

	return list;
}

public List<String> getPathListString()
{
	List<String> list = new ArrayList<>();
	for(TagBase tag : getList("path"))
	{
		TagString path = (TagString) tag;
		// A null entry in the path list yields a null string here rather than an exception.
		list.add(path == null ? null:path.getValue());
	}

	return list;
}

public void setPathList(List<TagString> pathList)
		throws OwnXMLParseException
{
	// Java generics do not let a List<TagString> be passed where a List<TagBase> is expected, so
	// the entries are copied into a list of the wider type first; a null pathList throws
	// NullPointerException at the loop.
	List<TagBase> list = new ArrayList<>();
	for(TagString tag : pathList)
		list.add(tag);
	addList("path", list);
}
}
