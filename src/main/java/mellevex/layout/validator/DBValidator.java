/*
 * Provides database-backed helpers for layout validators that run against a DBLayoutDataSource.
 * The helpers read a field's stored value, find other rows that collide on a column, find orders
 * for the same patient and procedure inside a day window, mark fields non-editable and bulk-update
 * a column. Table names come from environment settings read once at class load, and the page names
 * choose the defaults and link targets of the collision messages. The helpers work on the
 * inherited entry and root record, cast to their database-backed types, and append findings to the
 * inherited warning or error list, chosen by a flag that the should and must wrappers set.
 */
package mellevex.layout.validator;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;
import mellevex.layout.LayoutRoot;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.layout.datasource.DBLDSRecord;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LDSRecord;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.LayoutDescriptor;
import mellevex.layout.datasource.pointer.FieldInstancePointer;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.RecordPointer;
import mellevex.scheduler.SchedulerInterface;
import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Format;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Abstract base: subclasses hold the actual checks and call these helpers on the record being
 * validated.
 */
public abstract class DBValidator extends EntryValidator {
    /**
     * Each table name is resolved from the environment once, when the class loads, so a setting
     * changed afterwards is not seen by these fields.
     */
    protected static final String m_schOrderTable = IMEnvBase.getEnv("SCHEDULERORDERTBL");
    protected static final String m_schPatientTable = IMEnvBase.getEnv("SCHEDULERPATIENTTBL");

    protected static final String m_schDeviceProcedureTable = IMEnvBase.getEnv("SCHEDULERDEVPROCTBL");
    protected static final String m_schDeviceTable = IMEnvBase.getEnv("SCHEDULERDEVICETBL");
    protected static final String m_schProcedureTable = IMEnvBase.getEnv("SCHEDULERPROCEDURETBL");
    protected static final String m_schFacilityTable = IMEnvBase.getEnv("SCHEDULERFACILITYTBL");

    protected static final String m_schOrderReferrerTable = IMEnvBase.getEnv("SCHEDULERORDERREFERRERTBL");
    protected static final String m_schReferrerTable = IMEnvBase.getEnv("SCHEDULERREFERRERTBL");

    protected static final String m_schPatientInsurerTable = IMEnvBase.getEnv("SCHEDULERPATIENTINSURERTBL");
    protected static final String m_schInsurerTable = IMEnvBase.getEnv("SCHEDULERINSURERTBL");
    protected static final String m_schOrderInsurerTable = IMEnvBase.getEnv("SCHEDULERORDERINSURERTBL");

    protected static final String m_schProcedureInterRelationTable = IMEnvBase.getEnv("SCHEDULERINTERTBL");
    protected static final String m_schProcedureICD9Table = IMEnvBase.getEnv("SCHEDULERPROCEDUREICD9TBL");
    protected static final String m_schICD9Table = IMEnvBase.getEnv("SCHEDULERICD9TBL");

    protected static final String m_schCombinedProcedureTable = IMEnvBase.getEnv("SCHEDULERCOMBPROCTBL");

    protected static final String m_deviceCategoryTable = IMEnvBase.getEnv("DEVICECATTBL");
    protected static final String m_doctypeTable = IMEnvBase.getEnv("DOCTYPETBL");
    protected static final String m_doctypeGroupTable = IMEnvBase.getEnv("DOCTYPEGROUPTBL");
    protected static final String m_doctypeUserTable = IMEnvBase.getEnv("DOCTYPEUSERTBL");
    
    protected static final String m_userTable = IMEnvBase.getEnv("ACCESSTBL");
    protected static final String m_locationTable = IMEnvBase.getEnv("LOCATIONTBL");

    protected static final String m_userLocationTable = IMEnvBase.getEnv("USERLOCATIONTBL");
    protected static final String m_userGroupTable = IMEnvBase.getEnv("USERGROUPTBL");
    protected static final String m_userPracticeTable = IMEnvBase.getEnv("USERPRACTICETBL");
    
    /**
     * Page identifiers passed as linkPage. handleCollidingRecords compares against them to pick
     * the message key and default display columns, and uses them as the target of the edit and
     * list links it adds.
     */
    protected final static String m_orderPage = "orderPage";
    protected final static String m_patientPage = "patientPage";
    protected final static String m_devicePage = "devicePage";
    protected final static String m_facilityPage = "facilityPage";
    protected final static String m_procedurePage = "procedurePage";
    protected final static String m_insurerPage = "insurerPage";
    protected final static String m_referrerPage = "referrerPage";
    protected final static String m_ICD9Page = "ICD9Page";
    protected final static String m_doctypePage = "doctypePage";    
    protected final static String m_userPage = "userPage";    
    protected final static String m_locationPage = "locationPage";    
    
    protected final static String m_ldapConfPage = "ldapConfPage";
    protected final static String m_practicePage = "practicePage";

    /**
     * Looks up the user-facing name of a column id through the table broker registered with the
     * connector. It supplies the labels in collision and related-order listings and in warning
     * text.
     */
    protected static String getLabel(String field) {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        return tb.getUiName(field);
    }

    /**
     * Narrows the inherited entry to the database-backed type; if the entry is of another kind,
     * the cast throws a ClassCastException.
     */
    private DBLDSEntry getEntry() {
        return (DBLDSEntry)m_entry;
    }

    /**
     * Narrows the inherited root record to the database-backed type in the same way; the helpers
     * below read its table, row id and ID field lists.
     */
    public DBLDSRecord getRootRec() {
        return (DBLDSRecord)m_rootRec;
    }

    /**
     * The base initialisation runs first, then any non-database data source is rejected; by the
     * time the exception is thrown, the base init has already taken effect.
     */
    public void init(LayoutDataSource dataSource, LayoutRoot layoutRoot) {
        super.init(dataSource, layoutRoot);

        if (!(dataSource instanceof DBLayoutDataSource)) {
            throw new RuntimeException("DBValidator should be used with DBLayoutDataSource (called with "+dataSource+").");
        }
    }


    /**
     * Returns the value of colid as last stored in the database, ignoring unsaved edits. A new
     * record has no stored row, so the result is the empty string. Otherwise the row is loaded
     * once per table and row id into the inherited cache map and reused, so reading several
     * columns of one row costs one load. A column missing from the loaded row also yields the
     * empty string.
     */
    protected String getDBValue(Session session, DBLDSRecord record, String colid) throws SQLException {
        List<String> rowid = record.m_rowID;
        if (record.isNew()) {
            return "";
        } else {
            // The cache key is built from table name and row id list, so two records pointing at
            // the same row share one cached copy.
            RecordPointer recPoi = new RecordPointer(record.m_stable,rowid);
            if (!m_dbrecordMap.containsKey(recPoi)) {
                DBLDSRecord newRec = new DBLDSRecord(record.m_stable, getEntry());
                newRec.initFromDB(rowid, false);
                m_dbrecordMap.put(recPoi,newRec);
            }
            return m_dbrecordMap.get(recPoi).getCurrentValue(colid,"");
        }
    }

    /**
     * Root-record form that catches every Throwable, logs it and returns null. Callers must
     * therefore read null as a failed lookup, distinct from the empty string returned for a new
     * record.
     */
    protected String getDBValue(Session session, String colid) {
        try {
            return getDBValue(session, getRootRec(), colid);
        } catch (Throwable exc) {
            Helper.ERRORLOG("DBValidator.getDBValue",Helper.throwable2String(exc));
            return null;
        }
    }

    /**
     * Prefers the root record's current, possibly edited, value and goes to the database only when
     * that value is null. An SQLException in the fallback goes to the default handler and null is
     * returned. For example, an edited value of Smith is returned without any query.
     */
    public String getValue(Session session, String colid) {
        String value = getRootRec().getCurrentValue(colid,null);
        if (value == null) {
            try {
                value = getDBValue(session, getRootRec(), colid);
            } catch (SQLException exc) {
                Helper.defaultCatch(exc);
            }
        }
        return value;
    }

    /**
     * Builds a separate data source and entry for one row of another table and wraps that entry's
     * root record in a one-element iterator. A failure in initFromExisting is only logged; the
     * iterator is still returned, so the return value alone does not show whether the row was
     * loaded.
     */
    protected RecordIterator getExternalRecord(Session session, String table, String rowID) {
        DBLayoutDataSource dblds = new DBLayoutDataSource(session, null, table, (String)null, null);
        DBLDSEntry entry = new DBLDSEntry(dblds);
        try {
            entry.initFromExisting(rowID);
        } catch (Exception e) {
            Helper.ERRORLOG("DBValidator.getExternalRecord",Helper.toString(e));
        }
        List<LDSRecord> records = new ArrayList<LDSRecord>();
        records.add(entry.getRootRecord());
        return new RecordIterator(this, null, records);
    }


    /**
     * Writes the collected text messages to the scheduler log table and then saves the root
     * record. This happens only for scheduler layout types or the user layout, and only when at
     * least one text message exists. The action field 0LAC is PassWarning when messageType is
     * exactly warning, and PassError for any other value, including null.
     */
    protected void makeLogs(Session session, LayoutDataSource dataSource, MessageList messages, String layoutType, String messageType) {
        if (!(dataSource instanceof DBLayoutDataSource)) {
            throw new RuntimeException("DBValidator should be used with DBLayoutDataSource (called with "+dataSource+").");
        }
        DBLayoutDataSource dblds = (DBLayoutDataSource)dataSource;
        DBLDSEntry entry = dblds.getEntry();
        DBLDSRecord rootRec = (DBLDSRecord)entry.getRootRecord();

        // A null layoutType reaches layoutType.equals and throws, unless the scheduler-type check
        // has already returned true.
        if (LayoutDescriptor.isLayoutTypeSchedulerType(layoutType) || layoutType.equals("user")) {
            if (messages.sizeText() > 0) {
                Properties logFields = new Properties();
                if ("warning".equals(messageType)) {
                    logFields.setProperty("0LAC", "PassWarning");
                } else {
                    logFields.setProperty("0LAC", "PassError");
                }
                if (layoutType.equals("user")) {
                    // For the user layout, more log fields are filled in from the root record's
                    // first row id, so that record must already have at least one row id entry.
                    SchedulerInterface.makeLogFieldsFromUser(session, rootRec.m_rowID.get(0), logFields, dblds);
                }
                String logInfo = "";
                // All message texts are concatenated with no separator into the 0LIN field.
                for (int i=0; i<messages.sizeText(); i++) {
                    logInfo += messages.getText(i);
                }
                logFields.setProperty("0LIN",logInfo);
                SchedulerInterface.logIntoTable(session, logFields);
                // The log row is written before the save; a failed save is handed to the default
                // handler and not rethrown, so the caller is not told.
                try {
                    rootRec.saveToDB((DBLayoutDataSource)dataSource);
                } catch (SQLException e) {
                    Helper.defaultCatch(e);
                }
            }
        }
    }


    /**
     * Checks only that the data source is database-backed; session and layoutType are not used.
     */
    protected void noWarnings(Session session, LayoutDataSource dataSource, String layoutType) {
        if (!(dataSource instanceof DBLayoutDataSource)) {
            throw new RuntimeException("DBValidator should be used with DBLayoutDataSource (called with "+dataSource+").");
        }
    }

    /**
     * Warning form of the related-procedure check: matches go to the warning list.
     */
    protected void shouldNotBeRelatedProcedures(Session session, String patientID, String relatedProcID, String relatedDays, String scheduledTime, String displayStr, String[] displayFields) {
        handleRelatedProcedures(session, patientID, relatedProcID, relatedDays, scheduledTime, displayStr, displayFields , true);
    }

    /**
     * Error form of the same check: matches go to the error list.
     */
    protected void mustNotBeRelatedProcedures(Session session, String patientID, String relatedProcID, String relatedDays, String scheduledTime, String displayStr, String[] displayFields) {
        handleRelatedProcedures(session, patientID, relatedProcID, relatedDays, scheduledTime, displayStr, displayFields , false);
    }

    /**
     * Looks for other orders of the same patient with the related procedure, scheduled between
     * relatedDays days before scheduledTime and scheduledTime. The order being validated is
     * excluded by its first row id. When any are found, it adds a singular or plural heading,
     * displayStr, one line per match and a blank separator. Any failure, such as a non-numeric
     * relatedDays or an unparsable date, is logged at debug level, and the check then adds
     * nothing.
     */
    protected void handleRelatedProcedures(Session session, String patientID, String relatedProcID, String relatedDays, String scheduledTime, String displayStr, String[] displayFields, boolean isWarning) {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        try {
            GregorianCalendar orderCal = Helper.getCalendarFromDate(scheduledTime);
            int days = Integer.parseInt(relatedDays);
            // Worked example: a scheduledTime on the 10th with relatedDays 3 gives a window
            // starting on the 7th. A negative count moves the start after scheduledTime, so the
            // range runs backwards.
            orderCal.add(Calendar.DATE,-days);
            String needTime = Helper.calcDayTimeStr(orderCal);

            Properties filterProp = new Properties();
            // The 0ZSS filter holds a start-end range followed by two empty groups. The field
            // manager turns it into an SQL clause that is appended right after the last condition,
            // so the clause has to supply its own leading connector or be empty.
            filterProp.setProperty("0ZSS","("+needTime+"-"+scheduledTime+")()()");

            String timeFilter = tb.getDefaultFieldManager().createFilterClause(session, filterProp);

            // The order table name is read from the same environment setting as m_schOrderTable.
            // The excluded ID column is the root record's first ID column, bound to the root
            // record's first row id below.
            String query = "select * from " + IMEnvBase.getEnv("SCHEDULERORDERTBL") + " where " +
                tb.getDbName("0ZPI") + " = ? AND " +
                tb.getDbName("0ZRI") + " = ? AND " +
                ((String)getRootRec().m_IDfieldDbName.get(0)) + " != ?" +
                timeFilter;
            Helper.DEBUG("handleRelatedProcedures", "query:"+query);

            try (SmartPreparedStatement sps = EPDBConnector.getNonCachedScrollableSps(query)) {
                sps.setStringArg(1, patientID);
                sps.setStringArg(2, relatedProcID);
                sps.setStringArg(3, getRootRec().m_rowID.get(0));
                try (ResultSet  rs = sps.executeQuery()) {
                    if (rs != null) {
                        // The scrollable result set lets the count be taken by jumping to the last
                        // row and reading its number, then rewinding before iteration; with no
                        // rows, getRow yields 0 and nothing is added.
                        rs.last();
                        int numOfResult = rs.getRow();
                        rs.beforeFirst();

                        if (numOfResult > 0) {
                            String message;
                            // Exactly one match selects the singular message key; two or more
                            // select the plural key.
                            if (numOfResult == 1) {
                                message = LocalizedMessage.getSimpleMessage("DBVALIDATOR_RELATED_ORDER_FOUND");
                            } else {
                                message = LocalizedMessage.getSimpleMessage("DBVALIDATOR_RELATED_ORDERS_FOUND");
                            }
                            if (isWarning) {
                                m_warnings.add(message);
                                m_warnings.add(displayStr);
                            } else {
                                m_errors.add(message);
                                m_errors.add(displayStr);
                            }
                            // Each matching order becomes one line of label: value pairs joined by
                            // a triple dash. Columns that are null in the row are skipped, so a
                            // row with only nulls adds an empty line.
                            while (rs.next()) {
                                String warn = "";
                                for (int i=0; i<displayFields.length; i++) {
                                    String colid = displayFields[i];
                                    String disp = getLabel(colid);
                                    IMType type = IMType.getTypeForColid(colid);
                                    // The value is read by the column's database name and then
                                    // rendered by the column's type, so dates and coded values
                                    // appear in display form rather than raw form.
                                    String value = IMType.getValueFromRS(rs, tb.getDbName(colid));
                                    if (value != null) {
                                        if (!"".equals(warn)) warn += " --- ";
                                        warn += disp+": "+type.displayText(session, value);
                                    }
                                }
                                if (isWarning) {
                                    m_warnings.add(warn);
                                } else {
                                    m_errors.add(warn);
                                }
                            }
                            // A trailing empty entry separates this block from any message added
                            // after it.
                            if (isWarning) {
                                m_warnings.add("");
                            } else {
                                m_errors.add("");
                            }
                        }
                    }
                }
            }
        } catch (Throwable th) {
            Helper.DEBUG("Exception in handleRelatedProcedures: ", Helper.throwable2String(th));
        }
    }

    /**
     * Warning-level uniqueness checks. The shorter overloads pass a null record name, null display
     * fields and a list threshold of 4, so handleCollidingRecords picks its defaults from
     * linkPage.
     */
    protected void shouldBeUnique(Session session, String collidingColid, String linkPage) {
        shouldBeUnique(session, collidingColid, linkPage, null, null, 4);
    }

    /**
     * Lets the caller turn the edit and list links on or off; no display fields or record name are
     * passed, so the page defaults apply.
     */
    protected void shouldBeUnique(Session session, String collidingColid, String linkPage, boolean displayEdit) {
        handleCollidingRecords(session, null, collidingColid, getLabel(collidingColid), null, linkPage, 4, true , displayEdit);
    }

    protected void shouldBeUnique(Session session, String collidingColid, String linkPage, String[] displayFields) {
        shouldBeUnique(session, collidingColid, linkPage, displayFields, null, 4);
    }

    protected void shouldBeUnique(Session session, String collidingColid, String linkPage, String[] displayFields, String recordName) {
        shouldBeUnique(session, collidingColid, linkPage, displayFields, recordName, 4);
    }

    /**
     * Full warning form: links are always shown, and the heading names the field by the label of
     * collidingColid.
     */
    protected void shouldBeUnique(Session session, String collidingColid, String linkPage, String[] displayFields, String recordName, int seeListNum) {
        handleCollidingRecords(session, recordName, collidingColid, getLabel(collidingColid), displayFields, linkPage, seeListNum, true, true);
    }

    /**
     * Error-level counterparts of shouldBeUnique with the same defaults; collisions go to the
     * error list instead.
     */
    protected void mustBeUnique(Session session, String collidingColid, String linkPage) {
        mustBeUnique(session, collidingColid, linkPage, null, null, 4);
    }

    /**
     * Error form with a switch for the edit and list links and page-default display fields.
     */
    protected void mustBeUnique(Session session, String collidingColid, String linkPage, boolean displayEdits) {
        handleCollidingRecords(session, null, collidingColid, getLabel(collidingColid), null, linkPage, 4, false , displayEdits);
    }

    protected void mustBeUnique(Session session, String collidingColid, String linkPage, String[] displayFields) {
        mustBeUnique(session, collidingColid, linkPage, displayFields, null, 4);
    }

    protected void mustBeUnique(Session session, String collidingColid, String linkPage, String[] displayFields, String recordName) {
        mustBeUnique(session, collidingColid, linkPage, displayFields, recordName, 4);
    }

    /**
     * Full error form: links are always shown.
     */
    protected void mustBeUnique(Session session, String collidingColid, String linkPage, String[] displayFields, String recordName, int seeListNum) {
        handleCollidingRecords(session, recordName, collidingColid, getLabel(collidingColid), displayFields, linkPage, seeListNum, false, true);
    }

    /**
     * Short form that defaults to warning level with links enabled.
     */
    protected void handleCollidingRecords(Session session, String validatorType, String collidingColid, String collidingDisplay, String[] displayFields, String linkPage, int seeListNum) {
        handleCollidingRecords(session, validatorType, collidingColid, collidingDisplay, displayFields, linkPage, seeListNum, true, true);
    }

    /**
     * Searches the root record's table for other rows whose collidingColid equals the current
     * value; nothing happens when that value is empty. An existing record's own row is excluded by
     * its ID, while a new record has no row yet, so every match counts. Matches produce a heading,
     * one entry per row, either per-row edit links or one list link, and an empty separator. Any
     * failure is rethrown as a RuntimeException carrying the stack text.
     */
    protected void handleCollidingRecords(Session session, String validatorType, String collidingColid, String collidingDisplay, String[] displayFields, String linkPage, int seeListNum, boolean isWarning, boolean displayEdits) {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

        // Only single-column keys are handled, because the exclusion clause, the ID read from each
        // row and the edit links all use the first ID column alone.
        if (getRootRec().m_rowID.size() != 1) {
            throw new RuntimeException("Colliding records handling is not ready for complex ID fields.");
        }
        String actValue =  getRootRec().getCurrentValue(collidingColid, "");
        if (!"".equals(actValue)) {
            String query = "select * from "+getRootRec().m_stable+" where "+tb.getDbName(collidingColid)+" = ? ";
            // The ID exclusion and its bound argument are both added only for an existing record,
            // so the placeholder count always matches the arguments set below.
            if (!getRootRec().isNew()){
                query += " AND "+ (String)getRootRec().m_IDfieldDbName.get(0) +" != ?";
            }
            Helper.DEBUG("handleCollidingRecords","query:"+query);

            try (SmartPreparedStatement sps = EPDBConnector.getNonCachedScrollableSps(query);) {
                sps.setStringArg(1, actValue);

                if (!getRootRec().isNew()) {
                    sps.setStringArg(2, getRootRec().m_rowID.get(0));
                }
                try(ResultSet rs = sps.executeQuery()){
                    if (rs != null) {
                        rs.last();
                        int numOfResult = rs.getRow();
                        rs.beforeFirst();
                        if (numOfResult > 0) {
                            // linkPage picks the message key prefix and default display columns;
                            // values passed in by the caller are kept. Any page not listed,
                            // including m_orderPage and null, gets the order defaults, because
                            // equals is called on the constant.
                            if (m_patientPage.equals(linkPage)) {
                                if (validatorType == null) validatorType = "DBVALIDATOR_PATIENT";
                                if (displayFields == null) displayFields = new String[] {"0NAM"};
                            } else if (m_devicePage.equals(linkPage)) {
                                if (validatorType == null) validatorType = "DBVALIDATOR_DEVICE";
                                if (displayFields == null) displayFields = new String[] {"0DNA"};
                            } else if (m_procedurePage.equals(linkPage)) {
                                if (validatorType == null) validatorType = "DBVALIDATOR_PROCEDURE";
                                if (displayFields == null) displayFields = new String[] {"0HNA"};
                            } else if (m_facilityPage.equals(linkPage)) {
                                if (validatorType == null) validatorType = "DBVALIDATOR_FACILITY";
                                if (displayFields == null) displayFields = new String[] {"0FNA"};
                            } else if (m_ICD9Page.equals(linkPage)) {
                                if (validatorType == null) validatorType = "DBVALIDATOR_ICD9_CODE";
                                if (displayFields == null) displayFields = new String[] {"09CO"};
                            } else if (m_insurerPage.equals(linkPage)) {
                                if (validatorType == null) validatorType = "DBVALIDATOR_INS_PROV";
                                if (displayFields == null) displayFields = new String[] {"0INA"};
                            } else if (m_referrerPage.equals(linkPage)) {
                                if (validatorType == null) validatorType = "DBVALIDATOR_REF_PHYS";
                                if (displayFields == null) displayFields = new String[] {"0XNA"};
                            } else if (m_doctypePage.equals(linkPage)) {
                                if (validatorType == null) validatorType = "DBVALIDATOR_DOC_TYPE";
                                if (displayFields == null) displayFields = new String[] {"DTNA", "DTBE"};    
                            } else if (m_userPage.equals(linkPage)) {
                                if (validatorType == null) validatorType = "DBVALIDATOR_USER";
                                if (displayFields == null) displayFields = new String[] {"UNAM"};  
                            } else if (m_locationPage.equals(linkPage)) {
                                if (validatorType == null) validatorType = "DBVALIDATOR_LOCATION";
                                if (displayFields == null) displayFields = new String[] {"LOUI", "LONA"};
                            } else if (m_ldapConfPage.equals(linkPage)) {
                                if (validatorType == null) validatorType = "DBVALIDATOR_LDAPCONF";
                                if (displayFields == null) displayFields = new String[] {"LDID"};
                            } else if (m_practicePage.equals(linkPage)) {
                                if (validatorType == null) validatorType = "DBVALIDATOR_PRACTICE";
                                if (displayFields == null) displayFields = new String[] {"PIUD"};
                            } else {
                                if (validatorType == null) validatorType = "DBVALIDATOR_ORDER";
                                if (displayFields == null) displayFields = new String[] {"0NAM","0HNA"};
                            }

                            String message;
                            // One match uses the singular key with the record kind; more matches
                            // use the plural key with the kind's key plus the _PLURAL suffix. Both
                            // take the field label as the second argument.
                            if (numOfResult == 1) {
                                message = LocalizedMessage.getCompoundMessage("DBVALIDATOR_COLLIDING_MSG",
                                                                              new Format[]{null, null},
                                                                              new Object[]{LocalizedMessage.getSimpleMessage(validatorType),
                                                                                           collidingDisplay},
                                                                              false);
                            } else {
                                message = LocalizedMessage.getCompoundMessage("DBVALIDATOR_COLLIDING_MSG_PLURAL",
                                                                              new Format[]{null, null},
                                                                              new Object[]{LocalizedMessage.getSimpleMessage(validatorType+"_PLURAL"),
                                                                                           collidingDisplay},
                                                                              false);
                            }
                            // The colliding value is appended outside the localised text, in
                            // parentheses.
                            message+=" ("+actValue+")";
                            if (isWarning) {
                                m_warnings.add(message);
                            } else {
                                m_errors.add(message);
                            }
                            while (rs.next()) {
                                String warn = "";
                                // The matching row's ID is read by the root record's first ID
                                // column name; it is used both to open that row and as the
                                // edit-link parameter.
                                String IDvalue = rs.getString(getRootRec().m_IDfieldDbName.get(0));
                                for (int i=0; i<displayFields.length; i++) {
                                    String colid = displayFields[i];

                                    // A fresh data source for the matching row is built inside the
                                    // field loop, once per display field and per row. On the order
                                    // page, joinAll is applied to it before getTableFor, whose
                                    // result gives the table prefix shown before the label.
                                    DBLayoutDataSource dblds = new DBLayoutDataSource(session, null, getRootRec().m_stable, getRootRec().m_IDfields.get(0).m_sfieldID, IDvalue);
                                    Helper.DEBUG("handleCollidingRecords","rootrec table: "+getRootRec().m_stable);
                                    if (m_orderPage.equals(linkPage)) {
                                        SchedulerInterface.joinAll(session, dblds);
                                    }

                                    String tableName = dblds.getTableFor(colid);
                                    String disp = tb.getTablePrefix(tableName)+getLabel(colid);
                                    IMType type = IMType.getTypeForColid(colid);
                                    String value = dblds.getValue(session, colid);
                                    if (value != null) {
                                        // Fields of one matching row are joined by an HTML line
                                        // break, and null values are skipped.
                                        if (!"".equals(warn)) warn += "<br>";
                                        warn += disp+": "+type.displayText(session, value);
                                    }
                                }
                                if (isWarning) {
                                    m_warnings.addEx(warn);
                                } else {
                                    m_errors.addEx(warn);
                                }

                                // Worked example with the default threshold 4: three matches give
                                // each row its own edit link; four or more give no per-row links
                                // and, after the loop, a single list link.
                                if (displayEdits && numOfResult < seeListNum) {
                                    Properties props = new Properties();
                                    props.setProperty(getRootRec().m_IDfields.get(0).m_sfieldID, IDvalue);
                                    if (isWarning) {
                                        m_warnings.addLink(this, linkPage, "edit", props,
                                                           LocalizedMessage.getCompoundMessage("DBVALIDATOR_COLLIDING_EDIT_THIS_INSTEAD",
                                                                                               new Format[]{null},
                                                                                               new Object[]{LocalizedMessage.getSimpleMessage(validatorType)},
                                                                                               false));
                                    } else {
                                        m_errors.addLink(this, linkPage, "edit", props,
                                                         LocalizedMessage.getCompoundMessage("DBVALIDATOR_COLLIDING_EDIT_THIS_INSTEAD",
                                                                                             new Format[]{null},
                                                                                             new Object[]{LocalizedMessage.getSimpleMessage(validatorType)},
                                                                                             false));
                                    }
                                }
                            }
                            // The list link filters the target page by the colliding column and
                            // value rather than by ID, so it shows every row that shares the
                            // value.
                            if (displayEdits && numOfResult >= seeListNum) {
                                Properties props = new Properties();
                                props.setProperty(collidingColid, actValue);
                                if (isWarning) {
                                    m_warnings.addLink(this, linkPage, "list", props,
                                                       LocalizedMessage.getCompoundMessage("DBVALIDATOR_COLLIDING_SEE_INSTEAD",
                                                                                           new Format[]{null},
                                                                                           new Object[]{LocalizedMessage.getSimpleMessage(validatorType+"_PLURAL")},
                                                                                           false));
                                } else {
                                    m_errors.addLink(this, linkPage, "list", props,
                                                     LocalizedMessage.getCompoundMessage("DBVALIDATOR_COLLIDING_SEE_INSTEAD",
                                                                                         new Format[]{null},
                                                                                         new Object[]{LocalizedMessage.getSimpleMessage(validatorType+"_PLURAL")},
                                                                                         false));
                                }
                            }
                            if (isWarning) {
                                m_warnings.addEx("");
                            } else {
                                m_errors.addEx("");
                            }
                        }
                    }
                }
            } catch(Throwable th) {
                // Unlike the related-procedure check, failures here propagate to the caller, with
                // the full stack text as the exception message.
                throw new RuntimeException (Helper.throwable2String(th));
            }
        }
    }



    /**
     * Returns a new calendar set to the current date and time in the default time zone; subclasses
     * can override it to supply another reference time.
     */
    protected GregorianCalendar getOrderCalendar() {
        GregorianCalendar cal = new GregorianCalendar();
        return cal;
    }

    /**
     * Delegates to Helper, so the accepted date format is whatever Helper.getCalendarFromDate
     * parses.
     */
    protected GregorianCalendar getCalendarFromDate(String date) {
        return Helper.getCalendarFromDate(date);
    }

    /**
     * Static delegate to Helper.addTimes; the time formats accepted and the result format are
     * those of that helper.
     */
    protected static String addTimes(String time1, String time2) {
        return Helper.addTimes(time1, time2);
    }


    /**
     * Marks one field of the iterator's current record as read-only. The row id list is rebuilt by
     * reading each ID field of that record's table, in the order the entry lists them.
     */
    protected void setNonEditable(Session session, String colid, RecordIterator recIter) {
        String tableName = recIter.getTable();
        List<String> rowIDs = new Vector<String>();
        for (FieldPointer idField: getEntry().getIDField(tableName)) {
            rowIDs.add(recIter.getValue(session,idField.m_sfieldID));
        }

        getEntry().setNonEditable(new FieldInstancePointer(tableName, rowIDs, colid));
    }

    /**
     * Same for the root record, using its own table and row id list directly.
     */
    protected void setNonEditable(String colid) {
        String tableName = getRootRec().m_stable;
        getEntry().setNonEditable(new FieldInstancePointer(tableName, getRootRec().m_rowID, colid));
    }

    protected void setPrimaryWarning(Session session, String[] colids) {
        // Only single-column keys are accepted here; anything else throws before any value is
        // read.
        if (getRootRec().m_IDfields.size() != 1) {
            throw new RuntimeException("The method 'setPrimaryWarning' is not ready for complex ID fields handling.");
        }
        String parIsNew = "";
        if ("Yes".equals(parIsNew)) return;
        for (int i=0; i<colids.length; i++) {
            String newVal = getValue(session, colids[i]);
            String oldVal = getDBValue(session, colids[i]);
            // A column counts as changed when the current value is non-null and differs from the
            // stored one, or when it is null while the stored one is not. For example, current A
            // and stored empty is a change; both null is not.
            if (newVal != null && !newVal.equals(oldVal) ||
                newVal == null && oldVal != null) {
                boolean needWarning = false;

                String ident = "";
                String usedby = "";

                if (needWarning) {
                    m_warnings.addNotStateDependant(LocalizedMessage.getCompoundMessage("DBVALIDATOR_WARNINGS",
                                                                                        new Format[]{null, null, null},
                                                                                        new Object[]{ident, getLabel(colids[i]), usedby},
                                                                                        true));
                }
            }
        }
    }

    /**
     * Sets one column to the same value in every row of a table, optionally sparing the row whose
     * ID column equals exceptID; no match filter is applied.
     */
    public void setEachRecordsValue(String table, String colid, String value, String IDcolid, String exceptID) {
        setEachRecordsValue(table, colid, value, IDcolid, exceptID, null, null);
    }

    /**
     * Builds an UPDATE whose arguments are bound in order: the new value, then exceptID if given,
     * then matchValue if matchColid is given. IDcolid is used only when exceptID is non-null, and
     * with neither filter every row of the table is updated. For example, exceptID 17 plus a match
     * column gives update T set C=? where ID != ? AND M = ?.
     */
    public void setEachRecordsValue(String table, String colid, String value, String IDcolid, String exceptID, String matchColid, String matchValue){
        TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
        String command = "update "+table +" set "+tb.getDbName(colid)+"=?";
        if (exceptID != null) {
            command += " where "+tb.getDbName(IDcolid)+" != ?";
        }
        if (matchColid != null) {
            // The match condition joins with AND when the exceptID clause already opened the
            // WHERE, and opens the WHERE itself otherwise.
            if (exceptID != null) {
                command += " AND ";
            } else {
                command += " WHERE ";
            }
            command += tb.getDbName(matchColid) + " = ?";
        }

        try (SmartPreparedStatement sps = EPDBConnector.getNonCachedSps(command)) {
            // argIndex advances only for the clauses actually added, so the placeholders and
            // arguments stay aligned in every combination.
            int argIndex = 1;
            sps.setStringArg(argIndex++, value);
            if (exceptID != null) {
                sps.setStringArg(argIndex++, exceptID);
            }
            if (matchColid != null) {
                sps.setStringArg(argIndex++, matchValue);
            }
            Helper.DEBUG("command: "+command);
            sps.executeUpdate();
        } catch (SQLException e) {
            // An SQL error is logged together with the full command and is not rethrown, so
            // callers cannot tell whether any rows were updated.
            Helper.ERRORLOG("SQL Exception, command:"+command+" Exception:"+Helper.throwable2String(e));
        }
    }
}
