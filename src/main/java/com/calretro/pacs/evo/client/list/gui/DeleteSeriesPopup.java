/*
 * Holds the state of a series-deletion bubble: the series row, the button that opened it, the
 * series UID and an immediate flag. All four are plain fields set and read through getters and
 * setters.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.modules.gwt.nyui.client.bubble.BubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;

public class DeleteSeriesPopup extends BubblePopup {
	
	
	private SeriesDataRow row;
	
	private ImageButton sourceButton;
	private String seriesUID;
	/**
	 * Set from outside through `setImmediate`; it is not read within this class.
	 */
	private boolean isImmediate;

	public SeriesDataRow getRow() {
		return row;
	}

	public void setRow(SeriesDataRow row) {
		this.row = row;
	}

	public ImageButton getSourceButton() {
		return sourceButton;
	}

	public void setSourceButton(ImageButton sourceButton) {
		this.sourceButton = sourceButton;
	}

	public String getSeriesUID() {
		return seriesUID;
	}

	public void setSeriesUID(String seriesUID) {
		this.seriesUID = seriesUID;
	}

	public boolean isImmediate() {
		return isImmediate;
	}

	public void setImmediate(boolean isImmediate) {
		this.isImmediate = isImmediate;
	}
	
}
