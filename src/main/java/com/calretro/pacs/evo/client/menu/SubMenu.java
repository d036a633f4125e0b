package com.calretro.pacs.evo.client.menu;

import com.google.gwt.user.client.ui.MenuBar;

/**
 * Vertical submenu of the main menu
 */
public class SubMenu extends MenuBar
{
    public SubMenu()
    {
        super(true);
    }

    /**
     * Runs the command of the first entry; an empty submenu throws.
     */
    public void fireFirst()
    {
      getItems().get(0).getScheduledCommand().execute();
    }
}
