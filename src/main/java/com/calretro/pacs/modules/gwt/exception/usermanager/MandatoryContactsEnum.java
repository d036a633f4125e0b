package com.calretro.pacs.modules.gwt.exception.usermanager;

/**
 * The two types of fields that required to be filled for a user
 * 
 *
 */
public enum MandatoryContactsEnum
{
	/**
	 * Constant names are lower case, so name()/valueOf use "email" and "phone".
	 */
	email,
	phone
}
