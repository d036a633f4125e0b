/*
 * Copies one file from a study's archive directory into IMAGE_TMP and then starts a registration
 * task for it. The copy goes to a counter-suffixed temp name and is renamed to its final
 * study_file name afterwards. Returns -1 when an argument is missing, 1 when the copy, the rename
 * or the task creation fails, and 0 otherwise.
 */
package archive;

import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.StudyToolbox;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.Syslog;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class GetObject extends IMNetScript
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
            // All three options take a value: -f file name, -s study, -d archive directory.
            GetOpt go = new GetOpt(argv, "f:s:d:");
            String opt = null;
            
            while (null != (opt = go.getNextOption())) {
        	if ("f".equals(opt))
        	    prpArgs.setProperty("file", go.getArgument());
        	else if ("d".equals(opt))
                    prpArgs.setProperty("archdir", go.getArgument());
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
        String file = prpArgs.getProperty("file");
        String archdir = prpArgs.getProperty("archdir");
        
        if (study == null || file == null || archdir == null) {
            Helper.ERRORLOG("GetObject", "Missing argument(s)");
            return -1;
        }

        Syslog.debugLog("GetObject", "Get object: " + archdir + "/" + file);

        File srcFile = new File(archdir + "/" + file);
        // For study 1.2.3 and file o1 the copy goes to IMAGE_TMP/1.2.3_o1_<counter> and is then
        // renamed to IMAGE_TMP/1.2.3_o1. The counter keeps concurrent copies of the same file
        // apart.
        File tmpFile = new File(IMEnvBase.getEnv("IMAGE_TMP") + "/" + study + "_" + file + "_" + Helper.getCounter());
        File dstFile = new File(IMEnvBase.getEnv("IMAGE_TMP") + "/" + study + "_" + file);

        try {
            Helper.copy(srcFile, tmpFile);
        } catch (IOException ioEx) {
            Helper.ERRORLOG("GetObject", "Could not copy " + file + " from " + archdir +", Archive is probably umounted [" + ioEx.getMessage() + "]");
            // Any partial copy is deleted, so a failed copy leaves no temp file behind.
            tmpFile.delete();
            return 1;
        }

        // The final name appears only after the copy has finished. On failure the temp file is
        // removed.
        if (!Helper.renameToNotThrowsException(tmpFile, dstFile)) {
            Helper.ERRORLOG("GetObject", "Error renaming" + tmpFile.getPath() + " to " + dstFile.getPath());
            tmpFile.delete();
            return 1;
        }
        
        // The task gets the study, the file name, the "archive" source and the
        // DELTA_STORESCP_REG_GET_OBJECT priority type. If it cannot be created, the renamed file
        // stays in IMAGE_TMP and 1 is returned.
        if (!StudyToolbox.startStorescpRegTask(context, study, file, null, "archive", "DELTA_STORESCP_REG_GET_OBJECT", StudyToolbox.ReindexMode.OPT_NONE)) {
            Helper.ERRORLOG("GetObject", "StorescpReg task could not be created for " + study + "/" + file);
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
        return "Retrieve object from EP archive";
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
        String file = args.getProperty("file");
        return "Getting object " + file + " of " + study + " from EP Archive";
    }
}
