/*
 * TableParams subtype that redeclares getFields, returning the field ids as an array.
 */
package com.calretro.pacs.common.interfaces.table;

public interface RelevantTableParams extends TableParams {

    String[] getFields();
}
