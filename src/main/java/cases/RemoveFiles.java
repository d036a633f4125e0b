/*
 * Removes a list of named files from one study through StudyRemover.removeFiles. parseArguments
 * turns -s (study), a repeatable -f (file) and -u (user) into properties, numbering the files
 * file0, file1, … and recording their count as numFiles. runCommand rebuilds the file list from
 * those keys, checks it, obtains a task session and hands everything to the remover. Argument
 * problems give negative codes (-3, -2, -1), while session or removal failures give 1 and success
 * gives 0. The remaining methods supply the display text, a property lookup, the resource list and
 * the alert message chosen from the return code.
 */
package cases;

import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dcprocessing.StudyRemover;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.DrWatson;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.Syslog;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class RemoveFiles extends IMScript {
    /**
     * One logger is shared by all instances; its facility comes from the LOG_FACILITY environment
     * setting.
     */
    static Syslog m_genLogger = new Syslog("RemoveFiles", 0,
            IMEnvBase.getEnv("LOG_FACILITY"));
    
    protected boolean parseArguments(String argv[], Properties prpArgs)
    {
        // A null argument array counts as a parse failure rather than as "no options".
        if (argv == null)
            return false;

        boolean bReturn = true;
        GetOpt go = null;

        try
        {
            // Each of s, f and u is read with getArgument, so each takes a value.
            go = new GetOpt(argv, "s:f:u:");
            String opt = null;
            int fileCounter = 0;
            while (null != (opt = go.getNextOption()))
            {
                if ("s".equals(opt))
                    prpArgs.setProperty("study", go.getArgument());
                else if ("f".equals(opt))
                {
                    // Each -f takes the next index, so "-f a -f b" stores file0=a and file1=b. A
                    // repeated -s or -u simply overwrites the earlier value.
                    prpArgs.setProperty("file" + fileCounter, go.getArgument());
                    fileCounter++;
                }
                else if ("u".equals(opt))
                    prpArgs.setProperty("user", go.getArgument());
                else
                    bReturn = false;
            }
            // A GetOpt error fails the parse even though the options read so far have already been
            // stored.
            if (0 != go.getError())
            {
                bReturn = false;
            }
            // numFiles is written even after a failed parse, and as "0" when no -f was given.
            prpArgs.setProperty("numFiles", "" + fileCounter);
        }
        catch (Throwable th)
        {
            bReturn = false;
        }
        return bReturn;
    }
    
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext context)
    {
        String study = prpArgs.getProperty("study");
        String user = prpArgs.getProperty("user");

        int numFiles = 0;
        try {
        	// A missing or non-numeric count leaves numFiles at 0, which ends in the -1 "missing
        	// files" return below.
        	numFiles = Integer.parseInt(prpArgs.getProperty("numFiles"));
        } catch (Throwable t) { }

        // The study is checked first, so a call missing both the study and the files returns -3.
        if(study == null)
        {
            m_genLogger.syslog(3, "Missing argument: Study Instance UID");
            return -3;
        }
        
        Vector<String> files = new Vector<String>();
        for(int i=0; i<numFiles; i++) {
        	String file = prpArgs.getProperty("file"+i);
        	// A gap in the numbering, such as file0 and file2 with numFiles=3, returns -2.
        	if(file == null) {
        		m_genLogger.syslog(3, "Error processing filename arguments");
        		return -2;
        	}
        	files.add(file);
        }
        
        if(files.isEmpty()) {
        	m_genLogger.syslog(3, "Missing argument(s): files to be removed");
        	return -1;
        }
        
        Session session;
        try {
            // Any of the listed session exceptions is logged with the study and returns 1.
            session = getTaskdSession();
        } catch (InvalidKeyException | SessionException | KeyStoreException
                | NoSuchAlgorithmException | CertificateException
                | UnrecoverableEntryException | SignatureException
                | IOException e) {
            Helper.ERRORLOG("RemoveFiles", "Exception while getting session to remove files from " + study + 
                    ": " + Helper.throwable2String(e));
            return 1;
        }
        // The folder argument is passed as null, and a true result maps to 0.
        boolean result = StudyRemover.removeFiles(session, context, study, null, user, files);
        return result ? 0 : 1;
    }
    
    protected String toPrintString(Properties args) {
        String study = args.getProperty("study", "UNKNOWN_STUDY");
        // The exceptHost note is appended only when that property is present and non-empty.
        String receivedFrom = args.getProperty("exceptHost", "");
        if(! "".equals(receivedFrom)) 
            receivedFrom = " [Setting study obsolete request received from: " + receivedFrom + "]";
        return "Setting study " + study + " obsolete" + receivedFrom;
    }
    
    protected String getDisplayName(Properties args) {
        return "Removes objects from a study";
    }
    
    protected String getProperty(String property, Properties args) {
        // Only the "1PST" key is answered here, from the study with a fallback text; every other
        // key goes to the base class.
        if ("1PST".equals(property))
            return args.getProperty("study", "Unknown study");
        return super.getProperty(property, args);
    }
    
    protected List<String> getResources(Properties args) {
        ArrayList<String> resources = new ArrayList<String>();
        resources.add("System.DB");
        return resources;
    }
    
    protected DrWatson getWatsonMessage(Properties args, int retry, int returnCode) {
        String study = args.getProperty("study", "UNKNOWN_STUDY");
        String id = "obs." + study;
        String message = "Setting study " + study + " obsolete";

        // A -1 code gives a "FAILED" message. A positive code gives an "ERROR" message only on
        // retries 0, 10, 20 and so on, since it needs retry % 10 == 0. Every other case returns
        // null.
        if (returnCode == -1) {
            return new DrWatson(id + ".failed",
                                1,
                                0,
                                "FAILED: " + message);
        } else if (returnCode > 0 && (retry % 10) == 0) {
            return new DrWatson(id + "." + retry,
                                1,
                                0,
                                "ERROR: " + message + " [Retry #" + retry + "]");
        }
        return null;
    }
}
