/*
 * Extra check on a parsed double, run after min/max bounds pass.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup.number;

public interface FloatValidation
{
	public boolean check(double pValue) ;
}
