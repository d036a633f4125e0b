/*
 * Groups three children, FootPedal, FourPosition and PushButton, each held as a
 * TagStringListElemMerge. getNewTagClass creates an empty one for any of the three names and
 * rejects the rest, and each accessor pair casts or adds the child under its name. getClone copies
 * the element child by child.
 */
package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.viewer.xml.parse.TagStringListElemMerge;

public class SpmikeTypes extends TagComplex
{


	public  SpmikeTypes()
	{
		// All three entries use the same class and the same flag values, so they differ only by
		// name. The capitalized names must match the cases in getNewTagClass exactly.
		super(new TagType[]{
				new TagType("FootPedal", "TagStringListElemMerge",false,false),
				new TagType("FourPosition", "TagStringListElemMerge",false,false),
				new TagType("PushButton", "TagStringListElemMerge",false,false),
		});
	}

@Override
public TagBase getNewTagClass(String tagName)
		throws OwnXMLParseException
{
	switch(tagName)
	{
		case "FootPedal": return new TagStringListElemMerge();
		case "FourPosition": return new TagStringListElemMerge();
		case "PushButton": return new TagStringListElemMerge();
		// A lowercase name such as "footpedal" does not match any case and throws with code 2.
		default: throw new OwnXMLParseException("Invalid tag name: <"+tagName+">",2);
	}
}

	private SpmikeTypes(String id, TagType[] validFields)
	{
		super(id, validFields);
	}

	public TagBase getClone() throws OwnXMLParseException
	{
		SpmikeTypes ret = new SpmikeTypes(this.id, this.validFields);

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

public TagStringListElemMerge getFootPedal()
{
	return (TagStringListElemMerge) getFirst("FootPedal");
}

public void setFootPedal(TagStringListElemMerge footPedal)
		throws OwnXMLParseException
{
	add("FootPedal", footPedal);
}

public TagStringListElemMerge getFourPosition()
{
	return (TagStringListElemMerge) getFirst("FourPosition");
}

public void setFourPosition(TagStringListElemMerge fourPosition)
		throws OwnXMLParseException
{
	add("FourPosition", fourPosition);
}

public TagStringListElemMerge getPushButton()
{
	return (TagStringListElemMerge) getFirst("PushButton");
}

public void setPushButton(TagStringListElemMerge pushButton)
		throws OwnXMLParseException
{
	add("PushButton", pushButton);
}
}
