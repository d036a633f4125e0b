/*
 * Node of a rights-filtered menu tree: it pairs a menu content entry with a test on the user's
 * effective rights and with child nodes.
 */
package com.calretro.pacs.services.settings.service.toolbox.menu;

import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuContent;
import com.calretro.pacs.common.descriptors.usermanager.EffectiveRight;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class MenuItem {
    
    private EPMenuContent content = EPMenuContent.NONE;
    /**
     * Defaults: no content, a test that passes for every user and no children. The no-argument
     * constructor therefore gives an item that everyone is eligible for.
     */
    private Predicate<EffectiveRight> requiredRights = (ur) -> {return true; };
    private List<MenuItem> subMenu = new ArrayList<>();
    
    public MenuItem() {
    }
    
    public MenuItem (EPMenuContent content, Predicate<EffectiveRight> requiredRights) {
        this.content = content;
        this.requiredRights = requiredRights;
    }
    
    public MenuItem (EPMenuContent content, Predicate<EffectiveRight> requiredRights,
                        List<MenuItem> subMenu) {
        this.content = content;
        this.requiredRights = requiredRights;
        // The given list is stored and later returned as is by getSubMenu.
        this.subMenu = subMenu;
    }

    public List<MenuItem> getSubMenu() {
        return subMenu;
    }

    public EPMenuContent getContent() {
        return content;
    }
    
    public boolean isEligible(EffectiveRight ur) {
        return requiredRights.test(ur);
    }
}
