/*
 * Builds a popup listing the fields a user can add as filters. Each column id becomes a clickable
 * cell, stored under its display name, and clicking one adds an empty filter for that column to
 * the given filter panel and hides the popup. Entries can be sorted case-insensitively before they
 * are placed in the fields panel, and the number of entries placed is what isEmpty reports.
 */
package com.calretro.pacs.evo.client.list.gui.box.contextmenu;

import com.calretro.pacs.evo.client.list.gui.box.CellArea;
import com.calretro.pacs.evo.client.list.gui.box.DataCell;
import com.calretro.pacs.evo.client.list.gui.top.filter.FilterPanel;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Menu to select field to filter by
 *
 */
public class ColidListFilterPanelContextMenu extends FilterPanelContextMenu{
    /**
     * Number of field cells actually added to the menu; it stays zero when the column list is
     * empty, which makes isEmpty true.
     */
    private int size = 0;

    /**
     * Constructor
     * @param filterPanel - {@link FilterPanel}
     * @param colids - {@link List}<{@link String}>
     */
    public ColidListFilterPanelContextMenu(final FilterPanel filterPanel, List<String> colids){
        // Delegates with sorting off, so entries appear in HashMap key order rather than in the
        // order of colids.
        this(filterPanel, colids, false);
    }

    /**
     * Constructor
     * @param filterPanel - {@link FilterPanel}
     * @param colids - {@link List}<{@link String}>
     * @param sort - {@link Boolean}
     */
    public ColidListFilterPanelContextMenu(final FilterPanel filterPanel, List<String> colids, boolean sort){
        super(true);
        Resources.INSTANCE.cssColorPicker().ensureInjected();
        final FlowPanel base = new FlowPanel();
        this.addStyleName("Context-Menu PopupShadow Fields");

        final Label header = new Label("Add filter");
        header.addStyleName("Header");
        final FlowPanel fields = new FlowPanel();
        fields.setStyleName("FieldsPanel");

        base.add(header);

        // Keyed by display name, so two column ids that resolve to the same name keep only the
        // last cell, and size counts distinct names rather than column ids.
        Map<String, DataCell> fieldNameMap = new HashMap<>();

        for(final String colid:colids) {
            DataCell dc = new DataCell(null,null,colid,null,0,0,-1,-1,false,CellArea.FIELD, null);
            dc.addDomHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent arg0) {
                    filterPanel.addEmptyFilter(new FilterElem(colid, null));
                    hide();
                }
            }, ClickEvent.getType());
            String name = dc.getDisplayName();
            // Falls back to the raw column id when the cell has no display name.
            if(name == null)
                name = colid;
            fieldNameMap.put(name, dc);
        }

        List<String> fieldNameList = new ArrayList<>(fieldNameMap.keySet());

        // Without sorting, the order comes from HashMap iteration and is not predictable; with
        // sorting, names "beta" and "Alpha" come out as "Alpha", "beta".
        if(sort){
            Collections.sort(fieldNameList, String.CASE_INSENSITIVE_ORDER);
        }

        for(String name:fieldNameList){
            fields.add(fieldNameMap.get(name));
            size++;
        }

        base.add(fields);

        setWidget(base);
    }

    @Override
    public boolean isEmpty() {
        return size == 0;
    }
}
