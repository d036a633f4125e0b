/*
 * Converts between the stored worklist layout tree of cells, rows and columns and the JBox tree
 * used on screen, and animates cell sizes. jConvFromWlLayoutElem recurses down the layout, placing
 * cells left to right in rows and top to bottom in columns with a 2-pixel gap, and sums sizes for
 * each array. jConvJBox2JWlLayoutElem walks the JBox tree back the same way. Per-type context
 * items copy extra tagged values between each cell and its layout format, and any other element
 * type converts to null.
 */
package com.calretro.pacs.evo.client.list.gui.box.jsonStruct;

import com.calretro.pacs.evo.client.eptypes.EPType;
import com.calretro.pacs.evo.client.list.gui.box.ColIdClassId;
import com.calretro.pacs.evo.client.list.gui.box.DataBox;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.ContextTypeBaseForCells;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist.WlLayoutCell;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist.WlLayoutCol;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist.WlLayoutElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist.WlLayoutRow;

public class JUtil {

	public static JBox jConvFromWlLayoutElem(ColIdClassId colIdClassId, WlLayoutElem wlLayoutElem, JBox jBoxParent, int startX, int startY) {
		int x = startX;
		int y = startY;
		// ----------------------------------------------------------------
		//  Cell
		//----------------------------------------------------------------
		if (wlLayoutElem instanceof WlLayoutCell) {
			WlLayoutCell wlLayoutCell = (WlLayoutCell) wlLayoutElem;
			// final structure
			String colId = wlLayoutCell.getColId();
			// Missing or non-numeric values read as 0 through getInt, and a width of 0 then
			// becomes 100.
			int style   = getInt(wlLayoutCell.getLayoutStyle());
			int width   = getInt(wlLayoutCell.getLayoutWidth());
			if (width == 0) {
				width = 100;
			}

			int height  = DataBox.getBoxStyleHeight(1);

			JCell jCell;
			// A stored width of -1 marks a dynamic-width cell, which still gets a box width of at
			// least 19. For example, -1 gives width 19 with dynamic set, while 250 stays 250.
			jCell = new JCell(jBoxParent, x, y, colIdClassId, null, colId, Math.max(width, 19), height, style, width == -1, true);

			// Now load from wlLayoutCell extra values for some cells
			for (ContextTypeBaseForCells context:EPType.getTypeFor(colId).getContextItems()) {
				String tagName = context.getTagName();
				if (tagName != null) {
					context.setTagValue(jCell, wlLayoutCell.getFormatValue(tagName));
				}
			}
			return jCell;
		}

		//----------------------------------------------------------------
		//  Row   x -->
		//----------------------------------------------------------------
		if (wlLayoutElem instanceof WlLayoutRow) {
			JArray row = new JRow(jBoxParent);

			int maxHeight = 0;
			for(WlLayoutElem elem:((WlLayoutRow)wlLayoutElem).getList()) {
				// Each child starts at the running x and the row's own y, and becomes a child of
				// this row.
				JBox b = jConvFromWlLayoutElem(colIdClassId, elem, row, x, y);   // b is a new JBox, child of the row
				row.addElem(b);
				// For children of widths 100 and 50 from startX 0, x goes 0, 102, 154, so the row
				// width is 154 - 2 - 0 = 152 and its height is the tallest child's.
				x += b.width + 2;
				maxHeight = Math.max(maxHeight, b.height);
			}

			row.width = x - 2 - startX;
			row.height = maxHeight ;
			return row;

			//--------------------------------------------------------------
			// Column   y -> v
			//----------------------------------------------------------------
		} else if (wlLayoutElem instanceof WlLayoutCol) {
			JArray col = new JCol(jBoxParent);
			int maxWidth = 0;

			for(WlLayoutElem elem:((WlLayoutCol)wlLayoutElem).getList()) {
				JBox b = jConvFromWlLayoutElem(colIdClassId, elem, col, x, y);
				col.addElem(b);

				// This works like a row but along y: each child adds its height plus 2, and the
				// column width is the widest child's.
				y += b.height + 2;
				maxWidth = Math.max(maxWidth, b.width);
			}

			col.width = maxWidth;
			col.height =  y - 2 - startY ;
			return col;
		}

		return null;
	}

	/**
	 * Null or unparseable text gives 0, which callers treat as unset.
	 */
	private static int getInt(String s) {
		if (s == null) {
			return 0;
		}
		try {
			return Integer.valueOf(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static WlLayoutElem jConvJBox2JWlLayoutElem(JBox jBox) {
		//----------------------------------------------------------------
		//  Cell
		//----------------------------------------------------------------
		if (jBox instanceof JCell) {
			WlLayoutCell wlLayoutCell = new WlLayoutCell();
			// final structure
			JCell jCell = (JCell) jBox;
			
			String colId = jCell.getColId();
			wlLayoutCell.setColId(colId);

			// Dynamic cells write -1 back, so a round trip keeps the flag; width 0 and style 0 are
			// left out of the layout.
			int width = jCell.isDynamicWidth() ? -1 : jBox.width;
			if (width != 0) {
				wlLayoutCell.setLayoutWidth(String.valueOf(width));
			}
			if (jBox.style != 0) {
				wlLayoutCell.setLayoutStyle(String.valueOf(jBox.style));
			}

			// Now store extra values of some cells into wlLayoutCell
			for (ContextTypeBaseForCells context:EPType.getTypeFor(colId).getContextItems()) {
				String tagName = context.getTagName();
				if (tagName != null) {
					String attrib = context.getTagValue(jCell);
					// Null tag values are skipped, so only extras that are set get stored.
					if (attrib != null) {
						wlLayoutCell.addFormat(tagName, attrib);
					}
				}
			}
			return wlLayoutCell;
		}

		//----------------------------------------------------------------
		//  Row   x -->
		//----------------------------------------------------------------
		if (jBox instanceof JRow) {
			WlLayoutRow wlLayoutRow = new WlLayoutRow();
			JRow row = (JRow) jBox;
		  	for(int i = 0; i < row.size(); i++) {
		  		wlLayoutRow.add(jConvJBox2JWlLayoutElem(row.get(i)));
		    }
			return wlLayoutRow;

			//--------------------------------------------------------------
			// Column   y -> v
			//----------------------------------------------------------------
		} else if (jBox instanceof JCol) {
			WlLayoutCol wlLayoutCol = new WlLayoutCol();
			JCol col = (JCol) jBox;
			for (int i = 0; i < col.size(); i++) {
				wlLayoutCol.add(jConvJBox2JWlLayoutElem(col.get(i)));
			}
			return wlLayoutCol;
		}

		return null;
	}

	/**
	 *  Set animation for width and height of cells
	 * @param box
	 * @param progress
	 */
	public static void setSizeRate(JBox box, double progress) {
		if (box instanceof JCell) {
			((JCell)box).setSizeRate(progress);

		} else if (box instanceof JRow) {
			for (JBox jBoxElem : ((JRow)box).getjBoxList()) {
				JUtil.setSizeRate(jBoxElem, progress);
			}

		} else if (box instanceof JCol) {
			for (JBox jBoxElem : ((JCol)box).getjBoxList()) {
				JUtil.setSizeRate(jBoxElem, progress);
			}
		}
	}

	/**
	 * Ends the animation: each cell takes its target sizes and zeroes its from/to pair, so a later
	 * setSizeRate leaves that cell alone.
	 */
	public static void setSizeTo(JBox box) {
		if (box instanceof JCell) {
			((JCell)box).setSizeTo();

		} else if (box instanceof JRow) {
			for (JBox jBoxElem : ((JRow)box).getjBoxList()) {
				JUtil.setSizeTo(jBoxElem);
			}

		} else if (box instanceof JCol) {
			for (JBox jBoxElem : ((JCol)box).getjBoxList()) {
				JUtil.setSizeTo(jBoxElem);
			}
		}
	}


}
