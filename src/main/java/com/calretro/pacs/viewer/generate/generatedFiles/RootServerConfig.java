/*
 * Root wrapper for a ServerConfig element under the tag name "serverConfig". Its accessors cast or
 * replace the one child stored in TagRoot's tag field, and getClone produces a new root around a
 * copy of that child.
 */
package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagRoot;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

public class RootServerConfig extends TagRoot
{


public  RootServerConfig()
{
// The fresh ServerConfig given here is what getServerConfig returns until setServerConfig replaces
// it.
super("serverConfig",new ServerConfig());
}

	public ServerConfig getServerConfig()
	{
		return (ServerConfig) tag;
	}

	public void setServerConfig(ServerConfig tag)
	{
		this.tag = tag;
	}


	public TagBase getNewTagClass(String tagName)
			throws OwnXMLParseException
	{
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
			// A failed child clone is only printed, so the returned root holds null rather than
			// the ServerConfig from its constructor, and the caller gets no exception.
			e.printStackTrace();
		}
		RootServerConfig config = new RootServerConfig();
		config.setServerConfig((ServerConfig) tagTemp);

		return config;
	}
}
