/*
 * Checks that a list of studies is stored the same way on this site and on each child site listed
 * in the target table. check starts one ChildChecker thread per child, hashes every object file of
 * each study locally, and runs getstates.sh to write this site's state listing into a temp
 * directory used only by this call. It then sets isLocalReady so the children can compare their
 * replies against that listing, and polls a shared counter until every child has finished.
 * Children report into the shared childErrors and smd5sMap, and generateOutput merges everything
 * into either a short OK/FAILED report or a detailed one that a parent site parses.
 */
package com.calretro.iface.link.autotest.checkstudy;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.Counter;
import mellevex.jsputil.SynchronizedProperties;
import mellevex.meta.Meta;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.RunCommandResult;
import mellevex.util.Syslog;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public class CheckStudiesInDotcom
{
	static final boolean DEBUG = false;
	static Syslog m_logger = new Syslog("checkStudies", 0, IMEnvBase.getEnv("LOG_FACILITY"));

	/**
	 * Backed by a StringWriter created in the constructor; generateOutput is the only method that
	 * prints into it.
	 */
	PrintWriter out;
	String peerDevice;
	String user;
	List<String> studies;
	boolean isDetailed;

	protected void debug(String msg) { if (DEBUG) { System.err.println(msg); } }


	/**
	 * Appends one message, adding a newline first only when the buffer is non-empty and doesn't
	 * already end in one; null or empty messages are dropped. E.g. "a" plus "b" gives "a\nb", and
	 * "a\n" plus "b" also gives "a\nb".
	 */
	private void addError(StringBuilder errors, String error)
	{
		if (error == null || error.length() == 0)
			return;
		if ( (errors.length() > 0) && (errors.charAt(errors.length()-1) != '\n') )
		{
			errors.append('\n');
		}
		errors.append(error);
	}
	/**
	 * Adds failures after whatever the caller already put into errors, in a fixed order: error.log
	 * from tempDir, then one block per child, then the MD5 cross-host errors. Any error at all
	 * turns the tag into FAILED.
	 */
	private void generateOutput(PrintWriter out, boolean detailed, StudyMD5sMap smd5sMap, SynchronizedProperties childErrors, StringBuilder errors, String tempDir)
		throws IOException
	{
		String resultTag = "OK";

		String errorLog = Helper.readTextFile(tempDir+"/error.log");
		if (errorLog == null)
			errorLog = "";
		if (errorLog.length() > 0)
		{
			addError(errors, "error.log:\n " + Helper.replace(errorLog, "\n", "\n "));
		}

		if (!childErrors.isEmpty())
		{
			Enumeration<?> keys = childErrors.keys();
			while (keys.hasMoreElements())
			{
				String key = (String)keys.nextElement();
				addError(errors, "while comparing with "+key+":");
				String childError = childErrors.getProperty(key);
				// One trailing newline is cut first so the "* " prefix isn't left on an empty last
				// line, e.g. "x\ny\n" becomes "* x\n* y".
				if (childError.endsWith("\n"))
					childError = childError.substring(0, childError.length()-1);
				addError(errors, "* " + Helper.replace(childError, "\n", "\n* ") );
			}
		}

		String err = smd5sMap.getErrors();
		if (err.length() > 0)
		{
			addError(errors, err );
		}

		if (errors.length() > 0)
			resultTag = "FAILED";

		// The detailed form is what ChildChecker requests and parses: an optional "#ERROR:" block,
		// then "#RESULT:" with the self.ls listing, then "#MD5s:" with the MD5s of every study.
		if (detailed)
		{
			if (errors.length() > 0)
			{
				out.println("#ERROR:\n"+errors);
			}
			out.println("#RESULT:");
			out.println(Helper.readTextFile(tempDir+"/self.ls"));
			out.println("#MD5s:");
			out.println(smd5sMap.getOutput());
		}
		else
		{
            out.println("#USERID: " + user);
			out.println("#RESULT: "+resultTag);
			if (errors.length() > 0)
				out.println("#ERROR: \n"+errors);
		}
	}

	/**
	 * Hashes each regular, non-hidden file in the study's DICOM directory with objdiff.sh -m and
	 * stores each MD5 under this server's SERVERNAME. Returns one line per file whose command
	 * failed, or "" when every command succeeds or the study counts as deleted.
	 */
	private String generateMD5s(String study, StudyMD5sMap smd5sMap)
		throws IOException
	{
		File studyDicomDir = new File(RepositoryHandler.getLocation(Repository.DICOM,study));

		IMProperties ssr = new IMProperties ();
        Meta meta = Meta.getMeta(study, false);
        if (meta.exists())
        	ssr.recRead(meta.getLocation()+"/storestate.rec");
        // A missing meta directory and a missing ProcessMode both fall back to "Deleted", so such
        // studies are skipped without hashing.
        if (ssr.getProperty("ProcessMode","Deleted").equals("Deleted"))
        {
        	// Study has been deleted...
        	return "";
        }

        String result = "";
        String[] cmd = new String[3];
        cmd[0] = IMEnvBase.getEnv("DICOM_HOME")+"/bin/objdiff.sh";
        cmd[1] = "-m";
        String[] objectFiles = studyDicomDir.list();
        debug("objectfiles:"+Helper.array2String(objectFiles));
        StudyMD5s smd5s = smd5sMap.getStudyMD5s(study);
        for (int i=0; i<objectFiles.length; ++i)
        {
        	if (objectFiles[i].startsWith("."))
        		continue;
        	File objFile = new File(studyDicomDir,objectFiles[i]);
        	if (objFile.isFile())
        	{
	        	cmd[2] = objFile.getAbsolutePath();
	        	String[] env = new String[]{"HOME="+IMEnvBase.getEnv("HOME")};
	        	RunCommandResult rcr = Helper.runCommandEx(cmd,env);
	        	if (rcr.getExitCode() != 0)
	        	{
	        		result += "\n objdiff.sh failed for file "+cmd[2];
	        		debug("objdiff.sh failed for file "+cmd[2]);
	        	}
	        	else
	        	{
	        		String md5 = rcr.getOutput().trim();
	        		debug("md5 of "+cmd[2]+" is "+md5);
	        		// The first MD5 stored for a file name becomes the reference that values from
	        		// later hosts are compared with in StudyMD5s.
	        		smd5s.setProperty (objFile.getName(), md5, IMEnvBase.getEnv("SERVERNAME"));
	        	}
        	}
        }
        // Each failure was prefixed with a newline, so only the first one is dropped.
        if (result.length()>0)
        	result = result.substring(1);
        return result;
	}

    // Compares the Dotcom database content of this site with its child
    // sites and returns OK or FAILED with error messages. In detailed mode
    // it also returns the database content with the MD5s of the files.
    public static String checkStudiesMain(String device, String user, List<String> studies, Boolean detailed)
    	throws IOException
    {
        return new CheckStudiesInDotcom(device,user,studies,detailed).check();
    }

    // Redirects the call to the parent site if there is one,
    // otherwise runs the check on this site.
    public static String checkStudiesFromTop(RMIContext context, String user, List<String> studies, Boolean detailed)
    	throws IMException, ClassNotFoundException, SQLException, IOException, RMIException
    {
    	// With a parent configured, the same arguments are forwarded to it through RMISubstitute;
    	// only a site without a parent runs the check itself, passing the caller's peer as the
    	// device.
    	String parent = DotcomConfig.selfParent();
    	if (parent != null)
    	{
    		return (String) RMISubstitute.redirectCall(context,
    				parent,
    				new Object[]{user, studies, detailed});
    	}
    	return checkStudiesMain(context.getPeer(),user,studies,detailed);
    }

    CheckStudiesInDotcom(String peerDevice, String user, List<String> studies, boolean isDetailed)
    {
    	this.peerDevice = peerDevice;
    	this.user = user;
    	this.studies = studies;
    	this.isDetailed = isDetailed;
    	out = new PrintWriter(new StringWriter());
    }
    String check()
    	throws IOException
    {
            SynchronizedProperties childErrors = new SynchronizedProperties ();
            Counter counter = new Counter();

    		StudyMD5sMap smd5sMap = new StudyMD5sMap();

    		// A fresh counter suffix gives each call its own temp directory, and the ChildChecker
    		// threads use the same directory for their files.
    		String tempDir = IMEnvBase.getEnv("TMP")+"/getstates."+Helper.getCounter();

    		AtomicBoolean isLocalReady = new AtomicBoolean(false);

    		StringBuilder errors = new StringBuilder();

    		// first, start all child checks from the target table
    		Map<String,Thread> childCheckers = new HashMap<String,Thread>();
    		try
    		{
	    		try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(
	    				"select ID from "+IMEnvBase.getEnv("TARGETTBL")
	    				+" where TYPE='C'"))
	    		{
	    			try (ResultSet rs = sps.executeQuery())
	    			{
		    			while (rs.next())
		    			{
		    				String childID = rs.getString("ID");
			                debug("starting task for child "+childID);
		    				// Every thread shares counter, childErrors, smd5sMap, isLocalReady and
		    				// tempDir with this call.
		    				Thread t = new Thread (new ChildChecker(
		    				        childID,
		    				        studies,
		    						user,
		    						counter,
		    						childErrors,
		    						smd5sMap,
		    						isLocalReady,
		    						tempDir
		    						)
		    				);
		    				childCheckers.put(childID,t);
		    				t.start();
		    			}
	    			}
	    		}

	    		debug("counting local MD5s");
	    		for (String study : studies)
	    		{
	    		    addError(errors,generateMD5s(study,smd5sMap));
	    		}
	            debug("calling getstates.sh");
	            Vector<String> cmd = new Vector<>(studies.size()+5);
	            cmd.add(IMEnvBase.getEnv("TOOLS_HOME") + "/getstates.sh");
	            cmd.add("-o");
	            cmd.add(tempDir);
	            // -h is added only when a peer device is known.
	            if (null != peerDevice)
	            {
	                cmd.add("-h");
	                cmd.add(peerDevice);
	            }
	            for (String study : studies)
	            {
	            	cmd.add(study);
	            }

	            RunCommandResult rcr = Helper.runCommandEx(cmd.toArray(new String[cmd.size()]), null);
	            // On failure the report is produced at once, without setting isLocalReady or
	            // waiting on counter.
	            if (rcr.getExitCode() != 0)
	            {
	                addError(errors,"getstates.sh failed: " + rcr.getError());
	    			generateOutput(out, isDetailed, smd5sMap, childErrors, errors, tempDir);
	    			return out.toString();
	            }
	            debug("setting isLocalReady");
	            // Releases the ChildChecker threads, which wait on this flag before comparing
	            // their replies with the files in tempDir.
	            isLocalReady.set(true);
	            // Polls every 100 ms until the ChildChecker threads have brought the shared
	            // counter back to zero.
	            while (counter.getValue() > 0)
	            {
	            	Thread.sleep(100);
	            	debug("counter.getValue="+counter.getValue());
	            }
    		}
    		catch (SQLException | InterruptedException se)
    		{
    			addError(errors,"Database failed during querying of children!");
    		}

        debug("generating final output");
		generateOutput(out, isDetailed, smd5sMap, childErrors, errors, tempDir);
		return out.toString();
    }
}
