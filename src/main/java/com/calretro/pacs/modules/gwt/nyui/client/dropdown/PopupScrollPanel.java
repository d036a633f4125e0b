package com.calretro.pacs.modules.gwt.nyui.client.dropdown;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.Widget;

/**
 * A PopupPanelSmart whose content sits in an inner ScrollPanel. Sizing applies to that scroll
 * panel, and added widgets replace its single child.
 */
public class PopupScrollPanel extends PopupPanelSmart implements ResizeHandler {

	protected ScrollPanel base;

    /**
     * These fields shadow the parent's private copies, and only this class's sizing reads them.
     */
    private int minimumPopupHeight = 150;
    private int minimumPopupWidth = 200;
    
    private UIObject relativeElem;
	
	/**
	 * Scrolls by a relative number of pixels. Negative values scroll up.
	 */
	protected void Scroll(int s) {
		base.setVerticalScrollPosition(base.getVerticalScrollPosition() + s);
	}

	protected void SetScroll(int s) {
		base.setVerticalScrollPosition(s);
	}

	public PopupScrollPanel(boolean autoClose) {
		super(autoClose);
		
		base = new ScrollPanel();
		
		// Starts collapsed so it stays hidden until the first sizing pass.
		base.getElement().getStyle().setPropertyPx("maxHeight", 0);
		base.getElement().getStyle().setWidth(minimumPopupWidth, Style.Unit.PX);

		// super.setWidget is used because the overridden setWidget would put base inside itself.
		super.setWidget(base);
	}

	public PopupScrollPanel() {
		this(false);
	}

	@Override
	public void setWidget(Widget w) {
		base.setWidget(w);
	}

	/**
	 * Delegates to setWidget, so each add replaces the previous content rather than appending.
	 */
	@Override
	public void add(Widget w) {
		base.setWidget(w);
	}

	@Override
	public void setPopupPosition(int left, int top) {		
		if (isAttached()) {
			sanitizeSizeAndPosition(left, top);
		}
	}

	@Override
	public void hide(boolean autoClosed) {
		// TODO restore original height
		base.getElement().getStyle().setPropertyPx("maxHeight", 0);
		base.getElement().getStyle().clearProperty("minWidth");
		super.hide(autoClosed);
	}

	@Override
	public void hide() {
		// TODO restore original height
		base.getElement().getStyle().setPropertyPx("maxHeight", 0);
		base.getElement().getStyle().clearProperty("minWidth");
		super.hide();
	}

    /**
     * Make sure that the panel never goes beyond Window.getClientHeight() and put a minimum height too.
     * If the panel is to big we set a particular height (minimumPopupHeight minus empty height, 
     * which is usually the buttons panel for example)
     * 
     * Make sure that the panel never goes beyond Window.getClientWidth()
     * 
     * @param left
     * @param top
     */
    private void sanitizeSizeAndPosition(int left, int top) {
        // TODO be sure to restore all settings to original value

        // GET EMPTY HEIGHT TO SUBSTRACT
        base.getElement().getStyle().setPropertyPx("maxHeight", 0);
        base.getElement().getStyle().clearProperty("minWidth");
        int offsetHeight = getOffsetHeight();

        // Chrome height measured with the scroll area collapsed. For example, 30, below the
        // minimum of 150, counts fully.
        int emptyHeight = (offsetHeight > minimumPopupHeight)?(offsetHeight - minimumPopupHeight):offsetHeight;

        // GET HEIGHT TO REDUCE

        int available = Window.getClientHeight() - top;


        // Unlike the parent, this ignores any anchor and always measures the space below top.
        int diff = available - emptyHeight;
        
        int contentHeight = base.getWidget().getOffsetHeight();
        int contentWidth = base.getElement().getScrollWidth();

        // SUBSTRACT HEIGHT AND SET MAX HEIGHT
        base.getElement().getStyle().setPropertyPx("maxHeight", Math.max( Math.min(minimumPopupHeight, contentHeight + emptyHeight), diff));

        // The explicit height is set to the content height, and the maxHeight above caps it to the
        // window.
        base.getElement().getStyle().setHeight(contentHeight, Style.Unit.PX);
        // The width never drops below 200px, and grows to the content's scroll width.
        base.getElement().getStyle().setWidth(Math.max(minimumPopupWidth, contentWidth), Style.Unit.PX);
        	
        // CHECK Possible INNER SCROLLBAR
        if(base.getElement().getClientWidth() != base.getElement().getOffsetWidth())
        {
        	// make room for the scrollbar
            base.getElement().getStyle().setPropertyPx("minWidth", base.getElement().getOffsetWidth() + 
                ( base.getElement().getOffsetWidth()-base.getElement().getClientWidth()  ) + /*EXTRA*/5);
        }
        
        // SET POSITION
        
        diff = Window.getClientWidth() - (left + getOffsetWidth());
        // Moves left by the amount the popup overflows the right edge of the window.
        if (diff < 0) {
            left += diff;
        }

        super.setPopupPosition(left, top);      
    }

    @Override
    public void onResize(ResizeEvent event) {
        sanitizeSizeAndPosition(getAbsoluteLeft(), getAbsoluteTop());
    }
}
