/*
 * Wraps a Config element as the document root under the tag name "config". getConfig and setConfig
 * read and replace the single child held in TagRoot's tag field, and getClone builds a new root
 * around a copy of that child.
 */
package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagRoot;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

public class RootConfig extends TagRoot
{


public  RootConfig()
{
super("config",new Config());
}

	public Config getConfig()
	{
		return (Config) tag;
	}

	public void setConfig(Config tag)
	{
		this.tag = tag;
	}


	public TagBase getNewTagClass(String tagName)
			throws OwnXMLParseException
	{
		// Only the root's own tagName is accepted; any other name throws with both the received
		// and the expected name in the message.
		if(this.tagName.equals(tagName))
			return new TagString(null);

		throw new OwnXMLParseException("Invalid tag name: <"+tagName+">, waiting: <"+this.tagName+">");
	}

	public TagBase getClone()
	{
		TagBase tagTemp = null;
		try {
			tagTemp = tag == null ? null:tag.getClone();
		} catch (OwnXMLParseException e) {
			// If the child fails to clone, the trace is printed and the copy ends up with a null
			// Config in place of the one its constructor made.
			e.printStackTrace();
		}
		RootConfig config = new RootConfig();
		config.setConfig((Config) tagTemp);

		return config;
	}
}
