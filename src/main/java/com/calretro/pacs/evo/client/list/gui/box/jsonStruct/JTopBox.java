/*
 * Root box with no parent and one child; setFirst re-parents that child and copies its width and
 * height.
 */
package com.calretro.pacs.evo.client.list.gui.box.jsonStruct;

public class JTopBox extends JBox {

	private JBox first; // one child of Top Box

	public JTopBox(JBox first) {
		super(null);
		this.setFirst(first);
	}

	public JBox getFirst() {
		return first;
	}

	public void setFirst(JBox first) {
		this.first = first;
		first.jParent = this;
		this.width = first.width;
		this.height = first.height;
	}

}
