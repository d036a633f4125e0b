/*
 * Retrieves a whole study from the EP archive by starting one child task per usable file in the
 * study's archive directory. It looks up the directory in the archive table, lists it, checks the
 * obsolete markers and records the archive as source in the study's StoreState before any child
 * task is created. When archive.cfg sets Archive=readonly and DoMerge=true, it also marks each
 * file for a later merge and runs MergeObject instead of GetObject. If no file qualifies, it drops
 * the STUDYDIR get reference. Returns -1 for a missing, unknown or obsolete study, 1 for a refused
 * merge, an unlistable directory or an exception, and 0 otherwise.
 */
package archive;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.archive.ObsInfo;
import mellevex.dotcom.DotcomConfig;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class Get extends IMNetScript
{
    @Override
    protected String getPeer(Properties args)
    {
        return "@Archive @Archive-GET";
    }

    @Override
    protected boolean parseArguments(String argv[], Properties prpArgs)
    {
        boolean bReturn = true;

        if (argv == null) {
            return false;
        }

        try {
            // -f and -m are bare flags, and -s takes the study instance UID.
            GetOpt go = new GetOpt(argv, "fms:");
            String opt = null;
            
            while (null != (opt = go.getNextOption())) {
        	if ("f".equals(opt))
        	    prpArgs.setProperty("forced", "true");
        	else if ("m".equals(opt))
        	    prpArgs.setProperty("merge", "true");
        	else if ("s".equals(opt))
        	    prpArgs.setProperty("study", go.getArgument());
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

    @Override
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext context)
    {
        String study = prpArgs.getProperty("study");
        boolean isForced = "true".equals(prpArgs.getProperty("forced"));
	boolean isMergeArg = "true".equals(prpArgs.getProperty("merge"));
	
        if (null == study) {
            Helper.ERRORLOG("archive_get", "Missing parameter: study instance uid");
            return -1;
        }

	String archiveMode = IMEnv.getConfigProperty(IMEnvBase.getEnv("ARCHIVE_VAR") + "/archive.cfg", "Archive");
	String mergeMode = IMEnv.getConfigProperty(IMEnvBase.getEnv("ARCHIVE_VAR") + "/archive.cfg", "DoMerge");
	// System merge depends only on the config file; -m is checked against it below but is not
	// needed to turn it on.
	boolean doSystemMerge = ("readonly".equals(archiveMode) && "true".equals(mergeMode));
        
	// -m is refused when the config does not allow merging. The reverse case runs MergeObject
	// tasks with the GET_OBJECT priority.
	if (isMergeArg && !doSystemMerge) {
	    Helper.ERRORLOG("archive_get", "Archive is not in merge mode");
	    return 1;
	}
	
        try {
            try (SmartPreparedStatement sps = EPDBConnector.getCachedSps("select ARCHDIR from " + IMEnvBase.getEnv("ARCHIVETBL") + " where STYIUID=?")) {
            
		sps.setStringArg(1, study);
		String selfId = DotcomConfig.selfId();
		String studyArchDir = null;

                try (ResultSet rs = sps.executeQuery()) {
                    if (rs.next()) {
                        String archDir = rs.getString("ARCHDIR");
                        // The directory is ARCHIVE_DIR/archDir/study, for example /arc + vol1 +
                        // 1.2.3 gives /arc/vol1/1.2.3.
                        studyArchDir = IMEnvBase.getEnv("ARCHIVE_DIR") + "/" + archDir + "/" + study;
                    } else {
                        Helper.ERRORLOG("archive_get", "study (" + study + ") is not found in Archive database");
                        rs.close();
                        return -1;
                    }
                }

                ObsInfo obsInfo = new ObsInfo(studyArchDir);

                try (DirectoryStream<Path> ds = Helper.getDirectoryStream(studyArchDir)) {

                    // A null stream is reported as 1, apart from the -1 used for bad study data.
                    if (ds == null) {
                        Helper.ERRORLOG("archive_get", "Archive directory (" + studyArchDir + ") could not be listed, Archive is probably unmounted");
                        return 1;
                    }

                    // -f skips only this study-level check; files marked obsolete are still
                    // skipped in the loop below.
                    if (obsInfo.isStudyObsolete() && !isForced) {
                        Helper.ERRORLOG("archive_get", "Study (" + study + ") is obsolete");
                        return -1;
                    }

                    // The store state is loaded and then modified, with source and archive both
                    // set to @Archive-<selfId>. In merge mode it also sets the process mode from
                    // self.rec (default "Process") and sets owner to yes.
                    StoreState storeState = new StoreState(study);
                    storeState.load();

                    Vector<String> mod = new Vector<String>();
                    mod.add("--source");
                    mod.add("@Archive-" + selfId);
                    mod.add("--archive");
                    mod.add("@Archive-" + selfId);
                    if (doSystemMerge) {
			String processMode = IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/self.rec", "ProcessMode", "Process");
			mod.add("--processmode");
			mod.add(processMode);
			mod.add("--owner");
			mod.add("yes");
		    }

                    storeState.modify(mod);

		    boolean wasObjectRetrieved = false;
                    for (Path path : ds) {
                        // Only regular, non-hidden entries are considered; subdirectories are not
                        // walked.
                        if (!Files.isDirectory(path) && !Files.isHidden(path)) {

    			    if (Files.size(path) == 0) {
				Helper.ERRORLOG("archive_get", path.toString() + " has a size of 0 bytes");
				continue;
			    }

                            String fname = path.getFileName().toString();
                            if (obsInfo.isFileObsolete(fname)) {
				continue;
			    }

			    // Set only after the zero-size and obsolete checks, so it is true only if at least
			    // one child task will be created.
			    wasObjectRetrieved = true;

			    if (doSystemMerge) {
				// mark the fact that this object should be merged to main archive in future
				ReferenceCounter.createReference("ARCHIVEMERGE", study, fname);
			    }

                	    String priorityType = "GET_OBJECT";
                	    if (isMergeArg)
                		priorityType = "MERGE_ARCHIVE_OBJS";
                	    
                            StringBuffer cmd = new StringBuffer(256);
                            // The class name comes from ARCHIVE_HOME plus .GetObject or
                            // .MergeObject. The -s, -f and -d values are quoted and match the
                            // options GetObject parses.
                            cmd.append(Helper.convertPathForJavaTask(IMEnvBase.getEnv("ARCHIVE_HOME")));
			    if (doSystemMerge)
				cmd.append(".MergeObject");
			    else
				cmd.append(".GetObject");
                            cmd.append(" -s \"").append(study).append("\"");
                            cmd.append(" -f \"").append(fname).append("\"");
                            cmd.append(" -d \"").append(studyArchDir).append("\"");
                            context.createChildTask(priorityType, cmd.toString());
                        }
                    }

		    // nothing to retrieve, so drop the archive get reference from STUDYDIR
		    if (!wasObjectRetrieved) {
		        // For selfId X, the reference removed is "archive_@X_get".
		        String refDevice = "@" + selfId;
		        Helper.INFOLOG("No object to retrieve for study " + study + "; removing archive_" + refDevice + "_get reference from STUDYDIR");
		        ReferenceCounter.removeReference("STUDYDIR", study, "archive_" + refDevice + "_get");
        	    }

                }
            }
        } catch (Exception e) {
            // Only Exception is caught here, so Errors propagate. Child tasks created before the
            // failure remain.
            Helper.ERRORLOG("archive_get", "Exception caught: " + Helper.throwable2String(e));
            return 1;
        }

        return 0;
    }
    
    @Override
    protected String getProperty(String property, Properties args) {
        if ("1PST".equals(property)) {
    	    return args.getProperty("study", "Unknown study");
        }
        return super.getProperty(property, args);
    }

    @Override
    protected String getDisplayName(Properties args) {
        
	boolean isMergeArg = "true".equals(args.getProperty("merge"));

        // The display name and print string both follow the -m flag, not the config merge mode.
        if (isMergeArg)
            return "Merge study from legacy EP archive to enterprise archive";
        else
            return "Retrieve study from EP archive";
    }
    
    @Override
    protected List<String> getResources(Properties args) {
	List<String> resources = new Vector<String>();
	resources.add("System.NET.@Archive.GET");
	return resources;
    }

    @Override
    protected String toPrintString(Properties args) {
        String study = args.getProperty("study");
        boolean isForced = "true".equals(args.getProperty("forced"));
	boolean isMergeArg = "true".equals(args.getProperty("merge"));
        StringBuffer sb = new StringBuffer(256);

        if (isMergeArg) {
            sb.append("Merge study ").append(study).append(" from legacy EP archive to enterprise archive");
        } else {
            sb.append("Get study ").append(study).append(" from EP archive");
        }

        // The forced note is added in either mode.
        if (isForced)
            sb.append(" [force getting obsolete study/files]");

        return sb.toString();
    }
}
