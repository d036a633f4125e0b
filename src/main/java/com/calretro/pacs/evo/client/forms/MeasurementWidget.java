/*
 * Combines a number box and a unit drop down into one form field whose value is a Measurement.
 * setValue rebuilds the unit choices from the value's valid units, or else from every constant of
 * its unit's enum, and then fills both parts; getValue builds a new Measurement from the two parts
 * and attaches the stored valid-unit list. Modified events from either part are fired again with
 * this widget as their source, and read-only, reset, original and dirty calls go to both parts.
 */
package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.evo.client.list.gui.useraccounts.IntegerWidget;
import com.calretro.pacs.modules.gwt.descriptors.localization.EnumDescriptor;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.common.Measurement;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.common.Unit;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.List;

/**
 * Form field for an amount in a unit, e.g. 30 minutes: a number box and a unit drop down offering
 * the measurement's valid units, or all units of its kind.
 *
 * @param <E> the unit type
 */
public class MeasurementWidget<E extends Enum<E> & Unit> extends ValueWidget<Measurement<E>> {

	private final IntegerWidget amount = new IntegerWidget();
	private final SingleChoiceWidget<E> unit = new SingleChoiceWidget<E>();
	/**
	 * Kept from the last non-null setValue so that getValue can attach the same choices to the
	 * Measurement it builds.
	 */
	private List<EnumDescriptor<E>> validUnits;

	public MeasurementWidget() {
		FlowPanel base = new FlowPanel();
		base.setStyleName("MeasurementWidget");
		base.add(amount);
		base.add(unit);

		ModifiedHandler mh = new ModifiedHandler() {
			@Override
			public void onModified(ModifiedEvent event) {
				ModifiedEvent.fire(MeasurementWidget.this, event);
			}
		};
		amount.addModifiedHandler(mh);
		unit.addModifiedHandler(mh);

		initValueWidget(base, false);
	}

	public void setIntBoxWidth(String width) {
		amount.setIntBoxWidth(width);
	}

	@Override
	public Measurement<E> getValue() {
		Measurement<E> m = new Measurement<E>(amount.getValue(), unit.getValue());
		m.setValidUnits(validUnits);
		return m;
	}

	@Override
	public void setValue(Measurement<E> value) {
		// Clearing first keeps a previous value's units out of the list; a null value leaves the
		// list empty.
		unit.clear();
		if (value == null) {
			amount.setValue(null);
			return;
		}
		validUnits = value.getValidUnits();
		if (validUnits != null) {
			for (EnumDescriptor<E> descriptor : validUnits) {
				unit.add(descriptor.getDisplayName(), descriptor.getEnumValue());
			}
		} else if (value.getUnit() != null) {
			for (E u : value.getUnit().getDeclaringClass().getEnumConstants()) {
				unit.add(u.toConfig(), u);
			}
		}
		amount.setValue(value.getAmount());
		// Runs after the options are added, so the value's unit is among them.
		unit.setSelectedByValue(value.getUnit(), null);
	}

	@Override
	public boolean isEmpty() {
		// Either part empty makes the whole field empty, e.g. amount 30 with no unit.
		return amount.isEmpty() || unit.isEmpty();
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
		amount.setReadOnly(readOnly);
		unit.setReadOnly(readOnly);
	}

	@Override
	public void resetToOriginal() {
		super.resetToOriginal();
		amount.resetToOriginal();
		unit.resetToOriginal();
	}

	@Override
	public void setAsOriginal() {
		clearDirty();
		amount.setAsOriginal();
		unit.setAsOriginal();
	}

	@Override
	public boolean isDirty() {
		return super.isDirty() || amount.isDirty() || unit.isDirty();
	}

	@Override
	public HandlerRegistration addFocusHandler(FocusHandler handler) {
		return amount.addFocusHandler(handler);
	}

	@Override
	public HandlerRegistration addBlurHandler(BlurHandler handler) {
		return amount.addBlurHandler(handler);
	}
}
