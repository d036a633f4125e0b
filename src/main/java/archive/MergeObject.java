package archive;

import mellevex.exception.IMMultipleMountException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.StudyToolbox;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.ReferenceCounter;
import mellevex.util.RunCommandResult;
import mellevex.util.Syslog;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Merges an object from the legacy EP archive into the enterprise archive.
 * If the object is already present in the enterprise archive, 'objdiff' is
 * used to compare both versions; the merge fails if they differ. Otherwise
 * the object is copied and registered in the enterprise archive.
 */
public class MergeObject extends IMNetScript {

	/**
	 * Returns the services the task must run on.
	 */
	protected String getPeer(Properties args) {
		// Both peer services are listed in one space-separated string; the resource claimed in
		// getResources is only the GET one.
		return "@Archive @Archive-GET";
	}

	/**
	 * Parses the options -f (file), -d (archive directory) and -s (study).
	 */
	protected boolean parseArguments(String[] argv, Properties prpArgs) {
		if (argv == null) {
			return false;
		}
		boolean bReturn = true;
		try {
			// Each letter followed by ':' takes an argument, so -f, -s and -d all need a value;
			// any other option makes parsing fail.
			GetOpt go = new GetOpt(argv, "f:s:d:");
			String opt = null;
			while (null != (opt = go.getNextOption())) {
				if ("f".equals(opt)) {
					prpArgs.setProperty("file", go.getArgument());
				} else if ("d".equals(opt)) {
					prpArgs.setProperty("archdir", go.getArgument());
				} else if ("s".equals(opt)) {
					prpArgs.setProperty("study", go.getArgument());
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
	 * This executable:
	 *  - Requires the archive to be readonly and in merge mode
	 *  - If the object already exists in the enterprise archive, compares both versions with objdiff
	 *    and succeeds only if they are equal
	 *  - Otherwise copies the object from the EP archive and starts a storescp registration task
	 *    with alias DELTA_STORESCP_REG_GET_OBJECT
	 *  - Decrements the ARCHIVEMERGE reference count on success
	 */
	protected int runCommand(Properties prpArgs, final int retry, final IMScriptContext context) {
		String study = prpArgs.getProperty("study");
		String file = prpArgs.getProperty("file");
		String archdir = prpArgs.getProperty("archdir");

		// All three arguments are needed because both the objdiff path and the copy path build
		// paths from study, file and archdir.
		if (study == null || file == null || archdir == null) {
			Helper.ERRORLOG("MergeObject", "Missing argument(s)");
			return -1;
		}

		Syslog.debugLog("MergeObject", "Get object: " + archdir + "/" + file);

		IMProperties configProperties = IMEnv.getConfigProperties(IMEnvBase.getEnv("ARCHIVE_VAR") + "/archive.cfg");
		if (configProperties == null) {
			Helper.ERRORLOG("MergeObject", "Could not load archive.cfg");
			return 1;
		}

		// Merging is allowed only when the archive is readonly and DoMerge is exactly "true"; any
		// other value, including a missing key, refuses the task.
		final boolean isReadonly = "readonly".equals(configProperties.getProperty("Archive"));
		final boolean doMerge = "true".equals(configProperties.getProperty("DoMerge"));
		if (!isReadonly || !doMerge) {
			Helper.ERRORLOG("MergeObject", "Archive is not in merge mode [readonly: " + isReadonly + "; doMerge: " + doMerge + "]");
			return 1;
		}

		// The retrieved file is from the legacy EP archive
		String studyDir;

		try {
			studyDir = StudyRepositoryWrapper.getLocation(Repository.DICOM, study);
		}
		catch (IMMultipleMountException e) {
			Helper.INFOLOG("Didn't execute mergeobjects for study: " + study + " , because study is on multiple mounts");
			return 1;
		}

		// A null location or a missing file in the study directory falls through to the
		// copy-and-register path below.
		if (studyDir != null) {
			File repoFile = new File(studyDir + "/" + file);
			if (repoFile.exists()) {
				Vector<String> cmd = new Vector<>();
				cmd.add(IMEnvBase.getEnv("UTILS_HOME") + "/bin/objdiff");

				// PbR objects themselves are compared without extra PbR arguments; other objects
				// get at most one PbR from each side.
				if (!file.startsWith("PbR.")) {
					/*  For non-PbR objects, the first PbR file found in each location is passed as well:
						objdiff -1 enterpriseVersion -2 epArchiveVersion
					 */
					String strGlob = "PbR.*";
					String[] dirsArray = new String[] { studyDir, archdir };

					for (String dir : dirsArray) {
						try {
							try (DirectoryStream<Path> ds = Helper.getDirectoryStream(dir, strGlob)) {
								if (ds != null) {
									for (Path path : ds) {
										if (path != null) {
											// -1 marks the enterprise archive PbR, -2 the EP archive PbR
											String option = "-2";
											// The directory array is walked in order, so the
											// enterprise PbR ("-1") always comes before the EP one
											// ("-2") on the command line.
											if (dir.equals(studyDir)) {
												option = "-1";
											}
											cmd.add(option);
											cmd.add(path.toString());
											// Only the first matching PbR in directory-stream
											// order is used, which is not a sorted order.
											break;
										}
									}
								}
							}
						} catch (IOException ignore) {
						}
					}
				}

				// The enterprise copy is always the first positional file and the EP archive copy
				// the second.
				cmd.add(studyDir + "/" + file);
				cmd.add(archdir + "/" + file);

		        RunCommandResult res = Helper.runCommandEx(cmd.toArray(new String[0]), null);

		        if (res.getExitCode() == 0) {
		        	// compare said equal
		        	ReferenceCounter.removeReference("ARCHIVEMERGE", study, file);
		        	return 0;
		        }

		        Helper.ERRORLOG("MergeObject", "Get/merge object " + archdir + "/" + file + " failed, different object already there (" + res.getError() + ")");
		        return 1;
			}
		}

		File srcFile = new File(archdir + "/" + file);
		// Copying to a uniquely numbered temporary name and then renaming means the final name in
		// IMAGE_TMP appears only once the copy is complete.
		File tmpFile = new File(IMEnvBase.getEnv("IMAGE_TMP") + "/" + study + "_" + file + "_" + Helper.getCounter());
		File dstFile = new File(IMEnvBase.getEnv("IMAGE_TMP") + "/" + study + "_" + file);

		try {
			Helper.copy(srcFile, tmpFile);
		} catch (IOException ioEx) {
			Helper.ERRORLOG("GetObject", "Could not copy " + file + " from " + archdir + ", Archive is probably umounted [" + ioEx.getMessage() + "]");
			tmpFile.delete();
			return 1;
		}

		// If the rename fails the temporary copy is removed, so no partial file is left behind.
		if (!Helper.renameToNotThrowsException(tmpFile, dstFile)) {
			Helper.ERRORLOG("GetObject", "Error renaming" + tmpFile.getPath() + " to " + dstFile.getPath());
			tmpFile.delete();
			return 1;
		}

		if (!StudyToolbox.startStorescpRegTask(context, study, file, null, "archive", "DELTA_STORESCP_REG_GET_OBJECT", StudyToolbox.ReindexMode.OPT_NONE)) {
			Helper.ERRORLOG("GetObject", "StorescpReg task could not be created for " + study + "/" + file);
			return 1;
		}

		// The ARCHIVEMERGE reference is removed only once registration is queued or the objects
		// compared equal; every failure keeps it.
		ReferenceCounter.removeReference("ARCHIVEMERGE", study, file);
        return 0;
	}

	@Override
	protected String getProperty(String property, Properties args) {
		if ("1PST".equals(property)) {
			return args.getProperty("study", "Unknown study");
		} else {
			return super.getProperty(property, args);
		}
	}

	protected String getDisplayName(Properties args) {
		return "Merge object from legacy EP archive to enterprise archive";
	}

	protected List<String> getResources(Properties args) {
		List<String> resources = new Vector<>();
		resources.add("System.NET.@Archive.GET");
		return resources;
	}

	protected String toPrintString(Properties args) {
		String study = args.getProperty("study");
		String file = args.getProperty("file");
		return "Get/merge object " + file + " of " + study + " from EP Archive";
	}

}
