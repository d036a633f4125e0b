/*
 * Adds a per-field sub-level lookup, with REPORT and OBJECT string constants, and DICOM query text
 * built per field or from form Properties. getDicomQueryEntry takes its third argument as a
 * String, not Properties.
 */
package com.calretro.pacs.common.interfaces.table;

import com.calretro.pacs.services.usermanager.client.Session;

import java.util.Properties;

public interface IMFieldManager extends IMBaseFieldManager {
    public static final String SUB_LEVEL_REPORT = "REPORT";
    public static final String SUB_LEVEL_OBJECT = "OBJECT";

    boolean isSortable(String field);

    boolean isFilterable(String field);

    String getFieldSubLevel(String field);

    String getDicomQueryEntry(Session session, String field, String formProvider);

    String getDicomQuery(Session s, Properties formProvider);
}
