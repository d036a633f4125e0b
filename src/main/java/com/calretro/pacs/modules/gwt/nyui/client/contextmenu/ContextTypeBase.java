/*
 * Describes one kind of context-menu entry as a display name plus a command built for a given menu
 * instance.
 */
package com.calretro.pacs.modules.gwt.nyui.client.contextmenu;

import com.google.gwt.core.client.Scheduler;

public abstract class ContextTypeBase<T extends ContextMenuBase> {

    /**
     * Tárolt típusokra a parancs kiadó rész
     */
    public abstract Scheduler.ScheduledCommand getCommand(T base);

    public abstract String getLocalName();

}
