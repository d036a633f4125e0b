/*
 * A filter box that stands for a saved list inside a filter panel: it shows a "Saved list:" label
 * with the list's display text, opens that list as a worklist when clicked, and can be dragged out
 * of its panel. The three-argument constructor builds FilterCompoundListData from the session
 * user's id and the list name, then lays out the widgets; the two-argument one only enables
 * dragging, leaving filterData null so getFilterValue returns null. changeValuesFromPopup swaps in
 * new data, refreshes the text and then tells the parent panel its list changed. Dragging relies
 * on a static field shared by all instances that records which box is being dragged.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.gui.tab.WorklistPanel;
import com.calretro.pacs.evo.shared.types.filter.FilterCompoundListData;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;
import com.calretro.pacs.modules.gwt.nyui.client.draganddrop.LatestDragData;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.DragEndEvent;
import com.google.gwt.event.dom.client.DragEndHandler;
import com.google.gwt.event.dom.client.DragStartEvent;
import com.google.gwt.event.dom.client.DragStartHandler;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Label;

public class CompoundBox extends FilterBox {

	private FilterPanelBase parentPanel;
	private FilterData filterData;
	private HTML textDisp = new HTML();
	private Label debugFilter;
	private final App app;
	
	public CompoundBox(App app, FilterPanelBase parentPanel)
	{
	  this.parentPanel = parentPanel;
	  this.app = app;
	  
	  addDrag();
	}
	
	public CompoundBox(App app, FilterPanelBase parentPanel, String listName)
	{
	  this.parentPanel = parentPanel;
	  this.app = app;
	  
	  init(listName);
	  addDrag();
	}
	
	/**
	 * Written on drag start and read on drag end, so it holds the most recently started drag
	 * across every CompoundBox.
	 */
	public static CompoundBox dragDropFilterBox = null;	
	private void addDrag()
	{
	 getElement().setDraggable("true");
	 addDomHandler(new DragStartHandler() {
                    @Override  public void onDragStart(DragStartEvent event)
                    {
                      // Tags the drag payload with the plain string "LIST" so drop targets can
                      // tell what kind of item arrives.
                      event.setData("Text", "LIST");
                      Element el = Element.as( event.getNativeEvent().getEventTarget() );
                      // Uses the element under the pointer as the drag image, offset 10 px right
                      // and 10 px down.
                      event.getDataTransfer().setDragImage(el, 10, 10);
                      CompoundBox.dragDropFilterBox = CompoundBox.this;
                    }
                }, DragStartEvent.getType());
	
	addDomHandler(new DragEndHandler() {

	    public void onDragEnd(DragEndEvent event) {
	       // Whenever a drag ends, the box recorded at drag start is removed from this panel, then
	       // the shared drag data is cleared.
	       parentPanel.deleteBox(CompoundBox.dragDropFilterBox);
	       LatestDragData.clear();
	    }

	}, DragEndEvent.getType());
	}
		
	private void init(String elem) {
		// The saved list is identified by the current session user's id together with the list
		// name.
		filterData = new FilterCompoundListData(app.getSession().getUser().getUserId(), elem);
		initLayout();
		setFilterTextDisp();
	}
	
	private void initLayout()
	{
	  InlineLabel filterName = new InlineLabel( "Saved list: " );
		
		add(filterName);
		filterName.setStyleName("epserv-Filter-Name");		
		
		// The red debug label is created only under console logging, and setFilterTextDisp touches
		// it only under the same condition.
		if (Debug.isConsoleLogEnabled())
		{
			add(debugFilter = new Label());
			debugFilter.getElement().getStyle().setColor("red");
		}
		add(textDisp);
		textDisp.setStyleName("epserv-Filter-Value");
		this.setStyleName("epserv-FilterBox Compound");
		this.setTitle("Open " + filterData.getFilterDisp());
		this.addDomHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// Clicking opens a new worklist tab titled with the current display text, which
				// reflects any data set later by changeValuesFromPopup.
				WorklistPanel.getWorklistPanel().addWorklist(null, filterData.getFilterDisp(), -1, true);
        
			}
		}, ClickEvent.getType());
		
	}
	
	@Override
	public String getFilterValue() {
		return (filterData == null) ? null : filterData.getFilterValue();
	
	}
	
  private void setFilterTextDisp()
  {
    if (Debug.isConsoleLogEnabled())
    {
      // In debug mode the raw filter value is shown next to the display text.
      debugFilter.setText(filterData == null ? "" : filterData.getFilterValue());
    }
    // Strip markup from the display text and show it as plain text
    textDisp.setText( new HTML((
        (filterData == null) ? "" : filterData.getFilterDisp()
        )).getText() );
  }
	
	@Override
	public void changeValuesFromPopup(FilterData pFilterData)
	{
		this.filterData = pFilterData;
		setFilterTextDisp();
		// The parent is notified only after the new text is shown, so it sees the updated data.
		parentPanel.listModified();
		
	}

	@Override
	public FilterPanelBase getParentPanel() {		
		return parentPanel;
	}

	@Override
	public FilterData getFilterData() {		
		return filterData;
	}
	
}
