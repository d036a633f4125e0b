/*
 * Renders worklist action buttons and decides, row by row, whether each one is enabled. getCell
 * gets a button from WorklistOper, and for data rows it applies a style and a tooltip worked out
 * from the cell text. In the "WLBL" column that text encodes the lock state: "-" means unlocked,
 * "~" means locked by the current user, and anything else is the locker's name. Both
 * isButtonEnabled overloads ask the parent first, then apply per-column rules that read the
 * "STAT", "SSUI", "SYUI" and "WLMM" values. No column gets confirmation text.
 */
package com.calretro.pacs.evo.client.eptypes;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.ListActionFactory;
import com.calretro.pacs.evo.client.list.WorklistOper;
import com.calretro.pacs.evo.client.list.gui.box.SyntheticTableRow;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.ContextTypeBackgroundColor;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.ContextTypeBaseForCells;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.ContextTypeCondRowColor;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.ContextTypeIconColor;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockState;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/** Class for presenting the Access Control button in the WorkList tab. */
public class EPTypewlac extends EPTypelac {

	/**
	 * Column id fixed at construction; it picks the ListAction and decides which style, title and
	 * enable rules apply.
	 */
	String colId;   // "WLBL", "WLMM", "WLFW", "WLSP", "WLWV", "WLWO", "WLGO", "WLMH", "WLAP"

	public EPTypewlac(EPTypeShared sharedType, String colId) {
		super(sharedType);
		this.colId = colId;
	}

	@Override
	public int getCellWidth() {
		return 30;
	}

	@Override
	public Widget getCell(App app, String formattedText, TableRow row) {
		WorklistOper op = new WorklistOper(app);
		ListAction action = ListActionFactory.get(colId);
		button = op.getButton(action, row);
		// Only data rows are styled; a null or header row gets a disabled button instead.
		if (row != null && !row.isHeader()) {
			String newStyleName = getStyleForValue(formattedText);
			if (newStyleName != null) {
				button.setStyleName(newStyleName);
			}
			String newTitle = getTitleForValue(formattedText);
			if (newTitle != null) {
				button.setTitle(newTitle);
			}
		} else {
			button.setEnabled(false);
		}
		return button;
	}

	@Override
	public String getConfirmationString(String colid) {
		return null;
	}

	/** Gets the style for the worklist "Lock" button. */
	@Override
	public String getStyleForValue(String origValue) {
		// Only the "WLBL" column is styled, and a null or empty value returns null, so getCell
		// keeps the button's own style; for example "~" gives "CssButton LOCK you".
		if (colId.equals("WLBL") && origValue != null && !origValue.isEmpty()) {
			if (origValue.equals("-")) {
				return "CssButton LOCK unlocked";
			} else if (origValue.equals("~")) {
				return "CssButton LOCK you";
			} else {
				return "CssButton LOCK other";
			}
		}
		return null;
	}

	/** Gets the title for the worklist "Lock" button. */
	@Override
	public String getTitleForValue(String origValue) {
		// Uses the same three cases as the style; any value other than "-" or "~" is passed as the
		// name into LOCKED_BY_NAME.
		if (colId.equals("WLBL") && origValue != null && !origValue.isEmpty()) {
			if (origValue.equals("-")) {
				return Messages.INSTANCE.STUDY_NOT_LOCKED();
			} else if (origValue.equals("~")) {
				return Messages.INSTANCE.LOCKED_BY_YOU();
			} else {
				return Messages.INSTANCE.LOCKED_BY_NAME(origValue);
			}
		}
		return null;
	}

	@Override
	public List<ContextTypeBaseForCells> getContextItems() {
		List<ContextTypeBaseForCells> list = new ArrayList<ContextTypeBaseForCells>();
		list.add(new ContextTypeIconColor());
		list.add(new ContextTypeBackgroundColor());
		list.add(new ContextTypeCondRowColor(app));
		return list;
	}

	@Override
	public boolean isButtonEnabled(Batchable item) {
		// A veto from the parent always wins; the column rules below can only narrow it further.
		if (!super.isButtonEnabled(item)) {
			return false;
		}
		// For a Batchable item, "WLMM" is always disabled, and columns not named here fall through
		// to enabled.
		if ("WLMM".equals(colId)) {
			return false;
		} else if ("WLFW".equals(colId) || "WLMH".equals(colId)) {
			return !isShortcut(item) && !isOrder(item);
		} else if ("WLSP".equals(colId) || "WLAP".equals(colId)) {
			return !isOrder(item);
		} else if ("WLWV".equals(colId) || "WLGO".equals(colId) || "WLWO".equals(colId)) {
			return !isNotCompletedOrder(item);
		}
		return true;
	}

	@Override
	public boolean isButtonEnabled(String colId, SyntheticTableRow rowData) {
		// This overload tests the colId parameter, which hides the field, so the rules follow the
		// column passed in rather than the one this instance was built for.
		if (!super.isButtonEnabled(colId, rowData)) {
			return false;
		}
		if ("WLMM".equals(colId)) {
			// "WLMM" is enabled only when the row's "WLMM" value is "on", and "WLSP" only when it
			// is not, so the two never both apply.
			return "on".equals(rowData.getValue("WLMM"));
		} else if ("WLFW".equals(colId)) {
			return !isOrder(rowData);
		} else if ("WLWV".equals(colId) || "WLGO".equals(colId) || "WLWO".equals(colId)) {
			return !isNotCompletedOrder(rowData);
		} else if ("WLSP".equals(colId)) {
			return !"on".equals(rowData.getValue("WLMM"));
		}
		return true;
	}

	private boolean isShortcut(Batchable item) {
		// An item is a shortcut only when both "SSUI" and "SYUI" are present and differ; a missing
		// value never makes it one.
		String syui = item.getValue("SYUI");
		String ssui = item.getValue("SSUI");
		if (ssui != null && syui != null && !ssui.equals(syui)) {
			return true;
		}
		return false;
	}

	private boolean isOrder(Batchable item) {
		String stat = item.getValue("STAT");
		// A missing or non-numeric "STAT" leaves -1 and so counts as an order; for example "5" is
		// not an order and "-3" is one.
		int statInt = -1;
		try {
			statInt = Integer.parseInt(stat);
		} catch (NumberFormatException e) { }
		return (statInt < 0);
	}

	private boolean isNotCompletedOrder(Batchable item) {
		String stat = item.getValue("STAT");
		// The default of -20 makes an unparsable status count as not completed; "-20" or "-25"
		// gives true and "-19" gives false.
		int statInt = -20;
		try {
			statInt = Integer.parseInt(stat);
		} catch (NumberFormatException e) { }
		return (statInt <= -20);
	}

	// Gets the lock owner name (displayable).
	public static String getLockerName(LockState lockState) {
		// A lock held by another user or by the system shows the locker's full name, formatted
		// through the "PANM" type, or the locker id when that text is empty. The current user's
		// lock shows the localized "you", and every other state gives "".
		switch (lockState.getState()) {
			case LOCKED_BY_OTHER:
			case LOCKED_BY_SYSTEM: {
				String lockerName = EPType.getTypeFor("PANM").getSharedType().displayText(lockState.getLockerFullName());
				if (lockerName.isEmpty()) {
					lockerName = lockState.getLockerID();
				}
				return lockerName;
			}
			case LOCKED_BY_YOU: {
				return Messages.INSTANCE.YOU();
			}
			default:
				return "";
		}
	}
}
