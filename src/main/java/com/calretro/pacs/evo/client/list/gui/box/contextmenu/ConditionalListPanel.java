/*
 * Popup for editing conditional coloring rules. getPopupContent builds one CondColorFilterPanel
 * per rule in the base panel's CondList, each inserted before the drop-here label. Dropping a
 * field creates a new rule panel that handles the drop itself. getValue collects the color and
 * filter data of every rule panel, in display order, into a new CondList, and reset strips the
 * leading rule panels and keeps the label.
 */
package com.calretro.pacs.evo.client.list.gui.box.contextmenu;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.PopupAdjustable;
import com.calretro.pacs.evo.client.list.gui.draganddrop.DropPanelHandler;
import com.calretro.pacs.evo.client.list.gui.draganddrop.FieldDropable;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.event.dom.client.DragLeaveEvent;
import com.google.gwt.event.dom.client.DragOverEvent;
import com.google.gwt.event.dom.client.DropEvent;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

public class ConditionalListPanel extends PopupItemWithButtons implements FieldDropable{

    private FlowPanel panel;
    private BasePanel basePanel;
    private Label label;

    public ConditionalListPanel(App app, final ContextMenu menu, ContextTypeBaseForCells type){
        super(menu,type);
        this.basePanel = menu.getBasePanel();
        // Clicks outside do not hide this popup, but history navigation still does.
        setAutoHideEnabled(false);
        setAutoHideOnHistoryEventsEnabled(true);

        new DropPanelHandler(label, this, "epserv-DragOver");
    }
    
    @Override
    public Widget getPopupContent(){
        panel = new FlowPanel();
        label = new Label(Messages.INSTANCE.CONTEXT_DROP_FIELD_HERE());
        label.setStyleName("context-conditional-line-newField");
        panel.add(label);

        // A null list shows just the drop label.
        CondList condList = menu.getBasePanel().getCondList();

        if(condList != null){
            for(CondColorListData filters:condList.getList()) {
                CondColorFilterPanel filterPanel = createNewFilterPanel();
                filterPanel.setColor(filters.getColor());
                filterPanel.setCondBoxes(filters.getFilters());
            }
        }

        return panel;
    }


    @Override
    protected Object getValue(){
        CondList list = new CondList();
        // Only rule panels are collected, so the label is skipped and the result follows the
        // on-screen order.
        for (int i=0;i<panel.getWidgetCount();i++){
            Widget w=panel.getWidget(i);
            if (w instanceof CondColorFilterPanel){
                CondColorFilterPanel filter=(CondColorFilterPanel) w;
                list.addItem(new CondColorListData(filter.getColor(), filter.getFilterDataList()));
            }
        }

        return list;
    }

    @Override
    public void dragLeave(DragLeaveEvent event) {

    }

    @Override
    public void dragOver(DragOverEvent event) {
    }

    @Override
    public void dropField(DropEvent event) {
        // The new rule panel's dropField reads the drag data itself, so the event is not passed
        // on; the popup is then shown again in the base panel to fit the added panel.
        createNewFilterPanel().dropField(null);
        showInBox(basePanel);
    }

    private CondColorFilterPanel createNewFilterPanel(){
        // Each rule panel shows the popup again when its contents grow.
        PopupAdjustable handler = new PopupAdjustable() {
            @Override
            public void adjust() {
                showInBox(basePanel);
            }
        };

        CondColorFilterPanel filterPanel = new CondColorFilterPanel(menu.getBasePanel(), new CondColorPanel(menu, (ContextTypeBaseForCells)type), handler);
        // keep the drop label as the last widget
        panel.insert(filterPanel, panel.getWidgetCount()-1);
        return filterPanel;
    }

    @Override
    protected void reset() {
        // Removes from the front while the first widget is a rule panel, which stops at the label
        // and leaves it in place.
        while(panel.getWidgetCount() > 0 && panel.getWidget(0) instanceof CondColorFilterPanel)
            panel.remove(0);
    }
}
