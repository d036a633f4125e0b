/*
 * Enum of the field kinds that FieldRecord stores in its type field.
 */
package com.calretro.pacs.modules.gwt.descriptors.list;

public enum FieldType
{
   TEXT,
   MODY,
   DATE,
   INT,
   LIST,
}
