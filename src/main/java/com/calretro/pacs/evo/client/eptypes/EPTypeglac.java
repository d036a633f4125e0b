/*
 * Action-button column for the group-orders list: each cell gets an image button for the
 * ListAction bound to colId, made by a new GroupOrdersOper. No column attaches a confirmation, and
 * getConfirmationString returns null for every id. Buttons for header rows, and without a row, are
 * disabled.
 */
package com.calretro.pacs.evo.client.eptypes;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.GroupOrdersOper;
import com.calretro.pacs.evo.client.list.ListActionFactory;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.google.gwt.user.client.ui.Widget;

public class EPTypeglac extends EPTypelac
{
	String colId;

	public EPTypeglac(EPTypeShared sharedType, String colId)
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
		GroupOrdersOper op;

		op = new GroupOrdersOper(app);

		ListAction action = ListActionFactory.get(colId);

		// The overload without a confirmation text is used, in line with getConfirmationString
		// returning null.
		button = op.getButton(action, row);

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
