/*
 * Top of the generator's descriptor: it expects a gen element and keeps the parsed Gen tree in the
 * inherited tag field, which Generate.main reads through getGen.
 */
package com.calretro.pacs.viewer.generate;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagRoot;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

public class RootGen extends TagRoot {

	public RootGen() {
		super( "gen", new Gen() );
	}

	public Gen getGen() {
		return (Gen) tag;
	}

	public void setGen( Gen tag ) {
		this.tag = tag;
	}

	@Override
	public TagBase getNewTagClass( String tagName ) throws OwnXMLParseException {
		// Only a tag matching the root name is accepted; any other fails with the expected name in
		// the message.
		if ( this.tagName.equals( tagName ) )
			return new TagString( null );
		throw new OwnXMLParseException( "Invalid tag name: <" + tagName + ">, waiting: <" + this.tagName + ">" );
	}

}
