package com.calretro.pacs.evo.client.menu;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuContent;
import com.google.gwt.user.client.Command;

/**
 * Command executed when a menu item is chosen
 */
class MenuCmd implements Command
{
    private EPMenuContent content;
    private App app;

    MenuCmd(EPMenuContent content, App app)
    {
        this.content = content;
        this.app = app;
    }

    public EPMenuContent getContent()
    {
        return content;
    }

    @Override
    public void execute()
    {
        // Items with a place prefix go there by navigation; the rest are run by MainMenu.
        if(content.getPrefix() != null)
            app.navigate(content.getPrefix());
        else
        {
            //items without a place prefix are handled directly
            MainMenu.handleNonPlaceItem(app, content);
        }
    }
}
