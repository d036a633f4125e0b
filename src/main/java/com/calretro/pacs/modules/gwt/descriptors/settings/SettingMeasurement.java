/*
 * Holds a measurement as a setting whose id is the name of the ServerSetting constant. The type
 * parameter ties the measurement to an enum of units that implements Unit.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import com.calretro.pacs.modules.gwt.descriptors.widgetdata.common.Measurement;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.common.Unit;

import java.io.Serializable;

/**
 * Container for a settings parameter that holds a measurement
 */
public class SettingMeasurement<E extends Enum<E> & Unit> extends SettingType implements  Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Leaves the measurement null.
	 */
	protected SettingMeasurement() {
	}
	
	/**
	 * Stores the given measurement reference directly, without building a new one.
	 */
	public SettingMeasurement(ServerSetting ss, Measurement<E> m) {
		super(ss.name());
		this.measurement = m;
	}
	
	/**
	 * Returns the measurement.
	 */
	public Measurement<E> getMeasurement() {
		return measurement;
	}
	
	/**
	 * Sets the measurement.
	 */
	public void setMeasurement(Measurement<E> measurement) {
		this.measurement = measurement;
	}
	
	// data
	protected Measurement<E> measurement;
}
