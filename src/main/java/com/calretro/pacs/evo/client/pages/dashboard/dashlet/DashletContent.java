/*
 * Base panel for dashlet content. It keeps the app, the dashlet descriptor and the caption taken
 * from it, and leaves text building, appending and sizing to subclasses. A subclass that sets
 * scroller can save and restore its scroll position around a redraw. configure opens the
 * descriptor's editor in a modal popup laid over the panel. refresh asks DashboardUpdateAgent for
 * an immediate update when the descriptor is refreshable.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.editor.DashletEditor;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.editor.EditorPanel;
import com.calretro.pacs.modules.gwt.datastructure.XhtmlSanitizer;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBaseRefresh;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ScrollPanel;

/**
 * This is the anscestor of all dashlet content panels.
 */
public abstract class DashletContent extends LayoutPanel {

    /**
     * True when content overflows on either axis. Example: a client height of 200 with a scroll
     * height of 350 gives true.
     */
    protected boolean isScrollVisible(ScrollPanel p) {
        Element e = p.getElement();
        return e.getClientHeight() < e.getScrollHeight() || e.getClientWidth() < e.getScrollWidth();
    }

    public DashletContent(App app, DashletBase base) {
        super();
        this.app = app;
        this.base = base;
        // The caption is read once here, so getCaption returns the construction-time value; a null
        // base leaves it null.
        caption = base != null ? base.getCaption() : null;
    }

    public String getCaption() {
        return caption;
    }

    final protected App app;
    private String caption;
    private DashletWindow parent;
    private int scrollX =0,scrollY=0;
    protected ScrollPanel scroller =null;
    final DashletBase base;
    /**
     * Both methods do nothing while scroller is null. The positions start at 0, so restoring
     * before any backup scrolls to the top-left.
     */
    protected void backupScroll(){
        if(scroller==null)return;
        scrollY =scroller.getVerticalScrollPosition();
        scrollX =scroller.getHorizontalScrollPosition();
    }
    protected void restoreScroll(){
        if(scroller==null)return;
        scroller.setVerticalScrollPosition(scrollY);
        scroller.setHorizontalScrollPosition(scrollX);
    }
    public DashletBase getDashletBase() {
        return base;
    }

    public void   setString(String in) {
        s = in;
    }

    public abstract void makeString();

    public abstract void append();

    public abstract void setSize(int width, int height);

    String  s = null;
    int width = 0;
    int height = 0;
    HTML h;

    /** The text as HTML, sanitized of all but simple markup. */
    protected HTML createSafeHtml(String text) {
        return new HTML(XhtmlSanitizer.toSanitizedHtml(text));
    }

    public void configure() {

        PopupPanel pp = new PopupPanel();
        pp.getElement().setId("DashletEditorPopup");


        // The editor is built for this panel at the DASHBOARD place. setPopup hands it the popup
        // that will contain it.
        EditorPanel ep = DashletEditor.getEditor(app, this, DashletEditor.EditorPlace.DASHBOARD);
        ep.setStyleName("DashletEditorPanel");
        ep.setPopup(pp);

        pp.add(ep);

        // place the popup over this content
        pp.setPopupPosition(getAbsoluteLeft(), getAbsoluteTop());
        // The popup takes the panel's left, top and width; its height follows the editor's
        // content.
        pp.setWidth(getOffsetWidth() + "px");

        // Modal with glass, so clicks outside the popup do not reach the dashboard while the
        // editor is open.
        pp.setModal(true);
        pp.setGlassEnabled(true);
        pp.setGlassStyleName("Dashboard-PopupPanelGlass");

        // keep the popup above the other widgets
        pp.getElement().getStyle().setZIndex(10000);

        pp.show();
    }

    public abstract boolean isConfigurable();

    public DashletWindow getParentWindow() {
        return parent;
    }

    public void setParentWindow(DashletWindow parent) {
        this.parent = parent;
    }

    // do an update, if possible
    public void refresh() {
        // Only refreshable descriptors are updated. updateNow finds the descriptor in the agent's
        // list by identity, and only logs, without calling the server, if it was never registered.
        if (base != null && base instanceof DashletBaseRefresh) {
            DashboardUpdateAgent.updateNow(app, (DashletBaseRefresh) base);
        }

    }
}
