/*
 * Action-button column for the media list: cells get image buttons for the ListAction bound to
 * colId from the row's McsOper, or from a new one without a row. Header buttons, and buttons
 * without a row, are disabled. getConfirmationString gives the deleting-media text for MCAD. The
 * batch-item check adds status rules on top of the base's non-empty check, using the item's MCMS
 * value read as a MediaProgressInfo.Status.
 */
package com.calretro.pacs.evo.client.eptypes;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.ListActionFactory;
import com.calretro.pacs.evo.client.list.McsOper;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.mcs.MediaProgressInfo;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.user.client.ui.Widget;

/**
 * Mcslist Action Cell
 */
public class EPTypemcac extends EPTypelac
{
	String colId;

	public EPTypemcac(EPTypeShared sharedType, String colId)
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
		// With a row, its list operation is cast to McsOper, so the row must come from a list
		// whose operation is of that type.
		final McsOper op = (row != null ? (McsOper) row.getListOper() : new McsOper(app));

		ListAction action = ListActionFactory.get(colId);

		// No confirmation text is attached here for any column; the MCAD text comes only from
		// getConfirmationString.
		button = op.getButton(action, row, null);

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
		if (("MCAD").equals(colId))
			return Messages.INSTANCE.EPTYPE_MCAC_DELETING_MEDIA();
		else return null;
	}

	@Override
	public boolean isButtonEnabled(Batchable item)
	{
		if(!super.isButtonEnabled(item)) return false;

		// MCAW needs DONE, MCAL needs anything but IN_PROGRESS, and MCAE needs IN_PROGRESS; any
		// other column id stays enabled.
		if ("MCAW".equals(colId))
			return MediaProgressInfo.Status.DONE == getStatus(item);

		if ("MCAL".equals(colId))
			return MediaProgressInfo.Status.IN_PROGRESS != getStatus(item);

		if ("MCAE".equals(colId))
			return MediaProgressInfo.Status.IN_PROGRESS == getStatus(item);

		return true;
	}

	private MediaProgressInfo.Status getStatus(Batchable item)
	{
		final String stat = item.getValue("MCMS");
		// IN_PROGRESS is the default: a null MCMS throws in toUpperCase and an unknown name throws
		// in valueOf, and both are caught. For example, "done" gives DONE, while null or "xyz"
		// give IN_PROGRESS.
		MediaProgressInfo.Status status = MediaProgressInfo.Status.IN_PROGRESS;
		try  {
			status = MediaProgressInfo.Status.valueOf(stat.toUpperCase());
		} catch (Throwable e)
		{
			// missing or unknown status is treated as in progress
		}

		return status;
	}

}
