/*
 * Serializable setting holding two phone strings with plain accessors. Both stay null until set,
 * and the id constructor hands the id to SettingType's constructor.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import java.io.Serializable;

/**
 * The phone numbers of a user.
 */
public class SettingPhone extends SettingType implements Serializable {

	private static final long serialVersionUID = 1L;
	private String phone1;
	private String phone2;

	public SettingPhone() {}
	public SettingPhone(String id) {super(id);}

	public String getPhone1() {return phone1;}
	public void setPhone1(String phone1) {this.phone1 = phone1;}
	public String getPhone2() {return phone2;}
	public void setPhone2(String phone2) {this.phone2 = phone2;}
}
