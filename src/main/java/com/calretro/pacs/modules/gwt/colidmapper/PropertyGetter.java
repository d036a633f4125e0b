/*
 * Reads one typed property from an object for conversion.
 */
package com.calretro.pacs.modules.gwt.colidmapper;

public interface PropertyGetter<O, T>
{
	public T getProperty(O obj);
}
