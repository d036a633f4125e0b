/*
 * Base event for log entries: ident, log option, priority, level name, action, user, session, free
 * information text and a list of changed before/after values. Every constructor with arguments
 * funnels into the seven-argument one. When they are not given, that constructor takes priority
 * and level from the event type, sets logopt to 0 and replaces a null user with "system".
 * Subclasses set information through setInformation and extend getParams, and the destination
 * checks read the type's log destination.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValue;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.DbLogEventParam;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.DefaultChangedValueLogFormatter;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventUtils;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LEVEL;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LogDestination;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LogPriorities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An event related to the logging of an event.
 * <p/>
 * Contains a description of the event's:action:level:ID:information:priority:user:changed values (if any):type;
 */
public class LogToFileEvent extends Event {
    private static final long serialVersionUID = 1L;

    /**
     * Stored as the user whenever a constructor receives a null user id.
     */
    public static final String USER_SYSTEM = "system";

    protected String ident;

    /**
     * Always 0 from the shorter constructors; only a direct call to the seven-argument constructor
     * sets another value.
     */
    protected int logopt;

    protected LogPriorities priority;

    /**
     * Holds the LEVEL's name rather than the enum, so subclasses such as ExceptionEvent can copy
     * it as a plain string.
     */
    protected String level;

    protected String action;

    protected String userId;

    protected String information;

    protected List<ChangedValue> changedValues;

    protected String sessionId;

    /**
     * Defaults to false and is only read and written through its accessors here.
     */
    protected boolean forceLog = false;

    /**
     * Leaves every field at its default, changedValues included, so setChangedValues must be
     * called before any append.
     */
    public LogToFileEvent() {
    }

    public LogToFileEvent(String ident, String userId, String sessionId) {
        this(ident, EventType.LOG_TO_FILE, userId, sessionId);
    }

    public LogToFileEvent(String ident, EventType type, String userId, String sessionId) {
        // Both priority and level come from the event type, so events of one type share them
        // unless another constructor overrides them.
        this(ident, 0, type, type.getPriority(), type.getLevel(), userId, sessionId);
    }

    public LogToFileEvent(String ident, LogPriorities priority, LEVEL level, String userId, String sessionId) {
        this(ident, 0, EventType.LOG_TO_FILE, priority, level, userId, sessionId);
    }

    public LogToFileEvent(String ident, EventType type, LogPriorities priority, LEVEL level, String userId,
                          String sessionId) {
        this(ident, 0, type, priority, level, userId, sessionId);
    }

    public LogToFileEvent(String ident, int logopt, EventType type, LogPriorities priority, LEVEL level, String userId,
                          String sessionId) {
        super(type);
        this.ident = ident;
        this.logopt = logopt;
        this.priority = priority;
        // Level and type must be non-null, because their name and action name are read here.
        this.level = level.getName();
        this.action = type.getActionName();
        if (userId == null) {
            this.userId = USER_SYSTEM;
        } else {
            this.userId = userId;
        }
        // Each event gets a fresh list, so appends on one event never show up on another.
        changedValues = new ArrayList<ChangedValue>();
        this.sessionId = sessionId;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> ret = super.getParams();
        // The TYPE column receives the priority's name, not the event type.
        ret.put(DbLogEventParam.TYPE.getColId(), priority.getName());
        ret.put(DbLogEventParam.LEVEL.getColId(), level);
        ret.put(DbLogEventParam.ACTION.getColId(), action);
        ret.put("User id", userId);
        // Reads the field directly, so unset information goes in as null here, whereas
        // getInformation reports "EMPTY".
        ret.put(DbLogEventParam.INFORMATION.getColId(), information);
        // The changed-values column is added only when the formatter returns a non-null string.
        EventUtils.putIfNotNull(ret, DbLogEventParam.CHANGED_VALUE.getColId(),
                DefaultChangedValueLogFormatter.format(changedValues));

        return ret;
    }

    private static String getLogValue(Object object) {
        // Null maps to an empty string, so the append methods never pass a null before or after
        // value to ChangedValue.
        String valueText = "";
        if (object != null) {
            valueText = object.toString();
        }
        return valueText;
    }

    /**
     * Add a changed value to the the list of changedValues.
     */
    public void appendChangedValue(ChangedValueKey key, Object beforeValue, Object afterValue) {
        changedValues.add(new ChangedValue(key, getLogValue(beforeValue), getLogValue(afterValue)));
    }

    public void appendChangedValue(String key, Object beforeValue, Object afterValue) {
        changedValues.add(new ChangedValue(key, getLogValue(beforeValue), getLogValue(afterValue)));
    }

    public void appendChangedValueText(String text) {
        // A free-text entry: key and before value are null, and the text sits in the after slot.
        changedValues.add(new ChangedValue((String) null, null, text));
    }

    /**
     * Sets a description of this event.
     */
    public void setInformation(String information) {
        // Null becomes the literal "EMPTY", the same marker getInformation returns for a missing
        // value.
        if (information == null) {
            this.information = "EMPTY";
        } else {
            this.information = information;
        }
    }

    /**
     * Returns true if the event type's log destination is the database or forever.
     */
    public boolean isLogToForever() {
        // Events routed to FOREVER count as well as DATABASE ones; isLogToDatabase below accepts
        // only DATABASE.
        return LogDestination.DATABASE.equals(type.getLogDestination()) || LogDestination.FOREVER.equals(type.getLogDestination());
    }

    public boolean isLogToDatabase() {
        return LogDestination.DATABASE.equals(type.getLogDestination());
    }

    public String getIdent() {
        return ident;
    }

    public int getLogopt() {
        return logopt;
    }

    public LogPriorities getPriority() {
        return priority;
    }

    public String getLevel() {
        return level;
    }

    public String getAction() {
        return action;
    }

    public String getUserId() {
        return userId;
    }

    public String getInformation() {
        if (information == null) {
            return "EMPTY";
        }
        return information;
    }

    public List<ChangedValue> getChangedValues() {
        // Returns the live list, so a caller's changes affect what getParams formats.
        return changedValues;
    }

    public void setChangedValues(List<ChangedValue> changedValues) {
        this.changedValues = changedValues;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Returns true if always log.
     *
     * @see #forceLog
     */
    public boolean isForceLog() {
        return forceLog;
    }

    /**
     * Set force log flag.
     *
     * @see #forceLog
     */
    public void setForceLog(boolean forceLog) {
        this.forceLog = forceLog;
    }

}
