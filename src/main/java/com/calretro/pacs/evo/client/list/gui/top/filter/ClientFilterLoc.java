/*
 * Lazily builds one shared instance that answers filter localization lookups from an enum-keyed
 * map of three message strings taken from the Messages bundle, plus the weekday short-name list
 * from EPFilterDateTime. getInstance fills both on its first call and returns the same object
 * afterwards.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter;

import com.calretro.pacs.evo.client.list.gui.top.filter.popup.date.EPFilterDateTime;
import com.calretro.pacs.evo.shared.types.filter.FilterLocalizationEnum;
import com.calretro.pacs.evo.shared.types.filter.FilterLocalizationIf;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;
import com.calretro.pacs.modules.gwt.localize.client.Messages;

import java.util.EnumMap;

/**
 * Provides the client-side localization.
 */
public class ClientFilterLoc implements FilterLocalizationIf
{
  private static ClientFilterLoc INSTANCE = null;

  private EnumMap<FilterLocalizationEnum, String> messages = null;
  private ListItemString[] shortNameWeekdays;

  public static ClientFilterLoc getInstance()
  {
    if (INSTANCE == null)
    {
      INSTANCE = new ClientFilterLoc();

      // An EnumMap is keyed by the enum's ordinal order, so only the three keys put below ever
      // hold a value.
      INSTANCE.messages = new EnumMap<FilterLocalizationEnum, String>(FilterLocalizationEnum.class);

      INSTANCE.messages.put(FilterLocalizationEnum.NOT, Messages.INSTANCE.FILTER_NOT());
      INSTANCE.messages.put(FilterLocalizationEnum.EMPTY, Messages.INSTANCE.FILTER_EMPTY());
      INSTANCE.messages.put(FilterLocalizationEnum.EMPTY_NAME, Messages.INSTANCE.FILTER_EMPTY_NAME());

      // Holds the same array reference as EPFilterDateTime, not a copy, so changes to either are
      // seen through both.
      INSTANCE.shortNameWeekdays = EPFilterDateTime.SORTED_SHORT_NAME_OF_WEEKDAYS;
    }

    return INSTANCE;
  }

  @Override
  public String getMessage(FilterLocalizationEnum key)
  {
    // EnumMap.get returns null for any key other than NOT, EMPTY and EMPTY_NAME.
    return messages.get(key);
  }

  @Override
  public ListItemString[] getShortNameWeekdays()
  {
    return shortNameWeekdays;
  }
}
