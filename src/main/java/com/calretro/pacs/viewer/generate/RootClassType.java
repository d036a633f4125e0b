/*
 * Parses a container element whose only allowed child is classType and exposes its ClassType
 * entries as a typed list, which Generate.main uses to write root wrappers.
 */
package com.calretro.pacs.viewer.generate;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

import java.util.ArrayList;
import java.util.List;

public class RootClassType extends TagComplex {

	public RootClassType() {
		// Declares classType as multi and required, in the same argument order as the generator's
		// new TagType( name, type, multi, required ).
		super( new TagType[] { new TagType( "classType", "ClassType", true, true ) } );
	}

	@Override
	public TagBase getNewTagClass( String tagName ) throws OwnXMLParseException {
		switch ( tagName ) {
			case "classType" :
				return new ClassType();
			default :
				// Any other child tag name fails parsing.
				throw new OwnXMLParseException( "Invalid tag name: <" + tagName + ">", 2 );
		}
	}

	public ClassType getClassType() {
		return (ClassType) getFirst( "classType" );
	}

	public void setClassType( ClassType classType ) throws OwnXMLParseException {
		add( "classType", classType );
	}

	public List<ClassType> getClassTypeList() {
		List<ClassType> list = new ArrayList<ClassType>();
		for ( TagBase tag : getList( "classType" ) )
			list.add( (ClassType) tag );
		return list;
	}

	public void setClassTypeList( List<ClassType> classTypeList ) throws OwnXMLParseException {
		List<TagBase> list = new ArrayList<TagBase>();
		// The typed list is copied into a List<TagBase> before it goes to addList.
		for ( ClassType tag : classTypeList )
			list.add( tag );
		addList( "classType", list );
	}
}
