/*
 * Orders elements by display name ignoring case; null elements and null names come before named
 * ones and compare equal to each other.
 */
package com.calretro.pacs.evo.client.list.gui.viewerprofile;

import java.util.Comparator;

class PCSettingsElementComparator implements Comparator<PCSettingsElement> {

	@Override
	public int compare(PCSettingsElement left, PCSettingsElement right) {
		if (null == left || null == left.getName()){
			return (null != right && null != right.getName()) ? -1 : 0;
		} 
		if(null != right && null != right.getName() ){
			return left.getName().compareToIgnoreCase(right.getName());
		} 
		
		return 1;
	}

}
