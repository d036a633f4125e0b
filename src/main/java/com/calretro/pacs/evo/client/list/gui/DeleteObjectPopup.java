/*
 * Bubble popup that only stores values through plain getters and setters: an img frame, fname, a
 * set of names, the ImageButton it came from, and two flags. It has no behaviour of its own, and
 * nothing is set at construction, so every field starts null or false until set.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.modules.gwt.nyui.client.bubble.BubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;

import java.util.Set;

public class DeleteObjectPopup extends BubblePopup {
	private FrameUIBase img;

    private String fname;
	
	private Set<String> namesRemoveFrom;

    private ImageButton sourceButton;

    private boolean isImmediate;

	private boolean isOrderAttachment;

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
	
	public FrameUIBase getImg() {
		return img;
	}

	public void setImg(FrameUIBase img) {
		this.img = img;
	}
	
	/**
	 * Returns the stored set itself, so changes made by the caller affect this popup's set.
	 */
	public Set<String> getNamesRemoveFrom() {
		return namesRemoveFrom;
	}

	public void setNamesRemoveFrom(Set<String> namesRemoveFrom) {
		this.namesRemoveFrom = namesRemoveFrom;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public boolean isOrderAttachment() {
		return isOrderAttachment;
	}

	public void setOrderAttachment(boolean isOrderAttachment) {
		this.isOrderAttachment = isOrderAttachment;
	}
}
