/*
 * Label used as a clickable color swatch for one conditional color rule. Clicking it opens a
 * ColorChooserPanel in background mode, seeded with the current color and placed 50 pixels below
 * the menu's top. The chooser's result comes back through the IsContextProcessable callback, which
 * stores String values with setColor.
 */
package com.calretro.pacs.evo.client.list.gui.box.contextmenu;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Label;

public class CondColorPanel extends Label {
    private String color = null;

    public CondColorPanel(final ContextMenu menu, final ContextTypeBaseForCells type){
        super();
        setStyleName("epserv-colorpicker-popup-colorPanel");
        addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                ColorChooserPanel panel = new ColorChooserPanel(menu, type, ColorChooserPanel.CellType.BACKGROUND, CondColorPanel.this.getColor(), new IsContextProcessable(){

                    @Override
                    public void setContext(ContextTypeBaseForCells type, Object value) {
                        // Non-String values, including null, are ignored, so the swatch keeps its
                        // previous color.
                        if(value instanceof String)
                            CondColorPanel.this.setColor((String)value);
                    }

                    @Override
                    public SampleWidget getLabel(String extraParam) {
                        return menu.getSampleWidget(null);
                    }
                });
                panel.setPopupPosition(menu.getLeft(),menu.getTop()+50);
                panel.showInBox(menu.getBasePanel());
            }
        });
    }

    /**
     * Stores the value and paints it as the label's background, so the field and the display stay
     * in step.
     */
    public void setColor(String color){
        this.color = color;
        this.getElement().getStyle().setBackgroundColor(color);
    }

    public String getColor(){
        return color;
    }
}
