/*
 * Abstract base for profile setting elements that only carries a name, written by the constructor
 * alone since no setter exists.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import java.io.Serializable;

public abstract class SettingProfileTypeElemBase implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String name;

	public SettingProfileTypeElemBase() {this(null);}
	public SettingProfileTypeElemBase(String name) {this.name = name;}

	public String getName() {return name;}
}
