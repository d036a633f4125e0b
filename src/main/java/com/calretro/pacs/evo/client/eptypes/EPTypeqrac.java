/*
 * Action-button column built on GroupListOper: each cell gets an image button for the ListAction
 * bound to colId, made by a new operation. No confirmation text is attached, and
 * getConfirmationString returns null for every id. Buttons for header rows, and without a row, are
 * disabled.
 */
package com.calretro.pacs.evo.client.eptypes;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.GroupListOper;
import com.calretro.pacs.evo.client.list.ListActionFactory;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.google.gwt.user.client.ui.Widget;

public class EPTypeqrac extends EPTypelac
{
	String colId;

	public EPTypeqrac(EPTypeShared sharedType, String colId)
	{
		super(sharedType);
		this.colId = colId;
	}

	public int getCellWidth()
	{
		return 30;
	}

	public Widget getCell(App app, String formattedText, TableRow row)
	{
		GroupListOper op;

		op = new GroupListOper(app);

		ListAction action = ListActionFactory.get(colId);

		// Stored in the inherited button field, replacing the previous cell's button, so
		// setEnabled only reaches the latest one.
		button = op.getButton(action, row, null);

		if ((row == null) || (row.isHeader()))
		{
			// header row
			button.setEnabled(false);
		}

		return button;
	}

	@Override
	public String getConfirmationString(String colid)
	{
		return null;
	}

}
