/*
 * Context menu for a CellProxy: a vertical MenuBar whose first entry shows the cell's display text
 * and does nothing when clicked, followed by one entry per supplied item. Getters give the items
 * access to the base panel and the cell. setContext and getSampleWidget forward to the process
 * field in the same way as the table-cell ContextMenu.
 */
package com.calretro.pacs.evo.client.list.gui.box.contextmenu;

import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.CellProxy;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.nyui.client.contextmenu.ContextMenuBase;
import com.calretro.pacs.modules.gwt.nyui.client.contextmenu.ContextMenuItem;
import com.calretro.pacs.modules.gwt.nyui.client.contextmenu.ContextTypeBase;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.MenuBar;

import java.util.List;

/**
 * Context menu for a {@link CellProxy}
 *
 */
public class ContextMenuCP extends ContextMenuBase{

    private IsContextProcessable process;
    private CellProxy cell;
    private BasePanel basePanel;
    
    /**
     * Constructor
     * 
     * @param basePanel - {@link BasePanel}
     * @param items - {@link List}<{@link ContextTypeBase}<{@link ContextMenuCP}>>
     * @param cell - {@link CellProxy}
     * @param height - menu height
     */
    public ContextMenuCP(BasePanel basePanel, List<ContextTypeBase<ContextMenuCP>> items, CellProxy cell, int height){
        super(height);
        Resources.INSTANCE.cssColorPicker().ensureInjected();
        this.basePanel = basePanel;
        this.cell = cell;

        this.addStyleName("CellProxy");

        final MenuBar      popupMenuBar=new   MenuBar(true);

        // first entry shows the cell value and does nothing when clicked
        popupMenuBar.addItem(new SafeHtml(){
            @Override
            public String asString() {
                // The display text goes through htmlEscape, so markup inside a cell value is shown
                // as literal text instead of being rendered.
                String text = cell.getDisplayText();
                return "<div class=\"CellValue\" />"+(text == null ? null : SafeHtmlUtils.htmlEscape(text))+"</div>";
            }
            
        }, new Scheduler.ScheduledCommand(){
            // The empty command makes the value entry inert when it is clicked.
            @Override
            public void execute() {
            }
            
        });

        // Item entries come after the value entry, so each entry's position in the bar is one more
        // than its index in the items list.
        for(ContextTypeBase<ContextMenuCP> item: items){
            popupMenuBar.addItem(new ContextMenuItem(item, this));
        }

        popupMenuBar.setVisible(true);

        setWidget(popupMenuBar);
    }

    public BasePanel getBasePanel(){
        return basePanel;
    }

    /**
     * Hands the chosen item and its value to the process callback.
     */
    public void setContext(ContextTypeBaseForCells type, Object value) {
       process.setContext(type, value);
    }

    public CellProxy getCell(){
        return cell;
    }

    /**
     * The sample widget comes from the process callback, and extraParam is passed through
     * unchanged.
     */
    public SampleWidget getSampleWidget(String extraParam) {
        return process.getLabel(extraParam);
    }
}
