/*
 * Shows a popup containing a FieldsPanel built from the base panel and a layout. A click on any
 * field in that panel is turned into an empty filter on the given filter panel, and the menu then
 * closes. Whether the menu counts as empty and how it reacts to domain changes are both passed
 * through to the fields panel.
 */
package com.calretro.pacs.evo.client.list.gui.box.contextmenu;

import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.fields.FieldsPanel;
import com.calretro.pacs.evo.client.list.gui.top.filter.FilterPanel;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

/**
 * Context menu with a fields panel; clicking a field adds an empty filter for it.
 */
public class ContextMenuTP extends FilterPanelContextMenu {
	public abstract class FieldClickCallback {
		public abstract void onClick(String colid);
	}

	private BasePanel basePanel;
	private FieldsPanel fieldsPanel;

	public ContextMenuTP(final BasePanel basePanel, final FilterPanel fp, String layout) {
		super(true);

		Resources.INSTANCE.cssColorPicker().ensureInjected();

		FlowPanel base = new FlowPanel();
		Label header = new Label("Add filter");
		this.addStyleName("Context-Menu PopupShadow Fields");
		header.addStyleName("Header");

		fieldsPanel = new FieldsPanel(basePanel, true, layout);
		// FieldClickCallback is a non-static inner class, so this anonymous subclass is tied to
		// this menu instance. That is what lets it call ContextMenuTP.this.hide().
		fieldsPanel.setFieldClickCallback(new FieldClickCallback() {
			@Override
			public void onClick(String colid) {
				fp.addEmptyFilter(new FilterElem(colid, null));
				ContextMenuTP.this.hide();
			}
		});
		// The header is added before the fields panel, so it shows above the fields.
		base.add(header);
		base.add(fieldsPanel);

		this.setWidget(base);
	}

	@Override
	public void domainChanged() {
		fieldsPanel.domainChanged();
	}

	@Override
	public boolean isEmpty() {
		// The menu is empty exactly when its fields panel has nothing to show.
		return fieldsPanel.isEmpty();
	}
}
