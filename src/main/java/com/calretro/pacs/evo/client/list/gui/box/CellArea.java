/*
 * Tells a DataCell which of three areas it is drawn for: data, header or field.
 */
package com.calretro.pacs.evo.client.list.gui.box;

public enum CellArea {
    DATA,
    HEADER,
    FIELD
}
