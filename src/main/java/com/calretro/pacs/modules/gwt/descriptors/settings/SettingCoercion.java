/*
 * Wraps a set of data coercion rules as a setting whose id is the name of the ServerSetting
 * constant.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DataCoercionRules;

import java.io.Serializable;

/**
 * Contains coercion rules
 * @see DataCoercionRules
 *
 */
public class SettingCoercion extends SettingType implements  Serializable {
	
	private static final long serialVersionUID = 1L;
	
	protected SettingCoercion() {
	}
	
	public SettingCoercion(ServerSetting ss, DataCoercionRules rules) {
		super(ss.name());
		this.rules = rules;
	}
	
	public DataCoercionRules getRules() {
		return rules;
	}
	
	/**
	 * Sets new coercion rules
	 */
	public void setRules(DataCoercionRules rules) {
		this.rules = rules;
	}
	
	/**
	 * The field is protected, so subclasses can read or replace the rules without the setter; it
	 * is null after the no-arg constructor.
	 */
	protected DataCoercionRules rules;
}
