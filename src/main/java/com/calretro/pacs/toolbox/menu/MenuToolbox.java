/*
 * Converts the static MenuStructure trees into EPMenuItem trees with localized labels and returns
 * them keyed by side. getMenuStructure walks the left and right lists in order and calls the
 * recursive getMenu on each entry. getMenu builds a node labelled from a message key, then
 * recurses into that entry's children in order.
 */
package com.calretro.pacs.toolbox.menu;

import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuItem;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.LocalizedMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuToolbox {

    public static Map<String, List<EPMenuItem>> getMenuStructure(Session session) throws SessionException {
        Map<String, List<EPMenuItem>> result = new HashMap<>();

        List<EPMenuItem> leftResult = new ArrayList<>();
        List<EPMenuItem> rightResult = new ArrayList<>();

        for (MenuItem menuStructureItem : MenuStructure.LeftMenu) {
            EPMenuItem menuItem = getMenu(menuStructureItem, session);

            if (null != menuItem) {
                leftResult.add(menuItem);
            }
        }

        for (MenuItem menuStructureItem : MenuStructure.RightMenu) {
            EPMenuItem menuItem = getMenu(menuStructureItem, session);

            if (null != menuItem) {
                rightResult.add(menuItem);
            }
        }

        // The map always has exactly the two keys LEFT and RIGHT, and each list is present even
        // when empty.
        result.put("LEFT", leftResult);
        result.put("RIGHT", rightResult);

        return result;
    }

    /**
     * Depth-first copy of one structure node and all its descendants. The label key is built from
     * the content's toString(); for example, content WORKLIST looks up EPSERV_MENUITEM_WORKLIST.
     * The session is passed down the recursion but not read here.
     */
    private static EPMenuItem getMenu(MenuItem item, Session session) {
        EPMenuItem menuItem =
                new EPMenuItem(
                        item.getContent(),
                        LocalizedMessage.getSimpleMessage(
                                "EPSERV_MENUITEM_" + item.getContent().toString()));

        for (MenuItem subMenuItem : item.getSubMenu()) {
            EPMenuItem sm = getMenu(subMenuItem, session);

            if (null != sm) {
                menuItem.addSubMenuItem(sm);
            }
        }

        return menuItem;
    }
}
