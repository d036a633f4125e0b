/*
 * Obsoletes or deletes one study on the devices reached by the traversal, taking the child devices
 * from the study's stored state. Work happens only on leaf devices other than the target. On such
 * a device, doJob writes an operator log entry with the patient name and modality. If the device
 * is in the keep set, it first checks that the study directory holds only objects listed in the
 * session's ls file. It then deletes or obsoletes the study according to the configured mode and
 * removes studies that use it as their source. The returned text ends in "#RESULT: OK" or in an
 * error marker.
 */
package mellevex.dotcom;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.dcprocessing.StudyRemover;
import mellevex.exception.IMException;
import mellevex.exception.IMMultipleMountException;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.util.Helper;
import mellevex.util.OperLogEntry;
import mellevex.util.StoreState;
import mellevex.util.Syslog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;
import java.util.TreeSet;

public class ObsoleteStudyTraversal extends DotcomTraversal
{
	/**
	 * Study instance UID, matched against the STYIUID column.
	 */
	private String m_study;

	/**
	 * Used only to build the ls file path, TMP/multihub.<session>.ls.
	 */
	private String m_session;

	/**
	 * May be null: doJob then uses the session user, and "system" if that is null too.
	 */
	private String m_user;

	/**
	 * Device id on which doJob does nothing.
	 */
	private String m_target;

	/**
	 * Devices that must check for new objects before removal; null means no device checks.
	 */
	private String[] m_keepHubs;

	/**
	 * TO BE USED ONLY INTERNALLY.
	 */
	protected ObsoleteStudyTraversal()
	{
	} // default c'tor

	public ObsoleteStudyTraversal(String study, String session, String user, String target,
			Set<String> keepHubs)
	{
		m_study = study;
		m_session = session;
		m_user = user;
		m_target = target;

		// A null set stays null, so the keep-hub lookup in doJob is skipped and check stays false.
		if (keepHubs == null)
		{
			m_keepHubs = null;
		}
		else
		{
			m_keepHubs = keepHubs.toArray(new String[0]);
		}
	}

	/**
	 * Leaf unless the own device is db-only; if the own device cannot be read, it still counts as
	 * a leaf.
	 */
	protected boolean amILeaf()
	{
		try
		{
			DotcomDevice self = DotcomConfig.selfDevice();
			return !self.isDbOnly();
		}
		catch (IMException e)
		{
			Helper.ERRORLOG("ObsoleteStudyTraversal.amILeaf", "EXCEPTION: "
					+ Helper.throwable2String(e));
			return true;
		}
	}

	protected String doJob(Session session, boolean isLeaf, boolean isRoot)
	{
		Helper.DEBUG("ObsoleteStudyTraversal runs, user: " + m_user + " ,target: " + m_target
				+ " ,study: " + m_study);
		if (!isLeaf)
		{
			return "";
		}
		DotcomDevice self;
		try
		{
			self = DotcomConfig.selfDevice();
		}
		catch (IMException e)
		{
			Helper.ERRORLOG("ObsoleteStudyTraversal.doJob", "EXCEPTION: "
					+ Helper.throwable2String(e));
			// Without the own device nothing is done, and the returned text carries no "#RESULT"
			// marker.
			return "";
		}

		// Nothing to do on the target hub itself
		if (self.getId().equals(m_target))
		{
			return "";
		}

		String result = "";
		Syslog operLogger = new Syslog("cmh_obsolete", 0, IMEnvBase
				.getEnv("LOG_OPER_FACILITY"));
		// Collect almost all properties for logentries
		String dbName = null;
		String dbModality = null;

		// Only the first matching row is read; with no row or an SQL error, the name and modality
		// stay null in the log entry.
		try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(
				"select * from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=?", m_study);
			ResultSet rs = sps.executeQuery(); )
		{
			if (rs.next())
			{
				dbName = rs.getString("PNAME");
				dbModality = rs.getString("MODALITY");
			}
		}
		catch (SQLException sqlEx)
		{
			Helper.ERRORLOG("SQL error in obsoleteStudy.jsp when collecting log properties:",
					Helper.throwable2String(sqlEx));
		}

		// check is true only when the own device id appears in m_keepHubs.
		boolean check = false;
		if (m_keepHubs != null)
		{
			for (int i = 0; i < m_keepHubs.length; i++)
			{
				if (self.getId().equals(m_keepHubs[i]))
				{
					check = true;
					break;
				}
			}
		}

		/* Log what sort of action we are proceeding */
		String logMessage = check ? "Check for new objects" : "Do not check new objects";
		OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.STUDY, "cmhdelete");
		logEntry.setField(OperLogEntry.FIELD.USER, m_user);
		logEntry.setField(OperLogEntry.FIELD.STUDY, m_study);
		logEntry.setField(OperLogEntry.FIELD.PNAME, dbName);
		logEntry.setField(OperLogEntry.FIELD.MODALITY, dbModality);
		logEntry.setField(OperLogEntry.FIELD.HOST, m_target);
		logEntry.setField(OperLogEntry.FIELD.MESSAGE, logMessage);
		logEntry.log(session, operLogger, 6);

		// Example: with TMP=/tmp and session abc this is /tmp/multihub.abc.ls; each line is one
		// object file name.
		String lsFile = IMEnvBase.getEnv("TMP") + "/multihub." + m_session + ".ls";
		Set<String> objSet = new TreeSet<String>();
		if (check)
		{
			// Get objects got by this MH
			{
				try
				{
					BufferedReader br = new BufferedReader(new FileReader(lsFile));
					String line = null;
					while (null != (line = br.readLine()))
						objSet.add(line);
					br.close();
				}
				catch (IOException ioEx)
				{
					logEntry.setField(OperLogEntry.FIELD.MESSAGE, "Ls file could not be read");
					logEntry.log(session, operLogger, 3);
					return "#RESULT: ERROR: Ls file could not be read";
				}
			}

			// Get files in study directory
			{
				String[] dataFiles = null;
				try
				{
					// An IMMultipleMountException leaves dataFiles null, so it is reported as a
					// listing error.
					dataFiles = Helper.getDirectoryContentAsStringArray(StudyRepositoryWrapper
							.getLocation(Repository.DICOM, m_study));
				}
				catch (IMMultipleMountException e)
				{
					/* dataFiles stays null and is reported below. */
				}

				if (dataFiles == null)
				{
					logEntry.setField(OperLogEntry.FIELD.MESSAGE, "Error listing study directory");
					logEntry.log(session, operLogger, 3);
					return "#RESULT: ERROR: Error listing study directory";
				}

				// if other files than the ones of our hub exist in study directory,
				// then do not allow it to be deleted.
				for (int i = 0; i < dataFiles.length; i++)
				{
					// Names starting with "." are skipped. Example: the directory holds a.dcm,
					// b.dcm and .lock, and the ls file lists only a.dcm; then b.dcm stops the job
					// before anything is removed.
					if ((!dataFiles[i].startsWith(".")) && (!objSet.contains(dataFiles[i])))
					{
						logEntry.setField(OperLogEntry.FIELD.MESSAGE, "new file in study directory "
								+ dataFiles[i]);
						logEntry.log(session, operLogger, 3);
						return "#RESULT: ERROR: new file in study directory " + dataFiles[i];
					}
				}
			}
		}

		String user = (m_user == null) ? session.getUser().getUserId() : m_user;
		if (user == null)
			user = "system";

		// NUKE stays in effect if the configuration cannot be read.
		MultihubDeleteMode deleteMode = MultihubDeleteMode.FACTORY_DEFAULT;
		try
		{
			deleteMode = DotcomConfig.getConfig().getMultihubDeleteMode();
		}
		catch (IMException e)
		{
			/* Keep the factory default mode. */
		}

		Helper.DEBUG("ObsoleteStudyTraversal", "Multi-hub delete mode: " + deleteMode);

		// Only NUKE runs nukeStudy, and a failure there returns before obsoleting; every other
		// mode goes straight on.
		if (deleteMode == MultihubDeleteMode.NUKE)
		{
			Helper.DEBUG("ObsoleteStudyTraversal", "Deleting " + m_study);
			result += "Deleting study [" + user + "]";
			if (!StudyRemover.nukeStudy(session, null, m_study, null, user, false))
			{
				logEntry.setField(OperLogEntry.FIELD.MESSAGE, "An error occured while "
						+ "deleting study");
				logEntry.log(session, operLogger, 3);
				result += "#RESULT: ERROR";
				return result;
			}
		}
		else
		{
			Helper.DEBUG("ObsoleteStudyTraversal", "Setting " + m_study + " obsolete");
		}

		// obsoleteStudy runs in every mode, including after a successful nuke.
		result += "Start setting study obsolete [" + user + "]";
		if (!StudyRemover.obsoleteStudy(session, null, m_study, null, user, false))
		{
			logEntry.setField(OperLogEntry.FIELD.MESSAGE, "An error occurred while setting study "
					+ "obsolete");
			logEntry.log(session, operLogger, 3);
			result += "#RESULT: ERROR";
			return result;
		}

		// Handling possible virtual studies of this source
		result += "Remove shortcuts if any [" + user + "]";
		// Selects rows whose SRCSTUDY is this study but whose own UID differs. The result of each
		// removeStudy call is not checked, and an SQL error is only logged, so the job still ends
		// OK.
		try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(
				"select STYIUID, FOLDER from " + IMEnvBase.getEnv("STUDYTBL")
						+ " where SRCSTUDY=? AND SRCSTUDY != STYIUID", m_study);
			ResultSet rs = sps.executeQuery(); )
		{
			while (rs.next())
			{
				String shortcut = rs.getString("STYIUID");
				String folder = rs.getString("FOLDER");
				// Remove the virtual study
				StudyRemover.removeStudy(session, null, shortcut, folder, user, true);
			}
		}
		catch (SQLException sqlEx)
		{
			Helper.ERRORLOG("cmhdelete", "SQL error when removing shortcuts for " + m_study + ": "
					+ Helper.throwable2String(sqlEx));
		}

		// Pieces are joined without separators, e.g. "Deleting study [u]Start setting study
		// obsolete [u]Remove shortcuts if any [u]#RESULT: OK".
		result += "#RESULT: OK";
		Helper.DEBUG("ObsoleteStudyTraversal result: " + result);
		return result;
	}

	/**
	 * If loading the stored state fails, the error is logged and the devices of the unloaded state
	 * are still returned.
	 */
	protected String[] getChildren()
	{
		StoreState storestate = new StoreState(m_study);
		try
		{
			storestate.load();
		}
		catch (IMException e)
		{
			Helper.ERRORLOG("ObsoleteStudyTraversal.getAllChilds", "EXCEPTION: "
					+ Helper.throwable2String(e));
		}

		return storestate.getDotcomDevices(true);
	}

	/**
	 * No parameters beyond those of the base traversal are read or added.
	 */
	public void readParams(Session session) throws IOException
	{
		// nothing new to add.
	}

	protected void addParams(Session session)
	{
		// nothing new to add.
	}
}
