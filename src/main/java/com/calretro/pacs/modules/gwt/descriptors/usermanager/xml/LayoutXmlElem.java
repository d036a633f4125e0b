/*
 * Abstract base for list layout elements, tagging each one with a cell, column or row type set
 * once by the constructor.
 */
package com.calretro.pacs.modules.gwt.descriptors.usermanager.xml;

import java.io.Serializable;

/**
 * Covers both layout and formatList
 */

public abstract class LayoutXmlElem implements Serializable
{
	private static final long serialVersionUID = 1L;


	public static enum LIST_TYPE
	{
		CELL,
		COL,
		ROW
	}

    /**
     * Only the constructor assigns it. Code reading a layout element can branch on getType instead
     * of checking the subclass.
     */
    protected LIST_TYPE type;


    public LayoutXmlElem(LIST_TYPE type)
    {
    	this.type = type;
    }

	public LIST_TYPE getType()
	{
		return type;
	}



}
