/*
 * A focusable panel, placed absolutely inside a given parent, that shows or hides its child by
 * toggling CSS display and records whether the mouse is over it. The constructor adds it to the
 * parent already hidden. setPopupPanelPositionAndShow shows it, then places it just right of a
 * button and vertically centered on it, in coordinates relative to the parent. Mouse handlers are
 * attached on the first show only, and later shows reapply the saved position.
 */
package com.calretro.pacs.evo.client.pages.settings.stateseditor;

import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.Widget;

public class MinMaxSetterPopupPanel extends FocusPanel
{
	private boolean bShows;
	private boolean bCursorAbovePopup;
	private boolean bHandlersAreAdded;
	private AbsolutePanel parent;
	private int panelLeft;
	private int panelTop;

	MinMaxSetterPopupPanel(Widget child, final AbsolutePanel parent)
	{
		super(child);
		this.parent = parent;

		setStyleName("EPPopup");

		Style style = getElement().getStyle();
		style.setProperty("position", "absolute");

		panelTop = -1;
		panelLeft = -1;

		bCursorAbovePopup = false;
		bHandlersAreAdded = false;

		// hide() returns early when the panel already counts as hidden, so the flag must be true
		// first or display:none would never be applied.
		bShows = true;
		// The popup panel starts hidden.
		hide();

		parent.add(this);
	}

	boolean isCursorAbovePopup()
	{
		return bCursorAbovePopup;
	}

	void setPopupPanelPositionAndShow(ImageButton relativeButton)
	{
		// The panel is shown before measuring because a display:none element reports zero height.
		// A 30 px button and a 20 px panel give a downward offset of 5.
		show();
		panelLeft = relativeButton.getAbsoluteLeft() + relativeButton.getOffsetWidth();

		panelTop = relativeButton.getAbsoluteTop() - parent.getAbsoluteTop();
		panelTop += (relativeButton.getOffsetHeight()-getOffsetHeight())/2;

        panelLeft -= parent.getAbsoluteLeft();
		parent.setWidgetPosition(this, panelLeft, panelTop);
	}

	void show()
	{
		if(bShows)
			return;

	    setFocus(true);

		addHandlersIfNeeded();
		getElement().getStyle().setDisplay(Style.Display.BLOCK);

		bShows = true;

		// -1 means no position has been computed yet, so the first show leaves placement to
		// setPopupPanelPositionAndShow.
		if(panelLeft != -1 && panelTop != -1) {
			parent.setWidgetPosition(this, panelLeft, panelTop);
		}
	}

	private void addHandlersIfNeeded()
	{
	  if(bHandlersAreAdded)
	    return;

	  addMouseOverHandler(new MouseOverHandler()
	        {
	          @Override
	          public void onMouseOver(MouseOverEvent event)
	          {
	            // isCursorAbovePopup reports this flag, which the two mouse handlers keep current.
	            bCursorAbovePopup = true;
	          }
	        });

	  addMouseOutHandler(new MouseOutHandler()
	  {
	    @Override
        public void onMouseOut(MouseOutEvent event)
	    {
	      bCursorAbovePopup = false;
	    }
	  });

	  bHandlersAreAdded = true;
	}

	public void hide()
	{
		if(!bShows)
			return;

		getElement().getStyle().setDisplay(Style.Display.NONE);
		bShows = false;
	}
}
