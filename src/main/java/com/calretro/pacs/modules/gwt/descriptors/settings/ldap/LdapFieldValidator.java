/*
 * Static checks for LDAP settings: reserved ids and allowed URI characters.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings.ldap;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.AuthAgentEnum;

public class LdapFieldValidator {
	public static final String REGEX_VALIDURI = "[a-zA-Z0-9.:/_?=,\\(\\)\\-]*";
	public static final String VALID_URI_CHAR_LIST = ".:/_?=,()-";

	/**
	 * Reserved when equal to any AuthAgentEnum value, ignoring case; null is not reserved.
	 */
	public static boolean isIdReserved(String id){
		if(null==id){
			return false;
		}
		for(AuthAgentEnum authAgent: AuthAgentEnum.values()){
			if(authAgent.getValue().toLowerCase().equals(id.toLowerCase())){
				return true;
			}
		}
		return false;

	}

	/**
	 * Null fails; an empty string passes, since the pattern allows zero characters.
	 */
	public static boolean isValidUri( String uri ){
		if( null == uri ){
			return false;
		}
		return uri.toLowerCase().matches(REGEX_VALIDURI);
	}

}
