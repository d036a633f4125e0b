/*
 * Moves old rows between a main table and its archive table, driven by a config file that maps
 * table names to an age in days. main reads archivetables.conf through DualPropsConfigReader from
 * the CONF and CASES_HOME paths and calls copyRows for each key. Only SchedulerLog is handled; any
 * other name stops the run with an exception.
 */
package cases;

import com.calretro.pacs.store.EPDBConnector;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;

public class ArchiveTables {
	/**
	 * Rows dated before the cutoff go from the table to LogArchiveV1, and archive rows on or after
	 * the cutoff go back, so both tables end up split at the cutoff. All statements run on one
	 * Statement.
	 */
	private static void copyRows(String table, String time) throws IMException, SQLException {
		if ("SchedulerLog".equals(table)){
			String archiveTable = "LogArchiveV1";
			Statement st = EPDBConnector.tl_instance().getDB().createStatement();
			GregorianCalendar cal = new GregorianCalendar();
			// The config value is a day count: for "30", the calendar moves back 30 days from now
			// and is formatted as the cutoff day string. A value that is not an integer throws
			// here and ends the run in main.
			int days = Integer.parseInt(time);
			cal.add(Calendar.DAY_OF_YEAR, -days);
			String startDate = Helper.calcDayStr(cal);
			
			// The column list comes from Dcfields and Dctables and leaves out auto-increment
			// columns, so the inserts below let the database assign them.
			String fieldsQ = "select DBNAME from Dcfields natural left join Dctables where TABLENAME='SchedulerLog' AND AUTO_INC != 'Y'";
			ResultSet rs = st.executeQuery(fieldsQ);
			String fields = "";
			while (rs.next()){
				String field = rs.getString(1);
				fields += ", "+field;
			}
			
			// Drops only the first comma, so the list keeps a leading space, which SQL ignores.
			if (fields.length()>0)
				fields = fields.substring(1);
			Helper.DEBUG("fields collected:"+fields);
			
			
			String update =  "insert into "+archiveTable+" ( "+fields+" ) (select "+fields+" from "+table+" where LOGEVENTDATE<'"+startDate+"')";
			Helper.DEBUG("ArchiveTables", "Update: "+update);
			st.executeUpdate(update);
			
			
			String update2 =  "insert into "+table+" ( "+fields+" ) (select "+fields+" from "+archiveTable+" where LOGEVENTDATE>='"+startDate+"')";
			Helper.DEBUG("ArchiveTables", "Update2: "+update2);
			st.executeUpdate(update2);
			
			// With no WHERE clause, the cutoff is stored as LOGTIMESTAMP in every row of the
			// ENVTBL table.
			String timestampSet = "update " + IMEnvBase.getEnv("ENVTBL") + " set LOGTIMESTAMP='" + startDate + "'";
			Helper.DEBUG("ArchiveTables", "Timestamp: "+timestampSet);
			st.executeUpdate(timestampSet);
			
			// The deletes run only after both copies, so a failure in between leaves rows
			// duplicated in both tables rather than lost.
			String delete = "delete from "+table+" where LOGEVENTDATE<'"+startDate+"'";  // move to archive from main
			Helper.DEBUG("ArchiveTables", "Delete: "+delete);
			st.executeUpdate(delete);
			String delete2 = "delete from "+archiveTable+" where LOGEVENTDATE>='"+startDate+"'"; // move to main from archive
			Helper.DEBUG("ArchiveTables", "Delete: "+delete2);
			st.executeUpdate(delete2);
			
			st.close();
			return;
		}
		// Reached for any table other than SchedulerLog; main turns this into a RuntimeException.
		throw new IMException("Unhandled table name: "+table);
	}

	public static void main(String[] args) {
		try{
			DualPropsConfigReader tablesCfg = new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/archivetables.conf",
					IMEnvBase.getEnv("CASES_HOME") + "/cfg/archivetables.conf");
			IMProperties resourceProps = tablesCfg.getProperties();
			
			for (Enumeration<?> tables = resourceProps.keys(); tables.hasMoreElements();) {
				String table = (String)tables.nextElement();
		    String time = resourceProps.getProperty(table);
		    copyRows(table, time);
			}
		}
		catch (Exception e) {
			Helper.ERRORLOG("ArchiveTables", "EXCEPTION: " + Helper.throwable2String(e));
			// Rethrowing after logging makes the program end with an uncaught exception instead of
			// returning normally.
			throw new RuntimeException(e);
		}
		
		
	}
}
