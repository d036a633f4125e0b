/*
 * Describes the top-level server configuration element, with nineteen named children. Some are
 * nested configuration objects such as Gui, Device and ProfileSetting, and the rest are plain
 * strings held in TagString. The constructor declares the names, getNewTagClass builds an empty
 * child object for a given name, and the typed accessors read or add children through getFirst and
 * add from TagComplex. Object-valued getters return the child cast to its class, while
 * string-valued getters unwrap the TagString and return null when the child is absent. getClone
 * rebuilds the subtree by cloning each child in turn.
 */
package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

public class ServerConfig extends TagComplex
{


	public  ServerConfig()
	{
		// Each of the 19 names here has a matching case in getNewTagClass. A name added to only
		// one of the two would either be declared but throw when its object is created, or be
		// creatable but not declared.
		super(new TagType[]{
				new TagType("guiformat", "GuiFormat",false,false),
				new TagType("preferences", "Preferences",false,false),
				new TagType("gui", "Gui",false,false),
				new TagType("device", "Device",false,false),
				new TagType("profileSetting", "ProfileSetting",false,false),
				new TagType("profileSetting2", "ProfileSetting",false,false),
				new TagType("listlayout", "ListLayout",false,false),
				new TagType("institution", "TagString",false,false),
				new TagType("series_description_keywords", "TagString",false,false),
				new TagType("speech_recognition", "TagString",false,false),
				new TagType("version", "TagString",false,false),
				new TagType("revisionnumber", "TagString",false,false),
				new TagType("spmiketypes", "SpmikeTypes",false,false),
				new TagType("type", "TagString",false,false),
				new TagType("clonedate", "TagString",false,false),
				new TagType("coercion", "TagString",false,false),
				new TagType("helpserver", "TagString",false,false),
				new TagType("helpurl", "TagString",false,false),
				new TagType("transactionpurgetime", "TagString",false,false),
		});
	}

@Override
public TagBase getNewTagClass(String tagName)
		throws OwnXMLParseException
{
	// A switch on a String compares with equals, so matching is exact and case-sensitive; "GUI" or
	// "Version" would fall to the default.
	switch(tagName)
	{
		case "guiformat": return new GuiFormat();
		case "preferences": return new Preferences();
		case "gui": return new Gui();
		case "device": return new Device();
		case "profileSetting": return new ProfileSetting();
		case "profileSetting2": return new ProfileSetting();
		case "listlayout": return new ListLayout();
		case "institution": return new TagString(null);
		case "series_description_keywords": return new TagString(null);
		case "speech_recognition": return new TagString(null);
		case "version": return new TagString(null);
		case "revisionnumber": return new TagString(null);
		case "spmiketypes": return new SpmikeTypes();
		case "type": return new TagString(null);
		case "clonedate": return new TagString(null);
		case "coercion": return new TagString(null);
		case "helpserver": return new TagString(null);
		case "helpurl": return new TagString(null);
		case "transactionpurgetime": return new TagString(null);
		// Unknown names throw with code 2 and the offending name in angle brackets.
		default: throw new OwnXMLParseException("Invalid tag name: <"+tagName+">",2);
	}
}

	/**
	 * Being private, this constructor is reached only from getClone, which passes the existing id
	 * and field table so the copy carries the same declarations.
	 */
	private ServerConfig(String id, TagType[] validFields)
	{
		super(id, validFields);
	}

	public TagBase getClone() throws OwnXMLParseException
	{
		ServerConfig ret = new ServerConfig(this.id, this.validFields);

		ret.setWrapTag(wrapTag);

		for(NameTagPair elem : list)
		{
			TagBase tag = elem.getTag();
			// Each child is copied by its own class's getClone, including nested elements such as
			// Gui or SpmikeTypes, and null children stay null.
			ret.add(elem.getName(), tag == null ? null:tag.getClone());
		}

		return ret;
	}

public GuiFormat getGuiformat()
{
	return (GuiFormat) getFirst("guiformat");
}

public void setGuiformat(GuiFormat guiformat)
		throws OwnXMLParseException
{
	// The caller's GuiFormat object is passed to add as is; this method makes no copy of it.
	add("guiformat", guiformat);
}

public Preferences getPreferences()
{
	return (Preferences) getFirst("preferences");
}

public void setPreferences(Preferences preferences)
		throws OwnXMLParseException
{
	add("preferences", preferences);
}

public Gui getGui()
{
	return (Gui) getFirst("gui");
}

public void setGui(Gui gui)
		throws OwnXMLParseException
{
	add("gui", gui);
}

public Device getDevice()
{
	return (Device) getFirst("device");
}

public void setDevice(Device device)
		throws OwnXMLParseException
{
	add("device", device);
}

public ProfileSetting getProfileSetting()
{
	return (ProfileSetting) getFirst("profileSetting");
}

public void setProfileSetting(ProfileSetting profileSetting)
		throws OwnXMLParseException
{
	add("profileSetting", profileSetting);
}

public ProfileSetting getProfileSetting2()
{
	// Same type as getProfileSetting, but it reads the profileSetting2 child, which can hold
	// different content from the first.
	return (ProfileSetting) getFirst("profileSetting2");
}

public void setProfileSetting2(ProfileSetting profileSetting2)
		throws OwnXMLParseException
{
	add("profileSetting2", profileSetting2);
}

public ListLayout getListlayout()
{
	return (ListLayout) getFirst("listlayout");
}

public void setListlayout(ListLayout listlayout)
		throws OwnXMLParseException
{
	add("listlayout", listlayout);
}
public String getInstitution()
{
	TagString institution = (TagString) getFirst("institution");
	// Null when no "institution" child exists; otherwise the string held by its TagString.
	return institution == null ? null:institution.getValue();
}

public void setInstitution(String institution)
		throws OwnXMLParseException
{
	// Each call wraps the value in a new TagString, so a fresh child object is handed to add
	// rather than an existing one being changed.
	add("institution", new TagString(institution));
}
public String getSeries_description_keywords()
{
	TagString series_description_keywords = (TagString) getFirst("series_description_keywords");
	return series_description_keywords == null ? null:series_description_keywords.getValue();
}

public void setSeries_description_keywords(String series_description_keywords)
		throws OwnXMLParseException
{
	add("series_description_keywords", new TagString(series_description_keywords));
}
public String getSpeech_recognition()
{
	TagString speech_recognition = (TagString) getFirst("speech_recognition");
	return speech_recognition == null ? null:speech_recognition.getValue();
}

public void setSpeech_recognition(String speech_recognition)
		throws OwnXMLParseException
{
	add("speech_recognition", new TagString(speech_recognition));
}
public String getVersion()
{
	TagString version = (TagString) getFirst("version");
	return version == null ? null:version.getValue();
}

public void setVersion(String version)
		throws OwnXMLParseException
{
	add("version", new TagString(version));
}
public String getRevisionnumber()
{
	TagString revisionnumber = (TagString) getFirst("revisionnumber");
	return revisionnumber == null ? null:revisionnumber.getValue();
}

public void setRevisionnumber(String revisionnumber)
		throws OwnXMLParseException
{
	add("revisionnumber", new TagString(revisionnumber));
}
public SpmikeTypes getSpmiketypes()
{
	// Returns the nested SpmikeTypes element, which groups its own three list-valued children.
	return (SpmikeTypes) getFirst("spmiketypes");
}

public void setSpmiketypes(SpmikeTypes spmiketypes)
		throws OwnXMLParseException
{
	add("spmiketypes", spmiketypes);
}
public String getType()
{
	TagString type = (TagString) getFirst("type");
	// "type" is read like the other string fields, with no special handling here.
	return type == null ? null:type.getValue();
}

public void setType(String type)
		throws OwnXMLParseException
{
	add("type", new TagString(type));
}
public String getClonedate()
{
	TagString clonedate = (TagString) getFirst("clonedate");
	return clonedate == null ? null:clonedate.getValue();
}

public void setClonedate(String clonedate)
		throws OwnXMLParseException
{
	add("clonedate", new TagString(clonedate));
}
public String getCoercion()
{
	TagString coercion = (TagString) getFirst("coercion");
	return coercion == null ? null:coercion.getValue();
}

public void setCoercion(String coercion)
		throws OwnXMLParseException
{
	add("coercion", new TagString(coercion));
}
public String getHelpserver()
{
	TagString helpserver = (TagString) getFirst("helpserver");
	return helpserver == null ? null:helpserver.getValue();
}

public void setHelpserver(String helpserver)
		throws OwnXMLParseException
{
	add("helpserver", new TagString(helpserver));
}
public String getHelpurl()
{
	TagString helpurl = (TagString) getFirst("helpurl");
	return helpurl == null ? null:helpurl.getValue();
}

public void setHelpurl(String helpurl)
		throws OwnXMLParseException
{
	add("helpurl", new TagString(helpurl));
}
public String getTransactionpurgetime()
{
	TagString transactionpurgetime = (TagString) getFirst("transactionpurgetime");
	// Returned as the raw string, with no parsing into a number or a duration.
	return transactionpurgetime == null ? null:transactionpurgetime.getValue();
}

public void setTransactionpurgetime(String transactionpurgetime)
		throws OwnXMLParseException
{
	add("transactionpurgetime", new TagString(transactionpurgetime));
}
}
