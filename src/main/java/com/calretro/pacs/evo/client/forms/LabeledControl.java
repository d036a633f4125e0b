package com.calretro.pacs.evo.client.forms;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;

/**
 * A control with a label, the label above it or, when aligned horizontally, beside it.
 */
public class LabeledControl extends Composite {

	private final FlowPanel base = new FlowPanel();

	private HTML labelLabel;

	public LabeledControl(String label, Widget control) {
		base.setStyleName("LabeledControl");
		if (label != null) {
			labelLabel = new HTML(label);
			labelLabel.setStyleName("Label");
			base.add(labelLabel);
		}
		if (control != null) {
			control.addStyleName("Control");
			base.add(control);
		}
		initWidget(base);
	}

	/**
	 * @param horiz true puts the label next to the control, false above it.
	 */
	public void setHorizontalAlignment(boolean horiz) {
		if (horiz) {
			base.addStyleName("Horizontal");
		} else {
			base.removeStyleName("Horizontal");
		}
	}

	/**
	 * The label, or null if there is none.
	 */
	public HTML getLabel() {
		return labelLabel;
	}
}
