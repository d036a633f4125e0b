/*
 * Lays out an optional label and a value widget together in a "KeyValuePair" panel. When the value
 * widget fires focus or blur events, the panel gains "Focused" on focus and loses it on blur, so
 * the whole row is highlighted.
 */
package com.calretro.pacs.evo.client.forms;

import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.HasBlurHandlers;
import com.google.gwt.event.dom.client.HasFocusHandlers;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

public class WidgetValuePair extends Composite {

	FlowPanel base;

	public WidgetValuePair(final Widget keyWidget, final Widget valueWidget) {

		base = new FlowPanel();
		base.setStyleName("KeyValuePair");

		if (keyWidget != null) {
			// setStyleName replaces any style names the label already had with "Label".
			keyWidget.setStyleName("Label");
			base.add(keyWidget);
		}

		// The value widget is always the last child, at index 1 with a label or 0 without one,
		// which getValueWidget relies on.
		base.add(valueWidget);
		valueWidget.addStyleName("Value");

		/* Mark the row as focused while the valueWidget has focus */
		if (valueWidget instanceof HasFocusHandlers) {
			((HasFocusHandlers) valueWidget).addFocusHandler(new FocusHandler() {

				@Override
				public void onFocus(final FocusEvent event) {
					base.addStyleName("Focused");
				}
			});
		}

		if (valueWidget instanceof HasBlurHandlers) {
			((HasBlurHandlers) valueWidget).addBlurHandler(new BlurHandler() {

				@Override
				public void onBlur(final BlurEvent event) {
					base.removeStyleName("Focused");
				}
			});
		}

		initWidget(base);

	}

	public Widget getValueWidget() {
		return base.getWidget(base.getWidgetCount() - 1);

	}

}
