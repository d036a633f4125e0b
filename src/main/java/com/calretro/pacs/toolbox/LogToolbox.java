/*
 * Static helpers that send audit and exception events to the event dispatcher from
 * ServiceContainer, record field changes on a LogToFileEvent by comparing old and new values,
 * build a StudyLogInfo from a study row, and assemble log table content. Each throw helper builds
 * its exception, sends an ExceptionEvent describing it through sendEvent, and only then throws, so
 * the event is dispatched before the caller sees the exception. getDBLogs runs two table queries
 * that share one descriptor and one params object: the first uses a temporary filter and sort,
 * then the caller's filter and sort are put back for the second.
 */
package com.calretro.pacs.toolbox;

import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.app.broker.table.internals.TableImpl;
import com.calretro.pacs.app.broker.table.internals.TablePropertiesImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.CollectedLogsResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.DBLogsResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistTableParamsImpl;
import com.calretro.pacs.common.interfaces.result.DBLogsResult;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.common.interfaces.table.Table;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableProperties;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.exception.EmptyFieldException;
import com.calretro.pacs.modules.gwt.exception.InvalidCharacterException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.usermanager.EmptyUserIdException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ExceptedAction;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ExceptionEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.RMIContext;

import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.types.IMType;
import mellevex.types.date.IMTypeDate;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.util.Properties;

public class LogToolbox extends ServiceContainer {
	static public final int TIME_LOGGING_EPSILON_SECONDS = 2;

    /**
     * Forward to EventDispatcher.
     *
     * @param event
     */
    static public void sendEvent(Event event) {
        // A null event is logged as an error and dropped rather than passed on, so callers never
        // get a failure from the dispatcher for a null.
        if (event == null) {
            Helper.ERRORLOG("Null event parameter is not allowed!");
            return;
        }
        // getEventDispatcher is inherited from ServiceContainer.
        getEventDispatcher().sendEvent(event);
    }

    /**
     * Checks two values same. Exclude null values.
     *
     * @param oldValue
     * @param newValue
     * @return true if the two values are difference.
     */
    static public boolean isValueChanged(Object oldValue, Object newValue) {
        //null - "" equal
        if ((oldValue == null || "".equals(oldValue+"")) && (newValue == null || "".equals(newValue+"")))
            return false;
        //if one of them is null
        if (oldValue == null || newValue == null)
            return true;
        // Here both values are non-null and they are not both empty. Comparing their toString
        // forms means Integer 5 and the String "5" count as unchanged. Null versus "" was already
        // treated as unchanged by the first check.
        return !oldValue.toString().equals(newValue.toString());
    }

    /**
     * Appends changed value if it is changed value.
     * Does nothing otherwise.
     *
     * @param event event to append changed value
     * @param key changed key
     * @param oldValue old value
     * @param newValue new value
     */
    static public void appendIfChangedValue(LogToFileEvent event, ChangedValueKey key, Object oldValue, Object newValue) {
        // A null event returns before any comparison is made, unlike checkAndAppendChanged, which
        // still reports whether the values differ.
        if (event == null)
            return;
        if (isValueChanged(oldValue, newValue)) {
            event.appendChangedValue(key, oldValue, newValue);
        }
    }

    /**
     * Appends changed value if it is changed value.
     * Appends the value.
     *
     * @param event event to append changed value. Can be null, so no changed value will appended to it!
     * @param key changed key
     * @param oldValue old value
     * @param newValue new value
     * @return true if the two value is different
     */
    static public boolean checkAndAppendChanged(LogToFileEvent event, ChangedValueKey key, Object oldValue, Object newValue) {
        // The change is detected even when event is null, so callers can use the return value as a
        // plain comparison and skip logging.
        if (isValueChanged(oldValue, newValue)) {
            if (event != null)
                event.appendChangedValue(key, oldValue, newValue);
            return true;
        }
        return false;
    }

    /**
     * Appends changed value if it is changed value.
     * Does nothing otherwise.
     *
     * @param event event to append changed value
     * @param key changed key
     * @param oldValue old value
     * @param newValue new value
     */
    static public void appendIfChangedValue(LogToFileEvent event, String key, Object oldValue, Object newValue) {
        // Same rule as the ChangedValueKey overload, but for a free-form String key.
        if (event == null)
            return;
        if (isValueChanged(oldValue, newValue)) {
            event.appendChangedValue(key, oldValue, newValue);
        }
    }

    static public void throwInsufficientRightsToPage(String callerLogId, String sessionId, String userId, ExceptedAction exceptedAction) throws InsufficientRightsException {
    	// Uses the page-permission message key; the operation overloads below use
    	// NO_PERMISSION_TO_THIS_OPERATION instead.
    	InsufficientRightsException ex = new InsufficientRightsException(LocalizedMessage.getSimpleMessage("NO_PERMISSION_TO_THIS_PAGE"));

        ExceptionEvent event = ExceptionEvent.createInsufficientRightEvent(callerLogId, userId, sessionId, ex);
        // Appends to the text produced by createInsufficientRightEvent rather than replacing it,
        // adding the action's toString after " Excepted action: ".
        event.setInformation(event.getInformation() + " Excepted action: " + exceptedAction.toString());
        // The event is sent before the throw; if this line were moved after it, the event would
        // never be dispatched.
        sendEvent(event);
        throw ex;
    }

    static public void throwInsufficientRightsException(String callerLogId, String sessionId, String userId, ExceptedAction exceptedAction) throws InsufficientRightsException {
    	// Same flow as throwInsufficientRightsToPage, but with the operation message key.
    	InsufficientRightsException ex = new InsufficientRightsException(LocalizedMessage.getSimpleMessage("NO_PERMISSION_TO_THIS_OPERATION"));
    	
        ExceptionEvent event = ExceptionEvent.createInsufficientRightEvent(callerLogId, userId, sessionId, ex);
        event.setInformation(event.getInformation() + " Excepted action: " + exceptedAction.toString());
        sendEvent(event);
        throw ex;
    }
    
    static public void throwInsufficientRightsException(String callerLogId, String sessionId, String userId, Event event) throws InsufficientRightsException {
    	InsufficientRightsException ex = new InsufficientRightsException(LocalizedMessage.getSimpleMessage("NO_PERMISSION_TO_THIS_OPERATION"));
    	// Passes the caller's event to the factory instead of appending an action name to the
    	// information text.
    	sendEvent(ExceptionEvent.createInsufficientRightEvent(callerLogId, userId, sessionId, ex, event));
    	throw ex;
    }

    /** The user may not persist this type of device. */
    static public void throwInsufficientRightsException(String callerLogId, String sessionId, String userId, String deviceId) throws InsufficientRightsException {
        // Delegates with persistDevice, so the logged text says "persist".
        throwInsufficientRightsException(callerLogId, sessionId, userId, deviceId, ExceptedAction.persistDevice);
    }

    static public void throwInsufficientRightsException(String callerLogId, String sessionId, String userId, String deviceId, ExceptedAction exceptedAction) throws InsufficientRightsException {
        String operation = "manage";
        // Maps the action to a verb for the log text only; any action other than persistDevice or
        // pingDevice yields "manage". The thrown exception's message is the same whatever the
        // verb.
        switch (exceptedAction) {
            case persistDevice:
                operation = "persist";
                break;
            case pingDevice:
                operation = "ping";
                break;
            default:
                operation = "manage";
                break;
        }

    	InsufficientRightsException ex = new InsufficientRightsException(LocalizedMessage.getSimpleMessage("NO_PERMISSION_TO_THIS_OPERATION"));

        // For example, session "s1", user "u1", ping and device "CT" give "Session (s1) user (u1)
        // does not have permission to ping this type (CT) of device."
        String logInformation = "Session (" + sessionId + ") user (" + userId + ") does not have permission to " + operation + " this type (" + deviceId + ") of device.";
        sendEvent(ExceptionEvent.createInsufficientRightEvent(callerLogId, userId, sessionId, ex, logInformation));
        throw ex;
    }

    static public void throwEmptyFieldException(String callerLogId, String sessionId, String userId, String message) throws EmptyFieldException {
        EmptyFieldException ex = new EmptyFieldException(message);

        // Generic exception event; the caller-supplied message becomes the exception message.
        sendEvent(ExceptionEvent.createExceptionEvent(callerLogId, userId, sessionId, ex));
        throw ex;
    }

    static public void throwEmptyUserIdException(String callerLogId, String sessionId, String userId) throws EmptyUserIdException {
        EmptyUserIdException ex = new EmptyUserIdException();

        // EmptyUserIdException takes no message, so the event carries only the ids and the
        // exception.
        sendEvent(ExceptionEvent.createExceptionEvent(callerLogId, userId, sessionId, ex));
        throw ex;
    }

    static public void throwInvalidCharacterException(String callerLogId, String sessionId, String userId, String message) throws InvalidCharacterException {
        InvalidCharacterException ex = new InvalidCharacterException(message);

        // Same send-then-throw order as the other helpers.
        sendEvent(ExceptionEvent.createExceptionEvent(callerLogId, userId, sessionId, ex));
        throw ex;
    }

    /**
     *
     * @param callerLogId populate callerLogId to exception
     * @param userId populate userId to exception
     * @param sessionId populate sessionId to exception
     * @param logMessage appends log information to exception. its content will logged too
     * @param exceptionMessage this message will displayed to GUI. Can use LocalizedMessage
     * @return configured exception that can be thrown.
     */
    static public UserlandException createUserlandError(String callerLogId, String userId, String sessionId, String logMessage, String exceptionMessage) {
        // Returns the exception instead of throwing it, but the event is already sent when it is
        // created, so calling this logs even if the caller never throws.
        UserlandException ex = new UserlandException(exceptionMessage);
        ex.setSeverity(UserlandException.Icon.ERROR);

        ExceptionEvent event = ExceptionEvent.createExceptionEvent(callerLogId, userId, sessionId, ex);
        // Replaces the factory's information text with logMessage, which keeps the logged detail
        // apart from the GUI-facing exceptionMessage.
        event.setInformation(logMessage);

        sendEvent(event);
        return ex;
    }

    /**
     * Creates study log info from database.
     * 
     * @param studyUid study do find log info.
     * @return created studyloginfo
     */
    static public StudyLogInfo loadStudyLogInfo(Session session, String studyUid) {
        // The table name comes from the STUDYTBL environment setting, and the row is selected by
        // matching column SYUI against studyUid.
        final String table = IMEnvBase.getEnv("STUDYTBL");
        DBLayoutDataSource ds = new DBLayoutDataSource(session, null, table, "SYUI", studyUid);
        return loadStudyLogInfo(session, studyUid, ds);
    }

    /**
     * Study log info from a data source already positioned on the study's row.
     */
    static public StudyLogInfo loadStudyLogInfo(Session session, String studyUid, DBLayoutDataSource ds) {
        // Field pointers here are built from TableEnum.STUDYTBL's SQL name, which is not the
        // environment value the other overload uses to open the data source.
        final String table = TableEnum.STUDYTBL.getTableSQLName();
        StudyLogInfo studyLogInfo = new StudyLogInfo();
        studyLogInfo.setStudyUid(ds.getValue(new FieldPointer(table, "SYUI")));
        studyLogInfo.setPatientName(ds.getValue(new FieldPointer(table, "PANM")));
        studyLogInfo.setAccno(ds.getValue(new FieldPointer(table, "ACCN")));
        studyLogInfo.setModality(ds.getValue(new FieldPointer(table, "MODY")));
        studyLogInfo.setPatientId(ds.getValue(new FieldPointer(table, "PAID")));
        studyLogInfo.setStudyDate(ds.getValue(new FieldPointer(table, "SYDT")));
        studyLogInfo.setBodypart(ds.getValue(new FieldPointer(table, "BDYP")));
        studyLogInfo.setDescription(ds.getValue(new FieldPointer(table, "DSCR")));
        studyLogInfo.setStatus(ds.getValue(new FieldPointer(table, "STAT")));
        // The display name is the raw patient name formatted by the "PN" type for this session.
        studyLogInfo.setDisplayPatientName(IMType.getTypeFor("PN").displayText(session, studyLogInfo.getPatientName()));
        // The display status is set only when a status was read; otherwise it is left untouched.
        if (studyLogInfo.getStatus() != null)
            studyLogInfo.setDisplayStatus(IMType.getTypeFor("st").display(session, studyLogInfo.getStatus()));
        // If the row gave no uid, the requested studyUid is used, so the result always carries the
        // uid that was asked for.
        if (studyLogInfo.getStudyUid() == null)
            studyLogInfo.setStudyUid(studyUid);
        return studyLogInfo;
    }

    /*
     * Builds the URL-encoded log table content, starting with a STARTTIME line
     * derived from the 0LED filter, or returns an empty string on failure.
     */
    static public String getDBLogs(String[] fields, Properties filters, String[] sorts, RMIContext context) {
    	// The session supplies both the user id for the params and the context for every table
    	// call below.
    	Session session = context.getSession();

		WorklistTableParams tparams = new WorklistTableParamsImpl( session.getUser().getUserId() );
		tparams.setFields(fields);

		// The expected shape is shown in the comment below. Only the text inside the first
		// parentheses, up to the first ')', is used.
		String realFilter = filters.getProperty("0LED");
		String realStartTime = "";
		// (-20100101_000000)()()
		char first = realFilter.charAt(0);
		if( first=='(' ) {
		    realFilter = realFilter.substring(1, realFilter.indexOf(")"));
		}
		if( realFilter.length()>0 ) {
    		// With no '+', the filter is treated as a past filter and split on '-'; otherwise it
    		// is split on '+'. For "(-20100101_000000)()()" this gives "-20100101_000000", p=0,
    		// fFrom="" and fTo="20100101_000000".
    		boolean pastFilter = realFilter.indexOf('+')==-1;
    
    		int p = realFilter.indexOf( pastFilter?"-":"+" );
    		if( p!=-1 ) {
    			String fFrom = realFilter.substring(0,p).trim();
    			String fTo = realFilter.substring(p+1).trim();
    			Helper.DEBUG( "fFrom: "+fFrom);
    			Helper.DEBUG( "fTo: "+fTo);
    
    			/*parse from-to so we can have spaces*/
    			boolean reverse = fFrom.indexOf(" ")!=-1||fTo.indexOf(" ")!=-1;
    
    			// If either side contains a space, the to side is parsed instead of the from side.
    			// pastFilter is passed to parseDate in both branches.
    			if( !reverse ) {
    				String fromDate = IMTypeDate.parseDate(fFrom, pastFilter);
    				Helper.DEBUG( "realstart fromDate: "+fromDate );
    				realStartTime = fromDate;
    			} else {
    				String toDate = IMTypeDate.parseDate(fTo, pastFilter);
    				Helper.DEBUG( "realstart toDate: "+toDate );
    				realStartTime = toDate;
    			}
    		}
		}

		// If no separator was found or the filter was empty, the start time falls back to
		// 19700101_000000.
		if( "".equals(realStartTime) ) {
		    realStartTime = "19700101_000000";
		}
		
		// The initial capacity is 256 KiB of characters, sized for two appended table pages.
		StringBuilder res = new StringBuilder( 256 * 1024 );
		    //    STARTTIME=19700101_000000
		res.append( "STARTTIME="+realStartTime+"\n" );
		String thisPage = "/melvilor/logs.jsp";
		// The log field manager "schLog" defines the columns the descriptor renders.
		IMBaseFieldManager fm = EntryLayoutFactory.getDefaultFieldManager(session, "schLog" );
		TableDescriptor tdesc = new TableDescriptorImpl(thisPage, true, true, true, false);
		TableProperties tprop = new TablePropertiesImpl();
		tdesc.setFieldManager(fm);
		tdesc.setTableProperties(tprop);
		// The descriptor is shared by both queries below; only its params and result are replaced
		// between them.
		tdesc.setSortDepth(3);

		// Any exception while building either table is logged, and the whole method returns "",
		// dropping the STARTTIME line already built.
		try {
		    DBLogsResult[] results = new DBLogsResult[2];
		    
		    // retrieve one older record for the table
		    {
		        // The caller's sort and filters are saved because the locals are reassigned for
		        // the first query and restored after it.
		        String[] origSort = sorts;
		        Properties origfilters = filters;
	    		// Sorts on d_0LED, replacing the caller's sort for this query only.
	    		sorts = new String[] { "d_0LED" }; //real sort field
	    		tparams.setSort(sorts);
	    
	    		// change filters
	    		filters = new Properties();
	    		// Builds the filter in the same parenthesised shape as the input, with
	    		// realStartTime placed after the '-'.
	    		filters.setProperty("0LED", "(-"+realStartTime+")()()" );
	    		filters.setProperty("0LAC", "timestamp" );
	    
	    		tparams.setFilters(filters);
	    		// Page size 1 limits this query to the single record described above.
	    		tparams.setPageSize(1);
	    		tdesc.setTableParams(tparams);
	    
	    		// Both queries request columns 0LAC, 0LOI and 0LED; only the first boolean differs
	    		// (false here, true for the second result).
	    		results[0] = new DBLogsResultImpl(tdesc, session, new String[]{ "0LAC", "0LOI", "0LED" }, false, false );
	    		tdesc.setResult(results[0]);
	    
	    		Table table = new TableImpl( tdesc );
	    		// This row is appended directly after the STARTTIME line, ahead of the main
	    		// result.
	    		res.append( table.getURLEncodedPageContent( session, CollectedLogsResultImpl.ROWLIMIT ) );
    
	    		// retrieve the original filter
	    		filters = origfilters;
	    		sorts = origSort;
		    }
		    
		    // tparams and tdesc are the same objects used by the first query, so the filters,
		    // sort, page size and params must all be set again here, or the one-row settings would
		    // carry over.
		    tparams.setFilters(filters);
		    tparams.setSort(sorts);
		    // Unlike the first query's page size of 1, page size 0 is passed for the main result.
		    tparams.setPageSize(0);
		    tdesc.setTableParams(tparams);
	    
		    results[1] = new DBLogsResultImpl(tdesc, session, new String[]{ "0LAC", "0LOI", "0LED" }, true, false );
		    tdesc.setResult(results[1]);
	    
		    Table table = new TableImpl( tdesc );
		    // Both tables are limited by the same CollectedLogsResultImpl.ROWLIMIT.
		    res.append( table.getURLEncodedPageContent( session, CollectedLogsResultImpl.ROWLIMIT ) );
    
		    // return with content
		    return res.toString();
		} catch( Exception e ) {
		    Helper.ERRORLOG("GetDBLogs", "EXCEPTION: "+Helper.throwable2String(e) );
		}
		return "";
    }
}
