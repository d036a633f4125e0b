/*
 * Action-button column for the nuked-studies list: each cell gets an image button for the
 * ListAction bound to colId, made by a new NukedStudiesOper. Only the column id of
 * NukedStudiesEnum.NSDL attaches the delete confirmation, the same text getConfirmationString
 * returns. Buttons for header rows, and without a row, are disabled.
 */
package com.calretro.pacs.evo.client.eptypes;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.ListActionFactory;
import com.calretro.pacs.evo.client.list.NukedStudiesOper;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.NukedStudiesEnum;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.user.client.ui.Widget;

/**
 * Nukedstudies list Action Cell
 */
public class EPTypensac extends EPTypelac
{
	String colId;

	public EPTypensac(EPTypeShared sharedType, String colId)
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
		// The operation is built with null instead of the app passed in, so it receives no App
		// from this cell.
		final NukedStudiesOper op = new NukedStudiesOper(null);

		ListAction action = ListActionFactory.get(colId);

		// Stored in the inherited button field, replacing the one from the previous cell, so
		// setEnabled only reaches this latest button.
		button = op.getButton(action, row, (NukedStudiesEnum.NSDL.getColId()).equals(colId) ? Messages.INSTANCE.NUKEDSTUDIES_DELETE_ACTION_DESCR() : null );

		if ((row == null) || (row.isHeader()))
		{
			// header row
			button.setEnabled(false);
		}

		return button;
	}

	@Override
	public String getConfirmationString(String colId)
	{
		if ((NukedStudiesEnum.NSDL.getColId()).equals(colId))
			return Messages.INSTANCE.NUKEDSTUDIES_DELETE_ACTION_DESCR();
		else return null;
	}


	@Override
	public boolean isButtonEnabled(Batchable item)
	{
		// Adds no rule beyond the base check, so exactly the non-empty items are enabled.
		if(!super.isButtonEnabled(item)) return false;

		return true;
	}

}
