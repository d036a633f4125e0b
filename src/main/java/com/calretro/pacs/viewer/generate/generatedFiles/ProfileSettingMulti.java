/*
 * Holds three string fields, name, id and path, each stored as a TagString child of the element.
 * The setters wrap a plain String in a new TagString before handing it to add, and the getters
 * unwrap the child that getFirst finds under that name, returning null when there is none.
 * getNewTagClass supplies an empty TagString for any of the three names and rejects all others.
 */
package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

public class ProfileSettingMulti extends TagComplex
{


	public  ProfileSettingMulti()
	{
		// name and path are declared with true as the fourth argument and id with false; otherwise
		// the three entries match.
		super(new TagType[]{
				new TagType("name", "TagString",false,true),
				new TagType("id", "TagString",false,false),
				new TagType("path", "TagString",false,true),
		});
	}

@Override
public TagBase getNewTagClass(String tagName)
		throws OwnXMLParseException
{
	switch(tagName)
	{
		case "name": return new TagString(null);
		case "id": return new TagString(null);
		case "path": return new TagString(null);
		default: throw new OwnXMLParseException("Invalid tag name: <"+tagName+">",2);
	}
}

	private ProfileSettingMulti(String id, TagType[] validFields)
	{
		super(id, validFields);
	}

	public TagBase getClone() throws OwnXMLParseException
	{
		ProfileSettingMulti ret = new ProfileSettingMulti(this.id, this.validFields);

		ret.setWrapTag(wrapTag);

		for(NameTagPair elem : list)
		{
			TagBase tag = elem.getTag();
			// Each child is cloned through its own getClone before being added to the copy, and
			// null children stay null.
			ret.add(elem.getName(), tag == null ? null:tag.getClone());
		}

		return ret;
	}

public String getName()
{
	TagString name = (TagString) getFirst("name");
	// Null when no "name" child exists; otherwise the string wrapped in that child.
	return name == null ? null:name.getValue();
}

public void setName(String name)
		throws OwnXMLParseException
{
	add("name", new TagString(name));
}
public String getId()
{
	TagString id = (TagString) getFirst("id");
	return id == null ? null:id.getValue();
}

public void setId(String id)
		throws OwnXMLParseException
{
	add("id", new TagString(id));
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
}
