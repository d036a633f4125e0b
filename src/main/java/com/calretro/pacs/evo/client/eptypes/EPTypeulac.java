/*
 * Builds the 30-pixel action button cell for a user-accounts list column, choosing the list action
 * by the column id given at construction. getCell gets the button from UserAccountsOper and
 * disables it for header or missing rows. Confirmation text is also chosen by column id.
 */
package com.calretro.pacs.evo.client.eptypes;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.ListActionFactory;
import com.calretro.pacs.evo.client.list.UserAccountsOper;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.user.client.ui.Widget;

/** Class for presenting the Access Control button in the User Accounts tab. */
public class EPTypeulac extends EPTypelac {

	/**
	 * Column id that selects both the ListAction and the confirmation text.
	 */
	String colId;   // e.g. "UADL", "ULCB"

	public EPTypeulac(EPTypeShared sharedType, String colId) {
		super(sharedType);
		this.colId = colId;
	}

	@Override
	public int getCellWidth() {
		return 30;
	}

	@Override
	public Widget getCell(App app, String formattedText, TableRow row) {
		UserAccountsOper op = new UserAccountsOper(app);
		ListAction action = ListActionFactory.get(colId);
		button = op.getButton(action, row, (colId == "UADL" ? Messages.INSTANCE.EPTYPE_ULAC_DELETING_USER() : null));
		// A null row or a header row has no account behind it, so the button is still returned but
		// disabled.
		if (row == null || row.isHeader()) {
			button.setEnabled(false);
		}
		return button;
	}

	@Override
	public String getConfirmationString(String colid) {
		// Only "UADL" and "ULCB" have confirmation text; any other id gives null.
		if ("UADL".equals(colid)) { return Messages.INSTANCE.EPTYPE_ULAC_DELETING_USER(); }
		if ("ULCB".equals(colid)) { return Messages.INSTANCE.EPTYPE_ULAC_LOCKUNLOCK_USER(); }
		return null;
	}

	@Override
	public boolean isButtonEnabled(Batchable item) {
		if (!super.isButtonEnabled(item)) {
			return false;
		}
		return true;
	}
}
