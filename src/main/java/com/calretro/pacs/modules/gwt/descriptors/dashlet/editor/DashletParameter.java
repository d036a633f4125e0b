/*
 * Pairs a parameter's save_name with a string value. The protected no-argument constructor leaves
 * save_name null and value at its initializer, and toString prints save_name under the label key.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet.editor;

import java.io.Serializable;

public class DashletParameter implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String save_name;
	public String value = "";
	
	protected DashletParameter(){}
	
	public DashletParameter(String save_name, String value) {
		this.save_name = save_name;
		this.value = value;
	}
	

	@Override
	public String toString() {
		return "DashletParameter{" +
				"key='" + save_name + '\'' +
				",value'"+ value + "'" +
				'}';
	}
}
