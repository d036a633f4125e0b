/*
 * Action-button column for lists of other lists: each cell gets an image button for the ListAction
 * bound to colId, made by a new OtherListOper. Only OLDL attaches the deleting-list confirmation,
 * the same text getConfirmationString returns. Buttons for header rows, and without a row, are
 * disabled.
 */
package com.calretro.pacs.evo.client.eptypes;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.ListActionFactory;
import com.calretro.pacs.evo.client.list.OtherListOper;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.user.client.ui.Widget;

public class EPTypeolac extends EPTypelac
{
	String colId;

	public EPTypeolac(EPTypeShared sharedType, String colId)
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
		// A new OtherListOper is made for every cell rather than reusing the row's operation.
		final OtherListOper op = new OtherListOper(app);

		ListAction action = ListActionFactory.get(colId);

		// Stored in the inherited button field; EPTypelac's row check also refuses OLDL to
		// non-admins on rows whose LUSR starts with '#'.
		button = op.getButton(action, row, ("OLDL".equals(colId)) ? Messages.INSTANCE.EPTYPE_OLAC_DELETING_LIST() : null);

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
		if (("OLDL").equals(colid))
			return Messages.INSTANCE.EPTYPE_OLAC_DELETING_LIST();
		else return null;
	}

}
