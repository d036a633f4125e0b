/*
 * Drives a TableWindow size animation for a cell being added, dropped or resized. The constructor
 * gives an added cell a start size of 0 and a target of its current size, and inserts it at once.
 * A dropped cell goes from its current size to 0. Each frame passes the progress to setSizeRate
 * and redraws. On completion sizes snap to their targets, the dropped cell is dropped, and rows
 * are redrawn once more.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JCell;
import com.calretro.pacs.modules.gwt.descriptors.EvoDefaults;
import com.google.gwt.animation.client.Animation;

public class BoxAnimation extends Animation {
	private static final int DURATION = EvoDefaults.GLOBAL_ANIMATION_LENGTH; 
	private TableWindow tableWindow;
	private JCell dropJCell;
	private boolean resizeCell = false;
	
	public BoxAnimation(TableWindow tableWindow, boolean resize) {
		// Resize-only form: no cell is inserted or dropped, and redraws receive resize=true.
		this(tableWindow, null, 0, false, null, resize);
	}
	
	public BoxAnimation(TableWindow tableWindow, JCell addJCell, int oldIndex, boolean prev, JCell dropJCell) {
		this(tableWindow, addJCell, oldIndex, prev, dropJCell, false);
	}

	public BoxAnimation(TableWindow tableWindow, JCell addJCell, int oldIndex, boolean prev, JCell dropJCell, boolean resize) {
		super();
		this.tableWindow = tableWindow;
		this.resizeCell = resize;
		
		if(addJCell!=null) {
			addJCell.setWidthFrom(0);
			addJCell.setHeightFrom(0);
			addJCell.setWidthTo(addJCell.getWidth());
			addJCell.setHeightTo(addJCell.getHeight());
			tableWindow.insertDataCell(addJCell, oldIndex, prev);
		}
		this.dropJCell = dropJCell;
		if(dropJCell!=null) {
			dropJCell.setWidthFrom(dropJCell.getWidth());
			dropJCell.setHeightFrom(dropJCell.getHeight());
			dropJCell.setWidthTo(0);
			dropJCell.setHeightTo(0);
		}

		// insertDataCell runs between setting the target and this step. If insertion changed the
		// cell's size, the target becomes the larger of the two.
		if(dropJCell==null && addJCell!=null) {
			addJCell.setWidthTo(Math.max(addJCell.getWidthTo(), addJCell.getWidth()));
			addJCell.setHeightTo(Math.max(addJCell.getHeightTo(), addJCell.getHeight()));
		}
	}	
	
	public void run () {
		run(DURATION);
	}

	@Override
	protected void onStart() {
	}

	@Override
	protected void onUpdate(double progress) {
		// GWT passes progress interpolated from 0 to 1, so the rate grows over DURATION
		// milliseconds.
		tableWindow.setSizeRate(progress);
		tableWindow.reDrawRows(resizeCell);
	}

	@Override
	protected void onComplete() {
		// Sizes are fixed before the drop so the final redraw works with the settled sizes and the
		// dropped cell.
		tableWindow.setSizeTo();
		if(dropJCell!=null) {
			dropJCell.drop();
		}
		tableWindow.reDrawRows(dropJCell, resizeCell);
	}
}
