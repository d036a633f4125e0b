/*
 * Reindexes SRt objects in chunks of CHUNK rows so that their key image count gets filled in. Each
 * run queries the object and study tables newest first, resuming after the (RCVDATETIME, FNAME)
 * cursor given by -d and -f. It starts a registration task for every row it reads. If the chunk
 * held any rows, it then schedules a child UPDATE_KEY_IMAGES task whose arguments are the last
 * row's values. A run with neither option starts from the newest object, and the chain stops when
 * a query returns no rows.
 */
package cases;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.StudyToolbox;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.types.IMType;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.Syslog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class UpdateKeyImages extends IMScript {
	/**
	 * This is the page size used in the query's limit clause.
	 */
	static final int CHUNK = 1000;

	protected boolean parseArguments(String argv[], Properties prpArgs) {
		// Unlike the other parsers, a null array is accepted here; runCommand then treats the run
		// as initial because neither property is set.
		if (argv == null)
			return true;

		boolean bReturn = true;
		GetOpt go = null;

		try {
			go = new GetOpt(argv, "d:f:");
			String opt = null;

			while (null != (opt = go.getNextOption())) {
				if ("d".equals(opt))
					prpArgs.setProperty("date", go.getArgument());
				else if ("f".equals(opt))
					prpArgs.setProperty("fname", go.getArgument());
				else
					bReturn = false;
			}
			if (0 != go.getError()) {
				bReturn = false;
			}
		} catch (Throwable th) {
			bReturn = false;
		}
		return bReturn;
	}

	protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
		Syslog logger = new Syslog("UpdateKeyImages", 0, IMEnvBase.getEnv("LOG_FACILITY"));
		String parRcvdate = prpArgs.getProperty("date");
		String parFname = prpArgs.getProperty("fname");
		// The run counts as initial only when both -d and -f are absent; the child task always
		// passes both.
		boolean isInitial = parRcvdate == null && parFname == null;

		logger.syslog(6, "BEGIN reindexing SRt objects " + isInitial + " / " + parRcvdate + " / " + parFname);

		StringBuilder query = new StringBuilder(512);
		query.append("select STYIUID, FNAME, RCVDATETIME from ").append(IMEnvBase.getEnv("OBJECTTBL"))
				.append(" natural left join ").append(IMEnvBase.getEnv("STUDYTBL"))
				.append(" where FNAME like 'SRt%'");

		Object[] queryParams = {};
		if (!isInitial) {
			String sqlDate = parRcvdate;
			// A date with no hyphen goes through the Dt type's SQL conversion and is wrapped in a
			// one-day-later expression. A value with a hyphen, such as the RCVDATETIME the
			// previous chunk passes on, is bound unchanged.
			if (parRcvdate.indexOf("-") == -1) {
				sqlDate = "DATE(DATE_ADD('" + IMType.getTypeFor("Dt").convertSQL(parRcvdate) + "', INTERVAL 1 DAY))";
			}
			// This condition matches the descending sort order, so it resumes right after the
			// cursor. For a cursor (T, SRt5), the next rows are those at T whose FNAME is below
			// SRt5, followed by the earlier times.
			query.append(" AND (RCVDATETIME<? OR (RCVDATETIME=? AND FNAME<?))");
			queryParams = new Object[] { sqlDate, sqlDate, parFname };
		}
		query.append(" order by RCVDATETIME desc, FNAME desc limit " + CHUNK);
		logger.syslog(7, "Query: [" + query + "]");
		String lastFname = null, lastRcvdate = null;
		boolean hasRows = false;
		try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query.toString(), queryParams);
				ResultSet rs = sps.executeQuery()) {
			while (rs.next()) {
				// hasRows is set by any row, but the cursor only advances past rows that have both
				// a study and a file name.
				hasRows = true;
				String study = rs.getString("STYIUID"), fname = rs.getString("FNAME");
				if (study != null && fname != null) {
					logger.syslog(6, "Reindexing " + study + "/" + fname);
					// Each object gets its own registration task, run with the key-images delta
					// type and database reindex mode.
					StudyToolbox.startStorescpRegTask(context, study, fname, "DELTA_STORESCP_REG_KEYIMAGES",
							StudyToolbox.ReindexMode.OPT_DATABASE);
					lastFname = fname;
					lastRcvdate = rs.getString("RCVDATETIME");
				}
			}
		} catch (SQLException sqlEx) {
			// On an SQL error no follow-up chunk is scheduled and 1 is returned.
			Helper.ERRORLOG("UpdateKeyImages", Helper.throwable2String(sqlEx));
			return 1;
		}

		// The chain is recursive: a final chunk smaller than CHUNK still spawns one more task, and
		// that task finds no rows and ends the chain.
		if (hasRows) {
			logger.syslog(6, "Start task for next chunk ('" + lastRcvdate + "', '" + lastFname + "')");
			StringBuilder cmd = new StringBuilder(256);
			// The child command is the CASES_HOME path plus the class name, followed by the quoted
			// cursor values.
			cmd.append(Helper.convertPathForJavaTask(IMEnvBase.getEnv("CASES_HOME")));
			cmd.append(".UpdateKeyImages ");
			cmd.append("-f \"").append(lastFname).append("\" -d \"").append(lastRcvdate).append("\"");
			context.createChildTask("UPDATE_KEY_IMAGES", cmd.toString());
	    } else {
	        logger.syslog(6, "END reindexing SRt objects");
	    }
		return 0;
	}

	protected String getDisplayName(Properties args) {
		return "Reindexes report files to fill the # Key Images field";
	}

	protected List<String> getResources(Properties args) {
		ArrayList<String> resources = new ArrayList<String>();
		resources.add("System.DB");
		return resources;
	}
}
