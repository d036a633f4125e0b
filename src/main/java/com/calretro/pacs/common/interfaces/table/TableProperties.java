/*
 * Looks up display resources by name: colours (optionally by select kind), images with int width
 * and height, image tag content, pages, extra properties, and a row background style from a
 * Session and TableDescriptor.
 */
package com.calretro.pacs.common.interfaces.table;

import com.calretro.pacs.services.usermanager.client.Session;

import java.util.Properties;

public interface TableProperties {
    String getColor(String colorName);

    String getColor(String colorName, boolean selectKind);

    String getImage(String nameprefix);

    int getImageWidth(String name);

    int getImageHeight(String name);

    String getImageTagContent(String prefix);

    String getPage(String page);

    Properties getExtraProperties();

    String getExtraProperty(String p);

    String getRowBgColorStyle(Session session, TableDescriptor descriptor);
}
