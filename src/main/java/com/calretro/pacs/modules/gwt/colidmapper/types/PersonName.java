package com.calretro.pacs.modules.gwt.colidmapper.types;

/**
 * Handles PersonName DICOM types as plain strings.
 */
public class PersonName extends StringConverter
{

}
