package com.calretro.pacs.evo.client.list.gui.box.jsonStruct;

/**
 * A box of the list layout tree: a cell, a row, a column or the top box, with its parent, its
 * size in pixels and its layout style.
 */
public abstract class JBox {

	protected JBox jParent;
	protected int width;
	protected int height;
	protected int style;

	public JBox(JBox parent) {
		this.jParent = parent;
	}

	public JBox(JBox parent, int width, int height, int style) {
		this.jParent = parent;
		this.width = width;
		this.height = height;
		this.style = style;
	}

	public JBox getjParent() {
		return jParent;
	}

	public void setjParent(JBox jParent) {
		this.jParent = jParent;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}
}
