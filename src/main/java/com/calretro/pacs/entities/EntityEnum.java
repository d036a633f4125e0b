/*
 * Contract for column enums: field name, table setting name, id separator.
 */
package com.calretro.pacs.entities;

public interface EntityEnum
{
    public static final String MULTIPLE_ID_SEPARATOR = "&&";

    String getFieldName();

    String getTableEnvName();
}
