package com.calretro.pacs.modules.gwt.descriptors;

import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist.WlLayoutCell;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist.WlLayoutCol;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist.WlLayoutRow;
import com.calretro.pacs.modules.gwt.descriptors.list.FieldOrder;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Evolusion client default values.
 *
 */
public class EvoDefaults
{
	public static final String[] DEFAULT_LISTNAMES = { "default", "default-tablet", "default-phone", "default-portrait" };
	/**
	 * The first name is the primary default; keep it at index zero.
	 */
	public static final String DEFAULT_LISTNAME = DEFAULT_LISTNAMES[0];
	/**
	 * Each default layout lists the same columns as its FieldOrder; the tablet, phone and portrait
	 * variants split them into two rows.
	 */
	public static final ListElem[] DEF_WORKLIST_ELEMS = { new ListElem(ListType.WORKLIST, DEFAULT_LISTNAMES[0], null, getDefFilters(), "d_DATE", new FieldOrder(new String[] { "WLWO", "WLDE", "DATE", "PANM", "DSCR", "STAT", "MODY", "PAID",
											"ACCN", "NIMG", "INSN", "PHRF", "WLBL" }), null, true, null, createLayoutRow(new String[] { "WLWO", "WLDE", "DATE", "PANM", "DSCR", "STAT", "MODY", "PAID", "ACCN",
											"NIMG", "INSN", "PHRF", "WLBL" }), null),

									new ListElem(ListType.WORKLIST, DEFAULT_LISTNAMES[1], null, getDefFilters(), "d_DATE", new FieldOrder(new String[] { "WLWV", "DATE", "PANM", "STAT", "NIMG", "NSER", "PHRF", "WLBL",
											"DSCR", "MODY", "PAID", "ACCN", "INSN" }), null, true, null, createLayoutRows(new String[] { "WLWV", "DATE", "PANM", "STAT", "NIMG", "NSER", "PHRF" }, new String[] { "WLBL", "DSCR", "MODY", "PAID",
											"ACCN", "INSN" }), null),

									new ListElem(ListType.WORKLIST, DEFAULT_LISTNAMES[2], null, getDefFilters(), "d_DATE", new FieldOrder(new String[] { "WLWV", "DATE", "PANM", "MODY", "WLBL", "WLDE",
											"DSCR", "STAT" }), null, true, null, createLayoutRows(new String[] { "WLWV", "DATE", "PANM", "MODY", "WLBL" }, new String[] { "WLDE", "DSCR", "STAT" }), null),
									new ListElem(ListType.WORKLIST, DEFAULT_LISTNAMES[3], null, getDefFilters(), "d_DATE", new FieldOrder(new String[] { "WLWO", "DATE", "PANM", "STAT", "NIMG", "NSER",
											"PHRF", "WLBL", "DSCR", "MODY", "PAID", "ACCN", "INSN" }), null, true, null, createLayoutRows(new String[] { "WLWO", "DATE", "PANM", "STAT", "NIMG", "NSER", "PHRF" }, new String[] { "WLBL", "DSCR", "MODY",
											"PAID", "ACCN", "INSN" }), null) };

	/**
	 * Default number of ms to delay between dashboard data refresh requests
	 */
	public static int DASHBOARD_POLL_PERIOD_MS = 1000;

	/**
	 * Disable dialog to confirm logout
	 */
	public static boolean NO_LOGOUT_CONFIRMATION = true;

	/**
	 * Default number of milliseconds to use for the length of the major
	 * animations, such as search modals.
	 */
	public static int GLOBAL_ANIMATION_LENGTH = 500;

	/**
	 * The default page to display on login
	 */
	public static EPMenuContent STARTUP_PAGE = EPMenuContent.DASHBOARD;

	/**
	 * Automatically open report attachments.
	 */
	public static boolean AUTO_OPEN_REPORTS_ATTACHMENTS = true;

	/**
	 * These fields values are default one used mostly for default FieldOrder
	 * also the default function buttons in worklist row
	 */
	public static final String WORKLIST_FRONT_BUTTONS[] = { "WLWO", "WLDE" };
	/**
	 * Button columns placed before and after the data columns in a worklist row; they match the
	 * first and last ids of the desktop default order.
	 */
	public static final String WORKLIST_REAR_BUTTONS[] = { "WLBL" };

	/**
	 * Utility method to parse an array of ColId strings and transform to a
	 * layout.
	 *
	 * @param up
	 * @param down
	 * @return
	 */
	private static WlLayoutCol createLayoutRows(final String[] up, final String[] down)
	{
		// Always two rows, upper then lower, in that order.
		WlLayoutCol wlLayoutCol = new WlLayoutCol();

		wlLayoutCol.add(createLayoutRow(up));
		wlLayoutCol.add(createLayoutRow(down));

		return wlLayoutCol;
	}

	/**
	 * Converts a ColId list into a layout row, to create new row layout.
	 *
	 * @param colids
	 * @return
	 */
	public static WlLayoutRow createLayoutRow(final String[] colids)
	{
		WlLayoutRow wlLayoutRow = new WlLayoutRow();

		for (String colId : colids)
		{
			wlLayoutRow.add(new WlLayoutCell(colId));
		}

		return wlLayoutRow;
	}

	/**
	 * Create a new layout row from given list
	 *
	 * @param fields
	 * @return
	 */
	public static WlLayoutRow createLayoutRow(final FieldOrder fields)
	{
		// A null order yields a null row rather than an empty one.
		if (fields == null)
		{
			return null;
		}

		WlLayoutRow wlLayoutRow = new WlLayoutRow();

		for (String colId : fields.getFieldOrder())
		{
			wlLayoutRow.add(new WlLayoutCell(colId));
		}

		return wlLayoutRow;
	}

	/**
	 * Builds a fresh list on each call so every default worklist gets its own filter objects.
	 */
	public static List<FilterElem> getDefFilters()
	{
		List<FilterElem> ret = new ArrayList<FilterElem>();

		FilterElem today = new FilterElem();
		today.setColId("DATE");
		// Default filter on DATE used by every default worklist.
		today.setValue("(0 days)()()");

		ret.add(today);

		return ret;
	}

}
