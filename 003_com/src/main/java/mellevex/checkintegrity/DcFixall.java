package mellevex.checkintegrity;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.StudyToolbox;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.StoreState;
import mellevex.util.Syslog;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * <P><B>"dcfixall" imjob</B></P>
 * This imjob checks all studies of the repository against the study table. With -f option given
 * the job tries to correct inconsistencies:
 * <P>- "Deleted" flag of study table entry and ProcessMode does not match => set correct value
 * <P>- There is no study table entry for the study =>
 * <UL><LI>studies containing no files => create an empty study table entry
 *     <LI>studies containing files => storescp_reg task is started for each file
 * </UL>
 * <P>Input Arguments:
 * <UL>
 *  <LI>-f: fix inconsistencies
 * </UL>
 */
public class DcFixall extends IMScript implements Serializable {

	/** Unique ID */
    private static final long serialVersionUID = 8332734869551622703L;

	/**
	 * Reads arguments and fills <I>prpArgs</I> with parsed arguments if succeeded
	 *
	 * @param argv command line arguments
	 * @param prpArgs properties object which can be filled by options
	 * @return true if arguments parsed correctly, false otherwise
	 */
	@Override
    protected boolean parseArguments(final String[] argv, Properties prpArgs) {
        if (argv == null) {
            return false;
        }
        boolean bReturn = true;
        try {
            GetOpt go = new GetOpt(argv, "f");
            String opt = null;
	        while (null != (opt = go.getNextOption())) {
	            if ("f".equals(opt)) { // fix objects
	                prpArgs.setProperty("fix", "true");
	            } else {
	                bReturn = false;
	            }
	        }
	        if (0 != go.getError()) {
	            bReturn = false;
	        }
        } catch (Throwable th) {
            bReturn = false;
        }
        return bReturn;
	}

	/**
	 * Returns a short description of the IMScript configuration
	 *
	 * @param args arguments to be displayed in description of imjob
	 * @return a descriptive string for database browsing application
	 */
	@Override
    protected String getDisplayName(final Properties args) {
        return "Reindexes all studies";
    }

	/**
	 * Checks consistency of repository contents and database.
	 * @param prpArgs the parsed arguments
	 * @param retry the number of retries
	 * @param context the context
	 *
	 * @return a termination code indicating the following cases<br>
	 * <OL>
	 *  <LI><CODE>1</CODE> if the check could not be started
	 *  <LI><CODE>0</CODE> if all studies have been processed
	 * </OL>
	 */
	@Override
    protected int runCommand(Properties prpArgs, final int retry, final IMScriptContext context) {
		boolean doFix = "true".equals(prpArgs.getProperty("fix"));

        // DB-only (CWL) servers are handled differently for missing study table entries
        boolean isDbOnly = false;
        // Severities used below: 3 for errors and 6 for informational messages.
        Syslog logger = new Syslog("DcFixall", 0, IMEnvBase.getEnv("LOG_FACILITY"));
        try {
            // Without knowing the server type no study is processed, and 1 is returned.
            isDbOnly = DotcomConfig.selfDevice().isDbOnly();
        } catch (IMException imEx) {
            logger.syslog(3, "Exception caught: "
                    + Helper.throwable2String(imEx));
            return 1;
        }

		logger.syslog(6,
				"Starting [Fix detected inconsistencies: " + doFix + "]");

		// get all studies from repository handler
		String[] rhStudies = RepositoryHandler.listDirs(Repository.DICOM);

		/* GENERATE SQL STATEMENT */
		PreparedStatement ps = null;
		try {
                        // One statement is prepared once and reused for every study by resetting
                        // its parameter.
                        ps = IMEnv.getDB().prepareStatement("select Dcstudy_D from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=?");
		} catch (SQLException sqlEx) {
			logger.syslog(3, "SqlException at startup: " + Helper.throwable2String(sqlEx));
			// If the statement cannot be prepared nothing is checked and 1 is returned.
			return 1;
		}

		// loop through all studies
		for (int i=0; i<rhStudies.length; i++) {

			// Failures are caught per study, so one bad study is logged and the loop continues
			// with the next.
			try {
				StoreState storestate = new StoreState(rhStudies[i]);

				storestate.load();
				// Any ProcessMode other than exactly "Deleted", including none, counts as not
				// deleted.
				boolean isDirDeleted = "Deleted".equals(storestate.getAttribute("ProcessMode"));
				String dirValue = (isDirDeleted ? "yes" : "no");

				// get DB value of study
				ps.setString(1, rhStudies[i]);
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					// study table entry found
					boolean isDbDeleted = ("yes".equals(rs.getString("Dcstudy_D")));

					// ProcessMode mismatch
					if (isDbDeleted != isDirDeleted) {
						logger.syslog(6,
								"Deleted flag mismatch for " + rhStudies[i] + ": "
								+ "[Database: " + isDbDeleted + "; Storestate: " + isDirDeleted + "]");
						// fix mismatch
						if (doFix) {
							// SET in Dcstudy_D value from processMode of StoreState
							CIHelper.setStudyTableEntryDeleted(rhStudies[i], isDirDeleted);
							logger.syslog(6,
									"Deleted flag has been set to " + dirValue + " for " + rhStudies[i]);
						}
					}
					// The result set is closed on both branches before the next study, but an
					// exception before close leaves it open.
					rs.close();
				} else { // study table entry not found

					rs.close();

                    // On a DB-only server only orders are handled, other studies are skipped
                    if (isDbOnly && ! StudyToolbox.isOrder(rhStudies[i])) {
                        logger.syslog(6,
                                "Missing study table entry for study " + rhStudies[i]
                                + " [Deleted flag: " + dirValue + "] "
                                + ":: Skipping on CWL server");
                        // Skips creating an entry and scheduling tasks for this study.
                        continue;
                    }

					// get all files from study (exclude directories)
					String studyDir = RepositoryHandler.getLocation(Repository.DICOM, rhStudies[i]);
					// Directories are excluded, so a study holding only subdirectories counts as
					// empty.
					String[] files = Helper.getFileNamesNotDirectories(studyDir);

					// no files inside
					if (files == null || files.length == 0) {
						logger.syslog(6,
								"Missing study table for study having empty study directory " + rhStudies[i]
								+ " [Deleted flag: " + dirValue + "]");
						if (doFix) {
							// An empty directory gets a placeholder entry carrying the current
							// deleted flag, since there are no files to reindex.
							CIHelper.createPlaceholderEntry(rhStudies[i],
															storestate.getSourceStudy(true),
															isDirDeleted);
							logger.syslog(6,
									"Empty entry has been created for " + rhStudies[i]
									+ " [Deleted flag: " + dirValue + "]");
						}
					} else { // files inside
						logger.syslog(6,
								"Missing study table for study having " + files.length + " file(s) in study directory " + rhStudies[i]
								+ " [Deleted flag: " + dirValue + "]");
						if (doFix) {
							// for each file start storescp_reg task
                            for (int j=0; j<files.length; j++) {
                                // One task per file; the study table entry is built later by these
                                // tasks, not here.
                                StudyToolbox.startStorescpRegTask(context, rhStudies[i], files[j], "DELTA_STORESCP_REG_CHECKINTEGRITY", StudyToolbox.ReindexMode.OPT_DCFIXALL);
                            }
							logger.syslog(6,
									"StorescpReg task(s) has/have been scheduled for "
									+ files.length + " file(s) for "
									+ rhStudies[i]);
						}
					}
				}
		    } catch (SQLException sqlEx) {
		        logger.syslog(3, "SqlException while checking " + rhStudies[i] + ": " + Helper.throwable2String(sqlEx));
		    } catch (IMException imEx) {
		    	logger.syslog(3, "IMException while checking " + rhStudies[i] + ": " + Helper.throwable2String(imEx));
		    }
		}

		// re-indexing is done by the scheduled tasks
		return 0;
	}
}
