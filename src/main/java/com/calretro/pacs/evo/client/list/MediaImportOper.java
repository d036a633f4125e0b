/*
 * A list operation for media import. It adds no toolbar widgets or buttons. It turns the IMPORT
 * action into a click handler that gathers the selected objects' IDs and hands them to the app's
 * media upload, and it passes every other action to the parent as a table row. The row ID and
 * display name are read from the current row data by column code.
 */
package com.calretro.pacs.evo.client.list;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.eptypes.Batchable;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediaImportOper extends ListOper {

	private App app;

	public MediaImportOper(App app) {
		this.app = app;
	}
	
	public MediaImportOper(App app, ToolBar toolbar) {
		super(toolbar);
		this.app = app;
	}

	@Override
	public List<Widget> getTopWidgets() {
		return new ArrayList<Widget>();
	}

	@Override
	public List<ImageButton> getTopButtons() {
		return new ArrayList<ImageButton>();
	}

	@Override
	public ClickHandler getHandler(ListAction action) {
		// Delegates with a null object, which the IMPORT handler then passes to getObjectList
		// along with the click source.
		return this.getHandler(action, null);
	}

	@Override
	public ClickHandler getHandler(ListAction action, final Batchable object) {
		switch (action.getType()) {
		case IMPORT:
			return new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					// get all the selected studies and import them
					Map<String, Batchable> objects = ListOper.getObjectList(
							object, event.getSource());
					List<String> studies = new ArrayList<String>();
					for (Map.Entry<String, Batchable> entry : objects
							.entrySet()) {
						// Map keys are ignored and only each value's getID is uploaded, in the
						// map's iteration order.
						studies.add(entry.getValue().getID());
					}
					app.uploadMedia(studies.toArray(new String[0]));
				}
			};
		}
		// Non-IMPORT actions fall through the switch, and the cast throws ClassCastException
		// unless the object is null or a TableRow.
		TableRow row = (TableRow) object;
		return super.getHandler(action, row);
	}

	// the SYUI column serves as the row id
	@Override
	public String getRowId() {
		// Returns null whenever row data or the field layout is absent, so callers must handle a
		// missing ID.
		if(getRowData() != null && getFields() != null) {
			return (String) getRowData().get(getFields().getIndex("SYUI"));
		}
		return null;
	}

	@Override
	public String getPrimaryDisplayName() {
		if(getRowData() != null && getFields() != null) {
			// Reads the PANM column with the same guards, and the cast expects that cell to hold a
			// String.
			String result = (String) getRowData().get(getFields().getIndex("PANM"));
			return result;
		}
		return null;
	}
	
	@Override
	public String getPrimaryDisplayColId() {
		return "PANM";
	}
}
