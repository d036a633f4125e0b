/*
 * A two-way mapping between a value type and its string form, implemented by BrowserViewerDefault
 * and YesNoDefaultConverter.
 */
package com.calretro.pacs.modules.gwt.types.colidmapper;

public interface TypeConverter<T> {
    String valueToString(T value);

    T stringToValue(String value);
}
