/*
 * Builds a popup menu from a given list of column ids. Each id becomes a field cell, and clicking
 * a cell asks the given filter panel to add an empty filter for that column and then closes the
 * menu. The constructor builds the whole widget tree once; the list is not read again after that.
 */
package com.calretro.pacs.evo.client.list.gui.box.contextmenu;

import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.box.CellArea;
import com.calretro.pacs.evo.client.list.gui.box.DataCell;
import com.calretro.pacs.evo.client.list.gui.fields.FieldsPanel;
import com.calretro.pacs.evo.client.list.gui.top.filter.FilterPanel;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.List;

/**
 * Context menu listing the given fields; clicking one adds an empty filter for it.
 */
public class ContextMenuPurgeFilter extends FilterPanelContextMenu {
	public abstract class FieldClickCallback {
		public abstract void onClick(String colid);
	}

	private BasePanel basePanel;
	private FieldsPanel fieldsPanel;

	public ContextMenuPurgeFilter(final FilterPanel fp, List<String> colids) {
		super(true);

		// Injecting the colour-picker stylesheet here makes its CSS rules available before the
		// menu is shown; GWT injects a given resource only once, however many menus are built.
		Resources.INSTANCE.cssColorPicker().ensureInjected();

		FlowPanel base = new FlowPanel();
		Label header = new Label("Add filter");
		FlowPanel fields = new FlowPanel();
		fields.setStyleName("FieldsPanel");
		// The fields container is added before the header, so in the DOM the header comes after
		// the field list.
		base.add(fields);
		this.addStyleName("Context-Menu PopupShadow Fields Purge");
		header.addStyleName("Header");
		base.add(header);

		// Cells are created in the order of colids, one per entry. An empty list yields a menu
		// holding only the header.
		for (final String colid : colids) {
			DataCell dc = new DataCell(null, null, colid, null, 0, 0, -1, -1,
					false, CellArea.FIELD, null);
			dc.addDomHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent arg0) {
					// The new filter carries only the column id and a null value, so the filter
					// panel receives it with no condition set.
					fp.addEmptyFilter(new FilterElem(colid, null));
					ContextMenuPurgeFilter.this.hide();
				}
			}, ClickEvent.getType());
			fields.add(dc);
		}

		this.setWidget(base);
	}

	@Override
	public void domainChanged() {
		fieldsPanel.domainChanged();
	}

	@Override
	public boolean isEmpty() {
		// This always reports content, even when colids was empty.
		return false;
	}
}
