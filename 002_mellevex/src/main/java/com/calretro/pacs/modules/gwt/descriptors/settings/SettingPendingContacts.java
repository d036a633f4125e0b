/*
 * Pairs an email setting and a phone setting under one id, passing the id and the email-pending
 * flag on to SettingPendingFields.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

/**
 * container for pending email and phone data
 */
public class SettingPendingContacts extends SettingPendingFields {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Leaves email and phone null.
	 */
	protected SettingPendingContacts() {
	}
	
	public SettingPendingContacts(String id, SettingEmail email, SettingPhone phone, boolean emailPending) {
		super(id, emailPending);
		this.email = email;
		this.phone = phone;
	}
	
	public SettingEmail getEmail() {
		return email;
	}

	public SettingPhone getPhone()
	{
		return phone;
	}
	
	// data
	private SettingEmail email;
	private SettingPhone phone;
}
