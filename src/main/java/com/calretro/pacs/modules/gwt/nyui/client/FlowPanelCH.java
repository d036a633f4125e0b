/*
 * A flow panel that fires a ValueChangeEvent carrying its widget count on each add, insert, remove
 * or clear. Add methods fire after delegating, so they report the new count; remove, clear and
 * insert fire before delegating, so they report the count before the change.
 */
package com.calretro.pacs.modules.gwt.nyui.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

public class FlowPanelCH extends FlowPanel implements HasValueChangeHandlers<Integer> {
	@Override
	public HandlerRegistration addValueChangeHandler(ValueChangeHandler<Integer> handler) {
		return addHandler(handler, ValueChangeEvent.getType());
	}
	
	@Override
	public void add(IsWidget child) {
		super.add(child);
		// Fired after super.add, so adding to a panel of three widgets reports 4.
		ValueChangeEvent.fire(this, getWidgetCount());
	}

	@Override
	public void add(Widget w) {
		super.add(w);
		ValueChangeEvent.fire(this, getWidgetCount());
	}

	@Override
	protected void add(Widget child, Element container) {
		super.add(child, container);
		ValueChangeEvent.fire(this, getWidgetCount());
	}

	@Override
	protected void add(Widget child, com.google.gwt.user.client.Element container) {
		super.add(child, container);
		ValueChangeEvent.fire(this, getWidgetCount());
	}

	@Override
	public boolean remove(int index) {
		// Fired before super.remove and whatever remove returns, so removing from three widgets
		// reports 3, not 2.
		ValueChangeEvent.fire(this, getWidgetCount());
		return super.remove(index);
	}

	@Override
	public boolean remove(IsWidget child) {
		ValueChangeEvent.fire(this, getWidgetCount());
		return super.remove(child);
	}

	@Override
	public boolean remove(Widget child) {
		ValueChangeEvent.fire(this, getWidgetCount());
		return super.remove(child);
	}

	@Override
	public void clear() {
		// Reports the count held before clearing, e.g. 5 for a panel of five widgets.
		ValueChangeEvent.fire(this, getWidgetCount());
		super.clear();
	}

	@Override
	public void insert(IsWidget w, int beforeIndex) {
		// Insert also reports the count before the change: inserting into three widgets reports 3.
		ValueChangeEvent.fire(this, getWidgetCount());
		super.insert(w, beforeIndex);
	}

	@Override
	protected void insert(Widget child, com.google.gwt.user.client.Element container, int beforeIndex, boolean domInsert) {
		ValueChangeEvent.fire(this, getWidgetCount());
		super.insert(child, container, beforeIndex, domInsert);
	}

	@Override
	protected void insert(Widget child, Element container, int beforeIndex, boolean domInsert) {
		ValueChangeEvent.fire(this, getWidgetCount());
		super.insert(child, container, beforeIndex, domInsert);
	}

	@Override
	public void insert(Widget w, int beforeIndex) {
		ValueChangeEvent.fire(this, getWidgetCount());
		super.insert(w, beforeIndex);
	}
}
