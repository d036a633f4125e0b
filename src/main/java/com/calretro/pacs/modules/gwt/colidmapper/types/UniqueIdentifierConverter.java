package com.calretro.pacs.modules.gwt.colidmapper.types;

// Unique identifiers are handled as plain strings.
public class UniqueIdentifierConverter extends StringConverter
{

}
