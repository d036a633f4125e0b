/*
 * Builds audit events for copying a viewer settings profile from one owner to another. A
 * successful copy lists the settings that were reset and the settings that were copied, using
 * readable names where the map provides them. A failed copy records the error and raises the
 * priority to ERROR. The event keeps the original parameter object, which getParam returns.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileParam;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileParamMulti;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LogPriorities;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CopyProfileEvent extends LogToFileEvent{

	private static final long serialVersionUID = 1L;
	private SettingProfileParam param;

	public CopyProfileEvent(){}
	protected CopyProfileEvent(String ident, String userNameOrNull, String sessionId, SettingProfileParam param){
		super(ident, EventType.COPY_VIEWER_PROFILE, userNameOrNull,sessionId);
		this.param = param;
	}
	
	public SettingProfileParam getParam() {
		return param;
	}
	
	/**
	 * Builds readable names for both the reset and copy lists in the same way. A single setting
	 * uses its mapped name, or the raw path when the map has no entry. Each multi setting produces
	 * one entry per attribute name, for example path p mapped to "Zoom" with names [a, b] gives
	 * "Zoom(a)" and "Zoom(b)". HashSet removes duplicate names, and its iteration order is
	 * unspecified, so the order of the printed [..] lists can vary.
	 */
	public static CopyProfileEvent createSuccessfulEvent(String ident, String executor, String sessionId, SettingProfileParam param, Map<String,String> settingPathNameMap){
		CopyProfileEvent ret = new CopyProfileEvent(ident, executor, sessionId, param);
		Set<String> resetNameSet = new HashSet<String>();
		for(String resetSetting: param.getSettingsToReset().getSingleList()){
			// A missing entry gives null, so the raw path is used instead.
			String properName = settingPathNameMap.get(resetSetting);
			resetNameSet.add(properName==null?resetSetting:properName);
		}
		for(SettingProfileParamMulti resetSettingMult: param.getSettingsToReset().getMultiList()){
			String resetSetting = resetSettingMult.getPath();
			String properName = settingPathNameMap.get(resetSetting);
			for(String attName: resetSettingMult.getNameList()){
				resetNameSet.add((properName==null?resetSetting:properName)+"("+attName+")");
			}
		}
		Set<String> copyNameSet = new HashSet<String>();
		for(String copySetting: param.getSettingsToCopy().getSingleList()){
			String properName = settingPathNameMap.get(copySetting);
			copyNameSet.add(properName==null?copySetting:properName);
		}
		for(SettingProfileParamMulti copySettingMult: param.getSettingsToCopy().getMultiList()){
			String copySetting = copySettingMult.getPath();
			String properName = settingPathNameMap.get(copySetting);
			for(String attName: copySettingMult.getNameList()){
				copyNameSet.add((properName==null?copySetting:properName)+"("+attName+")");
			}
		}
		// Lowercases the enum text of the from and to types. The two sets print through their
		// toString, in the form "[x, y]".
		ret.setInformation("Viewer profile copy from "+param.getFromType().toString().toLowerCase()+" "+param.getFromName()+" to "+param.getToType().toString().toLowerCase()+" "+param.getToName()+" Reset: "+resetNameSet+" Copy: "+copyNameSet);
		return ret;
	}
	
	public static CopyProfileEvent createExceptionEvent(String ident, String executor, String sessionId, SettingProfileParam param, String exceptionMessage){
		CopyProfileEvent ret = new CopyProfileEvent(ident, executor, sessionId, param);
		// Overrides the inherited priority field so the failure is logged at error level. The
		// success factory leaves the priority unchanged.
		ret.priority = LogPriorities.ERROR;
		ret.setInformation("Failed to copy viewer profile from "+param.getFromType().toString().toLowerCase()+" "+param.getFromName()+" to "+param.getToType().toString().toLowerCase()+" "+param.getToName()+" ERROR: "+exceptionMessage);
		return ret;
	}




}
