/*
 * Models an element whose children must all carry one of three names, single, branch or multi,
 * each backed by its own ProfileSetting class. getNewTagClass creates the child object for a name.
 * The overridden add locks the element to the first name it receives, so the typed setters,
 * getClone and any other caller of add all pass through the same check. The isType methods report
 * which name was locked in, and each getter casts the child stored under its name.
 */
package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

public class ProfileSettingElem extends TagComplex
{


	public  ProfileSettingElem()
	{
		// Declares the three permitted child names with their class names; each name also has a
		// case in getNewTagClass.
		super(new TagType[]{
				new TagType("single", "ProfileSettingSingle",false,false),
				new TagType("branch", "ProfileSettingBranch",false,false),
				new TagType("multi", "ProfileSettingMulti",false,false),
		});
	}

@Override
public TagBase getNewTagClass(String tagName)
		throws OwnXMLParseException
{
	switch(tagName)
	{
		case "single": return new ProfileSettingSingle();
		case "branch": return new ProfileSettingBranch();
		case "multi": return new ProfileSettingMulti();
		// Any other name throws with code 2, for example "Invalid tag name: <foo>".
		default: throw new OwnXMLParseException("Invalid tag name: <"+tagName+">",2);
	}
}

	private ProfileSettingElem(String id, TagType[] validFields)
	{
		super(id, validFields);
	}

	public TagBase getClone() throws OwnXMLParseException
	{
		// The private constructor reuses the existing id and field table rather than declaring
		// them again, and the new instance starts with choiceName null.
		ProfileSettingElem ret = new ProfileSettingElem(this.id, this.validFields);

		ret.setWrapTag(wrapTag);

		for(NameTagPair elem : list)
		{
			TagBase tag = elem.getTag();
			// Children are re-added through add, so the clone's choiceName is set again from the
			// first child's name; an element with no children clones with no choice made.
			ret.add(elem.getName(), tag == null ? null:tag.getClone());
		}

		return ret;
	}


	/**
	 * Null until the first add or setter call; nothing in this class resets it, so an instance
	 * cannot be switched to another kind afterwards.
	 */
	private String choiceName;

	public boolean isTypeSingle()
	{ return "single".equals(choiceName);}

	public boolean isTypeBranch()
	{ return "branch".equals(choiceName);}

	public boolean isTypeMulti()
	{ return "multi".equals(choiceName);}


	@Override
	public void add(String name, TagBase tag)
			throws OwnXMLParseException
	{
		// Example: add("single", a) sets choiceName to "single", a second add("single", b) passes,
		// but add("branch", c) then throws "Invalid choice tag name (<branch>)".
		if(choiceName == null)
			choiceName = name;
		else
		if(!choiceName.equals(name))
			throw new OwnXMLParseException("Invalid choice tag name (<"+name+">)");

		super.add(name, tag);
	}

public ProfileSettingSingle getSingle()
{
	return (ProfileSettingSingle) getFirst("single");
}

public void setSingle(ProfileSettingSingle single)
		throws OwnXMLParseException
{
	// Setting choiceName before calling add means add then sees a matching name and passes; a
	// mismatch is rejected here before anything is stored.
	if(choiceName == null)
		choiceName = "single";
	else
	if(!isTypeSingle())
		throw new OwnXMLParseException("Invalid choice tag name (<single>)");

	add("single", single);
}

public ProfileSettingBranch getBranch()
{
	return (ProfileSettingBranch) getFirst("branch");
}

public void setBranch(ProfileSettingBranch branch)
		throws OwnXMLParseException
{
	if(choiceName == null)
		choiceName = "branch";
	else
	if(!isTypeBranch())
		throw new OwnXMLParseException("Invalid choice tag name (<branch>)");

	add("branch", branch);
}

public ProfileSettingMulti getMulti()
{
	return (ProfileSettingMulti) getFirst("multi");
}

public void setMulti(ProfileSettingMulti multi)
		throws OwnXMLParseException
{
	if(choiceName == null)
		choiceName = "multi";
	else
	if(!isTypeMulti())
		throw new OwnXMLParseException("Invalid choice tag name (<multi>)");

	add("multi", multi);
}
}
