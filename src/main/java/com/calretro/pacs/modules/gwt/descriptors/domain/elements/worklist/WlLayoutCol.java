/*
 * Adds nothing to WlLayoutList and exists only as a distinct layout type.
 */
package com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist;

public class WlLayoutCol extends WlLayoutList
{
}
