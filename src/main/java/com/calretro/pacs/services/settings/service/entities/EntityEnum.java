/*
 * Contract each field enum gives BaseEntityManager: column, table key, key column.
 */
package com.calretro.pacs.services.settings.service.entities;

public interface EntityEnum {
    String getFieldName();
    String getTableEnvName();
    String getIdFieldame();
}
