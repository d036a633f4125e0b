/*
 * Bubble popup that stores an image frame, fname, a source ImageButton and an immediate flag
 * through plain getters and setters. It has no behaviour of its own, and every field starts null
 * or false until set.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.modules.gwt.nyui.client.bubble.BubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;

public class DeleteObjectPopupProv extends BubblePopup {
	private FrameUIImg img;

    private String fname;
    	
    private ImageButton sourceButton;

    private boolean isImmediate;

    public ImageButton getSourceButton() {
		return sourceButton;
	}
	
	public void setSourceButton(ImageButton sourceButton) {
		this.sourceButton = sourceButton;
	}
	
	public boolean isImmediate() {
		return isImmediate;
	}
	
	public void setImmediate(boolean isImmediate) {
		this.isImmediate = isImmediate;
	}
	
	public FrameUIImg getImg() {
		return img;
	}

	public void setImg(FrameUIImg img) {
		this.img = img;
	}
	
	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}
}
