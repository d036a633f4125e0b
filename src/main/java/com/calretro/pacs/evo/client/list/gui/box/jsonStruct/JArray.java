/*
 * Holds an ordered list of child boxes laid out along one axis, with subclasses supplying where a
 * new cell goes. The two-cell constructor wraps an existing cell and a new one under this array.
 * insert, delete and change then edit the list by object identity.
 */
package com.calretro.pacs.evo.client.list.gui.box.jsonStruct;

import java.util.ArrayList;

public abstract class JArray extends JBox {

	// Box array
	private ArrayList<JBox> jBoxList = new ArrayList<>();

	public JArray(JBox parent) {
		super(parent);
	}

	/**
	 * Takes the old cell's parent as its own and re-parents both cells; toFirst puts the new cell
	 * ahead of the old one in the list.
	 */
	public JArray(JCell newObj, JCell oldObj, boolean toFirst) {
		super(oldObj.getjParent());
		newObj.jParent = this;
		newObj.setLeftX(getNewX(toFirst, oldObj));
		newObj.setTopY(getNewY(toFirst, oldObj));
		oldObj.jParent = this;
		if (toFirst) {
			addElem(newObj);
			addElem(oldObj);
		} else {
			addElem(oldObj);
			addElem(newObj);
		}
	}

	protected abstract int getNewX(boolean toFirst, JCell oldObj);

	protected abstract int getNewY(boolean toFirst, JCell oldObj);

	public void addElem(JBox jBox) {
		getjBoxList().add(jBox);
	}

	public ArrayList<JBox> getjBoxList() {
		return jBoxList;
	}

	public void setjBoxList(ArrayList<JBox> jBoxList) {
		this.jBoxList = jBoxList;
	}

	/**
	 * A miss leaves the list unchanged, and the new element's parent is not set here.
	 */
	public void insert(JBox oldElem, JBox newElem, boolean before) {
		for (int i = 0; i < jBoxList.size(); i++) {
			if (jBoxList.get(i) == oldElem) {
				jBoxList.add(i + (before ? 0 : 1), newElem);
				return;
			}
		}
	}

	public void delete(JBox delElem) {
		for (JBox arrElem:jBoxList) {
			if (arrElem == delElem) {
				jBoxList.remove(delElem);
				return;
			}
		}
	}

	public void change(JBox oldElem, JBox newElem) {
		for (int i = 0; i < jBoxList.size(); i++) {
			if (jBoxList.get(i) == oldElem) {
				newElem.jParent = this;
				jBoxList.set(i, newElem);
				return;
			}
		}
	}

	public int size() {
		return jBoxList.size();
	}

	public JBox get(int index) {
		return jBoxList.get(index);
	}
}
