/*
 * Row array: a new cell keeps the old cell's top Y and takes its left X, or goes right of it at
 * left plus width plus 2.
 */
package com.calretro.pacs.evo.client.list.gui.box.jsonStruct;

public class JRow extends JArray {

	public  JRow(JBox parent) {
		super(parent);
	}

	public JRow(JCell newObj, JCell oldObj, boolean toLeft) {
		super(newObj, oldObj, toLeft);
	}

	@Override
	protected int getNewX(boolean toFirst, JCell oldObj) {
		return toFirst ? oldObj.getLeftX() : oldObj.getNextX(toFirst);
	}

	@Override
	protected int getNewY(boolean toFirst, JCell oldObj) {
		return oldObj.getTopY();
	}
}
