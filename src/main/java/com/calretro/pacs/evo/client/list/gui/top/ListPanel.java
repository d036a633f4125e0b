/*
 * An abstract flow panel that shows a fixed-width head widget above a container of boxes (fpList).
 * It also accepts dropped fields through a DropPanelHandler and offers a filter context menu, both
 * on right-click and through an optional plus button. Removing or clearing boxes recalculates
 * width-limit style classes from the box count. Removal also reports to one ListModifiedHandler
 * unless auto refresh is off. Callers attach the handler and the menu through setters after
 * construction, and subclasses reach the box container through the protected fpList field.
 */
package com.calretro.pacs.evo.client.list.gui.top;

import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.box.DataCell;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.FilterPanelContextMenu;
import com.calretro.pacs.evo.client.list.gui.draganddrop.DropPanelHandler;
import com.calretro.pacs.evo.client.list.gui.draganddrop.FieldDropable;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

public abstract class ListPanel extends FlowPanel implements FieldDropable {
	
	/**
	 * Menu used for both right-click and the add button; while it is null or empty, right-click
	 * shows nothing and no add button is created.
	 */
	private FilterPanelContextMenu m_contextMenu;
	private ListModifiedHandler m_listModifiedHandler;
	/** <code>true</code> if modifications of this panel are passed on to the modified handler. */
	private boolean isAutoRefresh = true; 

	protected BasePanel basePanel;

	protected final FlowPanel fpList = new FlowPanel();
	protected Widget head;

	public ListPanel(BasePanel basePanel, Widget head) {
		
		this.head = head;

		// The handler is not kept in a field; it gets this panel as both the drop widget and the
		// FieldDropable, plus the epserv-DragOver style name.
		new DropPanelHandler(this, this, "epserv-DragOver");
		
		setStyleName("epserv-ListPanel");

		this.basePanel = basePanel;


		// The head is measured before it gets the Head style and before it is attached, and its
		// width is then pinned to the measured X, e.g. 120 becomes "120px".
		Coord size = DataCell.getPanelSize(head);
		head.addStyleName("Head");		
		add(head);
		head.setWidth("" + size.getX() + "px");

		fpList.setStyleName("epserv-FilterContainer");
		add(fpList);

		// Without sinking ONCONTEXTMENU, onBrowserEvent would never receive right-clicks.
		sinkEvents(Event.ONCONTEXTMENU);
	}
	
	
    /**
     * Adopt styles to fitting number of FilterWidgets if available.
     */
    protected void updateLimits() {
            // Thresholds by box count: 6 or more gives Limit200, 4 to 5 gives Limit400, 2 to 3
            // gives Limit600, and 0 to 1 gives none. The other two classes are always removed, so
            // at most one is set; e.g. 5 boxes leaves only Limit400.
            if (fpList.getWidgetCount() >= 6) {                
                removeStyleName("Limit600");
                removeStyleName("Limit400");
                addStyleName("Limit200");
            }
            else if (fpList.getWidgetCount() >= 4) {
                removeStyleName("Limit600");
                addStyleName("Limit400");
                removeStyleName("Limit200");
            }
            else if (fpList.getWidgetCount() >= 2) {
                addStyleName("Limit600");
                removeStyleName("Limit400");
                removeStyleName("Limit200");
            }
            else {
                removeStyleName("Limit600");
                removeStyleName("Limit400");
                removeStyleName("Limit200");
            }          
    }
	
	public BasePanel getBasePanel() {
		return basePanel;
	}

	@Override
	public void clear() {		
        fpList.clear();
        updateLimits();
	}
	
	public void deleteBox(Widget box) { deleteBox(box, true); }
	
	/**
	 * With modified false the box is removed and limits updated without notifying the handler; the
	 * one-argument form passes true.
	 */
	public void deleteBox(Widget box, boolean modified) {
		fpList.remove(box);
		
		updateLimits();
			
		if(modified) 
			listModified();

	}
	
	
	public void setListModifiedHandler(ListModifiedHandler handler) {
		m_listModifiedHandler = handler;
	}

	public void listModified() {
	    Debug.consoleDeeper("Listmodified called");
		// A notification needs both a handler and auto refresh on; otherwise it is dropped, not
		// queued for later.
		if(m_listModifiedHandler != null && isAutoRefresh) m_listModifiedHandler.onModified();
	}

	public void setContextMenu(FilterPanelContextMenu contextMenu) {
		setContextMenu(contextMenu, false);
	}
	private ImageButton addFilter;
	/**
	 * The add button is created at most once, only when not hidden, the menu is non-null and
	 * non-empty, and no button exists yet. Later calls swap the menu but never add or remove the
	 * button. The click handler reads m_contextMenu at click time, so it shows whichever menu was
	 * set last.
	 */
	public void setContextMenu(FilterPanelContextMenu contextMenu, final boolean hideAddFilter) {
		m_contextMenu = contextMenu;
		if (!hideAddFilter && m_contextMenu != null && !m_contextMenu.isEmpty() && addFilter == null) {
	        addFilter = new ImageButton(ImageButtonType.PLUS, "Add filter");
	        addFilter.addClickHandler(new ClickHandler() {
	            @Override
	            public void onClick(ClickEvent event) {
	                m_contextMenu.showRelativeTo(addFilter);
	            }
	        });	        
	        add(addFilter);		
		}
	}
	
	public FilterPanelContextMenu getContextMenu() {
		return m_contextMenu;
	}
	
	@Override
	public void onBrowserEvent(Event event) {

		// A right-click with a non-empty menu shows the menu, moves it to the cursor's client
		// coordinates, and stops both the browser's own menu and further bubbling. A right-click
		// with no usable menu is not passed to super, and nothing prevents the browser default.
		// Every other event type goes to super.
		if (Event.ONCONTEXTMENU == DOM.eventGetType(event)) {
		
			if(m_contextMenu != null && !m_contextMenu.isEmpty()){
				m_contextMenu.show();
				m_contextMenu.setPopupPosition(event.getClientX(), event.getClientY());
				event.preventDefault();
				event.stopPropagation();
			}
		}
		else {
			super.onBrowserEvent(event);
		}
	}

	
	public boolean isAutoRefresh() {
		return isAutoRefresh;
	}
	public void setAutoRefresh(boolean isAutoRefresh) {
		this.isAutoRefresh = isAutoRefresh;
	}
	
	
	
	public Widget getHead(){
		return head;
	}
	
}
