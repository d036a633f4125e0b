/*
 * Extra check on a parsed int, run after min/max bounds pass.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup.number;

public interface IntValidation
{
	public boolean check(int pValue) ;
}
