/*
 * Writes one already converted typed value into an object.
 */
package com.calretro.pacs.modules.gwt.colidmapper;

public interface PropertySetter<O, T>
{
	public void setProperty(O obj, T value);
}
