package com.calretro.pacs.modules.gwt.descriptors.settings.callbackhook;

/**
 * Message formats a callback hook can send; getDefaultValue returns TEXT.
 */
public enum CallbackHookFormatEnum {
	TEXT, XML, XML2;
	
	public static CallbackHookFormatEnum getDefaultValue() {
		return TEXT;
	}
	
}
