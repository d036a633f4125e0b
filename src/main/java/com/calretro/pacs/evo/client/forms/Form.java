package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.modules.gwt.nyui.client.FlowResizePanel;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Top of the forms hierarchy (Form -> Group -> Widget): holds groups under an optional
 * caption and fires a ModifiedEvent whenever one of them is modified.
 */
public class Form extends Composite implements HasModifiedHandlers, RequiresResize {

	private final FlowResizePanel base = new FlowResizePanel();

	private final List<Widget> children = new ArrayList<Widget>();

	public Form() {
		this(null);
	}

	public Form(String caption) {
		base.setStyleName("Form");
		if (caption != null) {
			HTML captionLabel = new HTML();
			captionLabel.setText(caption);
			captionLabel.setStyleName("Caption");
			base.add(captionLabel);
		}
		initWidget(base);
	}

	/**
	 * Adds a group (or any widget); modifications of a widget that fires them are fired again
	 * by the form.
	 */
	public void add(Widget widget) {
		base.add(widget);
		children.add(widget);
		if (widget instanceof HasModifiedHandlers) {
			((HasModifiedHandlers) widget).addModifiedHandler(new ModifiedHandler() {
				@Override
				public void onModified(ModifiedEvent event) {
					ModifiedEvent.fire(Form.this, event);
				}
			});
		}
	}

	@Override
	public HandlerRegistration addModifiedHandler(ModifiedHandler handler) {
		return addHandler(handler, ModifiedEvent.getType());
	}

	/**
	 * True if any of the form's widgets holds unsaved changes.
	 */
	@Override
	public boolean isDirty() {
		for (Widget child : children) {
			if (child instanceof HasModifiedHandlers && ((HasModifiedHandlers) child).isDirty()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setAsOriginal() {
		for (Widget child : children) {
			if (child instanceof HasModifiedHandlers) {
				((HasModifiedHandlers) child).setAsOriginal();
			}
		}
	}

	@Override
	public void onResize() {
		base.onResize();
	}
}
