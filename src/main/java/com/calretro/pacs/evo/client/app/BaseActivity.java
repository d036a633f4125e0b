/*
 * Base for GWT activities that lets each activity declare its menu visibility and whether it needs
 * an active session or a license.
 */
package com.calretro.pacs.evo.client.app;

import com.google.gwt.activity.shared.AbstractActivity;

public abstract class BaseActivity extends AbstractActivity {

    public static enum MenuState {
        VISIBLE,
        HIDDEN,
        DONTCHANGE,
    }

    /**
     * By default the menu is left as it is; subclasses return VISIBLE or HIDDEN to change it.
     */
    public MenuState getMenuState() {
        return MenuState.DONTCHANGE;
    }

    public abstract boolean isActiveSessionRequired();

    /**
     * A license is required unless a subclass overrides this.
     */
    public boolean isLicenseRequired() {
        return true;
    }
}
