/*
 * For a value that supplies its own string form for XML output.
 */
package com.calretro.pacs.modules.gwt.types.colidmapper;

public interface Xmlizable {
    String getXmlValue();
}
