/*
 * Name display format entry, stored under the "NameFormat" tag; it opens a NameStyleChooser and
 * keeps the inherited format handling.
 */
package com.calretro.pacs.evo.client.list.gui.box.contextmenu;

import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.core.client.Scheduler;

public class ContextTypeName extends ContextTypeDataFormat {
	public ContextTypeName() {
		super("NameFormat");
	}

	@Override
	public Scheduler.ScheduledCommand getCommand(ContextMenu menu) {
		return new NameStyleChooser(menu, this);
	}

	public String getLocalName() {
		return Messages.INSTANCE.CONTEXTITEM_NAME_TYPE();
	}
}
