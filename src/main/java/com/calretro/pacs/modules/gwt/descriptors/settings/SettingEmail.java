/*
 * Serializable setting that holds three e-mail strings, each unvalidated and null until set. The
 * id constructor passes the setting id to SettingType's constructor.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import java.io.Serializable;

/**
 * The e-mail addresses of a user: the first one and two more.
 */
public class SettingEmail extends SettingType implements Serializable {

	private static final long serialVersionUID = 1L;
	private String email1;
	private String email2;
	private String email3;

	public SettingEmail() {}
	public SettingEmail(String id) {super(id);}

	public String getEmail1() {return email1;}
	public void setEmail1(String email1) {this.email1 = email1;}
	public String getEmail2() {return email2;}
	public void setEmail2(String email2) {this.email2 = email2;}
	public String getEmail3() {return email3;}
	public void setEmail3(String email3) {this.email3 = email3;}
}
