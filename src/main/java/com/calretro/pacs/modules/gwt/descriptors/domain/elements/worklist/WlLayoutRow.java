/*
 * A WlLayoutList subtype that adds only an explicit empty constructor.
 */
package com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist;

public class WlLayoutRow extends WlLayoutList
{
   public WlLayoutRow()
   {
   }
}
