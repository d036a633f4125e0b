/*
 * Loads, validates, saves and deletes callback hooks stored as a "callback" entry. Each entry has
 * one URL row holding the id, URL, message format, active flag, field list and last-log markers,
 * plus one child registry row per trigger action. Loading maps these rows into CallbackHookRecord
 * objects. validateAndSave runs field checks and database existence checks before save writes the
 * row, reconciles the child rows, commits, and sends a create or edit event listing the changed
 * actions and fields. delete marks the URL row deleted and sends a delete event, and updateLastLog
 * moves the last-processed log id and time forward.
 */
package com.calretro.pacs.toolbox;

import com.calretro.pacs.modules.gwt.colidmapper.types.YesNoConverter;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;
import com.calretro.pacs.modules.gwt.descriptors.callbackhook.CallbackHookFieldValidator;
import com.calretro.pacs.modules.gwt.descriptors.settings.callbackhook.CallbackHookFormatEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.callbackhook.CallbackHookRecord;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.CallbackHookEvent;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.layout.datasource.DBLDSEntry;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.LDSRecord;
import mellevex.util.Helper;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Toolbox class for General Callback Hooks for sending/processing text messages via http to URLs.
 */
public class CallbackHookToolbox {
    private static final String LOGID = "CallbackHookToolbox";

    /**
     * Notification fields are stored in one column joined by this single space, so a field name
     * that contains a space comes back as two names on load.
     */
    private static final String FIELD_SEPARATOR = " ";

    /**
     * Converts one URL-table row and its registry child rows into a record flagged as not new.
     * Missing values stay null, except enabled, which is false without a CBAF value, and the
     * format, which falls back to the default.
     */
    private static CallbackHookRecord loadCallbackHook(LDSRecord dbCbUrlRecord) throws Exception {
	String id = dbCbUrlRecord.getCurrentValue(ColidEnum.CBID.toString(), null);
	String url = dbCbUrlRecord.getCurrentValue(ColidEnum.CBUR.toString(), null);
	String formatString = dbCbUrlRecord.getCurrentValue(ColidEnum.CBFT.toString(), null);
	CallbackHookFormatEnum format = CallbackHookFormatEnum.getDefaultValue();
	try {
	    // valueOf throws on an unknown name and on a null string. The catch keeps the default
	    // format and only logs, so a bad stored value never stops loading.
	    format = CallbackHookFormatEnum.valueOf(formatString);
	} catch (Throwable t) {
	    Helper.ERRORLOG(LOGID, "Failed to convert message format string '" + formatString + "' to format enumeration! Default format will be "+format.toString());
	}
	
	String activeString = dbCbUrlRecord.getCurrentValue(ColidEnum.CBAF.toString(), null);
	YesNoConverter yn = new YesNoConverter();
	boolean enabled = false;
	if (activeString != null) {
	    enabled = yn.stringToValue(activeString);
	}
	//read back transferred fields
	List<String> fieldList = new ArrayList<>();
	String fieldsString = dbCbUrlRecord.getCurrentValue(ColidEnum.CBFL.toString(), null);
	if (fieldsString != null) {
	    // Example: "NAME DATE" gives [NAME, DATE]; the list returned by Arrays.asList cannot grow
	    // or shrink.
	    fieldList = Arrays.asList(fieldsString.split(FIELD_SEPARATOR));
	}
	List<String> triggerActionList = new ArrayList<>();
	// Each child registry row contributes its _0LAC value as one trigger action; rows without that
	// value are skipped.
	List<LDSRecord> triggerActionRecordList = dbCbUrlRecord.getChildList(EntryLayoutFactory.callbackRegistryTable);
	if (triggerActionRecordList != null) {
	    for (LDSRecord actionRecord : triggerActionRecordList) {
		String triggerAction = actionRecord.getCurrentValue(ColidEnum._0LAC.toString(), null);
		if (triggerAction != null) {
		    triggerActionList.add(triggerAction);
		}
	    }
	}
	String lastLogId = dbCbUrlRecord.getCurrentValue(ColidEnum.CBLI.toString(), null);
	String lastLogDATM = dbCbUrlRecord.getCurrentValue(ColidEnum.CBDT.toString(), null);

	CallbackHookRecord result = new CallbackHookRecord(false, id, enabled, url, format, triggerActionList, fieldList, lastLogId, lastLogDATM);

	return result;
    }

    public static CallbackHookRecord loadCallbackHook(Session session, String id) throws Exception {
	DBLDSEntry entry = DBLDSEntry.createEntryFromDB(session, "callback",
		Arrays.asList(id));
	return loadCallbackHook(entry.getRootRecord());
    }
    
    /**
     * Joins the registry table to the URL table, so each root record already carries its
     * trigger-action children when it is converted.
     */
    public static List<CallbackHookRecord> loadCallbackList(Session session) throws Exception {
	DBLayoutDataSource dblds = new DBLayoutDataSource(session, null, EntryLayoutFactory.callbackURLTable,
		ColidEnum.CBID.toString(), null, "callback");
	dblds.addJoinTable(session, EntryLayoutFactory.callbackURLTable, EntryLayoutFactory.callbackRegistryTable);
	List<DBLDSEntry> ldsEntryList = dblds.getAllEntries(session);
	
	List<CallbackHookRecord> result = new ArrayList<>();
	
	for (DBLDSEntry ldsEntry : ldsEntryList) {
	    LDSRecord dbCbUrlRecord = ldsEntry.getRootRecord();
	    
	    CallbackHookRecord record = loadCallbackHook(dbCbUrlRecord);
	    
	    result.add(record);
	}
	
	return result;
    }

    /**
     * Starts from the record's own field checks, then adds existence and URL errors; all errors
     * are collected rather than stopping at the first.
     */
    public static EnumSet<CallbackHookFieldValidator> validate(Session session, CallbackHookRecord record) throws Exception {
	EnumSet<CallbackHookFieldValidator> result = CallbackHookFieldValidator.validate(record);
	
	DBLDSEntry entry = DBLDSEntry.createEntryFromDB(session, "callback",
		Arrays.asList(record.getName()));
	LDSRecord dbRecord = entry.getRootRecord();
	// A root record that is not marked deleted counts as existing. Creating a duplicate name
	// therefore gives ID_EXISTS, and editing a name that is not there gives ID_NOTEXISTS.
	if (record.isCreateNew() && !dbRecord.isDeleted()) {
	    result.add(CallbackHookFieldValidator.ID_EXISTS);
	} else if (!record.isCreateNew() && dbRecord.isDeleted()) {
	    result.add(CallbackHookFieldValidator.ID_NOTEXISTS);
	}
	
	if (record.getUrl() != null) {
	    if (record.getUrl().startsWith("file:///")) {
		String dirName = record.getUrl().substring(7);
		
		if (dirName.length() < 2) {
		    result.add(CallbackHookFieldValidator.URL_INVALID);
		}

		File targetDir = new File(dirName);
		if (!targetDir.isDirectory()) {
		    result.add(CallbackHookFieldValidator.URL_INVALID);
		}
	    } else {
		try {
			new URL(record.getUrl());
		} catch(MalformedURLException ex) {
		    result.add(CallbackHookFieldValidator.URL_INVALID);
		}
	    }
	}
	
	return result;
    }

    /**
     * Writes the record in one commit. A new hook gets a fresh URL row; an existing one is first
     * loaded into oldRecord so the event can report differences against the stored state.
     */
    private static void save(Session session, CallbackHookRecord record) throws Exception {
	boolean add = record.isCreateNew();

	DBLDSEntry entry = DBLDSEntry.createEntryFromDB(session, "callback",
		Arrays.asList(record.getName()));
	
	LDSRecord ldsUrlRecord = null;
	CallbackHookRecord oldRecord = null;

	if (add) {
	    ldsUrlRecord = entry.addRecord(EntryLayoutFactory.callbackURLTable, null);
	} else {
	    ldsUrlRecord = entry.getRootRecord();
	    oldRecord = CallbackHookToolbox.loadCallbackHook(ldsUrlRecord);
	}
	
	//set active flag and (potentially) creation datetime and last log id (initial = 0)
	YesNoConverter yn = new YesNoConverter();
	String newActiveString = yn.valueToString(record.isEnabled());
	GregorianCalendar cal = new GregorianCalendar();
	cal.add(Calendar.SECOND, 2);
	String logNowDA_TM = Helper.calcDayTimeStr(cal); //now + 2 seconds
	
	// A new hook starts with CBLI "0" and a CBDT reference time. On edit these markers are reset
	// only when the hook switches from disabled to enabled, so an unchanged hook keeps its
	// last-log position.
	if (add) {
	    ldsUrlRecord.setID(Arrays.asList(record.getName()), true);
	    ldsUrlRecord.setValue(ColidEnum.CBAF.toString(), newActiveString);
	    ldsUrlRecord.setValue(ColidEnum.CBDT.toString(), logNowDA_TM);
	    ldsUrlRecord.setValue(ColidEnum.CBLI.toString(), "0");
	} else {
	    String activeString = ldsUrlRecord.getCurrentValue(ColidEnum.CBAF.toString(), null);
	    boolean originalEnabled = yn.stringToValue(activeString);
	    boolean newEnabled = record.isEnabled();
	    if (originalEnabled != newEnabled) {
		ldsUrlRecord.setValue(ColidEnum.CBAF.toString(), newActiveString);
		//if re-enabled set reference from now to only react on following events
		if (newEnabled) {
		    ldsUrlRecord.setValue(ColidEnum.CBDT.toString(), logNowDA_TM);
		    ldsUrlRecord.setValue(ColidEnum.CBLI.toString(), "0");
		}
	    }
	}
	// URL, format and field list are overwritten on every save, whether adding or editing.
	ldsUrlRecord.setValue(ColidEnum.CBUR.toString(), record.getUrl());
	ldsUrlRecord.setValue(ColidEnum.CBFT.toString(), record.getMessageFormat().name());
	ldsUrlRecord.setValue(ColidEnum.CBFL.toString(), String.join(FIELD_SEPARATOR, record.getNotificationFields()));
	
	//process trigger actions list and update changes
	Set<String> toAdd = new HashSet<>(record.getTriggerActions());
	Set<List<String>> toRemove = new HashSet<>();
	List<LDSRecord> triggerActionRecordList = ldsUrlRecord.getChildList(EntryLayoutFactory.callbackRegistryTable);
	if (triggerActionRecordList != null) {
	    for (LDSRecord actionRecord : triggerActionRecordList) {
		String triggerAction = actionRecord.getCurrentValue(ColidEnum._0LAC.toString(), null);
		if (triggerAction != null) {
		    boolean removed = toAdd.remove(triggerAction);
		    if (!removed) {
			//stored action is no longer wanted
			toRemove.add(actionRecord.m_rowID);
		    }
		}
	    }
	}
	for (List<String> idlist : toRemove) {
	    entry.removeRecord(EntryLayoutFactory.callbackRegistryTable, idlist);
	}
	for(String newAction : toAdd) {
	    LDSRecord ldsRegRecord = entry.addRecord(EntryLayoutFactory.callbackRegistryTable, ldsUrlRecord);
	    // Each new registry row is keyed by hook name plus action and is attached under the URL
	    // row.
	    ldsRegRecord.setID(Arrays.asList(record.getName(), newAction), false);    }
	
	// The event is built only after the commit, so a failing commit sends no event.
	entry.commit(session);

	// A create event lists all actions and fields. An edit event lists only the additions and
	// removals against oldRecord, skipping empty differences.
	CallbackHookEvent event;
	if (add) {
	    event = CallbackHookEvent.create("CallbackHookToolbox",  session.getUser().getUserId(), session.getSessionId(), record);
	    event.appendChangedValueText(ChangedValueKey.CALLBACKHOOK_ADDACTIONS.getLogKey()+": "+String.join(",", record.getTriggerActions()));
	    event.appendChangedValueText(ChangedValueKey.CALLBACKHOOK_ADDFIELDS.getLogKey()+": "+String.join(",", record.getNotificationFields()));
	} else {
	    event = CallbackHookEvent.edit("CallbackHookToolbox", session.getUser().getUserId(), session.getSessionId(), oldRecord, record);
	    DiffResult<String> actionDiff = DiffUtils.Diff(oldRecord.getTriggerActions(), record.getTriggerActions());
	    if (actionDiff.getAdded() != null && actionDiff.getAdded().size() > 0) {
		event.appendChangedValueText(ChangedValueKey.CALLBACKHOOK_ADDACTIONS.getLogKey()+": "+String.join(",", actionDiff.getAdded()));
	    }
	    if (actionDiff.getRemoved() != null && actionDiff.getRemoved().size() > 0) {
		event.appendChangedValueText(ChangedValueKey.CALLBACKHOOK_REMOVEACTIONS.getLogKey()+": "+String.join(",", actionDiff.getRemoved()));
	    }
	    DiffResult<String> fieldDiff = DiffUtils.Diff(oldRecord.getNotificationFields(), record.getNotificationFields());
	    if (fieldDiff.getAdded() != null && fieldDiff.getAdded().size() > 0) {
		event.appendChangedValueText(ChangedValueKey.CALLBACKHOOK_ADDFIELDS.getLogKey()+": "+String.join(",", fieldDiff.getAdded()));
	    }
	    if (fieldDiff.getRemoved() != null && fieldDiff.getRemoved().size() > 0) {
		event.appendChangedValueText(ChangedValueKey.CALLBACKHOOK_REMOVEFIELDS.getLogKey()+": "+String.join(",", fieldDiff.getRemoved()));
	    }
	}
	LogToolbox.sendEvent(event);
    }
    
    /**
     * save runs only when the error set is empty. The set is returned either way, so the caller
     * can show the errors.
     */
    public static EnumSet<CallbackHookFieldValidator> validateAndSave(Session session, CallbackHookRecord record) throws Exception {
	EnumSet<CallbackHookFieldValidator> errorSet = validate(session, record);
	if (errorSet.size() == 0) {
	    save(session, record);
	}
	return errorSet;
    }
    
    /**
     * Overwrites both last-log markers of the named hook with the given values and commits.
     */
    public static void updateLastLog(Session session, String id, String lastLogId, String lastLogDATM) throws Exception {
	DBLDSEntry entry = DBLDSEntry.createEntryFromDB(session, "callback",
		Arrays.asList(id));
	LDSRecord ldsRecord = entry.getRootRecord();
	
	ldsRecord.setValue(ColidEnum.CBDT.toString(), lastLogDATM);
	ldsRecord.setValue(ColidEnum.CBLI.toString(), lastLogId);
	
	entry.commit(session);
    }
    
    /**
     * Builds the entry from a data source with the registry table joined and loads the stored
     * entry by name. It then marks the root URL row deleted and commits before sending the delete
     * event.
     */
    public static void delete(Session session, CallbackHookRecord record) throws Exception {
	DBLayoutDataSource dblds = new DBLayoutDataSource(session, null, EntryLayoutFactory.callbackURLTable,
		ColidEnum.CBID.toString(), null, "callback");
	dblds.addJoinTable(session, EntryLayoutFactory.callbackURLTable, EntryLayoutFactory.callbackRegistryTable);
	DBLDSEntry entry = new DBLDSEntry(dblds);
	dblds.setEntry(session, entry);
	
	entry.initFromExisting(session, record.getName());
	
	LDSRecord ldsUrlRecord = entry.getRootRecord();
	ldsUrlRecord.setDeleted();
	entry.commit(session);
	
	CallbackHookEvent event = CallbackHookEvent.delete("CallbackHookToolbox",  session.getUser().getUserId(), session.getSessionId(), record);
	LogToolbox.sendEvent(event);
    }
}
