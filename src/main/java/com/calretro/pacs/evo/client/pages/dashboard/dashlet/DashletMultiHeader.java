/*
 * Draws a row of clickable captions above a dashlet window and highlights one of them. Each
 * caption becomes a HeaderElement child, added in list order. A click on a caption passes its text
 * to the owning DashletWindow's stepMain. The highlight moves only through the setSelected
 * methods, by index or by caption text.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet;

import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.List;

// this header supports multiple buttons
class DashletMultiHeader extends FlowPanel {
    private final DashletWindow parent;


    private final List<String> captions;


    // constructor
    public DashletMultiHeader(DashletWindow parent, List<String> captions) {

        Debug.console("captions: " + captions.toString());
        this.captions = captions;
        this.parent = parent;
        setStyleName("epserv-dashlet-header");
        addHeaders();


        // Highlights the first caption, so the captions list must not be empty or get(0) throws.
        setSelected(0);
    }

    /**
     * Clears the highlight on every child before marking the one at index; an index outside
     * 0..size-1 throws from the children list.
     */
    void setSelected(int index) {

        for(int i=0;i<getChildren().size();i++){
            getChildren().get(i).removeStyleName("epserv-dashlet-subheader-selected");
        }
        getChildren().get(index).addStyleName("epserv-dashlet-subheader-selected");
    }





    /**
     * Marks every child whose caption equals the text, so duplicate captions are all highlighted
     * and an unknown caption leaves none highlighted; the cast holds because addHeaders adds only
     * HeaderElement children.
     */
    void setSelected(String caption) {

        for(int i=0;i<getChildren().size();i++){
            getChildren().get(i).removeStyleName("epserv-dashlet-subheader-selected");
        }

        for(int i=0;i<getChildren().size();i++){
            if (((HeaderElement) getChildren().get(i)).caption.getText().equals(caption) )
                getChildren().get(i).addStyleName("epserv-dashlet-subheader-selected");
        }
    }



    // this is where you add your captions to the header
    private void addHeaders() {

        for (int i=0; i<captions.size(); i++) {
            add(new HeaderElement(parent, captions.get(i)));
            Debug.console("added label " + captions.get(i));
        }

    }


    /**
     * One caption label with a click handler; the label is package-visible so that
     * setSelected(String) can compare its text.
     */
    class HeaderElement extends FlowPanel {

        final Label caption;
        private final DashletWindow parent;

        HeaderElement(DashletWindow parent, String name) {
            this.parent = parent;
            this.caption = new Label(name);

            setStyleName("epserv-dashlet-subheader");
            add(caption);

            addDomHandler(new ClickHandler(){
                @Override
                public void onClick(ClickEvent event) {
                    HeaderElement.this.parent.stepMain(caption.getText());
                }
            }, ClickEvent.getType());

        }


    }


}
