/*
 * Collects value and label pairs for a DropDown and creates the widget in build(), using either
 * the fixed-width constructor or the default one. The shared style and size settings are applied
 * first, and then the items are added in insertion order.
 */
package com.calretro.pacs.modules.gwt.nyui.client.builder;

import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;

import java.util.ArrayList;
import java.util.List;

public class DropDownBuilder<T> extends WidgetBuilder<DropDownBuilder<T>> {
	private class Item {
		private T item;
		private String text;
		
		public Item(T item, String text) {
			this.item = item;
			this.text = text;
		}

		public T getItem() {
			return item;
		}

		public String getText() {
			return text;
		}
	}
	
	private List<Item> items = new ArrayList<Item>();
	/**
	 * -1 means no fixed width was set. Any other value, including 0, selects the fixed-width
	 * constructor.
	 */
	private int fixedWidth = -1;
	
	public DropDownBuilder<T> item(T item) {
		// The label comes from toString() at this call, so it is fixed from then on. A null item
		// throws a NullPointerException.
		items.add(new Item(item, item.toString()));
		return this;
	}

	public DropDownBuilder<T> item(T item, String text) {
		items.add(new Item(item, text));
		return this;
	}

	public DropDownBuilder<T> fixedSize(int width) {
		this.fixedWidth = width;
		return this;
	}

	public DropDown<T> build() {
		DropDown<T> dd = null;
		if (-1 != fixedWidth) {
			dd = new DropDown<T>(null, fixedWidth);
		}
		else {
			dd = new DropDown<T>();
		}
		apply(dd);
		
		for (Item i : items) {
			dd.add(i.getText(), i.getItem());
		}
		
		return dd;
	}
}
