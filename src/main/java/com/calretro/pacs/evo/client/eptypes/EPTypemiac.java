/*
 * Builds a 30-wide table cell holding a media-import action button for the column id given at
 * construction, and disables that button when there is no row or the row is a header.
 */
package com.calretro.pacs.evo.client.eptypes;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.ListActionFactory;
import com.calretro.pacs.evo.client.list.MediaImportOper;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.google.gwt.user.client.ui.Widget;

public class EPTypemiac extends EPTypelac {
	/**
	 * Key passed to ListActionFactory to choose the button's action.
	 */
	String colId;

	public EPTypemiac(EPTypeShared sharedType, String colId) {
		super(sharedType);

		this.colId = colId;
	}

	@Override
	public int getCellWidth() {
		return 30;
	}

	@Override
	public Widget getCell(App app, String text, TableRow row) {

		MediaImportOper op = null;
		
		// reuse the row's own oper when there is a row
		if(row != null) {
			// Precondition: the row's list oper must be a MediaImportOper, or this cast throws
			// ClassCastException.
			op = (MediaImportOper)row.getListOper(); 
		} else {
			op = new MediaImportOper(app);
		}
		
		ListAction action = ListActionFactory.get(colId);
		// Assigns the inherited button field, so each call replaces the previously built button.
		button = op.getButton(action, row, null);

		if (row == null || row.isHeader()) {

			button.setEnabled(false);
		}

		return button;
	}

	@Override
	public String getConfirmationString(String colId) {
		// Returns null for every column, ignoring the argument.
		return null;
	}
}
