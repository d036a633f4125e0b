/*
 * Provides static helpers for the scheduler's tables and its operation log. Callers fill a
 * Properties map keyed by log column ids through getColidsToLog with fillLogFieldsWithSimpleData,
 * the makeLogFieldsFrom* methods and logChangedFields, then hand it to logIntoTable. logIntoTable
 * writes one log row, plus a job-tracker row when tracker columns are present, and for study-level
 * entries with an action it queues a task for each active callback registered for that action. The
 * order helpers find, soft-delete or rewrite order rows by id, logging an entry for each matched
 * row before changing it. Table names come from IMEnvBase environment keys, and column names come
 * from the TableBrokerFacade's colid lookups.
 */
package mellevex.scheduler;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dotcom.DotcomConfig;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LDSRecord;
import mellevex.layout.datasource.pointer.FieldInstancePointer;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.types.IMType;
import mellevex.types.enumeration.IMTypeos;
import mellevex.util.CreateTaskFile;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.OperLogEntry;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * This class is used to manage the scheduler tables.
 */
public class SchedulerInterface
{


	/**
	 * Sets a column for the formData Map
	 * @param formData the Map
	 * @param tableName the tableName
	 * @param rowID the ID of the row
	 * @param colID the colID of the column
	 * @param value the value
	 */
	public static void  setColumn(Map<String [], String []> formData, String tableName, String rowID, String colID, String value)
	{
		// The key names the target cell as table, row and column; the value pairs an empty first
		// slot with the new value.
		String [] colDesc = {tableName, rowID, colID};
		String [] valueDesc = {"", value};
		formData.put(colDesc, valueDesc);
	}

	/**
	 * Returns pairs of table column id to log column id. Only the two study layouts get pairs; any
	 * other layout yields an empty Properties, so fillLogFieldsWithSimpleData then copies nothing.
	 * A null layoutType throws on the first equals call.
	 */
	public static Properties getColidsToLog(String layoutType)
	{
		Properties colids = new Properties();

		if (layoutType.equals("pacsStudyEdit") || layoutType.equals("pacsStudy"))
		{
			// For example, the value held in PANM is logged under 0LLP; SYUI is logged under its
			// own id.
			colids.setProperty("PANM", "0LLP");
			colids.setProperty("MODY", "0LMO");
			colids.setProperty("SYUI", "SYUI");
			colids.setProperty("PAID", "0LPD");
			colids.setProperty("SYDT", "0LSD");
			colids.setProperty("ACCN", "0LLA");
			colids.setProperty("DSCR", "0LDS");
			colids.setProperty("BDYP", "0LBP");
			colids.setProperty("SCHD", "0LSS");
			colids.setProperty("SCSD", "0LSE");
			colids.setProperty("REAS", "0LRE");
		}

		return colids;
	}

	/**
	 * Walks every pair from getColidsToLog, reads the table column from the data source and stores
	 * it under the log column. A log column the caller has already set is left alone, so earlier
	 * values win over data-source values.
	 */
	public static void fillLogFieldsWithSimpleData(Session session, DBLayoutDataSource ds, String tableName, String layout, Properties logFields)
	{
		Properties colidpairs = getColidsToLog(layout);
		for (Enumeration keys = colidpairs.keys(); keys.hasMoreElements(); )
		{
			String tableColid = (String) keys.nextElement();
			String logColid = colidpairs.getProperty(tableColid);
			if (logColid != null && !"".equals(logColid))
			{
				if (logFields.getProperty(logColid)==null)
				{
					String value = ds.getValue(session, new FieldPointer(tableName,tableColid));

					// Properties rejects null values, so a field the data source cannot resolve is
					// simply skipped.
					if (value != null)
					{
						logFields.setProperty(logColid, value);
					}
				}
			}
		}
	}


	/**
	 * The shorter overloads here and below pass null for the missing data source, reason or state
	 * and delegate to the longest form.
	 */
	public static void makeLogFieldsFromOrder(Session is, String orderID, Properties logFields)
	{
		makeLogFieldsFromOrder(is, orderID, logFields, null, null, null);
	}


	public static void makeLogFieldsFromOrder(Session is, String orderID, Properties logFields, String reason, String state)
	{
		makeLogFieldsFromOrder(is, orderID, logFields, null, reason, state);
	}
	public static void makeLogFieldsFromOrder(Session is, String orderID, Properties logFields, DBLayoutDataSource dataSource)
	{
		makeLogFieldsFromOrder(is, orderID, logFields, dataSource, null, null);
	}

	public static void makeLogFieldsFromOrder(Session is, String orderID, Properties logFields, String reason)
	{
		makeLogFieldsFromOrder(is, orderID, logFields, null, reason, null);
	}

	public static void makeLogFieldsFromOrder(Session is, String orderID, Properties logFields, DBLayoutDataSource dataSource, String reason, String state)
	{
		Helper.ERRORLOG("SchedulerInterface.makeLogFieldsFromOrder called!!");
	}

	public static void makeLogFieldsFromPatient(Session is, String patientID, Properties logFields)
	{
		makeLogFieldsFromPatient(is, patientID, logFields, null);
	}

	public static void makeLogFieldsFromPatient(Session is, String patientID, Properties logFields, DBLayoutDataSource dataSource)
	{
		Helper.ERRORLOG("SchedulerInterface.makeLogFieldsFromPatient called!!");
	}

	public static void makeLogFieldsFromFacility(Session is, String facilityID, Properties logFields)
	{
		makeLogFieldsFromFacility(is, facilityID, logFields, null);
	}

	public static void makeLogFieldsFromFacility(Session is, String facilityID, Properties logFields, DBLayoutDataSource dataSource)
	{
		Helper.ERRORLOG("SchedulerInterface.makeLogFieldsFromFacility called!!");
		return;
	}


	public static void makeLogFieldsFromProcedure(Session is, String procedureID, Properties logFields)
	{
		makeLogFieldsFromProcedure(is, procedureID, logFields, null);
	}

	public static void makeLogFieldsFromProcedure(Session is, String procedureID, Properties logFields, DBLayoutDataSource dataSource)
	{
		Helper.ERRORLOG("SchedulerInterface.makeLogFieldsFromProcedure called!!");
	}



	public static void makeLogFieldsFromInsurer(Session is, String insurerID, Properties logFields)
	{
		makeLogFieldsFromInsurer(is, insurerID, logFields, null);
	}

	public static void makeLogFieldsFromInsurer(Session is, String InsurerID, Properties logFields, DBLayoutDataSource dataSource)
	{
		Helper.ERRORLOG("SchedulerInterface.makeLogFieldsFromInsurer called!!");
	}



	public static void makeLogFieldsFromICD9(Session is, String ID, Properties logFields)
	{
		makeLogFieldsFromICD9(is, ID, logFields, null);
	}

	public static void makeLogFieldsFromICD9(Session is, String ICD9ID, Properties logFields, DBLayoutDataSource dataSource)
	{
		Helper.ERRORLOG("SchedulerInterface.makeLogFieldsFromICD9 called!!");
	}


	public static void makeLogFieldsFromReferrer(Session is, String ReferrerID, Properties logFields)
	{
		makeLogFieldsFromReferrer(is, ReferrerID, logFields, null);
	}

	public static void makeLogFieldsFromReferrer(Session is, String referrerID, Properties logFields, DBLayoutDataSource dataSource)
	{
		Helper.ERRORLOG("SchedulerInterface.makeLogFieldsFromReferrer called!!");
	}



	public static void makeLogFieldsFromDevice(Session is, String DeviceID, Properties logFields)
	{
		makeLogFieldsFromDevice(is, DeviceID, logFields, null);
	}

	public static void makeLogFieldsFromDevice(Session is, String deviceID, Properties logFields, DBLayoutDataSource dataSource)
	{
		Helper.ERRORLOG("SchedulerInterface.makeLogFieldsFromDevice called!!");
	}


	public static void makeLogFieldsFromUser(Session is, String userID, Properties logFields)
	{
		makeLogFieldsFromUser(is, userID, logFields, null);
	}

	public static void makeLogFieldsFromUser(Session is, String userID, Properties logFields, DBLayoutDataSource dataSource)
	{
		// Sets only the entry level 0LTA to User; userID and the data source are not read.
		logFields.setProperty("0LTA", "User");
	}


	public static void makeLogFieldsFromLocation(Session session, String locationID, Properties logFields)
	{
		makeLogFieldsFromLocation(session, locationID, logFields, null);
	}

	public static void makeLogFieldsFromLocation(Session session, String locationID, Properties logFields, DBLayoutDataSource dataSource)
	{
		// The id argument takes precedence. The LOID column of the location table in the data
		// source is read only when no id is passed and a data source exists.
		String locationTable = IMEnvBase.getEnv("LOCATIONTBL");

		if ( ( locationID == null ) && ( dataSource != null ) )
			locationID = dataSource.getValue(session, new FieldPointer(locationTable, "LOID"));

		// records not yet saved carry a temporary id
		if ((locationID != null) && !locationID.startsWith("newRecId"))
			logFields.setProperty("0LLI", locationID);

		// The level is set even when no id was found, e.g. null id and null data source leave only
		// 0LTA=Location.
		logFields.setProperty("0LTA", "Location");
	}


	public static void makeLogFieldsFromDoctype(Session session, String DoctypeID, Properties logFields)
	{
		makeLogFieldsFromDoctype(session, DoctypeID, logFields, null);
	}

	/**
	 * Resolves the id like the location variant, from the argument first and then from DTID, but
	 * with no temporary-id filter. The level name comes from OperLogEntry.LEVEL.DOCTYPE.
	 */
	public static void makeLogFieldsFromDoctype(Session session, String DoctypeID, Properties logFields, DBLayoutDataSource dataSource)
	{
		String DoctypeTable = IMEnvBase.getEnv("DOCTYPETBL");

		if ( ( DoctypeID == null ) && ( dataSource != null ) )
			DoctypeID = dataSource.getValue(session, new FieldPointer(DoctypeTable, "DTID"));

		if (DoctypeID != null)
			logFields.setProperty("0LYI", DoctypeID);

		logFields.setProperty("0LTA", OperLogEntry.LEVEL.DOCTYPE.getName());
	}





	/**
	 * Writes one log entry from fields and then fires callbacks. A commit failure goes to
	 * defaultCatch and does not stop the callback step. Callbacks run only when 0LAC is set and
	 * 0LTA equals the STUDY level name. A null session is allowed; it changes only the default
	 * user.
	 */
	public static void logIntoTable(Session is, Properties fields)
	{
		String logTable = IMEnvBase.getEnv("SCHEDULERLOGTBL");
		String trackerTable = IMEnvBase.getEnv("JOBTRACKERTBL");
		// we need the primary field id of the LOG table
		String IDName = "0LID";

		Helper.DEBUG("Logintotable fields:"+Helper.toString(fields));



		// The layout data source is keyed by 0LID over the log table, and the tracker table is
		// joined so that one entry can hold a parent log record and a child tracker record.
		DBLayoutDataSource ds = new DBLayoutDataSource(is, null, logTable, IDName, null, "schLog");

		// add the tracking table
		ds.addJoinTable(is,  logTable, trackerTable );
		// create the type table entry
		DBLDSEntry entry = new DBLDSEntry(ds);

		LDSRecord logRec = entry.addRecord(logTable, null);
		LDSRecord trackerRec = null;

		for (Enumeration eFields = fields.propertyNames(); eFields.hasMoreElements(); )
		{
			String colid = (String) eFields.nextElement();
			String value = fields.getProperty(colid);

			if (value == null)
				continue;

			// we need the table
			Set<String> tables = IMBaseFieldManagerImpl.staticGetTableNames(colid);

			// Routing depends on which tables the field manager lists for the colid. A colid that
			// belongs to the tracker table goes to the tracker record; all others go to the log
			// record.
			if (tables.contains(trackerTable))
			{
				if (trackerRec == null)
				{
					// The tracker record is created lazily as a child of the log record, so it
					// exists only when at least one tracker colid is present. Later tracker colids
					// reuse it.
					trackerRec = entry.addRecord(trackerTable, logRec);
				}
				trackerRec.setValue(colid, value);
			}
			else
			{
				logRec.setValue(colid, value);
			}
		}

		// the standard fields timestamp
		GregorianCalendar cal = new GregorianCalendar();
		// The event time comes from the moment of this call, formatted by calcDayTimeStr.
		logRec.setValue("0LED", Helper.calcDayTimeStr(cal));

		// the user
		if (fields.getProperty("0LUI") == null)
		{
			// The session's profile user is used when there is one, and "PACS" otherwise.
			// orderChangeState and orderDelete pass a null session, so they take "PACS".
			if (is != null)
				logRec.setValue("0LUI", is.getProfileUser().getUserId());
			else
				logRec.setValue("0LUI", "PACS");
		}

		// the default type
		if (fields.getProperty("0LTY") == null)
		{
			// INFO is applied only when the caller gave no type.
			logRec.setValue("0LTY", "INFO");
		}
		// The source id 0LLS is written only when DotcomConfig reports one.
		String selfID = DotcomConfig.selfId();
		if (selfID!=null)
			logRec.setValue("0LLS", selfID);

		try
		{
			// commit it into the database
			entry.commit(is);
		}
		catch (Exception e)
		{
			Helper.defaultCatch(e);
		}
		// find callbacks
		String level =  fields.getProperty("0LTA");
		String action =  fields.getProperty("0LAC");
		Helper.DEBUG("callback: level:"+level+" action:"+action);
		if (action==null)
			return;

		if (!OperLogEntry.LEVEL.STUDY.getName().equals(level))
			return;
try
{
			// Joins the callback registry with the URL table and keeps only active rows whose
			// LOGACTION equals the action, which is escaped by sqlEncode.
			String query = "select CBNAME from " + IMEnvBase.getEnv("CALLBACKREGISTRYTBL") +
						   " natural left join " + IMEnvBase.getEnv("CALLBACKURLTBL") +
						   " where LOGACTION='" + Helper.sqlEncode(action) + "'" + " AND ACTIVE='yes'";
			Helper.DEBUG("callback: query:"+query);
			try(ResultSet rs = IMEnv.getDB().prepareStatement(query).executeQuery())
			{
				// create a callback task for every active registered callback
				while (rs.next())
				{
					String callback = rs.getString("CBNAME");
					// Builds the command from the converted CASES_HOME path, e.g. callback name cb
					// gives <path>.CallbackTask -c "cb", and queues it as a CALLBACK_HOOK task
					// file.
					String command = Helper.convertPathForJavaTask(IMEnvBase.getEnv("CASES_HOME")) +
										 ".CallbackTask -c \"" + callback + "\"";
					CreateTaskFile.createTask("CALLBACK_HOOK", command);
					Helper.DEBUG("callback: " + callback + " command:" + command);
				}
			}
		}
		catch(SQLException sqlEx)
		{
			// Query failures are only logged, so the log row written above stays committed.
			Helper.ERRORLOG("Exception:"+Helper.throwable2String(sqlEx));
		}
	}

	/**
	 * Joins each subtable to its parent on the given colid, forming a tree rooted at the order
	 * table. The branches are patient to patient-insurer to insurer, devproc to device to
	 * facility, procedure to inter, order-referrer to referrer, plus order-insurer and ICD9. Every
	 * parent is the order table or a table joined on an earlier line.
	 */
	public static void joinAll(Session session, DBLayoutDataSource ds)
	{
		String orderTable = IMEnvBase.getEnv("SCHEDULERORDERTBL");
		String patientTable = IMEnvBase.getEnv("SCHEDULERPATIENTTBL");
		String devprocTable = IMEnvBase.getEnv("SCHEDULERDEVPROCTBL");
		String deviceTable = IMEnvBase.getEnv("SCHEDULERDEVICETBL");
		String procedureTable = IMEnvBase.getEnv("SCHEDULERPROCEDURETBL");
		String facilityTable = IMEnvBase.getEnv("SCHEDULERFACILITYTBL");
		String orderreferrerTable = IMEnvBase.getEnv("SCHEDULERORDERREFERRERTBL");
		String referrerTable = IMEnvBase.getEnv("SCHEDULERREFERRERTBL");
		String patientinsurerTable = IMEnvBase.getEnv("SCHEDULERPATIENTINSURERTBL");
		String insurerTable = IMEnvBase.getEnv("SCHEDULERINSURERTBL");
		String orderinsurerTable = IMEnvBase.getEnv("SCHEDULERORDERINSURERTBL");
		String interTable = IMEnvBase.getEnv("SCHEDULERINTERTBL");
		String ICD9Table = IMEnvBase.getEnv("SCHEDULERICD9TBL");

		// add all subtables
		ds.addJoinTable(session, orderTable, patientTable, "0PAI");
		ds.addJoinTable(session, orderTable, devprocTable, "0EID");
		ds.addJoinTable(session, devprocTable, deviceTable, "0DID");
		ds.addJoinTable(session, orderTable, procedureTable, "0HID");
		ds.addJoinTable(session, deviceTable, facilityTable, "0FID");
		ds.addJoinTable(session, orderTable, orderreferrerTable, "0YID");
		ds.addJoinTable(session, orderreferrerTable, referrerTable, "0XID");
		ds.addJoinTable(session, orderTable, orderinsurerTable, "0QID");
		ds.addJoinTable(session, patientTable, patientinsurerTable, "0BID");
		ds.addJoinTable(session, patientinsurerTable, insurerTable, "0IID");
		ds.addJoinTable(session, procedureTable, interTable, "0RID");
		ds.addJoinTable(session, orderTable, ICD9Table, "09ID");
	}


	/**
	 * Returns false for a null id. For each order row matching the id, it logs a PACSStateChange
	 * entry and then issues one UPDATE setting every non-null field. The result is true if any
	 * update touched a row. Any failure is rethrown as a RuntimeException carrying the stack text.
	 */
	public static boolean orderChangeState(String orderID, Properties fields )
	{
		if (orderID == null)
			return(false);

		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);

		try
		{
			try(Statement st = IMEnv.getDB().createStatement(); Statement st2 = IMEnv.getDB().createStatement())
			{
				boolean found = false;
				String table = IMEnvBase.getEnv("SCHEDULERORDERTBL");

				String IDdbName = tb.getDbName("0ZID");
				tb.getDbName("0ZST");
				tb.getDbName("0ZCS");

				// The state is read once before the loop; the same value feeds the log text and
				// the 0ZST column.
				String state =  fields.getProperty("0ZST");

				String query = "select * from " + table + " where " + IDdbName + " = '" + Helper.sqlEncode(orderID) + "'";
				ResultSet rs = st.executeQuery(query);
				while ( rs.next() )
				{
					// here we can log into the tracker the states changed....
					Properties logFields = new Properties();
					logFields.setProperty("0LAC", "PACSStateChange");
					logFields.setProperty("0LIN", IMTypeos.getDisplayedValue(state));

					// Reason and session are null here, so logIntoTable records the user as PACS.
					makeLogFieldsFromOrder(null, orderID, logFields, null, state);
					logIntoTable(null, logFields);



					String update = "update " + table + " set ";
					String update2 = "";

					// now process all the columns of the incoming data structure.
					// we set the last modified time here - if it is not in the fields.
					if ( fields.getProperty("0ZMT") == null)
						fields.setProperty("0ZMT", Helper.calcDayTimeStr(new GregorianCalendar()));

					for ( Enumeration el = fields.keys(); el.hasMoreElements(); )
					{
						String colid = (String) el.nextElement();
						String value = fields.getProperty(colid);
						Helper.DEBUG("PACSSTATECHANGE colid:"+colid+" ,value:"+value);

						if ("0ZST".equals(colid))
							value = state;

						if (value != null)
						{
							// Fragments are concatenated, and one leading character is removed
							// below, so each fragment must begin with a one-character separator
							// for the joined SET list to be valid.
							update2 += IMType.createSQLUpdateCommandFromColid(colid, value);
						}

					}
					if (update2.length()>0)
					{
						// drop the leading separator
						update2 = update2.substring(1);

						// add the key of the order row
						update += update2 + " where " + IDdbName + " = '" + Helper.sqlEncode(orderID) + "'";
						// call the database
						Helper.DEBUG("PACSSTATECHANGE update:"+update);
						// A second statement is needed because re-executing st would close the
						// ResultSet still being iterated.
						int rownum = st2.executeUpdate(update);


						if (rownum > 0)
							found = true;

					}
				}
				return found;
			}
		} catch (Throwable th)
		{
			throw new RuntimeException(Helper.throwable2String(th));
		}
	}

	/**
	 * Performs a soft delete: for each matching order row it logs PACSDelete and then sets the
	 * table's _D flag column to yes instead of removing the row. Returns true if any update
	 * touched a row; failures become RuntimeException.
	 */
	public static boolean orderDelete(String orderID)
	{
		if (orderID == null)
			return(false);

		try
		{
			try(Statement st = IMEnv.getDB().createStatement(); Statement st2 = IMEnv.getDB().createStatement())
			{
				TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
				boolean found = false;
				String table = IMEnvBase.getEnv("SCHEDULERORDERTBL");

				String IDdbName = tb.getDbName("0ZID");

				String query = "select * from " + table+ " where "+ IDdbName + " = '" + Helper.sqlEncode(orderID) +"'";
				ResultSet rs = st.executeQuery(query);
				// The flag column is the table name plus _D, e.g. table T uses column T_D.
				String deletedField = table + "_D";
				while ( rs.next() )
				{
					// here we can log into the tracker the states changed....

					Properties logFields = new Properties();
					logFields.setProperty("0LAC", "PACSDelete");
					makeLogFieldsFromOrder(null, orderID, logFields);
					logIntoTable(null, logFields);

					String update = "update " + table + " set " + deletedField + "='yes' where " + IDdbName + " = '" + Helper.sqlEncode(orderID) + "'";

					// st2 is used for the same reason as in orderChangeState, since st still holds
					// the open result set.
					int rownum = st2.executeUpdate(update);

					if (rownum > 0)
						found = true;
				}

				return found;
			}
		} catch (Throwable th)
		{
			throw new RuntimeException(Helper.throwable2String(th));
		}
	}

	/**
	 * Returns null for a null or blank accession number. Otherwise it returns the ids of matching
	 * orders whose deleted column is exactly 'no', which may be an empty list; rows with a null id
	 * are skipped.
	 */
	public static List<String> getExistingOrders(String accNo, Session is, boolean sendOrders)
	{
		if (accNo == null || "".equals(accNo.trim()))
			return(null);

		try
		{
			try(Statement st = IMEnv.getDB().createStatement())
			{
				TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
				List<String> foundIDs = new ArrayList<String>();

				String table = IMEnvBase.getEnv("SCHEDULERORDERTBL");

				String accNodbName = tb.getDbName("0ZAN");
				String IDdbName = tb.getDbName("0ZID");
				String deleteddbName = tb.getDbName("0ZDL");

				// Rows whose deleted column is NULL do not satisfy = 'no' in SQL, so they are not
				// returned.
				String query = "select * from " + table + " where " + accNodbName + " = '" + Helper.sqlEncode(accNo) + "' AND " + deleteddbName + " = 'no'";

				ResultSet rs = st.executeQuery(query);
				while ( rs.next() )
				{
					String orderID = rs.getString(IDdbName);
					if (orderID != null)
						foundIDs.add(orderID);
				}

				return foundIDs;
			}
		} catch (Throwable th)
		{
			throw new RuntimeException(Helper.throwable2String(th));
		}
	}




	/**
	 * Static and process-wide; it keeps this fixed initial stamp until setNewAdminVersion is first
	 * called.
	 */
	private static String m_adminVersion = "19700101_000000";
	/**
	 * Stamps the admin version with the current date and time.
	 */
	public static void setNewAdminVersion()
	{
		m_adminVersion = Helper.calcDayTimeStr(new GregorianCalendar());
	}

	public static String getAdminVersion()
	{
		return(m_adminVersion);
	}

	/**
	 * Returns an empty string for a null oper or Print. Otherwise it maps oper to an action and
	 * looks up the message keyed ACTION_LABEL. For example, label "Patient Order" with oper
	 * "NewOrder" gives key NEW_PATIENT_ORDER, while any unmatched oper falls back to EDIT.
	 */
	public static String putLabel(String label, String oper) throws IOException
	{
		if (oper == null || "Print".equals(oper))
			return("");

		String action = "EDIT";
		// View and Cancel must match exactly, while the other actions match by prefix; checks run
		// in this order.
		if ("View".equals(oper) || "Cancel".equals(oper))
			action = oper.toUpperCase();
		else if (oper != null && oper.startsWith("New"))
			action = "NEW";
		else if (oper != null && oper.startsWith("CheckIn"))
			action = "CHECKIN";
		else if (oper != null && oper.startsWith("CheckOut"))
			action = "CHECKOUT";

		// Spaces become underscores so a multi-word label forms a single key segment; a null label
		// throws here.
		String txt = label.replace(" ", "_");

		return("<table border=\"0\" cellpadding=\"10\" cellspacing=\"0\" width=\"100%\"><tbody><tr><td class=BgShadow><font size=\"4\">&nbsp;&nbsp;" +
			   LocalizedMessage.getSimpleMessage(action + "_" + txt.toUpperCase()) + "</font><br></td></tr></table>");
	}

	/**
	 * Soft-deletes rows by setting the tableName_D column to yes where the colid's database column
	 * equals ID, which is bound as a parameter. Returns true if at least one row changed; SQL
	 * errors go to defaultCatch and yield false.
	 */
	public static boolean deleteRecord(String tableName, String IDFieldName, String ID)
	{
		boolean retval = false;
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);

		try
		{
			String rowIDName = tb.getDbName(IDFieldName);
			String deletedName = tableName + "_D";

			String update = "update " + tableName + " set " + deletedName + " = 'yes' where " + rowIDName + " = ?";

			// call the database
			PreparedStatement st = IMEnv.getDB().prepareStatement(update);
			st.setString(1, ID);
			int rownum = st.executeUpdate();

			st.close();

			if (rownum > 0)
				retval = true;
		}
		catch(SQLException th)
		{
			Helper.defaultCatch(th);
		}

		return(retval);
	}


	/**
	 * Returns the 0EID of the first device-procedure row matching both ids, or null if none
	 * matches. The query has no ORDER BY, so with several matches the row returned depends on the
	 * database. Errors are rethrown as RuntimeException.
	 */
	public static String getDeviceProcedureID(String deviceID, String procID)
	{
		try
		{
			TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
			String table = IMEnvBase.getEnv("SCHEDULERDEVPROCTBL");

			String IDdbName = tb.getDbName("0EID");
			String deviceIDdbName = tb.getDbName("0EDI");
			String procIDdbName = tb.getDbName("0EPI");


			String query = "select * from " + table+ " where "+ deviceIDdbName + " = ? AND " + procIDdbName + " = ?";
			Helper.DEBUG("getDeviceProcedureID","query: "+query);
			PreparedStatement st = IMEnv.getDB().prepareStatement(query);
			st.setString(1, deviceID);
			st.setString(2, procID);
			ResultSet rs = st.executeQuery();
			if ( rs.next() )
			{
				return(rs.getString(IDdbName));
			}
			st.close();
			return(null);
		} catch (Throwable th )
		{
			throw new RuntimeException(Helper.throwable2String(th));
		}
	}


	/**
	 * This methods returns true if a row with the specified ID exists in the natural join of the given tables.
	 * @param IDfieldDbName
	 * @param IDValue
	 * @param tables
	 * @return true if a matching row was found, false otherwise or on error.
	 */
	public static boolean isReferenced(String IDfieldDbName, String IDValue, List<String> tables)
	{
		try
		{
			// Joins the tables in list order, e.g. [A, B] gives "select * from A natural join B
			// where col = ?". An empty list leaves no table name, the statement fails, and the
			// catch returns false.
			String query = "select * from ";
			boolean first = true;
			for (Iterator<String> i = tables.iterator(); i.hasNext();)
			{
				String table = i.next();
				if(first == true)
				{
					first =  false;
				}
				else
				{
					query += " natural join ";
				}
				query += table;
			}

			query += " where " + IDfieldDbName + " = ?";
			try(PreparedStatement st = IMEnv.getDB().prepareStatement(query))
			{
				st.setString(1, IDValue);
				ResultSet rs = st.executeQuery();
				boolean retval = rs.next();
				return(retval);
			}
		} catch (Throwable th )
		{
			Helper.DEBUG("SchedulerInterface.isReferenced EXCEPTION: ", Helper.throwable2String(th));
			return(false);
		}
	}


	/**
	 * Builds a readable change summary into 0LIN and always sets it, so it becomes an empty string
	 * when nothing changed and replaces any earlier 0LIN. Each pointer is resolved to its record
	 * through table and row ids; pointers with no colid or no record are skipped.
	 */
	public static void logChangedFields(Set<FieldInstancePointer> changedFIPs, Properties logFields, DBLDSEntry entry)
	{
		String colid = null;
		String fieldValue = null;
		String oldValue = null;
		FieldInstancePointer fip = null;
		LDSRecord record = null;


		boolean found = false;
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		// all changed tables in all rows of all tables...
		String info = "";

		for (Iterator<FieldInstancePointer> i = changedFIPs.iterator(); i.hasNext();)
		{
			fip = i.next();

			colid = fip.m_sfieldID;
			if (colid == null)
				continue;

			// find the record of this field
			record = entry.getRecord(fip.m_source.m_stable, fip.m_rowIDs );
			if (record == null)
			{
				continue;
			}

			fieldValue =  record.getCurrentValue(colid, null );
			oldValue = record.getOldValue(colid, null );

			// Counts as unchanged only when both values are null or equal. For example, old "A"
			// and new "A" is skipped, while old null and new "B", or old "B" and new null, is
			// reported.
			if ((fieldValue == null && oldValue == null) || (oldValue!=null && oldValue.equals(fieldValue)))
				continue;


			// Output looks like "Changed fields: \nField: Label , Old Value: a , New Value: b ",
			// with each later field after " \n ".
			if (!found)
				info += "Changed fields: \n";
			else
				info += " \n ";

			info += "Field: ";

            String label =tb.getUiName(colid);
			boolean isInternal =  IMBaseFieldManagerImpl.INTERNALFIELDS.contains(colid);
			if (label == null)
			{
				info += "Unknown ";
			}
			else
			{
				info += label + " ";
			}

			// Fields listed in INTERNALFIELDS show only their label, never their values.
			if (oldValue != null && !isInternal)
			{
				info += ", Old Value: " + oldValue + " ";
			}
			if (fieldValue != null && !isInternal)
			{
				info += ", New Value: " + fieldValue + " ";
			}

			found = true;
		}

		logFields.setProperty("0LIN", info);

	}


	/**
	 * This method calculates the number of distinct orders scheduled between the given dates
	 * @param fromDate the start date and time
	 * @param toDate the end date and time
	 * @return the number of orders.
	 */
	public static int getOrderNum(String fromDate, String toDate)
	{
		int num = 0;

		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);

		String tableName = IMEnvBase.getEnv("SCHEDULERLOGTBL");

		try
		{
			// Counts distinct 0LOI values among log rows whose level is Order and action is
			// Schedule, with LOGEVENTDATE inside the inclusive range. Bound parameters are
			// strings, so the comparison follows the column's type. On SQL error the count stays
			// 0.
			String query = "select count(distinct(" + tb.getDbName("0LOI") + ")) from " + tableName + " where " +
						   tb.getDbName("0LTA") + "='Order' AND " +
						   tb.getDbName("0LAC") + "='Schedule' AND " +
						   "LOGEVENTDATE >= ? AND LOGEVENTDATE <= ?";

			try(PreparedStatement st = IMEnv.getDB().prepareStatement(query))
			{
				st.setString(1, fromDate);
				st.setString(2, toDate);
				ResultSet rs = st.executeQuery();
				if (rs.next())
				{
					num = rs.getInt(1);
				}
			}
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG("getCreatedOrders", "ERROR: " + Helper.throwable2String(e));
		}


		return(num);
	}

	/**
	 * Parses dt, adds seconds and formats the result again. A negative amount moves backwards, and
	 * Calendar.add carries over, e.g. adding 90 seconds to 23:59:00 gives 00:00:30 on the next
	 * day.
	 */
	public static String addToDateTime(String dt, int seconds)
	{
		GregorianCalendar calStart = Helper.getCalendarFromDate(dt);
		calStart.add(Calendar.SECOND, seconds);
		return(Helper.calcDayTimeStr(calStart));
	}

}
