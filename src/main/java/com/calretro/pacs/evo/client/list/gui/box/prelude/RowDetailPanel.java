package com.calretro.pacs.evo.client.list.gui.box.prelude;

import com.calretro.pacs.evo.client.list.gui.box.DataCell;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.modules.gwt.animator.client.Animation;
import com.calretro.pacs.modules.gwt.animator.client.AnimationCallback;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.animator.client.HeightAnimation;
import com.calretro.pacs.modules.gwt.animator.client.UnitValue;
import com.calretro.pacs.modules.gwt.animator.client.WidthAnimation;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.google.gwt.core.client.Callback;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for expandable panels below a table row. open() builds the content once, then animates
 * height and width when the content reports ready; a parent row must be set before opening.
 */
public abstract class RowDetailPanel extends FlowPanel {

    /**
     * The standard screen margin for the left and right side.
     */
    protected static final int SCREEN_MARGIN = 30;

    /**
     * This is the vertical padding below the detail panel. This padding is not included by {@code getMaxAllowedDetailHeight}.
     */
    protected static final int DETAIL_PADDING = 3;

    /**
     * The content.
     */
    protected Widget content;

    /**
     * The width of the parent row, when no detail panel has been opened.
     */
    protected int closedWidth;

    /**
     * The detail panel open callback.
     */
    protected DetailOpenCallback detailOpenCallback;

    /**
     * Indicates whether the detail panel has been expanded to full width.
     */
    protected boolean isExpanded;

    /**
     * The width of this panel when it was first opened.
     */
    protected int m_openedWidth = 0;
    
    /**
     * The content has to be built first, then a dynamic animation starts.
     */
    private ContentReadyCallback contentReadyCallback;

    /**
     * The parent row.
     */
    private TableRow parentRow;
    private final BrowserInfo browserInfo;
    /**
     * Indicates whether this row-detail panel could be opened.
     */
    private boolean ready;

    
    private boolean contentReady=false;

    
    /**
     * Indicates whether the detail panel is open.
     */
    private boolean open;

    /**
     * Constructs the row-detail panel.
     */
    public RowDetailPanel(BrowserInfo browserInfo) {
        this.browserInfo = browserInfo;
        setStyleName("RowDetail");
    }

    /**
     * Return the parent row.
     *
     * @return The parent row.
     */
    public TableRow getParentRow() {
        return parentRow;
    }

    /**
     * This will receive the parent row. The parent row has to be set.
     *
     * @param parentRow The parent row..
     */
    public void setParentRow(TableRow parentRow) {
        this.parentRow = parentRow;
    }

    /**
     * This method will be called before the initial content can be added. It has to build the initial content. If
     * the content needs a moment to load completely, call {@code setContentReady(true)} once it is loaded.
     *
     * @return The content.
     */
    protected abstract Widget initContent();

    /**
     * This call will expand the content panel to the left and the right side.
     */
    protected abstract void maximizeContent();

    /**
     * This call will expand the content panel to the left and the right side. It will also try keep the height.
     *
     * @param height The height to display.
     */
    protected abstract void maximizeContent(int height);

    /**
     * Indicates whether the content contains multiple rows. For example, more studies will return {@code true}
     *
     * @return {@code true} if it contains more than one row.
     */
    public abstract boolean containsMultiple();

    /**
     * Open the detail panel.
     */
    public abstract void open();

    /**
     * Return the maximum allowed height for a detail panel with respect to the
     * height of the table window and the vertical offset of the parent row.
     *
     * @return the maximum detail height without introducing a scrollbar
     */
    public int getMaxAllowedDetailHeight() {
        Coord worklistSize = parentRow.getTableWindow().getUsableContentSize();
        Coord parentSize = parentRow.getDockOffset();
        // Space left below the row: usable table height minus the row's vertical offset; it may be
        // zero or negative if the row lies beyond the window.
        return (Integer) worklistSize.getY() - (Integer) parentSize.getY();
    }

    /**
     * As getMaxAllowedDetailHeight() but limited to the desired height
     * plus 15 pixels.
     *
     * @param height the desired height
     * @return the maximum detail height - may be less than {@code height}
     */
    public int getMaxAllowedDetailHeight(int height) {
        // E.g. a desired height of 200 with 500 available gives 215; with 180 available it gives
        // 180.
        return Math.min(getMaxAllowedDetailHeight(), height + 15);
    }

    /**
     * Resizes to the new height at the row's current width; animation results are ignored.
     */
    public void adaptToMaxHeight(int newHeight) {
        int w_to = (Integer) parentRow.getRowOffset().getX();
        int h_to = getMaxAllowedDetailHeight(newHeight);
        animateSizeChanging(h_to, w_to, false, false, new Callback<Boolean, Throwable>() {
            @Override
            public void onSuccess(Boolean result) { }
            @Override
            public void onFailure(Throwable reason) { }
        });      
    }
    /**
     * Open the detailed panel.
     *
     * @param fullWidth Indicates whether the full width should be used or only the content width.
     * @param callback Callback for opening the detail row. It can be null. It will
     * inform you, for example, that the animation is started or finished.
     */
    public void open(final boolean fullWidth, DetailOpenCallback callback) {
        if (callback != null) {
            detailOpenCallback = callback;
        }
        // page do not change it's width 
        if (getOffsetHeight() <= 3 || closedWidth == 0)
            closedWidth = (Integer) parentRow.getRowOffset().getX();
        // Content is built only on the first open; later opens reuse it and skip initContent.
        if (content == null) {
            content = initContent();
            getElement().getStyle().setProperty("borderBottomWidth", "3px");
            getElement().getStyle().setHeight(0, Style.Unit.PX);
            add(content);
        }
        if (callback != null)
            callback.onBeforeAnimationStarts();

        if (fullWidth) {
            contentReadyCallback = new ContentReadyCallback() {
                public void onContentReady() {
                    Coord worklistSize = DataCell.getAttachedPanelSize(parentRow.getTableWindow());
                    if (m_openedWidth == 0) m_openedWidth=getOffsetWidth();
                    // At least 70 pixels narrower than the table (the 30 pixel margin plus 40) but
                    // never narrower than the width at first opening.
                    int w_to = Math.max((Integer) worklistSize.getX() - SCREEN_MARGIN - 40, m_openedWidth);
                    int h_to = getMaxAllowedDetailHeight();
                    Debug.console("calling animateSizeChanging " + h_to + " " + w_to);
                    animateSizeChanging(h_to, w_to, false, false, new Callback<Boolean, Throwable>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            if (callback != null){
                                callback.onAnimationCompleted();
                            }
                            isExpanded = true;
                            // Cleared so later animations do not notify this caller again.
                            detailOpenCallback = null;
                        }

                        @Override
                        public void onFailure(Throwable reason) {
                        }
                    });
                }
            };
        } else {
            contentReadyCallback = new ContentReadyCallback() {
                @Override
                public void onContentReady() {
                    // Cleared first so a second ready signal does not run the animation twice.
                    contentReadyCallback = null;
                    Coord contentSize = DataCell.getPanelSize(content);
                    add(content);
                    Debug.console("Contentheight: " + (Integer) contentSize.getY());
                    Debug.console("Scrollheight:" + getElement().getScrollHeight());
                    if (m_openedWidth == 0) m_openedWidth=getOffsetWidth();
                    // Six extra pixels cover the panel's own borders so the content fits without
                    // clipping.
                    animateSizeChanging((Integer) contentSize.getY() + 6, Math.max(closedWidth, m_openedWidth), false, false, null);
                }
            };
        }

        Debug.console("RowDetailPanel open, contentReady=" + contentReady);
        // When content is not yet ready, setContentReady(true) later runs the stored callback; if
        // it is already ready, it runs now.
        if (isContentReady())
            contentReadyCallback.onContentReady();
        open = true;
    }
    public void close() {
        // State flags change immediately while the collapse is still animating.
        animateSizeChanging(0, closedWidth, false, false, null);        
        isExpanded = false;
        open = false;
    }

    /**
     * The bottom border is shown only for a non-zero height, so a closed panel leaves no visible
     * line. Both callbacks are cleared once the animation ends.
     */
    private void animateSizeChanging(final int h_to, final int w_to, final boolean autoFith, final boolean autoFitw, final Callback<Boolean, Throwable> callback) {
        if (detailOpenCallback != null)
            detailOpenCallback.onBeforeAnimationStarts();
        if (h_to == 0){
            getElement().getStyle().setProperty("borderBottomWidth", "0");
        } else {
            getElement().getStyle().setProperty("borderBottomWidth", "3px");
        }
        
        List<Animation> animations = new ArrayList<Animation>();
        animations.add(new HeightAnimation(null, new UnitValue(h_to, Style.Unit.PX), autoFith));
        animations.add(new WidthAnimation(null, new UnitValue(w_to, Style.Unit.PX), autoFitw));
        Animator.animate(this, animations,
                new AnimationCallback() {
                    @Override
                    public void onBeforeAnimation() {
                    }

                    @Override
                    public void onAnimationCompleted() {
                        if (callback != null)
                            callback.onSuccess(true);
                        if (detailOpenCallback != null)
                            detailOpenCallback.onAnimationCompleted();
                         detailOpenCallback  = null;
                         contentReadyCallback = null;
                        // Adapt the top position if required.
                        if (h_to > 0)
                            adaptScroll();
                    }
                });
    }

    public void adaptScroll() {

        parentRow.getTableWindow().scrollIntoView(parentRow);


    }

    public void adaptSize() {
        // Targets of 1 pixel with auto fit enabled let the animator size to the content instead.
        animateSizeChanging(1, 1, true, true, null);
    }

    /**
     * Returns the current detail-panel's open-callback. This can be null.
     *
     * @return The open-callback.
     */
    public DetailOpenCallback getDetailOpenCallback() {
        return detailOpenCallback;
    }

    /**
     * Sets a new detail panel's open-callback. This can be null.
     *
     * @param detailOpenCallback The open-callback.
     */
    public void setDetailOpenCallback(DetailOpenCallback detailOpenCallback) {
        this.detailOpenCallback = detailOpenCallback;
    }

    public native void scrollIntoView(Element element, boolean alignToTop)/*-{
     if(alignToTop) element.scrollIntoView();
     else element.scrollIntoView(false);
     }-*/;

    /**
     * Return whether the detail panel is ready for initialization.
     *
     * @return {@code true} if the detail panel can be initialized.
     */
    public boolean isReadyForInitialization() {
        return ready;
    }

    /**
     * Flag whether this details panel is ready for initialization.
     *
     * @param isReady {@code true} if this details panel is ready for
     * initialization.
     */
    public void setReadyForInitialization(boolean isReady) {
        this.ready = isReady;
    }

    /**
     * Indicates whether this details panel is open. The state changes as soon as {@link #open()} or {@code close()}
     * is called, not when the animation finishes.
     *
     * @return {@code true} if the details panel is open.
     */
    public boolean isOpen() {
        return open;
    }

    public void unRegister(){
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void setContentReady(boolean contentReady) {
        this.contentReady = contentReady;
        // Runs any open request that was waiting for the content.
        if (contentReady && contentReadyCallback != null )
            contentReadyCallback.onContentReady();
    }

}
