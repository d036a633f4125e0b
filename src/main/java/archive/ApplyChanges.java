/*
 * Applies a PbR change file to objects held in the EP archive while holding a per-study put lock
 * taken through Archive.PUT_LOCKS. parseArguments turns the command-line options into properties,
 * and runCommand picks the run mode. When a study is given, the changes go to one directory under
 * that study's lock. Without a study, handleLegacy accepts either an object file or a study
 * directory and takes the study name from the paths. For an object under the archive temp dir it
 * finds the real archive location in the archive table and calls itself again.
 */
package archive;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.archive.Archive;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Helper;

import java.io.File;
import java.sql.ResultSet;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class ApplyChanges extends IMNetScript {

	@Override
	protected String getPeer(Properties args) {
		return "@Archive @Archive-PUT";
	}

	@Override
	protected boolean parseArguments(String argv[], Properties prpArgs) {

		boolean bReturn = true;

		if (argv == null) {
			return false;
		}

		try {

			// Letters followed by a colon take a value and -n is a bare flag, so "-s 1.2.3 -p
			// /x/a.pbr -d /x/1.2.3 -n" fills study, pbrPath, dirPath and nolock.
			GetOpt go = new GetOpt(argv, "s:p:o:d:n");
			String opt = null;

			while (null != (opt = go.getNextOption())) {
				if ("p".equals(opt)) {
					prpArgs.setProperty("pbrPath", go.getArgument());
				} else if ("s".equals(opt)) {
					prpArgs.setProperty("study", go.getArgument());
				} else if ("o".equals(opt)) {
					prpArgs.setProperty("objectPath", go.getArgument());
				} else if ("d".equals(opt)) {
					prpArgs.setProperty("dirPath", go.getArgument());
				} else if ("n".equals(opt)) {
					// The nolock flag is read only on the legacy path; when a study is given the
					// lock is always taken.
					prpArgs.setProperty("nolock", "true");
				} else {
					// An unknown option marks the parse as failed, but the loop keeps reading the
					// remaining options.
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

	@Override
	protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {

		String pbrPath = prpArgs.getProperty("pbrPath");
		String objPath = prpArgs.getProperty("objectPath");
		String dirPath = prpArgs.getProperty("dirPath");
		String study = prpArgs.getProperty("study");

		//////////////////////////// discover run mode and check parameters ////////////////////////////

		if (pbrPath == null) {
			Helper.ERRORLOG("ApplyChanges", "No PbR file was provided");
			return -1;
		}

		// Both run modes need the PbR to be an existing regular file, so this check runs before
		// the mode is chosen.
		if (!new File(pbrPath).isFile()) {
			Helper.ERRORLOG("ApplyChanges", "PbR file " + pbrPath + " does not exist or is not a regular file");
			return -1;
		}

		// the old, legacy run mode is when no study
		if (study == null) {
			// The default "false" makes locking the normal case; -n stores "true", which turns
			// shouldLock off.
			boolean shouldLock = "false".equals(prpArgs.getProperty("nolock", "false"));
			return handleLegacy(pbrPath, objPath, dirPath, shouldLock);
		}

		// the new run mode, when study is specified
		if (dirPath == null) {
			Helper.ERRORLOG("ApplyChanges", "No directory was provided");
			return -1;
		}

		if (!new File(dirPath).isDirectory()) {
			Helper.ERRORLOG("ApplyChanges", dirPath + " does not exist or is not a directory");
			return -1;
		}

		///////////////////////////////////////////////////////////////////////////////////////////////

		if (!Archive.PUT_LOCKS.lock(study, 5)) {
			Helper.DEBUG("ArchivePut", study + " could not be locked");
			return 1;
		}

		try {
			if (Archive.applyChangesToDirectory(dirPath, pbrPath)) {
				return 0;
			} else {
				return 1;
			}
		} finally {
			// Released in finally so the study is unlocked even if applying the changes throws.
			Archive.PUT_LOCKS.release(study);
		}
	}
	
	/**
	 * Exactly one of objectPath and dirPath must be set. Returns 0 on success, 1 when the lock or
	 * the apply step fails or anything throws, and -1 for bad or missing paths.
	 */
	int handleLegacy(String pbrPath, String objectPath, String dirPath, boolean needLock) {

		String study = null;

		if (objectPath != null) {
			if (dirPath != null) {
				Helper.ERRORLOG("ApplyChanges", "Both object file and study directory was provided");
				return -1;
			}
		} else {
			if (dirPath == null) {
				Helper.ERRORLOG("ApplyChanges", "Neither object file nor study directory was provided");
				return -1;
			}
			File dirFile = new File(dirPath);
			if (!new File(dirPath).isDirectory()) {
				Helper.ERRORLOG("ApplyChanges", dirPath + " does not exist or is not a directory");
				return -1;
			}
			// The study is the last path element, so /arc/vol1/1.2.3 gives "1.2.3".
			study = dirFile.getName();
		}

		// do we have a bit to study name yet?
		if (study == null) {
			// the PbR file likely lives in the study directory, so take the parent dir name
			study = new File(pbrPath).getParentFile().getName();
		}

		// The lock is taken only if the caller asked for one and a study name was found; the
		// finally block tests the same flag, so it only releases a lock this call took.
		needLock = needLock && (study != null);
		if (needLock && !Archive.PUT_LOCKS.lock(study, 5)) {
			Helper.DEBUG("ArchivePut", study + " could not be locked");
			return 1;
		}

		try {
			if (dirPath != null) {
				return Archive.applyChangesToDirectory(dirPath, pbrPath) ? 0 : 1;
			}

			File objFile = new File(objectPath);
			// A missing object file is accepted only if its path starts with ARCHIVE_TEMPDIR, read
			// from archive.cfg with the environment value as the default.
			if (!objFile.isFile()) {
				// this is either the old type, reconcile path or this is an error in case of a regular obj file...
				String archiveTempDir = IMEnv.getConfigProperty(IMEnvBase.getEnv("ARCHIVE_VAR") + "/archive.cfg", "ARCHIVE_TEMPDIR", IMEnvBase.getEnv("ARCHIVE_TEMPDIR"));
				if (!objectPath.startsWith(archiveTempDir)) {
					Helper.ERRORLOG("ApplyChanges", "Object file " + objectPath + " does not exist or is not a regular file");
					return -1;
				} else {

					if (study == null) {
						// the parent dir of obj file is the study
						study = objFile.getParentFile().getName();
					}

					if (study == null) {
						Helper.ERRORLOG("ApplyChanges", "Study could not be detected for bbject file " + objectPath);
						return -1;
					}

					String archDir = null;
					// Finds the archive subdirectory recorded for the study in the table named by
					// ARCHIVETBL.
					try (SmartPreparedStatement sps = EPDBConnector.getCachedSps("select ARCHDIR from " + IMEnvBase.getEnv("ARCHIVETBL") + " where STYIUID=?")) {
						sps.setStringArg(1, study);
						try (ResultSet rs = sps.executeQuery()) {
							if (rs.next()) {
								archDir = rs.getString("ARCHDIR");
							}
						}
					}

					// No row means the study has not been archived yet, so nothing is changed and
					// 0 is returned.
					if (archDir == null) {
						// object persists in temporary location, the study is not in archive
						return 0;
					}

					// alter paths
					String newArchDir = IMEnvBase.getEnv("ARCHIVE_DIR") + "/" + archDir;
					// The temp-dir prefix is replaced by ARCHIVE_DIR plus archDir, so with tempdir
					// /tmp/arch, ARCHIVE_DIR /arc and archDir vol1, /tmp/arch/1.2.3/o1 becomes
					// /arc/vol1/1.2.3/o1.
					objectPath = newArchDir + objectPath.substring(archiveTempDir.length());
					// The PbR path is rewritten only when it also lies under the temp dir;
					// otherwise it is used as given.
					if (pbrPath.startsWith(archiveTempDir)) {
						pbrPath = newArchDir + pbrPath.substring(archiveTempDir.length());
					}

					// call again without lock as we now have study lock
					return handleLegacy(pbrPath, objectPath, null, false);
				}
			} else {
				return Archive.applyChangesToFile(objectPath, pbrPath) ? 0 : 1;
			}
		} catch (Throwable th) {
			Helper.ERRORLOG("ApplyChanges", "Exception was caught for legacy task: " + Helper.throwable2String(th));
			return 1;
		} finally {
			if (needLock) {
				Archive.PUT_LOCKS.release(study);
			}
		}
	}

	@Override
	protected String getProperty(String property, Properties args) {
		// The "1PST" property is answered with the study option, or "Unknown study" when none was
		// given.
		if ("1PST".equals(property)) {
			return args.getProperty("study", "Unknown study");
		}
		return super.getProperty(property, args);
	}

	@Override
	protected String getDisplayName(Properties args) {
		return "Applies soft edit changes to object(s) in EP archive";
	}

	@Override
	protected List<String> getResources(Properties args) {

		List<String> resources = new Vector<String>();
		resources.add("System.NET.@Archive.PUT");
		
		return resources; 
	}
	
	@Override
	protected String toPrintString(Properties args) {
		return "Applies soft edit changes to object(s) in EP archive";
	}

}
