/*
 * Click handler built from a server info content widget; neither its constructor nor onClick does
 * anything.
 */
package com.calretro.pacs.evo.client.pages.settings;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

public class ServerInfoSaveHandler implements ClickHandler {
    public ServerInfoSaveHandler(ServerInfoContent serverInfoContent) {
    }

    @Override
    public void onClick(ClickEvent event) {
    }
}
