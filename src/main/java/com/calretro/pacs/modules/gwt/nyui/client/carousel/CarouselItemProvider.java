/*
 * Keeps its own list of data items. addItemAt, setItemAt and removeItemAt change it and then tell
 * the registered handler the index, passing a widget from the subclass's getItem for adds and
 * changes. addItemAt clamps the index into 0..size, so with 3 items, pos 7 appends at 3. setItemAt
 * and removeItemAt ignore out-of-range indexes. getItemCount is abstract and is not derived from
 * the list here.
 */
package com.calretro.pacs.modules.gwt.nyui.client.carousel;

import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

public abstract class CarouselItemProvider<T> {

	/**
	 * List of data items from which the carousel widgets
	 * are created on request
	 */
	private List<T> items = new ArrayList<T>();

	private ItemAddedHandler itemAddedHandler;
	private ItemRemovedHandler itemRemovedHandler;
	private ItemChangedHandler itemChangedHandler;
	
	protected Carousel carousel;
	
	/**
	 * Copies the list, so later edits to the caller's list do not reach the provider. setItems
	 * stores its argument without copying.
	 */
	public CarouselItemProvider(List<T> items) {
		this.items = new ArrayList<T>(items);
	}

	public abstract Widget getItem(int pos);

	public abstract int getItemCount();

	public void addItemAt(int pos, T item) {
		if (pos < 0)
			pos = 0;
		if (pos >= items.size())
			pos = items.size();

		items.add(pos, item);

		// Notifies after the list change, so getItem(pos) already sees the new item.
		if (this.itemAddedHandler != null)
			itemAddedHandler.onItemAdded(pos, getItem(pos));
	}

	public void setItemAt(int pos, T item) {
		if (pos < 0)
			return;
		if (pos >= items.size())
			return;

		items.set(pos, item);

		if (this.itemChangedHandler != null)
			itemChangedHandler.onItemChanged(pos, getItem(pos));
	}

	public void removeItemAt(int pos) {
		if (pos < 0)
			return;
		if (pos >= items.size())
			return;

		items.remove(pos);

		if (this.itemRemovedHandler != null)
			itemRemovedHandler.onItemRemoved(pos);
	}

	public List<T> getItems() {
		return items;
	}

	protected void setItems(List<T> items) {
		this.items = items;
	}

	protected void setItemChangedHandler(ItemChangedHandler handler) {
		this.itemChangedHandler = handler;
	}

	protected void setItemRemovedHandler(ItemRemovedHandler handler) {
		this.itemRemovedHandler = handler;
	}

	protected void setItemAddedHandler(ItemAddedHandler handler) {
		this.itemAddedHandler = handler;
	}
	
	public void setCarousel(Carousel carousel) {
		this.carousel = carousel;
	}
}
