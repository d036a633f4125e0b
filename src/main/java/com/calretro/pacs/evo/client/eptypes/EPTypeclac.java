/*
 * Action-button column for the corrections list: each cell gets an image button for the ListAction
 * bound to colId, built by the row's CorrectionsOper, or by a new CorrectionsOper when there is no
 * row. Only CRDL attaches the deleting-order confirmation, which getConfirmationString returns as
 * well. Buttons for header rows, and without a row, are disabled.
 */
package com.calretro.pacs.evo.client.eptypes;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.CorrectionsOper;
import com.calretro.pacs.evo.client.list.ListActionFactory;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.user.client.ui.Widget;

public class EPTypeclac extends EPTypelac
{
	String colId;

	public EPTypeclac(EPTypeShared sharedType, String colId)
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
		CorrectionsOper op;

		// The row's list operation is cast to CorrectionsOper, so rows passed here must come from
		// a list whose operation is of that type, or the cast throws.
		if (row != null)
			op = (CorrectionsOper) row.getListOper();
		else op = new CorrectionsOper(app);

		ListAction action = ListActionFactory.get(colId);

		// Stored in the inherited field, so a later setEnabled call acts on the button from the
		// most recent cell.
		button = op.getButton(action, row, "CRDL".equals(colId) ? Messages.INSTANCE.EPTYPE_CLAC_DELETING_ORDER() : null);

		if ((row == null) || (row.isHeader()))
		{
			// header row
			button.setEnabled(false);
		}

		return button;
	}

	public String getConfirmationString(String colId)
	{
		if ("CRDL".equals(colId))
			return Messages.INSTANCE.EPTYPE_CLAC_DELETING_ORDER();
		else return null;
	}

}
