/*
 * Walks every study directory in the DICOM repository and compares each study's storestate
 * ProcessMode with the Dcstudy_D flag of its study table row. Every mismatch or missing row is
 * logged. Repairs happen only when run with -f: the table flag is set to match the storestate,
 * studies with an empty directory get a placeholder row, and studies with files get one
 * registration task per file. One prepared statement is opened before the loop and rebound for
 * each study.
 */
package mellevex.checkintegrity;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.StudyToolbox;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.StoreState;
import mellevex.util.Syslog;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

public class DcFixall extends IMScript  implements Serializable{
	private static final long serialVersionUID = 8332734869551622703L;

	@Override
	protected boolean parseArguments (final String[] argv,
			final Properties prpArgs) {
		// Accepts only -f, which stores fix=true; a null array, any other option, a GetOpt error
		// or any thrown exception makes parsing fail.
		if (argv == null) {
			return false;
		}
		boolean bReturn = true;
		try {
			final GetOpt go = new GetOpt(argv, "f");
			String opt = null;
			while (null != (opt = go.getNextOption())) {
				if ("f".equals(opt)) {
					prpArgs.setProperty("fix", "true");
				} else {
					bReturn = false;
				}
			}
			if (0 != go.getError()) {
				bReturn = false;
			}
		} catch (final Throwable th) {
			bReturn = false;
		}
		return bReturn;
	}
	@Override
	protected String getDisplayName (final Properties args) {
		return "Reindexes all studies";
	}

	@Override
	protected int runCommand (
		final Properties prpArgs,
		final int retry,
		final IMScriptContext context) {
		final boolean doFix = "true".equals(prpArgs.getProperty("fix"));
		final Syslog logger = new Syslog("DcFixall", 0, IMEnvBase.getEnv("LOG_FACILITY"));
		boolean isDbOnly = false;
		// If this device's configuration cannot be read, the run stops with 1 before any study is
		// checked.
		try {
			isDbOnly = DotcomConfig.selfDevice().isDbOnly();
		} catch (final IMException imEx) {
			logger.syslog(3, "Exception caught: " + Helper.throwable2String(imEx));
			return 1;
		}
		logger.syslog(6, "Starting [Fix detected inconsistencies: " + doFix + "]");
		final String[] rhStudies = RepositoryHandler.listDirs(Repository.DICOM);
		try (SmartPreparedStatement sps = EPDBConnector.getCachedSps("select Dcstudy_D from "
				+ IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=?")) {
			for (int i=0; i < rhStudies.length; i++) {
				try {
					final StoreState storestate = new StoreState(rhStudies[i]);
					storestate.load();
					// A study counts as deleted on disk only when ProcessMode is exactly
					// "Deleted"; dirValue renders this as yes or no for the log text.
					final boolean isDirDeleted = "Deleted".equals(storestate.getAttribute("ProcessMode"));
					final String dirValue = isDirDeleted ? "yes" : "no";
					sps.setStringArg(1, rhStudies[i]);
					try (ResultSet rs = sps.executeQuery()) {
						if (rs.next()) {
							// The table side counts as deleted only for the exact value "yes";
							// null or any other value counts as not deleted.
							final boolean isDbDeleted = "yes".equals(rs.getString("Dcstudy_D"));
							if (isDbDeleted != isDirDeleted) {
								logger.syslog(6,
										"Deleted flag mismatch for " + rhStudies[i]
										+ ": [Database: " + isDbDeleted + "; Storestate: " + isDirDeleted + "]");
								if (doFix) {
									// The storestate wins: the table flag is overwritten with the
									// directory's value.
									CIHelper.setStudyTableEntryDeleted(rhStudies[i], isDirDeleted);
									logger.syslog(6,
											"Deleted flag has been set to " + dirValue + " for "
											+ rhStudies[i]);
								}
							}
							rs.close();
						} else {
							// On a database-only device, a missing row for a study that is not an
							// order is only logged and left alone.
							if (isDbOnly && !StudyToolbox.isOrder(rhStudies[i])) {
								logger.syslog(6,
										"Missing study table entry for study "
										+ rhStudies[i]
        								+ " [Deleted flag: " + dirValue + "] :: Skipping on CWL server");

							} else {
								final String studyDir = StudyRepositoryWrapper.getLocation(Repository.DICOM, rhStudies[i]);
								final String[] files = Helper.getFileNamesNotDirectories(studyDir);
								// A null or empty file list (directories are excluded) leaves
								// nothing to reindex, so a placeholder row carrying the
								// storestate's source study is created instead.
								if (files == null || files.length == 0) {
									logger.syslog(6,
											"Missing study table for study having empty study directory "
											+ rhStudies[i]
											+ " [Deleted flag: " + dirValue + "]");
									if (doFix) {
										CIHelper.createPlaceholderEntry(rhStudies[i], storestate.getSourceStudy(true), isDirDeleted);
										logger.syslog(6,
												"Empty entry has been created for "
												+ rhStudies[i]
												+ " [Deleted flag: " + dirValue + "]");
									}
								} else {
									logger.syslog(6,
											"Missing study table for study having "
											+ files.length + " file(s) in study directory "
											+ rhStudies[i]
											+ " [Deleted flag: " + dirValue + "]");
									if (doFix) {
										// Each file gets its own registration task in the task
										// context, so a study with 3 files schedules 3 tasks.
										for (int j=0; j < files.length; j++) {
											StudyToolbox.startStorescpRegTask(
													context, rhStudies[i], files[j],
													"DELTA_STORESCP_REG_CHECKINTEGRITY",
													StudyToolbox.ReindexMode.OPT_DCFIXALL);
										}
										logger.syslog(6,
												"StorescpReg task(s) has/have been scheduled for "
												+ files.length + " file(s) for "
												+ rhStudies[i]);
									}
								}
							}
						}
					}
				} catch (final SQLException sqlEx) {
					logger.syslog(3,
							"SqlException while checking " + rhStudies[i] + ": " + Helper.throwable2String(sqlEx));
				} catch (final IMException imEx) {
					logger.syslog(3,
							"IMException while checking " + rhStudies[i] + ": " + Helper.throwable2String(imEx));
				}
			}
			return 0;
		} catch (final SQLException sqlEx) {
			logger.syslog(3,
					"SqlException at startup: " + Helper.throwable2String(sqlEx));
			return 1;
		}
	}
}
