/*
 * Bundles a field id with the Header, Cell and Footer of one table column.
 */
package com.calretro.pacs.common.interfaces.table;

public interface Column {
    String getField();

    Header getHeader();

    Cell getCell();

    Footer getFooter();
}
