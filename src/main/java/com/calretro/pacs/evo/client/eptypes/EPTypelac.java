/*
 * Base for the action-button list columns. Each subclass builds a button in getCell and stores it
 * in the shared button field. This class supplies the ListAction lookup, the enable toggle for
 * that button and the default rules for enabling a row or a batch item. These columns are never
 * exported.
 */
package com.calretro.pacs.evo.client.eptypes;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.ListActionFactory;
import com.calretro.pacs.evo.client.list.gui.box.SyntheticTableRow;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.session.ClientSession;

public abstract class EPTypelac extends EPType
{

	/**
	 * Holds only the button from the latest getCell call; it is null until then, and setEnabled
	 * does nothing in that case.
	 */
	protected ImageButton button;

	public EPTypelac(EPTypeShared sharedType)
	{
		super(sharedType);
	}

	public ListAction getListAction(String colid)
	{
		return ListActionFactory.get(colid);
	}

	public abstract String getConfirmationString(String colId);

	@Override
	public boolean isExportable()
	{
		return false;
	}

	public void setEnabled(boolean enabled)
	{
		if (button != null)
			button.setEnabled(enabled);
	}

	public boolean isButtonEnabled(Batchable item)
	{
		// Any non-empty batch item enables the action; subclasses can add stricter rules on top of
		// this.
		return !item.isEmpty();
	}

	public boolean isButtonEnabled(String colId, SyntheticTableRow rowData)
	{
		// An empty row disables every action.
		if (rowData.isEmpty())
			return false;

		final ClientSession sess = App.getInstance().getSession();

		final String listUser = rowData.getValue("LUSR");

		// A non-admin on a row whose LUSR starts with '#' is refused only OLDL and OLRN; e.g. AEDI
		// returns true there, OLDL returns false.
		if ((sess != null) && (listUser != null) && !sess.getRights().hasAdminRight() && listUser.startsWith("#"))
		{
			return (!colId.equals("OLDL") && !colId.equals("OLRN"));
		}

		return true;
	}
}
