/*
 * Turns the static menu trees into per-session menu items, dropping each node the session's rights
 * fail and its whole subtree with it. The result always has both "LEFT" and "RIGHT" keys, and
 * either list may be empty.
 */
package com.calretro.pacs.services.settings.service.toolbox.menu;

import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuItem;
import com.calretro.pacs.common.descriptors.usermanager.Session;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;

import mellevex.util.LocalizedMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuToolbox {
    
    public static Map<String,List<EPMenuItem>> getMenuStructure(Session session) throws SessionException {
        // Prepare resulting map
        Map<String,List<EPMenuItem>> result = new HashMap<>();
        List<EPMenuItem> leftResult  = new ArrayList<>();
        List<EPMenuItem> rightResult = new ArrayList<>();
        // Fill left menu
        for (MenuItem menuStructureItem : MenuStructure.LeftMenu) {
            EPMenuItem menuItem = getMenu(menuStructureItem, session);
            if (null != menuItem) {
                leftResult.add(menuItem);
            }
        }
        // Fill Right menu
        for (MenuItem menuStructureItem : MenuStructure.RightMenu) {
            EPMenuItem menuItem = getMenu(menuStructureItem, session);
            if (null != menuItem) {
                rightResult.add(menuItem);
            }
        }
        result.put("LEFT", leftResult);
        result.put("RIGHT", rightResult);
        return result;
    }
    
    private static EPMenuItem getMenu(MenuItem item, Session session) {
        // An ineligible parent returns null here, so its children are never checked.
        if (!item.isEligible(session.getRights())) return null;
        // The label key is "EPSERV_MENUITEM_" followed by the content's toString. For content
        // printing as LOGOUT, the key is EPSERV_MENUITEM_LOGOUT.
        EPMenuItem menuItem = new EPMenuItem(
                        item.getContent(),
                        LocalizedMessage.getSimpleMessage("EPSERV_MENUITEM_" + item.getContent().toString())
                        );
        
        // Recurses depth-first and keeps only the eligible children, in their declared order.
        for (MenuItem subMenuItem : item.getSubMenu()) {
            EPMenuItem sm = getMenu(subMenuItem, session);
            if (null != sm) {
                menuItem.addSubMenuItem(sm);
            }
        }
        return menuItem;
    }
}
