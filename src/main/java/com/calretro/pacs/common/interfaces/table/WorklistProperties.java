/*
 * TableProperties subtype that redeclares getRowBgColorStyle with the same signature and adds
 * nothing new.
 */
package com.calretro.pacs.common.interfaces.table;

import com.calretro.pacs.services.usermanager.client.Session;

public interface WorklistProperties extends TableProperties {
    String getRowBgColorStyle(Session session, TableDescriptor descriptor);
}
