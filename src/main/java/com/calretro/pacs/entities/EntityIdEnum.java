/*
 * Adds the key column name; composite keys join names with the separator.
 */
package com.calretro.pacs.entities;

public interface EntityIdEnum extends EntityEnum
{
    String getIdFieldName();
}
