/*
 * Builds the server settings section for study states and saves edits to it. getSettingsForm reads
 * the "eprange" and "hl7range" state ranges and turns each into a SettingStates.RangeProperty.
 * saveSettings takes the edited properties back, normalizes each locale name map, queues the
 * accepted ones in StateRanges, writes them in one step and clears the queue. A successful write
 * posts a restart notice to the admin group.
 */
package com.calretro.pacs.services.settings.service.forms.server;

import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingsSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingStates;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.services.settings.service.forms.Section;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dicom.StateRanges;
import mellevex.types.enumeration.IMTypeos;
import mellevex.util.Helper;
import mellevex.util.IMMessage;
import mellevex.util.LocalizedMessage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomStatesSection extends Section{
	public final static ServerSettingsSection SECTION = ServerSettingsSection.STATES;

	@Override
	public SettingSection getSettingsForm(Session session){
		SettingSection statesSection = new SettingSection(CustomStatesSection.SECTION);		
		statesSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_STATES_STUDY"));		
				
		// Only a two-element result is used as min and max bounds, taken from eprange alone; a
		// null or differently sized array leaves the setting unbounded.
		final int[] minAndMaxSrArray = IMTypeos.getMinimumAndMaximumOfStateRanges("eprange");		
		SettingStates sStates;
		if (minAndMaxSrArray == null || minAndMaxSrArray.length != 2) {
			sStates = new SettingStates("STATES");
		} else {
			 sStates = new SettingStates("STATES", minAndMaxSrArray[0], minAndMaxSrArray[1]);
		}
				
		StateRanges.Range[] epRanges = IMTypeos.getAllRanges("eprange");
		// Ep ranges are added with the flag true and hl7 ranges with false; saveSettings reads
		// them back through separate getters.
		sStates.addState(getRangePropertyList(epRanges, "eprange"), true);
		
		StateRanges.Range[] hl7Ranges = IMTypeos.getAllRanges("hl7range");
		sStates.addState(getRangePropertyList(hl7Ranges, "hl7range"), false);		
		
		statesSection.addSetting(sStates);
		return statesSection;
	}

	@Override
	public ServerSettingResult saveSettings(Session session, SettingSection section) throws UserlandException {
		// Only the first non-null SettingStates entry is processed, since the loop body ends with
		// a break; a section without one returns an empty result without saving.
		Iterator<SimpleEntry<String, SettingType>> itor = section.getSettings().iterator();
		while (itor.hasNext()) {			
			SimpleEntry<String, SettingType> entry = itor.next();
			if (entry == null) continue;
			
			SettingType setting = entry.getValue();
			if ((setting == null) || !(setting instanceof SettingStates)) continue;
			
			List<SettingStates.RangeProperty> epRangePropertyList = ((SettingStates)setting).getEpStateRanges();
			List<SettingStates.RangeProperty> hl7RangePropertyList = ((SettingStates)setting).getHl7StateRanges();
			// Both lists must hold at least one entry, otherwise the save is rejected before
			// anything is queued.
			if (epRangePropertyList == null || epRangePropertyList.isEmpty() ||
					hl7RangePropertyList == null || hl7RangePropertyList.isEmpty()) {
				throw new UserlandException();
			}			
						
			for (SettingStates.RangeProperty rangeProperty : epRangePropertyList) {
				if ((rangeProperty == null)) continue;
				
				Map<String, String> localeRangeNameMap = rangeProperty.getLocaleStateRangeNameMap();
									
				// The map is adjusted in place and that same map is then queued; a property whose
				// map cannot be normalized is skipped without any report.
				boolean bOk = fitLocaleRangeNameMapForStateRanges(localeRangeNameMap, rangeProperty.getDisplayRangeName());								

				if (bOk) {
					StateRanges.setRangeToSaveMap("eprange", rangeProperty.getRangeMin(), rangeProperty.getRangeMax(), rangeProperty.isStatFirstHighBoundary(), rangeProperty.isDisabledFontForDate(), localeRangeNameMap);
				}
			}
				
			for (SettingStates.RangeProperty rangeProperty : hl7RangePropertyList) {
				if ((rangeProperty == null)) continue;
						
				Map<String, String> localeRangeNameMap = rangeProperty.getLocaleStateRangeNameMap();
								
				boolean bOk = fitLocaleRangeNameMapForStateRanges(localeRangeNameMap, rangeProperty.getDisplayRangeName());								

				if (bOk) {
					// Hl7 ranges always pass false for both boolean flags, whatever the property
					// holds.
					StateRanges.setRangeToSaveMap("hl7range", rangeProperty.getRangeMin(), rangeProperty.getRangeMax(), false, false, localeRangeNameMap);
				}
			}
			
			boolean bOk = StateRanges.saveSaveListRangesToXml("eprange","hl7range");		
			// Called whatever the write's outcome, so no queued ranges carry over to the next
			// call.
			StateRanges.clearRangesToSaveMap();
			
			if (bOk) {
				String strMessage = LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_STATES_SERVER_RESTART");
	        	List<String> contentList = new ArrayList<String>();
		        contentList.add(strMessage);
		        
		        try {    
		        		IMMessage.createMessage("serverRestartNeeded", contentList, null, new String[] {Group.ADMIN_GROUP_ID}, 1000000L, 5L, true);
		        } catch (SQLException ex) {
		        		Helper.ERRORLOG("EPGeneralService.saveStates", "Failed to create a new IMMessage instance. " + Helper.throwable2String(ex));
		        }				
			}			
			
			
			break;
		}
		
		return new ServerSettingResult();
	}
	
	/**
	 * Returns an empty list for null ranges or a null or empty range name. Each range must yield
	 * exactly three numbers: indexes 0 and 1 become min and max, index 2 looks up the localized
	 * names; other ranges are dropped.
	 */
	private List<SettingStates.RangeProperty> getRangePropertyList(StateRanges.Range[] stateRanges, String strStateRangeName) {
		List<SettingStates.RangeProperty> rangePropretyList = new LinkedList<SettingStates.RangeProperty>();
		if (stateRanges == null || strStateRangeName == null || strStateRangeName.isEmpty()) return rangePropretyList;
		
		String strLocale = LocalizedMessage.getLocaleString();
						
		for (StateRanges.Range range : stateRanges) {
			SettingStates.RangeProperty rangeProp = null;
			if (range != null) {
				int[] rangeAndAssignNum = range.getRangeAndAssignNumber();
				if (rangeAndAssignNum != null && rangeAndAssignNum.length == 3) {
					rangeProp = new SettingStates.RangeProperty(IMTypeos.getLocalizedLocaleStateRangeNameMap(String.valueOf(rangeAndAssignNum[2]), strStateRangeName), strLocale, rangeAndAssignNum[0], rangeAndAssignNum[1], range.isStatFirstHighBoundary(), range.isDisabledFontForDate());
					rangePropretyList.add(rangeProp);
				}
			}
		}				
		return rangePropretyList;
	}
	
	/*
	 *  Adjusts localeRangeNameMap in place so that it is suitable as parameter for StateRanges.setRangeToSaveMap
	 * 
	 * @param localeRangeNameMap	the current localeRangeNameMap, which will be fit for StateRanges.setRangeToSaveMap
	 * @param displayRangeName	the display range name
	 * @return 	True if it is OK, false if not
	 * 
	 */
	private static boolean fitLocaleRangeNameMapForStateRanges(Map<String, String> localeRangeNameMap, String displayRangeName) {
		if (localeRangeNameMap == null) return false;
		
		// Example: display name "Reported" with an empty map gives {blank=Reported}; with
		// {en=Done}, "Reported" is absent and the map is not empty, so false is returned.
		if (displayRangeName != null && !displayRangeName.isEmpty() && localeRangeNameMap.containsValue(displayRangeName) == false) {
			if (localeRangeNameMap.isEmpty() == false) return false;
			
			// Add a new representation item by the displayRangeName
			localeRangeNameMap.put("blank", displayRangeName);
		}
		
		// A non-empty "missing" value is accepted only as the sole entry and moves to "blank", so
		// {missing=Open} becomes {blank=Open}; otherwise false is returned before removal.
		if (localeRangeNameMap.containsKey("missing")) {
			String rangeName = localeRangeNameMap.get("missing");
			if (rangeName != null && !rangeName.isEmpty()) {
				if (localeRangeNameMap.size() != 1) return false;
				localeRangeNameMap.put("blank", rangeName);
			}
			
			localeRangeNameMap.remove("missing");
		}
		
		Set<String>keys = localeRangeNameMap.keySet();
		String resourceName = null;
		// Only the first non-null key in iteration order is examined; if it starts with "#", the
		// key itself becomes the value under "resource", so {#X=Open} becomes {resource=#X}.
		for (String locale : keys) {
			if (locale == null)  continue;
			
			if (locale.startsWith("#")) {
				resourceName = locale;
			}			
			break;
		}				
		
		if (resourceName != null) {
			localeRangeNameMap.remove(resourceName);
			localeRangeNameMap.put("resource", resourceName);
		}
		
		return true;
	}

}
