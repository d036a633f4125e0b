package com.calretro.pacs.evo.shared.types.filter;

import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;

/**
 * This is a interface for the localizable filter items.
 */
public interface FilterLocalizationIf {
	/**
	 * @param filterLocalizationEnum the enum that is looked up to discover the wanted localizable message.
	 * @return the localized message mapped to the enum.
	 */
	public String getMessage(FilterLocalizationEnum filterLocalizationEnum);
	/**
	 * @return the list items to be used for localizable weekday list display.
	 */
	public ListItemString[] getShortNameWeekdays();
}
