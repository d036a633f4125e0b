/*
 * Sets conditional row colouring rules for the base panel. It opens a ConditionalListPanel, and
 * when a CondList is chosen, makes sure every column the rules filter on is part of the list.
 * Missing columns are added to the visible field order when one exists, and otherwise to the
 * hidden fields. The rules are then stored on the panel. The list is rebuilt in full if columns
 * were added; otherwise only cell formatting is refreshed.
 */
package com.calretro.pacs.evo.client.list.gui.box.contextmenu;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.box.DataCell;
import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JCell;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterDataElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Style;

import java.util.HashSet;
import java.util.Set;

public class ContextTypeCondRowColor extends ContextTypeBaseForCells {
	private final App app;

	public ContextTypeCondRowColor(App app) {
		super(null);
		this.app = app;
	}

	@Override
	public Scheduler.ScheduledCommand getCommand(ContextMenu menu) {
		return new ConditionalListPanel(app, menu, this);
	}

	/**
	 * Builds the union of the ordered fields, when present, and the hidden fields. Ids that appear
	 * in both count once.
	 */
	private Set<String> getFieldSet(ListElem listElem) {
		Set<String> list = new HashSet<>();
		if ((listElem.getColIdOrder() != null) && (listElem.getColIdOrder().getFieldOrder() != null)) {
			list.addAll(listElem.getColIdOrder().getFieldOrder());
		}

		list.addAll(listElem.getHiddenFields());

		return list;
	}

	@Override
	public void modifyContentAppear(DataCell cell, Object value) {
		// Any value that is not a CondList is ignored.
		if (value == null || value instanceof CondList) {
			BasePanel basePanel = cell.getBasePanel();
			CondList condList = (CondList)value;

			// Compute if all colid fields are inside listElem or hiddenFields of listElem
			// If not, add hidden fields with colid
			// Store the conditional rules
			// Refresh list
			ListElem listElem = basePanel.getListElem();
			Set<String> fieldSet = getFieldSet(listElem);

			boolean hasNewColumn = false;
			for (CondColorListData condColorListData : condList.getList()) {
				for (FilterDataElem filterDataElem : condColorListData.getFilters()) {
					if (!fieldSet.contains(filterDataElem.getColId())) {
						// The id is added to the set at once, so a column used by several rules is
						// appended only once.
						fieldSet.add(filterDataElem.getColId());

						// Visible field order is used when the list has one; hidden fields are
						// used only when it has none.
						if ((listElem.getColIdOrder() != null) && (listElem.getColIdOrder().getFieldOrder() != null)) {
							// If it is possible to append columns, then do it
							listElem.getColIdOrder().getFieldOrder().add(filterDataElem.getColId());
						} else {
							listElem.getHiddenFields().add(filterDataElem.getColId());
						}

						hasNewColumn = true;
					}
				}
			}

			// The rules are stored before either refresh, so the redraw already uses them.
			basePanel.setCondList(condList);
			basePanel.setUnsaved();

			// For example, with fields {A, B} and rules filtering on B and C, column C is appended
			// and the whole list is refreshed with the updated ListElem. Rules on A and B only
			// would just redraw the formats.
			if (hasNewColumn) {
				basePanel.refreshList(listElem, true);
			} else {
				basePanel.refreshCellFormat(null);
			}
		}
	}

	@Override
	public void formatCellWidget(DataCell cell, Style style, boolean innerCell) {
	}

	@Override
	public void setTagValue(JCell jcell, String value) {
	}

	@Override
	public String getTagValue(JCell jcell) {
		return null;
	}

	public String getLocalName() {
		return Messages.INSTANCE.CONTEXTITEM_CONDITIONAL_BACKGROUND_COLOR();
	}
}
