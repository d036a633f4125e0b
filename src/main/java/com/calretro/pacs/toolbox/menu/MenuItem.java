/*
 * Holds one node of a menu tree: a content value, which is NONE unless a constructor sets it, and
 * a list of child nodes. The child list starts empty, so leaf items need no sub-menu argument.
 */
package com.calretro.pacs.toolbox.menu;

import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuContent;

import java.util.ArrayList;
import java.util.List;

public class MenuItem {
    private EPMenuContent content = EPMenuContent.NONE;
    private List<MenuItem> subMenu = new ArrayList<>();

    public MenuItem() {
    }

    public MenuItem(EPMenuContent content) {
        this.content = content;
    }

    public MenuItem(EPMenuContent content, List<MenuItem> subMenu) {
        this.content = content;
        this.subMenu = subMenu;
    }

    public List<MenuItem> getSubMenu() {
        return subMenu;
    }

    public EPMenuContent getContent() {
        return content;
    }
}
