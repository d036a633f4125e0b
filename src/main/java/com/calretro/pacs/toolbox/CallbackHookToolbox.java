/*
 * Reads, checks, writes and deletes callback hook definitions. Each hook is stored as a main URL
 * record plus child registry rows, one per trigger action, and is converted to and from
 * CallbackHookRecord objects. Every load goes through one private converter, which reads the URL,
 * format, enabled flag, space-separated field list and child actions. validateAndSave runs
 * validate first and calls the private save only when no problem is found. save rewrites the main
 * record, syncs the child action rows, commits, then sends a change event; updateLastLog and
 * delete each open the stored entry, change it and commit.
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

public class CallbackHookToolbox {
    private static final String LOGID = "CallbackHookToolbox";

    /**
     * Separator used for the Fields property
     */
    private static final String FIELD_SEPARATOR = " ";

    /**
     * Loads a single Callback Hook record, including the "main" callback record, and the "registry" (action)
     * records.
     *
     * @param dbCbUrlRecord The LDSRecord for the "main" CallbackHook record.
     * @return A new CallbackHookRecord, which can be sent to the client.
     */
    private static CallbackHookRecord loadCallbackHook(LDSRecord dbCbUrlRecord) throws Exception {
        // Every column is read with a null fallback, so a missing column yields null rather than
        // an exception; id, url and the last-log values can therefore be null in the result.
        String id = dbCbUrlRecord.getCurrentValue(ColidEnum.CBID.toString(), null);
        String url = dbCbUrlRecord.getCurrentValue(ColidEnum.CBUR.toString(), null);

        String formatString = dbCbUrlRecord.getCurrentValue(ColidEnum.CBFT.toString(), null);
        CallbackHookFormatEnum format = CallbackHookFormatEnum.getDefaultValue();
        // Enum.valueOf throws on a null or unknown name; catching it keeps the default format, so
        // one bad stored string logs an error instead of failing the whole load.
        try {
            format = CallbackHookFormatEnum.valueOf(formatString);
        } catch (Throwable t) {
            Helper.ERRORLOG(LOGID, "Failed to convert message format string '" + formatString +
                                   "' to format enumeration! Default format will be " + format.toString());
        }

        String activeString = dbCbUrlRecord.getCurrentValue(ColidEnum.CBAF.toString(), null);
        YesNoConverter yn = new YesNoConverter();
        boolean enabled = false;
        // A missing active flag leaves the hook disabled rather than handing null to the
        // converter.
        if (activeString != null) {
            enabled = yn.stringToValue(activeString);
        }

        List<String> fieldList = new ArrayList<>();
        String fieldsString = dbCbUrlRecord.getCurrentValue(ColidEnum.CBFL.toString(), null);
        if (fieldsString != null) {
            // The stored list is split on single spaces, matching the join in save, so a stored "a
            // b" loads as the two fields "a" and "b".
            fieldList = Arrays.asList(fieldsString.split(FIELD_SEPARATOR));
        }

        List<String> triggerActionList = new ArrayList<>();
        // Each child row of the registry table holds one trigger action; rows without an action
        // value are skipped, and a null child list leaves the action list empty.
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

    /**
     * Loads the full definition of a single Callback Hook.
     *
     * @param session The current user access-ticket.
     * @param id      The ID of the callback hook.
     * @return A new CallbackHookRecord.
     * @throws Exception In case of an error during database interaction.
     */
    public static CallbackHookRecord loadCallbackHook(Session session, String id) throws Exception {

        // Opens the stored entry keyed by the single id and converts its root record with the
        // private loader.
        DBLDSEntry entry = DBLDSEntry.createEntryFromDB("callback", Arrays.asList(id));
        return loadCallbackHook(entry.getRootRecord());
    }

    /**
     * Loads a list of all configured Callback Hooks.
     *
     * @param session The current user access-ticket.
     * @return A List of CallbackHooks, or an empty list of no Callback Hooks
     * are configured.
     * @throws Exception In case of an error during database interaction.
     */
    public static List<CallbackHookRecord> loadCallbackList(Session session) throws Exception {

        // The data source reads the URL table keyed by the id column and joins the registry table,
        // so each entry's root record carries its action children for the converter.
        DBLayoutDataSource dblds = new DBLayoutDataSource(session, null, EntryLayoutFactory.callbackURLTable, ColidEnum.CBID.toString(), null, "callback");
        dblds.addJoinTable(EntryLayoutFactory.callbackURLTable, EntryLayoutFactory.callbackRegistryTable);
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
     * Validates a callback hook before it is added to the database.
     *
     * @param session The current user access-ticket.
     * @param record  The callback hook which should be validated
     * @return A EnumSet with any of the CallbackHookFieldValidator values,
     * or an empty set, if the callback hook was valid.
     */
    public static EnumSet<CallbackHookFieldValidator> validate(Session session, CallbackHookRecord record) throws Exception {
        // The record's own field checks come first; the database and URL checks below only add to
        // this set, so one call can report several problems at once.
        EnumSet<CallbackHookFieldValidator> result = CallbackHookFieldValidator.validate(record);

        DBLDSEntry entry = DBLDSEntry.createEntryFromDB("callback", Arrays.asList(record.getName()));
        LDSRecord dbRecord = entry.getRootRecord();
        // Creating needs the stored root record for that name to read as deleted, while editing
        // needs it to read as not deleted.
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

                // The directory must already exist on this server; both checks may flag
                // URL_INVALID, and the EnumSet holds it once.
                File targetDir = new File(dirName);
                if (!targetDir.isDirectory()) {
                    result.add(CallbackHookFieldValidator.URL_INVALID);
                }
            } else {
                try {
                    // Any other URL is only parsed, never contacted, so a well-formed but
                    // unreachable address passes.
                    new URL(record.getUrl());
                } catch (MalformedURLException ex) {
                    result.add(CallbackHookFieldValidator.URL_INVALID);
                }
            }
        }

        return result;
    }


    /**
     * Writes without checking anything itself; its only caller, validateAndSave, validates first.
     */
    private static void save(Session session, CallbackHookRecord record) throws Exception {
        boolean add = record.isCreateNew();
        DBLDSEntry entry = DBLDSEntry.createEntryFromDB("callback", Arrays.asList(record.getName()));

        LDSRecord ldsUrlRecord = null;
        CallbackHookRecord oldRecord = null;
        if (add) {
            // Create a new table row for a new callback.
            ldsUrlRecord = entry.addRecord(EntryLayoutFactory.callbackURLTable, null);
        } else {
            ldsUrlRecord = entry.getRootRecord();
            // The old state is read before any setValue below, so the event diff compares against
            // what was stored rather than against the edited record.
            oldRecord = CallbackHookToolbox.loadCallbackHook(ldsUrlRecord);
        }

        YesNoConverter yn = new YesNoConverter();
        String newActiveString = yn.valueToString(record.isEnabled());
        GregorianCalendar cal = new GregorianCalendar();
        cal.add(Calendar.SECOND, 2);                    // Add two seconds margin.
        // One timestamp serves both the new-hook case and the re-enable case below.
        String logNowDA_TM = Helper.calcDayTimeStr(cal);
        // A new hook starts with the requested enabled flag, last-log time now and last-log id
        // "0".
        if (add) {
            ldsUrlRecord.setID(Arrays.asList(record.getName()), true);
            ldsUrlRecord.setValue(ColidEnum.CBAF.toString(), newActiveString);
            ldsUrlRecord.setValue(ColidEnum.CBDT.toString(), logNowDA_TM);
            ldsUrlRecord.setValue(ColidEnum.CBLI.toString(), "0");
        } else {
            String activeString = ldsUrlRecord.getCurrentValue(ColidEnum.CBAF.toString(), null);
            boolean originalEnabled = yn.stringToValue(activeString);
            boolean newEnabled = record.isEnabled();
            // Last-log data is reset only when an existing hook goes from disabled to enabled;
            // disabling it, or leaving the flag as it was, keeps the stored values.
            if (originalEnabled != newEnabled) {
                ldsUrlRecord.setValue(ColidEnum.CBAF.toString(), newActiveString);
                if (newEnabled) {
                    ldsUrlRecord.setValue(ColidEnum.CBDT.toString(), logNowDA_TM);
                    ldsUrlRecord.setValue(ColidEnum.CBLI.toString(), "0");
                }
            }
        }
        // URL, format and field list are written on every save, whether the hook is new or edited.
        ldsUrlRecord.setValue(ColidEnum.CBUR.toString(), record.getUrl());
        ldsUrlRecord.setValue(ColidEnum.CBFT.toString(), record.getMessageFormat().name());
        ldsUrlRecord.setValue(ColidEnum.CBFL.toString(), String.join(FIELD_SEPARATOR, record.getNotificationFields()));

        // Starts from the requested actions and strikes each one that already has a row; a row
        // whose action is no longer requested is queued by row id for removal. With stored A,B and
        // requested B,C, row A is removed and only C gets a new row. A second stored row for the
        // same action finds it already struck, so it is removed as well.
        Set<String> toAdd = new HashSet<>(record.getTriggerActions());
        Set<List<String>> toRemove = new HashSet<>();
        List<LDSRecord> triggerActionRecordList = ldsUrlRecord.getChildList(EntryLayoutFactory.callbackRegistryTable);
        if (triggerActionRecordList != null) {
            for (LDSRecord actionRecord : triggerActionRecordList) {
                String triggerAction = actionRecord.getCurrentValue(ColidEnum._0LAC.toString(), null);
                if (triggerAction != null) {

                    boolean removed = toAdd.remove(triggerAction);
                    if (!removed) {
                        toRemove.add(actionRecord.m_rowID);
                    }
                }
            }
        }
        // Removals and additions are only staged on the entry; nothing reaches the database until
        // the commit below.
        for (List<String> idlist : toRemove) {
            entry.removeRecord(EntryLayoutFactory.callbackRegistryTable, idlist);
        }
        for (String newAction : toAdd) {
            LDSRecord ldsRegRecord = entry.addRecord(EntryLayoutFactory.callbackRegistryTable, ldsUrlRecord);
            // Each new child row is keyed by hook name plus action and hangs under the main
            // record.
            ldsRegRecord.setID(Arrays.asList(record.getName(), newAction), false);
        }

        // The event is built and sent only after the commit returns, so a failed write throws
        // before anything is logged.
        entry.commit();

        CallbackHookEvent event;
        if (add) {
            // For a new hook the full action and field lists are logged.
            event = CallbackHookEvent.create(LOGID, session.getUser().getUserId(), session.getSessionId(), record);
            event.appendChangedValueText(ChangedValueKey.CALLBACKHOOK_ADDACTIONS.getLogKey() + ": " + String.join(",", record.getTriggerActions()));
            event.appendChangedValueText(ChangedValueKey.CALLBACKHOOK_ADDFIELDS.getLogKey() + ": " + String.join(",", record.getNotificationFields()));
        } else {
            event = CallbackHookEvent.edit(LOGID, session.getUser().getUserId(), session.getSessionId(), oldRecord, record);

            // For an edit only the differences between old and new lists are logged, and an empty
            // added or removed part adds no text.
            DiffResult<String> actionDiff = DiffUtils.Diff(oldRecord.getTriggerActions(), record.getTriggerActions());
            if (actionDiff.getAdded() != null && actionDiff.getAdded().size() > 0) {
                event.appendChangedValueText(ChangedValueKey.CALLBACKHOOK_ADDACTIONS.getLogKey() + ": " + String.join(",", actionDiff.getAdded()));
            }
            if (actionDiff.getRemoved() != null && actionDiff.getRemoved().size() > 0) {
                event.appendChangedValueText(ChangedValueKey.CALLBACKHOOK_REMOVEACTIONS.getLogKey() + ": " + String.join(",", actionDiff.getRemoved()));
            }

            DiffResult<String> fieldDiff = DiffUtils.Diff(oldRecord.getNotificationFields(), record.getNotificationFields());
            if (fieldDiff.getAdded() != null && fieldDiff.getAdded().size() > 0) {
                event.appendChangedValueText(ChangedValueKey.CALLBACKHOOK_ADDFIELDS.getLogKey() + ": " + String.join(",", fieldDiff.getAdded()));
            }
            if (fieldDiff.getRemoved() != null && fieldDiff.getRemoved().size() > 0) {
                event.appendChangedValueText(ChangedValueKey.CALLBACKHOOK_REMOVEFIELDS.getLogKey() + ": " + String.join(",", fieldDiff.getRemoved()));
            }
        }
        LogToolbox.sendEvent(event);
    }

    /**
     * Validates and saves a Callback Hook. The "last log" data is set to (now)
     * and (0) for new Callback Hooks and for existing Callback Hooks which
     * become enabled; otherwise it is left unchanged.
     */
    public static EnumSet<CallbackHookFieldValidator> validateAndSave(Session session, CallbackHookRecord record) throws Exception {

        // Nothing is written when validation reports any problem; the caller gets the same set
        // back either way, and it is empty on success.
        EnumSet<CallbackHookFieldValidator> errorSet = CallbackHookToolbox.validate(session, record);
        if (errorSet.size() == 0) {
            CallbackHookToolbox.save(session, record);
        }
        return errorSet;
    }

    /**
     * Overwrites both last-log columns of the stored hook and commits, with no validation and no
     * event.
     */
    public static void updateLastLog(Session session, String id, String lastLogId, String lastLogDATM) throws Exception {

        DBLDSEntry entry = DBLDSEntry.createEntryFromDB("callback", Arrays.asList(id));

        LDSRecord ldsRecord = entry.getRootRecord();
        ldsRecord.setValue(ColidEnum.CBDT.toString(), lastLogDATM);
        ldsRecord.setValue(ColidEnum.CBLI.toString(), lastLogId);

        entry.commit();
    }

    public static void delete(Session session, CallbackHookRecord record) throws Exception {
        // Built like the data source in loadCallbackList, then bound to a fresh entry both ways
        // before the entry is filled from the hook's name.
        DBLayoutDataSource dblds = new DBLayoutDataSource(session, null, EntryLayoutFactory.callbackURLTable, ColidEnum.CBID.toString(), null, "callback");
        dblds.addJoinTable(EntryLayoutFactory.callbackURLTable, EntryLayoutFactory.callbackRegistryTable);
        DBLDSEntry entry = new DBLDSEntry(dblds);
        dblds.setEntry(entry);
        entry.initFromExisting(record.getName());
        LDSRecord ldsUrlRecord = entry.getRootRecord();
        // Only the root record is marked deleted here; the commit writes the change before the
        // delete event is sent.
        ldsUrlRecord.setDeleted();
        entry.commit();

        CallbackHookEvent event = CallbackHookEvent.delete(LOGID, session.getUser().getUserId(), session.getSessionId(), record);
        LogToolbox.sendEvent(event);
    }
}
