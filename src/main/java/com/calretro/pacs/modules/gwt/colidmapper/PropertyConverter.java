/*
 * Reads or writes one object property in its string column form.
 */
package com.calretro.pacs.modules.gwt.colidmapper;

public interface PropertyConverter<O>
{
	public String getValue(O obj);
	public void setValue(O obj, String value);
}
