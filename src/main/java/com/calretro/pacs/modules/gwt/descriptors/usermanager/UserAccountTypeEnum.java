/*
 * Lists user account types, each tied to a localization key, and converts free text to a type by
 * falling back to regular when the text matches no constant.
 */
package com.calretro.pacs.modules.gwt.descriptors.usermanager;

//(LOCALIZED) account types for different users
public enum UserAccountTypeEnum {
	
	regular("USEREDIT_ACCOUNTTYPE_REGULAR"),
	webservice("USEREDIT_ACCOUNTTYPE_WEBSERVICE");
		
	private String localizedKey;
	
	private UserAccountTypeEnum(String localizedKey) {
		this.localizedKey = localizedKey;
	}
	
	public String getLocalizedKey() {
		return localizedKey;
	}
	
	public static UserAccountTypeEnum defaultValue() {
		return UserAccountTypeEnum.regular;
	}


	/**
	 * valueOf matches constant names exactly, so "webservice" gives webservice, while
	 * "Webservice", an empty string or null all fall back to regular.
	 */
	public static UserAccountTypeEnum convert(String type) {
		try {
			
			return UserAccountTypeEnum.valueOf(type);
			
		} catch (IllegalArgumentException | NullPointerException e) { 
		 
			return UserAccountTypeEnum.defaultValue(); 
		}
	}	
}
