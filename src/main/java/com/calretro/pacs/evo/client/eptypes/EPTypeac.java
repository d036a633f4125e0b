/*
 * Action-button column for lists of other lists. getCell builds an image button for the ListAction
 * bound to colId through OtherListOper. Header buttons get the "on" style when the table's filter
 * panel has a filter for colId, and data buttons are styled with the formatted text.
 * isButtonEnabled decides, for each column id, whether a row allows the action, using the row's
 * LUSR, HMAC and FWTA values and the session's admin right.
 */
package com.calretro.pacs.evo.client.eptypes;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.eptypes.enumeration.EPTypeEnum;
import com.calretro.pacs.evo.client.list.ListActionFactory;
import com.calretro.pacs.evo.client.list.OtherListOper;
import com.calretro.pacs.evo.client.list.gui.box.SyntheticTableRow;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedEnum;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.session.ClientSession;
import com.google.gwt.user.client.ui.Widget;

public class EPTypeac extends EPTypeEnum
{
	/**
	 * Column id that selects both the ListAction and the enabling rules in isButtonEnabled.
	 */
	String colId;

	public EPTypeac(EPTypeSharedEnum sharedType, String colId)
	{
		super(sharedType);
		this.colId = colId;
	}

	public int getCellWidth()
	{
		return 28;
	}

	public Widget getCell(App app, String formattedText, TableRow row)
	{
		OtherListOper op = new OtherListOper(app, null);

		ImageButton button = op.getButton(ListActionFactory.get(colId), row);

		if (row != null && row.isHeader())
		{
			// header row
			if (row.getTableWindow().getBasePanel().getFilterPanel().hasFilter(colId) == true)
			{
				button.addStyleName("on");
			}
		}
		else
		{
			// A non-empty formatted text is used directly as a CSS style name on the button.
			if (!"".equals(formattedText)) button.addStyleName(formattedText);
		}

		return button;
	}

	@Override
	public String getDefHeaderFilterValue()
	{
		return "on";
	}

	public boolean isButtonEnabled(String colId, SyntheticTableRow rowData)
	{
		// An empty row enables every action; EPTypelac does the opposite for its columns.
		if (rowData.isEmpty())
			return true;

		final ClientSession sess = App.getInstance().getSession();

		// Only non-admin sessions are blocked on rows whose LUSR starts with '#'; admins go on to
		// the HMAC and per-column checks.
		if (sess != null && !sess.getRights().hasAdminRight())
		{
			if (rowData.getValue("LUSR") != null && rowData.getValue("LUSR").startsWith("#"))
				return false;
		}

		// An HMAC value of "yes" disables every column, before the switch is reached.
		if (rowData.getValue("HMAC").equals("yes"))
			return false;

		final String forwardTargets = rowData.getValue("FWTA");
		final boolean isGroup = (rowData.getValue("LUSR") != null) && rowData.getValue("LUSR").startsWith("#");
		final boolean isSystem = "@system".equals((rowData.getValue("LUSR")));

		switch (colId)
		{
		case "AEDI":
		case "APRN":
		case "ARET":
		case "DCPR":
		case "ACPR":
		case "ADEL":
		case "APRF":

			// These columns are refused only on '#' rows; otherwise the switch breaks and the
			// method returns true.
			if (isGroup)
				return false;

			break;
		// The "@system" check runs before the '#' check, so system rows always allow ACPY; other
		// rows need "folder" in FWTA, e.g. "normal,folder" gives true and null gives false.
		case "ACPY":

			if (isSystem)
				return true;

			if (isGroup)
				return false;

			return forwardTargets != null && (forwardTargets.indexOf("folder") != -1);
		// ASSU has no statements of its own and falls through to the AFWD rules, which require
		// "normal" in FWTA.
		case "ASSU":

		case "AFWD":

			if (isSystem)
				return true;

			if (isGroup)
				return false;

			return forwardTargets != null && (forwardTargets.indexOf("normal") != -1);
		case "NOTF":

			return true;
		}

		return true;
	}

}
