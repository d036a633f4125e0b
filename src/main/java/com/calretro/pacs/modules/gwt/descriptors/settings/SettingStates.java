/*
 * Holds state ranges for two kinds, EP and HL7, each a list of RangeProperty items, plus a minimum
 * and maximum count of states. Lists sit in a lazily created map keyed by kind, where a new list
 * replaces the old. Each RangeProperty picks a display name from its per-locale map using a locale
 * shared by all instances.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SettingStates extends SettingType implements Serializable
{
	public static class RangeProperty implements Serializable
	{
		// Locale and map: RangeName(currentLocale) localeStateRangeNameMap : Key - locale name; Value - range name
		private String displayRangeName;
		private Map<String, String> localeStateRangeNameMap;
		/**
		 * Static, so one locale serves every RangeProperty; changing it through one instance
		 * recomputes only that instance's display name.
		 */
		private static String locale;

		private int rangeMin;
		private int rangeMax;
		private boolean bStatFirstHighBoundary;
		private boolean bDisabledFontForDate;
		
		public RangeProperty()
		{
			
		}
		public RangeProperty(Map<String, String> localeStateRangeNameMap
							, String locale
							, int rangeMin
							, int rangeMax
							, boolean bStatFirstHighBoundary
							, boolean bDisabledFontForDate )
		{
			super();
			this.localeStateRangeNameMap = localeStateRangeNameMap;
			// Only a non-empty locale overwrites the shared one; the display name is then computed
			// from the map assigned just above.
			if ( locale != null && !locale.isEmpty() )
			{
				if ( RangeProperty.locale == null || !RangeProperty.locale.equals(locale) )
				{
					RangeProperty.locale = locale;
				}
			}
			setDisplayRangeName();
			this.rangeMin = rangeMin;
			this.rangeMax = rangeMax;
			this.bStatFirstHighBoundary = bStatFirstHighBoundary;
			this.bDisabledFontForDate = bDisabledFontForDate;
		}

		public boolean isStatFirstHighBoundary()
		{
			return bStatFirstHighBoundary;
		}
		public boolean isDisabledFontForDate()
		{
			return bDisabledFontForDate;
		}

		public Map<String, String> getLocaleStateRangeNameMap()
		{
			return localeStateRangeNameMap;
		}
		/**
		 * Picks the name for the shared locale; with no locale, a single-entry map sets the shared
		 * locale to "" and a larger map gives "". Example: no locale and map {de=Hoch}: get("") is
		 * null, so the fallback yields Hoch.
		 */
		private void setDisplayRangeName()
		{
			if ( localeStateRangeNameMap == null )
			{
				displayRangeName = "";
				return;
			}
			if ( locale == null || locale.isEmpty() )
			{
				if ( localeStateRangeNameMap.size() == 1 )
				{
					locale = "";
				}
				else
				{
					displayRangeName = "";
					return;
				}
			}
			displayRangeName = localeStateRangeNameMap.get(locale);
			// Takes the value of the first non-empty key, in map iteration order, whose value is
			// not null; an empty-string value also ends the loop. Example: locale fr, map
			// {en=High} gives High.
			if ( displayRangeName == null || displayRangeName.isEmpty() )
			{
				// fall back to the first non-empty locale that has a name
				final Set<String> localeSet = localeStateRangeNameMap.keySet();
				for ( final String tmpLocale : localeSet )
				{
					if ( tmpLocale == null || tmpLocale.isEmpty() )
					{
						continue;
					}
					this.displayRangeName = localeStateRangeNameMap.get(tmpLocale);
					if ( this.displayRangeName != null )
					{
						break;
					}
				}
				if ( displayRangeName == null )
				{
					displayRangeName = "";
				}
			}
		}
		public void setLocale(String locale)
		{
			RangeProperty.locale = locale;
			setDisplayRangeName();
		}
		public String getDisplayRangeName()
		{
			return displayRangeName;
		}
		public int getRangeMin()
		{
			return rangeMin;
		}
		public int getRangeMax()
		{
			return rangeMax;
		}
	}
	
	private final static Integer EP_STATE_RANGE = 0;
	private final static Integer HL7_STATE_RANGE = 1;
	public static final String LOCALE_MISSING = "missing"; 
	
	private Map<Integer, List<RangeProperty>> rangesMap;
	private int	minimumOfStates;
	private int	maximumOfStates;
	
	public SettingStates()
	{
		
	}
	public SettingStates( String id )
	{
		this( id, 0, 0 );
	}
	public SettingStates( String id, int minimumOfStates, int maximumOfStates )
	{
		super(id);
		this.minimumOfStates = minimumOfStates;
		this.maximumOfStates = maximumOfStates;
	}
	/**
	 * A null list is ignored, an empty one is stored. True picks the EP key, false the HL7 key,
	 * and put replaces any list stored before for that kind.
	 */
	public void addState( final List<RangeProperty> rangeList
						, final boolean bEpStateRange )
	{
		if ( rangeList == null )
		{
			return;
		}
		final Integer key;
		if ( bEpStateRange )
		{
			key = EP_STATE_RANGE;
		}
		else
		{
			key = HL7_STATE_RANGE;
		}
		if ( rangesMap == null )
		{
			rangesMap = new HashMap<Integer, List<RangeProperty>>();  
		}
		rangesMap.put(key, rangeList);
	}
	public List<RangeProperty> getEpStateRanges()
	{
		return getStateRanges( EP_STATE_RANGE );
	}
	public List<RangeProperty> getHl7StateRanges()
	{
		return getStateRanges( HL7_STATE_RANGE );
	}
	/**
	 * Returns null when the constant is null, no map exists yet, the constant is neither key, or
	 * nothing was stored for it.
	 */
	private List<RangeProperty> getStateRanges( final Integer stateRangeConstant )
	{
		List<RangeProperty> resultRangeList = null;
		if ( stateRangeConstant != null && rangesMap != null )
		{  
			if ( stateRangeConstant.equals(EP_STATE_RANGE)
						|| stateRangeConstant.equals(HL7_STATE_RANGE))
			{
				resultRangeList = rangesMap.get(stateRangeConstant);
			}
			else
			{
				resultRangeList = null;
			}
		}
		else
		{
			resultRangeList = null;
		}
		return resultRangeList;
	}
	public int getMinimumOfStates()
	{
		return minimumOfStates;
	}
	public int getMaximumOfStates()
	{
		return maximumOfStates;
	}
	// states and minimum and maximum of states
	public void setValue( final List<RangeProperty> rangeList
						, final boolean bEpStateRange
						, int ... minimumAndMaximumOfStates)
	{
		// Unlike addState, an empty list is skipped here, so an earlier list for that kind stays.
		if ( rangeList != null && !rangeList.isEmpty() )
		{
			addState( rangeList, bEpStateRange );
		}
		// Both counts change only when exactly two ints are passed, e.g. setValue(list, true, 1,
		// 5) sets 1 and 5; one or three ints leave them unchanged.
		if ( minimumAndMaximumOfStates != null && minimumAndMaximumOfStates.length == 2 )
		{
			this.minimumOfStates = minimumAndMaximumOfStates[0];
			this.maximumOfStates = minimumAndMaximumOfStates[1];
		}
	}
}
