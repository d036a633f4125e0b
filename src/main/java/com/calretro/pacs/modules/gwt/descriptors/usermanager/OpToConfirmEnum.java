/*
 * Names the three operations that can require confirmation: login, contact change and password
 * change.
 */
package com.calretro.pacs.modules.gwt.descriptors.usermanager;

public enum OpToConfirmEnum {
	LOGIN,
	CONTACT_CHANGE,
	PW_CHANGE
}
