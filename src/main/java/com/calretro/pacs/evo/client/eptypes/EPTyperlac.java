/*
 * Action-button column for the group list: each cell gets an image button for the ListAction bound
 * to colId, made by a new GroupListOper. Only GRDL attaches the deleting-group confirmation, the
 * same text getConfirmationString returns. Buttons for header rows, and without a row, are
 * disabled.
 */
package com.calretro.pacs.evo.client.eptypes;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.GroupListOper;
import com.calretro.pacs.evo.client.list.ListActionFactory;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.user.client.ui.Widget;

public class EPTyperlac extends EPTypelac
{
	String colId;

	public EPTyperlac(EPTypeShared sharedType, String colId)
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

		// A new GroupListOper is made for every cell rather than reusing the row's operation.
		op = new GroupListOper(app);

		ListAction action = ListActionFactory.get(colId);

		// Stored in the inherited button field, replacing the one from the previous cell, so
		// setEnabled only reaches this latest button.
		button = op.getButton(action, row, "GRDL".equals(colId) ? Messages.INSTANCE.EPTYPE_GLAC_DELETING_GROUP() : null);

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
		if (("GRDL").equals(colid))
			return Messages.INSTANCE.EPTYPE_GLAC_DELETING_GROUP();
		else return null;
	}

}
