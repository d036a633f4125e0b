/*
 * Base for dashlet contents that wrap their body in a scroll panel and remember its scroll offset.
 * addScrollPanel creates and attaches the scroller. Its scroll and wheel handlers save the current
 * offset into the private fields whenever the content overflows, and restoreScroll writes the
 * saved offset back. Before addScrollPanel runs, both backupScroll and restoreScroll return
 * without doing anything.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.MouseWheelEvent;
import com.google.gwt.event.dom.client.MouseWheelHandler;
import com.google.gwt.event.dom.client.ScrollEvent;
import com.google.gwt.event.dom.client.ScrollHandler;
import com.google.gwt.user.client.ui.ScrollPanel;

public abstract class ScrollableDashletContent extends DashletContent {

    protected ScrollPanel scroller = null;
    //scroll position saved by backupScroll
    private int scrollX = 0;
    private int scrollY = 0;

    public ScrollableDashletContent(DashletBase base) {
        super(App.getInstance(), base);
    }

    protected void addScrollPanel() {
        scroller = new ScrollPanel();
        scroller.setAlwaysShowScrollBars(false);
        scroller.setStyleName("Dashlet-ScrollPanel");
        scroller.getElement().setClassName("Dashlet-ScrollPanel");
        scroller.addDomHandler(new ScrollHandler() {
            public void onScroll(ScrollEvent event) {
                // Events are stopped and saved only when the content overflows. Otherwise they
                // pass on to ancestors, so the surrounding page can still scroll.
                if (isScrollVisible(scroller)) {
                    //backup scroll on every scroll event, only if scroll is visible
                    event.stopPropagation();
                    backupScroll();
                }
            }
        }, ScrollEvent.getType());
        scroller.addDomHandler(new MouseWheelHandler() {
            public void onMouseWheel(MouseWheelEvent event) {
                if (isScrollVisible(scroller)) {
                    event.stopPropagation();
                    backupScroll();
                }
            }
        }, MouseWheelEvent.getType());
        super.add(scroller);
    }

    /**
     * True when the content is larger than the visible area on either axis, for example
     * clientHeight 200 against scrollHeight 350.
     */
    protected boolean isScrollVisible(ScrollPanel p) {
        Element e = p.getElement();
        return e.getClientHeight() < e.getScrollHeight()
                || e.getClientWidth() < e.getScrollWidth();
    }

    protected void backupScroll() {
        if (scroller == null) {
            return;
        }
        scrollY = scroller.getVerticalScrollPosition();
        scrollX = scroller.getHorizontalScrollPosition();
    }

    protected void restoreScroll() {
        if (scroller == null) {
            return;
        }
        scroller.setVerticalScrollPosition(scrollY);
        scroller.setHorizontalScrollPosition(scrollX);
    }
}
