/*
 * Action-button column for the document-type list: each cell gets an image button for the
 * ListAction bound to colId, made by a new DoctypeOper. Only DODL attaches the deleting-document
 * confirmation, the same text getConfirmationString returns. Buttons for header rows, and without
 * a row, are disabled.
 */
package com.calretro.pacs.evo.client.eptypes;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.DoctypeOper;
import com.calretro.pacs.evo.client.list.ListActionFactory;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.user.client.ui.Widget;

public class EPTypedlac extends EPTypelac
{
	String colId;

	public EPTypedlac(EPTypeShared sharedType, String colId)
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
		// A new DoctypeOper is made for every cell rather than reusing the row's operation.
		final DoctypeOper op = new DoctypeOper(app);

		ListAction action = ListActionFactory.get(colId);

		// Stored in the inherited button field, replacing the one from the previous cell, so
		// setEnabled only reaches this latest button.
		button = op.getButton(action, row, ("DODL".equals(colId)) ? Messages.INSTANCE.EPTYPE_DLAC_DELETING_DOC() : null);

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
		if (("DODL").equals(colid))
			return Messages.INSTANCE.EPTYPE_DLAC_DELETING_DOC();
		else return null;
	}

}
