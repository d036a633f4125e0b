/*
 * Column array: a new cell keeps the old cell's left X and takes its top Y, or goes below it at
 * top plus height plus 2.
 */
package com.calretro.pacs.evo.client.list.gui.box.jsonStruct;

public class JCol extends JArray {

	public  JCol(JBox parent) {
		super(parent);
	}

	public JCol(JCell newObj, JCell oldObj, boolean toUp) {
		super(newObj, oldObj, toUp);
	}

	@Override
	protected int getNewX(boolean toFirst, JCell oldObj) {
		return oldObj.getLeftX();
	}

	@Override
	protected int getNewY(boolean toFirst, JCell oldObj) {
		return toFirst ? oldObj.getTopY() : oldObj.getNextY(toFirst);
	}
}
