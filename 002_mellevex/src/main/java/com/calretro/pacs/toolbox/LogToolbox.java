/*
 * Builds log and exception events and hands them to the event dispatcher obtained from
 * ServiceContainer. It also detects changed values so that old/new pairs can be appended to a
 * LogToFileEvent. Each throw helper creates its exception, wraps it in an ExceptionEvent, sends
 * the event through sendEvent and only then throws, so the event is dispatched before the caller
 * unwinds. loadStudyLogInfo copies study columns from a data source into a StudyLogInfo. getDBLogs
 * answers with a STARTTIME line derived from the "0LED" filter, followed by two URL-encoded table
 * pages queried through one shared descriptor and parameter object.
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

import java.util.Properties;

public class LogToolbox extends ServiceContainer {
    public static final int TIME_LOGGING_EPSILON_SECONDS = 2;

    /**
     * Every throw and create helper below dispatches through here; a null event is logged as an
     * error and dropped rather than passed to the dispatcher.
     */
    public static void sendEvent(Event event){
        if(event == null){
            Helper.ERRORLOG("Null event parameter is not allowed!");
            return;
        }
        getEventDispatcher().sendEvent(event);
    }

    /**
     * Values are compared by their toString form, and null and "" count as the same empty value.
     * For example, null vs "" gives false because neither side is non-empty, null vs "a" gives
     * true, and Integer 5 vs "5" gives false because both read "5".
     */
    public static boolean isValueChanged(Object oldValue, Object newValue) {
        if ((oldValue != null && !"".equals(oldValue.toString())) ||
            (newValue != null && !"".equals(newValue.toString()))) {

            if (oldValue == null || newValue == null) {
                return true;
            } else if (!oldValue.toString().equals(newValue.toString())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Logs changed values. That's all.
     */
    public static void appendIfChangedValue(LogToFileEvent event, ChangedValueKey key, Object oldValue, Object newValue) {
        // A null event makes the call a no-op, and the change check is skipped as well.
        if (event == null) {
            return;
        }

        if (isValueChanged(oldValue, newValue)) {
            event.appendChangedValue(key, oldValue, newValue);
        }
    }

    /**
     * Logs changed values and returns with true if changed, otherwise false.
     */
    public static boolean checkAndAppendChanged(LogToFileEvent event, ChangedValueKey key, Object oldValue, Object newValue) {
        // Unlike appendIfChangedValue, this still reports the change when event is null, so
        // callers can detect edits without logging them.
        if (isValueChanged(oldValue, newValue)) {
            if (event != null)
                event.appendChangedValue(key, oldValue, newValue);
            return true;
        }
        return false;
    }

    /**
     * Same logic as the ChangedValueKey overload, but the key is a plain string.
     */
    public static void appendIfChangedValue(LogToFileEvent event, String key, Object oldValue, Object newValue) {
        if (event == null) {
            return;
        }

        if (isValueChanged(oldValue, newValue)) {
            event.appendChangedValue(key, oldValue, newValue);
        }
    }

  /**
   * The exception is created first so the event can carry it. The expected action's text is
   * appended to the event information, so exceptedAction must be non-null.
   */
  public static void throwInsufficientRightsException(String callerLogId, String sessionId, String userId, ExceptedAction exceptedAction) throws InsufficientRightsException{
        InsufficientRightsException ex = new InsufficientRightsException(sessionId, userId);

        ExceptionEvent ee = ExceptionEvent.createInsufficientRightEvent(callerLogId, userId, sessionId, ex);
        ee.setInformation(ee.getInformation() + " Excepted action: " + exceptedAction.toString());
        sendEvent(ee);
        // Thrown only after sendEvent returns, so the denial is logged even though the caller
        // never gets a normal return.
        throw ex;
    }

    /**
     * ExceptionEvent takes its details from the triggering event rather than from the user and
     * session IDs, which here only feed the exception.
     */
    public static void throwInsufficientRightsException(String callerLogId, String sessionId, String userId, Event event) throws InsufficientRightsException{
        InsufficientRightsException ex = new InsufficientRightsException(sessionId, userId);

        ExceptionEvent ee = ExceptionEvent.createInsufficientRightEvent(callerLogId, ex, event);
        sendEvent(ee);
        throw ex;
    }

    /**
     * The device ID goes into the exception only; the event is built from the user and session
     * IDs.
     */
    public static void throwInsufficientRightsException(String callerLogId, String sessionId, String userId, String deviceId) throws InsufficientRightsException{
        InsufficientRightsException ex = new InsufficientRightsException(sessionId, userId, deviceId);

        ExceptionEvent ee = ExceptionEvent.createInsufficientRightEvent(callerLogId, userId, sessionId, ex);
        sendEvent(ee);
        throw ex;
    }

    public static void throwEmptyFieldException(String callerLogId, String sessionId, String userId, String message) throws EmptyFieldException{
        EmptyFieldException ex = new EmptyFieldException(message);
        ExceptionEvent ee = ExceptionEvent.createExceptionEvent(callerLogId, userId, sessionId, ex);

        sendEvent(ee);
        throw ex;
    }

    public static void throwEmptyUserIdException(String callerLogId, String sessionId, String userId) throws EmptyUserIdException{
        EmptyUserIdException ex = new EmptyUserIdException();
        ExceptionEvent ee = ExceptionEvent.createExceptionEvent(callerLogId, userId, sessionId, ex);

        sendEvent(ee);
        throw ex;
    }

    public static void throwInvalidCharacterException(String callerLogId, String sessionId, String userId, String message) throws InvalidCharacterException {
        InvalidCharacterException ex = new InvalidCharacterException(message);
        ExceptionEvent ee = ExceptionEvent.createExceptionEvent(callerLogId, userId, sessionId, ex);

        sendEvent(ee);
        throw ex;
    }

    /**
     * Unlike the throw helpers, this returns the exception for the caller to throw. The event's
     * information is replaced with logMessage, while the exception carries exceptionMessage, so
     * the logged text and the shown text can differ.
     */
    public static UserlandException createUserlandError(String callerLogId, String userId, String sessionId, String logMessage, String exceptionMessage) {
        UserlandException ex = new UserlandException(exceptionMessage);
        ex.setSeverity(UserlandException.Icon.ERROR);
        ExceptionEvent event = ExceptionEvent.createExceptionEvent(callerLogId, userId, sessionId, ex);
        event.setInformation(logMessage);
        sendEvent(event);

        return ex;
    }

    /**
     * Reads STUDYTBL columns from studyDs by their column codes. The display patient name is
     * formatted through the "PN" type, and the display status through the "st" type only when a
     * status is present.
     */
    public static StudyLogInfo loadStudyLogInfo(Session session, String study, DBLayoutDataSource studyDs) {
        StudyLogInfo studyLogInfo = new StudyLogInfo();
        String table = TableEnum.STUDYTBL.getTableSQLName();

        studyLogInfo.setStudyUid(studyDs.getValue(new FieldPointer(table, "SYUI")));
        studyLogInfo.setPatientName(studyDs.getValue(new FieldPointer(table, "PANM")));
        studyLogInfo.setAccno(studyDs.getValue(new FieldPointer(table, "ACCN")));
        studyLogInfo.setModality(studyDs.getValue(new FieldPointer(table, "MODY")));
        studyLogInfo.setPatientId(studyDs.getValue(new FieldPointer(table, "PAID")));
        studyLogInfo.setStudyDate(studyDs.getValue(new FieldPointer(table, "SYDT")));
        studyLogInfo.setBodypart(studyDs.getValue(new FieldPointer(table, "BDYP")));
        studyLogInfo.setDescription(studyDs.getValue(new FieldPointer(table, "DSCR")));
        studyLogInfo.setStatus(studyDs.getValue(new FieldPointer(table, "STAT")));
        studyLogInfo.setDisplayPatientName(IMType.getTypeFor("PN").displayText(session, studyLogInfo.getPatientName()));
        if (studyLogInfo.getStatus() != null) {
            studyLogInfo.setDisplayStatus(IMType.getTypeFor("st").display(session,studyLogInfo.getStatus()));
        }
        // Falls back to the passed identifier when the data source has no SYUI value.
        if (studyLogInfo.getStudyUid() == null) {
            studyLogInfo.setStudyUid(study);
        }

        return studyLogInfo;
    }

    /**
     * Takes the study table name from the "STUDYTBL" environment entry and opens a data source
     * keyed by SYUI equal to studyUid.
     */
    public static StudyLogInfo loadStudyLogInfo(Session session, String studyUid) {
        String table = IMEnvBase.getEnv("STUDYTBL");
        DBLayoutDataSource ds = new DBLayoutDataSource(session, null, table, "SYUI", studyUid);

        return loadStudyLogInfo(session, studyUid, ds);
    }

    /**
     * The result is text: a STARTTIME line, then the page of a one-row query, then the page of the
     * caller's own query. Any failure yields an empty string.
     */
    public static String getDBLogs(
                          String[] fields, Properties filters, String[] sorts,
                          RMIContext context
                      ) {
        Session session = context.getSession();
        WorklistTableParams tparams = new WorklistTableParamsImpl(session.getUser().getUserId());
        tparams.setFields(fields);

        // The filters must contain "0LED"; otherwise fLED is null and the length checks below fail
        // outside the try block.
        String fLED = filters.getProperty("0LED");

        String realStartTime = "";
        char first;
        // strip the surrounding brackets of the first filter group
        if(fLED.length()>0 && (first=fLED.charAt(0))=='('){
            fLED=fLED.substring(1,fLED.indexOf(")"));
        }

        if(fLED.length()>0){
            // Without a '+' the range is treated as a past range and split at '-'; with a '+' it
            // is split there. The same flag is passed to parseDate. For example, "3-" gives p=1,
            // fFrom="3" and fTo="".
            boolean pastFilter = fLED.indexOf('+')==-1;
            int p=fLED.indexOf(pastFilter?"-":"+");
            if(p!=-1){
                String fFrom=fLED.substring(0,p).trim();
                String fTo=fLED.substring(p+1).trim();
                Helper.DEBUG("fFrom: "+fFrom);
                Helper.DEBUG("fTo: "+fTo);
                // When either bound contains a space, the start time comes from the "to" bound
                // instead of the "from" bound.
                boolean reverse = (fFrom.indexOf(" ")!=-1 || fTo.indexOf(" ")!=-1);

                if (!reverse) {
                    String fromDate = IMTypeDate.parseDate(fFrom, pastFilter);
                    Helper.DEBUG("realstart fromDate: " + fromDate);
                    realStartTime = fromDate;
                } else {
                    String toDate = IMTypeDate.parseDate(fTo, pastFilter);
                    Helper.DEBUG("realstart toDate: " + toDate);
                    realStartTime = toDate;
                }

            }
        }

        // The start time is still empty when there was no filter text or no separator, and then
        // falls back to this fixed value.
        if("".equals(realStartTime)) {
          realStartTime = "19700101_000000";
        }

        // Initial capacity of 256K characters, so that two pages of output rarely force the buffer
        // to grow.
        StringBuilder res = new StringBuilder(0x40000); //256K
        res.append("STARTTIME=" + realStartTime + "\n");

        String thisPage="/melvilor/logs.jsp";
      IMBaseFieldManager fm = EntryLayoutFactory.getDefaultFieldManager(session, "schLog");
      // One descriptor, using the "schLog" field manager and a sort depth of 3, serves both
      // queries; its params and result are replaced between them.
      TableDescriptor tdesc = new TableDescriptorImpl(thisPage, true, true, true, false);
      TableProperties tprop = new TablePropertiesImpl();
      tdesc.setFieldManager(fm);
      tdesc.setTableProperties(tprop);
      tdesc.setSortDepth(3);
      try {
          DBLogsResult[] results = new DBLogsResult[2]; //0 for first and 1 for second

          // These are aliases, not copies: tableParams is tparams, and sorts2 and filters2 are the
          // caller's objects. This lets the second query restore the caller's settings after the
          // first has overwritten them.
          WorklistTableParams tableParams = tparams;
          String[] sorts2 = sorts;
          Properties filters2 = filters;
          // The first query returns one row (page size 1), sorted by "d_0LED", with fresh filters
          // built from realStartTime and "0LAC" fixed to "timestamp".
          tableParams.setSort(new String[]{"d_0LED"});
          Properties modified_filters = new Properties();
          modified_filters.setProperty("0LED", "(-" + realStartTime + ")()()");
          modified_filters.setProperty("0LAC", "timestamp");
          tableParams.setFilters(modified_filters);
          tableParams.setPageSize(1);
          tdesc.setTableParams(tableParams);

          results[0] = new DBLogsResultImpl(tdesc, session, new String[]{"0LAC","0LOI","0LED"}, false, false);

        tdesc.setResult(results[0]);

          Table table = new TableImpl(tdesc);
          res.append(table.getURLEncodedPageContent
              (
                  session,
                  CollectedLogsResultImpl.ROWLIMIT
              ));

          // The second query restores the caller's filters and sorts with page size 0, and its
          // result is built with the third flag set to true instead of false.
          tableParams.setFilters(filters2);
          tableParams.setSort(sorts2);
          tableParams.setPageSize(0);
          tdesc.setTableParams(tableParams);
          results[1] = new DBLogsResultImpl(tdesc, session, new String[]{"0LAC","0LOI","0LED"}, true, false);

        tdesc.setResult(results[1]);

         table = new TableImpl(tdesc);
        res.append(table.getURLEncodedPageContent
          (
              session,
              CollectedLogsResultImpl.ROWLIMIT
          ));

          return res.toString();
      }
      catch( Exception e ) {
        // Any exception in either query is logged with its stack text, and the partial output,
        // including the STARTTIME line, is discarded.
        Helper.ERRORLOG("GetDBLogs", "EXCEPTION: "+Helper.throwable2String(e));
        return "";
      }
  }
}
