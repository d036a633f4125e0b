package com.calretro.pacs.evo.client.list;

import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.EPEditCallback;

/**
 * Edit callback of a list rename: the row whose list-name cell is edited, and the click handler
 * that started the edit.
 */
abstract class OtherListOperClosure3x1 extends EPEditCallback<String> {

	final OtherListOperClosure3 renameOwner;
	final TableRow row;

	OtherListOperClosure3x1(OtherListOperClosure3 renameOwner, TableRow row) {
		this.renameOwner = renameOwner;
		this.row = row;
	}
}
