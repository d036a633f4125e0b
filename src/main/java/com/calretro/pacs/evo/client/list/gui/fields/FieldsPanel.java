/*
 * Builds a scrollable side panel listing the fields of a layout, with one collapsible section per
 * table and the sections and fields sorted alphabetically by display name. Every field cell is
 * indexed by its column id, so columns present in the table window's header row can be highlighted
 * with a style. When a cell dropped on this panel removes a column's last class id, that highlight
 * is cleared. In context menu mode, fields whose type is EPTypelac are left out, clicks on fields
 * go to a settable callback, and the panel is not registered as a drop target. domainChanged
 * re-reads the domain and patches the existing sections in place, keeping the column index in
 * step.
 */
package com.calretro.pacs.evo.client.list.gui.fields;

import com.calretro.pacs.evo.client.eptypes.EPType;
import com.calretro.pacs.evo.client.eptypes.EPTypelac;
import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.box.CellArea;
import com.calretro.pacs.evo.client.list.gui.box.DataCell;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.ContextMenuTP;
import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JCell;
import com.calretro.pacs.evo.client.list.gui.draganddrop.DragCellData;
import com.calretro.pacs.evo.client.list.gui.draganddrop.DropPanelHandler;
import com.calretro.pacs.evo.client.list.gui.draganddrop.FieldDropable;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainList;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainTable;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ColIdElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.TableElem;
import com.calretro.pacs.modules.gwt.nyui.client.draganddrop.DragInformer;
import com.calretro.pacs.modules.gwt.nyui.client.draganddrop.LatestDragData;
import com.calretro.pacs.modules.gwt.nyui.client.scroller.Scroller;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.DragLeaveEvent;
import com.google.gwt.event.dom.client.DragOverEvent;
import com.google.gwt.event.dom.client.DropEvent;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FieldsPanel extends LayoutPanel implements FieldDropable
{
    /**
     * Width reported by getMaxWidth. It is computed once in the constructor and never updated
     * afterwards.
     */
    private int panelWidth = 0;

    private static final int PANEL_MARGIN = 10;

    private BasePanel basePanel;
    /**
     * Maps a column id to every cell showing that column. A set is used because one column can
     * appear in several tables. The map is only created when the column domain is available.
     */
    private Map<String, Set<DataCell>> dataCells;
    private ContextMenuTP.FieldClickCallback fieldClickCallback;

    private final Scroller sp = new Scroller();
    /**
     * Maps a table id to its section panel. It includes empty panels that were never added to the
     * stack panel, so domainChanged can tell that a table has already been handled.
     */
    private Map<String, FlowPanel> flowPanels = new HashMap<String, FlowPanel>();
    /**
     * When true, the panel serves a context menu: it uses click callbacks instead of drop
     * handling, and it skips EPTypelac fields and header highlighting.
     */
    private boolean contextMenu;
    private CollapsableStackPanel stackPanel;

    public FieldsPanel(boolean contextMenu, String layout){
    	this(null, contextMenu, layout);
    }
    public FieldsPanel(BasePanel base, boolean contextMenu)
    {
    	this(base, contextMenu, null);
    }
    public FieldsPanel(BasePanel base, boolean contextMenu, String layout)
    {
    	this.contextMenu = contextMenu;

    	this.basePanel = base;
    	// An explicit layout wins. Only when none is given is the base panel's current layout
    	// used.
    	if (layout == null && base != null)
        {
            layout = base.getLayout();
        }
        setStyleName("FieldsPanel");

        // Horizontal scrolling is turned off, so wide content is clipped rather than scrolled
        // sideways.
        sp.getElement().getStyle().setOverflowX(Style.Overflow.HIDDEN);
        add(sp);
        setWidgetLeftRight(sp, 0, Style.Unit.PX, 0, Style.Unit.PX);
        setWidgetTopBottom(sp, 0, Style.Unit.PX, 0, Style.Unit.PX);
        stackPanel = new CollapsableStackPanel();
        sp.setWidget(stackPanel);

        //Create all the tables, making sure they exist in the layout of course
        DomainTable domainTable = new DomainTable().getFromDomain();
        DomainList dl = new DomainList("Layout.tables").getFromDomain();
        // The layout's table list is reordered by table display name before any section is built,
        // so the sections appear alphabetically.
        List<String> tableList = tableSort((List) dl.getElem(layout), domainTable);
        int max = 203;

        DomainColId domainColId = new DomainColId().getFromDomain();
        if (domainColId != null)
        {
            dataCells = new HashMap<>();
            for (String table : tableList)
            {
                TableElem tableElem = (TableElem) domainTable.getElem(table);
                FlowPanel fieldPanel = createTableFP(domainColId, tableElem);
                if (fieldPanel.getWidgetCount() > 0)
                {
                    sortDataCells(fieldPanel);
                    stackPanel.add(fieldPanel, tableElem.getTableName());
                }
                flowPanels.put(table, fieldPanel);
            }
            // With two or more sections, the last one is shown. A single section is left as it is.
            if (stackPanel.getWidgetCount() > 1)
            {
                stackPanel.showStack(stackPanel.getWidgetCount() - 1);
            }
            // Called after all sections are added, so the scroller adapts to the content it now
            // holds.
            sp.onResize();
        }

        // The width is this base value plus the scroll bar and a margin on both sides. For
        // example, a scroll bar width of 17 gives 203 + 17 + 2 × 10 = 240.
        max = max + DataCell.getScrollBarWidth();

        this.panelWidth = max + PANEL_MARGIN * 2;

        // Outside context menu mode, every column already in the table window's header row is
        // highlighted. This relies on a non-null base panel.
        if (!contextMenu)
        {
            Iterator<String> it = basePanel.getTableWindow().getHeaderRow().getActualColIds().iterator();
            while (it.hasNext())
            {
                String colId = it.next();
                changeCellExistance(colId, true);
            }

            // Registers this panel as the target for cells dragged onto the scroller. Drops are
            // then handled in dropField.
            new DropPanelHandler(sp, this, "epserv-DragOver");

            // Any click inside the stack panel makes the scroller resize, so it follows size
            // changes caused by that click.
            stackPanel.addHandler(new ClickHandler(){

                @Override
                public void onClick(ClickEvent event)
                {
                    sp.onResize();
                }
                
            }, ClickEvent.getType());
        }
    }

    /**
     * Builds one section of cells for a table. A column is skipped if it has no ColIdElem (which
     * logs an error), if it is internal, or if the table hides it in edit. In context menu mode
     * EPTypelac columns are skipped too. Each created cell is also registered in dataCells.
     */
    private FlowPanel createTableFP(DomainColId domainColId, TableElem tableElem)
    {
        FlowPanel fieldPanel = new FlowPanel();
        for (String colId : tableElem.getColIdList())
        {
            ColIdElem elem = (ColIdElem) domainColId.getElem(colId);
            if (elem != null)
            {
            	if (!elem.isInternal() && tableElem.showInEdit(colId))
                {
            		if(!contextMenu || !(EPType.getTypeFor(colId) instanceof EPTypelac))
            		{
            			DataCell cell = new DataCell(basePanel, null, colId, null, 0, 0, -1, -1, false, CellArea.FIELD, null);
	                    if (contextMenu)
	                    {
	                        // The callback field is read at click time, so a callback set after
	                        // construction still takes effect.
	                        cell.addHandler(new ClickHandler()
	                        {

	                            @Override
	                            public void onClick(ClickEvent event)
	                            {
	                                if (fieldClickCallback != null)
	                                {
	                                    fieldClickCallback.onClick(colId);
	                                }
	                            }
	                        }, ClickEvent.getType());

	                        // Sinking ONCLICK lets the widget receive browser click events, so the
	                        // handler above actually fires.
	                        cell.sinkEvents(Event.ONCLICK);
	                    }
	                    if (!dataCells.containsKey(colId))
	                    {
	                        dataCells.put(colId, new HashSet<DataCell>());
	                    }
	                    dataCells.get(colId).add(cell);
	                    fieldPanel.add(cell);
            		}
                }
            }
            else
            {
                Debug.error("Could not found ColIdElem for colid");
            }
        }
        return fieldPanel;
    }

    /**
     * Returns the table ids ordered by their display names. The comparator looks names up in map,
     * so map must be filled before putAll. Two tables with equal display names compare as the same
     * key, and only one of them stays in the result.
     */
    private List<String> tableSort(List<String> tableList, DomainTable domainTable)
    {
        Map<String,String> map = new HashMap<>();
        Comparator<String> c = new ValueComparator(map);
        
        for(String table:tableList)
        {
            map.put(table, ((TableElem) domainTable.getElem(table)).getTableName());
        }
        
        TreeMap<String, String> sortedMap = new TreeMap<String,String>(c);
        sortedMap.putAll(map);
        
        List<String> sortedList = new ArrayList<String>();
        for(String table:sortedMap.keySet())
        {
            sortedList.add(table);
        }
        return sortedList;
    }
    
    /**
     * Reorders the cells of a panel by display name, with null cells and null names sorted first.
     * For example, "Name", "Age" and a null name become null, "Age", "Name". The panel is cleared
     * and only DataCells are added back, so any other widget is dropped.
     */
    private void sortDataCells(Panel panel)
    {
        Iterator<Widget> it = panel.iterator();
        List<DataCell> listToSort = new ArrayList<DataCell>();
        while(it.hasNext())
        {
            Widget w = it.next();
            if(w instanceof DataCell)
            {
                listToSort.add((DataCell) w);
            }
        }
        
        Collections.sort(listToSort, new Comparator<DataCell>(){

            @Override
            public int compare(DataCell o1, DataCell o2)
            {
                if(o1 == null)
                {
                    return (o2 == null)? 0 : -1;
                }else if(o2 == null)
                {
                    return (o1 == null)? 0 : 1;
                }
                
                String s1 = o1.getDisplayName();
                String s2 = o2.getDisplayName();
                
                if(s1 == null)
                {
                    return (s2 == null)? 0 : -1;
                }else if(s2 == null)
                {
                    return (s1 == null)? 0 : 1;
                }
                
                return s1.compareTo(s2);
            }
            
        });

        // Clearing first keeps each cell from appearing twice when the sorted list is added back.
        panel.clear();
        
        for(DataCell cell: listToSort)
        {
            panel.add(cell);
        }
    }
    
    public int getMaxWidth()
    {
        return panelWidth;
    }

    /**
     * Handles a cell dragged from the table window onto this panel. The column/class pairing is
     * removed only when the cell is not the last one in its row. When the column then has no class
     * ids left, its fields lose their highlight.
     */
    @Override
    public void dropField(DropEvent event)
    {
        DragInformer latest = LatestDragData.getLatest();
        DataCell cell = null;
        // Only drags carrying a DragCellData are acted on. Any other drag data leaves cell null,
        // and nothing is removed.
        if (latest != null && latest instanceof DragCellData)
        {
            cell = ((DragCellData) latest).getCell();
        }

        JCell jCell = cell == null ? null : (JCell) cell.getJBox();

        if (jCell != null && !jCell.isOnlyCellInRow())
        {
            basePanel.getTableWindow().getColIdClassId().remove(jCell.getColId(), jCell.getClassId());
            basePanel.getTableWindow().animateDropCell(jCell);
            basePanel.setUnsaved();
            if (basePanel.getTableWindow().getColIdClassId().getClassIdList(jCell.getColId()).size() == 0)
            {
                changeCellExistance(jCell.getColId(), false);
            }
        }

        // Both calls run even when nothing was removed, so the browser's default drop action and
        // outer handlers never see this drop.
        event.preventDefault();
        event.stopPropagation();
    }

    @Override
    public void dragLeave(DragLeaveEvent event)
    {

    }

    @Override
    public void dragOver(DragOverEvent event)
    {

    }
    
    /**
     * Orders table ids by the display names held in base. Every compared key must be present in
     * base.
     */
    class ValueComparator implements Comparator<String> {

        Map<String, String> base;
   
        public ValueComparator(Map<String, String> base) 
        {
            this.base = base;
        }
   
        @Override
        public int compare(String first, String second)
        {
            return base.get(first).compareTo(base.get(second));
        }
    }

    /**
     * Marks all cells of a given cell type as existing in the currently chosen layout, or removes that mark.
     */
    public void changeCellExistance(final String colId, final boolean exists)
    {
    	// Unknown column ids are ignored. This covers columns filtered out of every section or
    	// absent from the layout.
    	if(!dataCells.containsKey(colId)){
    		return;
    	}

    	for (DataCell cell : dataCells.get(colId))
    	{
    		if(cell != null)
    		{ 
    			if (exists)
    			{
    				cell.addStyleName("fieldPanelExists");
    			}
    			else
    			{
    				cell.removeStyleName("fieldPanelExists");
    			}
            }
        }
    }

    /**
     * Set a custom callback when a cell i clicked. Can be used for ex context menu interactions
     */
    public void setFieldClickCallback(ContextMenuTP.FieldClickCallback fieldClickCallback)
    {
        this.fieldClickCallback = fieldClickCallback;
    }

    /**
     * In case domain has changed, remake the fieldspanel
     */
    public void domainChanged()
    {
        DomainTable domainTable = new DomainTable().getFromDomain();
        DomainList dl = new DomainList("Layout.tables").getFromDomain();
        List<String> tableList = tableSort((List) dl.getElem(this.basePanel.getLayout()), domainTable);

        DomainColId domainColId = new DomainColId().getFromDomain();

        for(String table : tableList)
        {
            TableElem tableElem = (TableElem) domainTable.getElem(table);
            FlowPanel fp = flowPanels.get(table);
            
            if(fp == null)
            {
                fp = createTableFP(domainColId, tableElem);
                if (fp.getWidgetCount() > 0)
                {
                    sortDataCells(fp);
                    stackPanel.add(fp, tableElem.getTableName());
                }
                
                flowPanels.put(table, fp);
                continue;
            }
            
            // This set doubles as a to-do list. Each column found on an existing cell is removed
            // from it, so only columns still lacking a cell remain for the loop below.
            Set<String> colIds = new HashSet<String>();
            for(String colId : tableElem.getColIdList())
            {
                colIds.add(colId);
            }
            
            Iterator<Widget> it = fp.iterator();
            while(it.hasNext())
            {
                Widget w = it.next();
                if (w instanceof DataCell)
                {
                    DataCell dataCell = (DataCell) w;
                    String colId = dataCell.getColId();
                    
                    // A false return means the column is no longer in the table, or a cell for it
                    // was already seen in this panel. Either way the cell is removed.
                    if (!colIds.remove(colId))
                    {
                        it.remove();
                        dataCells.get(colId).remove(w);
                        // Empty sets are dropped so that isEmpty and changeCellExistance do not
                        // count columns that no longer have cells.
                        if(dataCells.get(colId).isEmpty())
                        {
                            dataCells.remove(colId);
                        }
                    }
                }
            }
            
            for(String colId : colIds)
            {
                ColIdElem elem = (ColIdElem) domainColId.getElem(colId);
                if (elem != null)
                {
                    if (!elem.isInternal() && tableElem.showInEdit(colId))
                    {
                        if(!contextMenu || !(EPType.getTypeFor(colId) instanceof EPTypelac))
                        {
                            DataCell cell = new DataCell(basePanel, null, colId, null, 0, 0, -1, -1, false, CellArea.FIELD, null);
                            if (contextMenu)
                            {
                                cell.addHandler(new ClickHandler()
                                {

                                    @Override
                                    public void onClick(ClickEvent event)
                                    {
                                        if (fieldClickCallback != null)
                                        {
                                            fieldClickCallback.onClick(colId);
                                        }
                                    }
                                }, ClickEvent.getType());

                                cell.sinkEvents(Event.ONCLICK);
                            }
                            if (!dataCells.containsKey(colId))
                            {
                                dataCells.put(colId, new HashSet<DataCell>());
                            }
                            dataCells.get(colId).add(cell);
                            fp.add(cell);
                        }
                    }
                }
                else
                {
                    Debug.error("Could not found ColIdElem for colid");
                }
            }
            // New cells were appended at the end, so the section is re-sorted to restore
            // alphabetical order.
            sortDataCells(fp);
        }

        // Highlighting is reapplied because newly created cells start without the exists style.
        if (!contextMenu)
        {
            Iterator<String> it = basePanel.getTableWindow().getHeaderRow().getActualColIds().iterator();
            while (it.hasNext())
            {
                String colId = it.next();
                changeCellExistance(colId, true);
            }
        }
        sp.onResize();
    }

    public boolean isEmpty()
    {
        // True when no table contributed any cell, counting all sections together.
        return dataCells.isEmpty();
    }

}
