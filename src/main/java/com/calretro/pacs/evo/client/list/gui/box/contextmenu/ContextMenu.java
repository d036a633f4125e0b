/*
 * Context menu for a table cell: each given item becomes an entry in a vertical MenuBar, and the
 * items call back into the menu for the cell, the base panel and the processing callback.
 * setContext and getSampleWidget forward to the IsContextProcessable supplied at construction, so
 * that callback must be non-null for either of them to work.
 */
package com.calretro.pacs.evo.client.list.gui.box.contextmenu;

import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JCell;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.nyui.client.contextmenu.ContextMenuBase;
import com.calretro.pacs.modules.gwt.nyui.client.contextmenu.ContextMenuItem;
import com.google.gwt.user.client.ui.MenuBar;

import java.util.List;

/**
 * Context menu for table cells
 *
 */
public class ContextMenu  extends ContextMenuBase{
    
    private IsContextProcessable process;
    private JCell cell;
    private BasePanel basePanel;
    
    /**
     * Constructor
     * 
     * @param basePanel - {@link BasePanel}
     * @param items - {@link List}<{@link ContextTypeBaseForCells}>
     * @param cell - {@link JCell}
     * @param height - menu height
     * @param process - {@link IsContextProcessable}
     */
    public ContextMenu(BasePanel basePanel, List<ContextTypeBaseForCells> items, JCell cell, int height, IsContextProcessable process){
        super(height);
        Resources.INSTANCE.cssColorPicker().ensureInjected();
        this.basePanel = basePanel;
        this.process = process;
        this.cell = cell;
        // Passing true makes the MenuBar vertical, giving one entry per row in the popup.
        final MenuBar      popupMenuBar=new   MenuBar(true);
        
        for(ContextTypeBaseForCells item: items){
            // Entries keep the order of the items list.
            popupMenuBar.addItem(new ContextMenuItem(item, this));
        }
        
        popupMenuBar.setVisible(true);
        
        setWidget(popupMenuBar);
    }
    
    public BasePanel getBasePanel(){
        return basePanel;
    }
    
    /**
     * Hands the chosen item and its value to the callback given to the constructor.
     */
    public void setContext(ContextTypeBaseForCells type, Object value) {
        process.setContext(type, value);
    }
    
    public JCell getCell(){
        return cell;
    }

    /**
     * The sample widget comes from the callback, and extraParam is passed through unchanged.
     */
    public SampleWidget getSampleWidget(String extraParam) {
        return process.getLabel(extraParam);
    }
}
