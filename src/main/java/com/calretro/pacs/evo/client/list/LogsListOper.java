/*
 * Configures a list of log entries whose row identity comes from column "0LID", primary display
 * text from "0LUI" and secondary text from "0LAC" of the current row data. Each lookup returns
 * null when no row or field layout is loaded, or when the index is out of range. The list has no
 * top widgets or buttons, reports the GROUPORDER batch type and searches with QuickSearchLogs.
 * Every action handler is delegated to the superclass.
 */
package com.calretro.pacs.evo.client.list;

import com.calretro.pacs.evo.client.eptypes.Batchable;
import com.calretro.pacs.modules.gwt.descriptors.filter.QuickSearchLogs;
import com.calretro.pacs.modules.gwt.descriptors.filter.QuickSearchParams;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

public class LogsListOper extends ListOper {
	
	public LogsListOper() {
		super();
	}
	
	public LogsListOper(ToolBar toolbar) {
		super(toolbar);
	}

	@Override
	public ClickHandler getHandler(ListAction action, Batchable object) {
		// The switch has only a default branch, so every action type gets the superclass handler.
		switch (action.getType()) {

		default:
			return super.getHandler(action, object);
		}
	}

	@Override
	public ClickHandler getHandler(ListAction action) {
		// With no target object, the handler must resolve its targets another way, such as from
		// the click source.
		return getHandler(action, null);
	}

	@Override
	public List<Widget> getTopWidgets() {
		return new ArrayList<Widget>();
	}
	
	@Override
	public Batchable.Type getBatchType() {
		return Batchable.Type.GROUPORDER;
	}

	@Override
	public String getRowId() {
		// Both the row data and the field layout are needed to find the column, so either one
		// missing yields null.
		if (getRowData() == null || getFields() == null) return null;
		try {
			return (String) getRowData().get(getFields().getIndex("0LID"));
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}

    @Override
    public String getPrimaryDisplayName() {
        if (getRowData() == null || getFields() == null) return null;
        try {
            return (String) getRowData().get(getFields().getIndex("0LUI"));                       
        } catch (IndexOutOfBoundsException e) {
            return null;
        }        
    }    

    @Override
    public String getPrimaryDisplayColId() {
        // This must match the column that getPrimaryDisplayName reads.
        return "0LUI";        
    }    
    
    @Override
    public String getSecondaryDisplayName() {
        if (getRowData() == null || getFields() == null) return null;
        try {
            return (String) getRowData().get(getFields().getIndex("0LAC"));
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }    
    
    @Override
    public String getSecondaryDisplayColId() {
        return "0LAC";        
    }        
	
	@Override
	public List<ImageButton> getTopButtons() {
		return new ArrayList<ImageButton>();
	}	

	@Override
	public QuickSearchParams getQuickSearchParams() {
		return new QuickSearchLogs();
	}

}
