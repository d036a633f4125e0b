package com.calretro.pacs.evo.client.list.gui.fields;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.StackPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Stack panel whose open stack closes again when its header is clicked, so all stacks can be
 * closed. Click handlers hear of every click, after the stacks have changed.
 */
public class CollapsableStackPanel extends StackPanel {

	@Override
	public void onBrowserEvent(Event event) {
		if (DOM.eventGetType(event) == Event.ONCLICK) {
			int selected = getSelectedIndex();
			if (selected >= 0) {
				// The panel is a table whose body holds a header row and a content row per stack.
				Element body = getElement().getFirstChildElement();
				Element header = body.getChild(selected * 2).cast();
				Element content = body.getChild(selected * 2 + 1).cast();
				Element target = Element.as(event.getEventTarget());
				if (header.isOrHasChild(target)) {
					Widget w = getWidget(selected);
					boolean show = !w.isVisible();
					w.setVisible(show);
					setVisible(content, show);
				}
			}
		}
		super.onBrowserEvent(event);
	}
}
