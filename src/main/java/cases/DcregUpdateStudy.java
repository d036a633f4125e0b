/*
 * Runs as a task that refreshes the stored record of one study from its object data, then starts a
 * synchronization task for that study. parseArguments turns -s, -g and -r into the study, gcppath
 * and reindex properties that runCommand reads. Afterwards, cleanup removes the study's
 * DCREGUPDATESTUDY activity. Tasks for the same study share one duplicate ID, and
 * getCollapsedArguments decides which argument set survives when two such tasks are merged,
 * favouring the one that asks for a reindex.
 */
package cases;

import com.calretro.pacs.store.ActiveStudyMgr;
import com.calretro.pacs.store.RegistrationDBConnector;

import mellevex.dicom.DcregNotifier;
import mellevex.dicom.McsNotifier;
import mellevex.dicom.RegisterDicomFile;
import mellevex.dicom.RegisterException;
import mellevex.dotcom.StudySynchronizer;
import mellevex.exception.IMException;
import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.Collapsible;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.taskd.Taskd;
import mellevex.util.BenchTimer;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.LockMgr;
import mellevex.util.Syslog;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DcregUpdateStudy extends IMScript implements Collapsible {
    private static LockMgr LOCK_MGR = new LockMgr();
    private static Syslog m_genLogger = new Syslog("dcregupdatestudy", 0, IMEnvBase.getEnv("LOG_FACILITY"));

    @Override
    public TaskDuplicate getDuplicateID(Properties args) {
        // Duplicates are keyed only by study, so two updates of the same study count as the same
        // task whether or not -r was given. A missing study yields the key
        // "dcregupdatestudy_null".
        String study = args.getProperty("study");
        return new TaskDuplicate("dcregupdatestudy_" + study, 0);
    }

    protected boolean parseArguments(String[] argv, Properties prpArgs)
	{
		if (null == argv)
			return false;
		
		boolean bReturn = true;
		try{
			// In the option string, s and g take an argument and r is a plain flag. Any other
			// option, a GetOpt error, or any exception thrown while parsing makes this method
			// return false.
			GetOpt go = new GetOpt(argv, "s:g:r");
			String opt = null;
			while(null != (opt = go.getNextOption())){
				if ("s".equals(opt))
					prpArgs.setProperty("study", go.getArgument());
				else
				if ("g".equals(opt))
					prpArgs.setProperty("gcppath", go.getArgument());
				else
				if ("r".equals(opt))
					prpArgs.setProperty("reindex", "true");
				else
					bReturn = false;
			}
			if (0 != go.getError())
				bReturn = false;
		}
		catch(Throwable th){
			bReturn = false;
		}
		return bReturn;
	}
	
	protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
        int returnCode=0;
        Helper.DEBUG("DcregUpdateStudy started");
        
        String parStudy   = (String)prpArgs.getProperty("study");
        // Reindex stays off unless -r set the property to exactly "true".
        boolean isReindex = "true".equals(prpArgs.getProperty("reindex","false"));
		String dicomStorePath = (String) prpArgs.getProperty("gcppath");
		// Only the study is required; gcppath may stay null and is passed on unchanged. A missing
		// study returns -3 before any database connection is opened.
		if (null == parStudy) {
			m_genLogger.syslog(3, "Missing arguments: ["+parStudy+"]");
			return -3;
		}
		else
        {
        	// The connector is closed by try-with-resources on every exit. The synchronizer task
        	// starts only if updateStudy returned without throwing.
        	try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {
		        DcregNotifier notifier = null;
		        // A notifier is built only when this license check passes; otherwise updateStudy
		        // receives null for it.
		        if ( TabBean.hasLicense(16384) ) {
		            notifier = new McsNotifier(context, parStudy);
		        }
	            RegisterDicomFile.updateStudy(rdbc, notifier, parStudy, isReindex, true, null, null, context, dicomStorePath);
	            StudySynchronizer.startTask(context, parStudy, false, false);
        	}
        	catch (RegisterException e) {
	        	returnCode=1;
	        	Helper.ERRORLOG("RegisterException:" + Helper.throwable2String(e));
	        } 
	        catch (IMException e) {
	        	returnCode=1;
	        	Helper.ERRORLOG("IMException:" + Helper.throwable2String(e));
	        } 
		}

        Helper.DEBUG("DcregUpdateStudy finished BUU");
        Helper.INFOLOG("DcregUpdateStudy finished for study:" + parStudy + " result:"+returnCode);
        
        return returnCode;
	}


	@Override
	protected void cleanup(Properties args)
	{
		BenchTimer bt = new BenchTimer();
		String study = (String)args.getProperty("study");

		try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {
			// Removing the activity is the whole effect of cleanup. Any exception is logged and
			// swallowed, so cleanup never throws.
			Taskd.activeStudies.removeActivity(study, ActiveStudyMgr.Activity.DCREGUPDATESTUDY);
			bt.benchTime(1);
		} catch (Exception e) {
			Helper.ERRORLOG("EXCEPTION DcregUpdateStudy cleanup: "+e.toString());
			// can't do anything about it
		}
		
		Helper.INFOLOG("DcregUpdateStudy cleanup "+study+" times(nanosec): ;"+bt.getNumbers());
	}

	
	protected String getDisplayName(Properties args)
	{
		return "Updates study table entry from object table data for a specific study";
	}

	protected String toPrintString(Properties args)
	{
		String study = (String)args.getProperty("study", "UNKNOWN_STUDY");
		return "Updating study table for study" +study;
	}

	protected List<String> getResources(Properties args)
	{
		ArrayList<String> resources = new ArrayList<String>();
		// Declares the database as the only resource this task uses.
		resources.add("System.DB");
		return resources;
	}

	public String[] getCollapsedArguments(String[] argRemains, String[] argDies)
	{
		// If either array is null, the other one is returned unchanged.
		if (null == argRemains)
			return argDies;
		if (null == argDies)
			return argRemains;
		
		// search for the '-r' argument in the remains array
		for (int iFnameR=0; iFnameR<argRemains.length; ++iFnameR)
			if ("-r".equals(argRemains[iFnameR])){
				Helper.DEBUG("collapsed arguments, result:"+Helper.toString(argRemains));
				return argRemains;
			}
		
		// search for the '-r' argument in the dies array
		for (int iFnameD=0; iFnameD<argDies.length; ++iFnameD)
			if ("-r".equals(argDies[iFnameD])){
				Helper.DEBUG("collapsed arguments, result:"+Helper.toString(argDies));
				return argDies;
			}
		Helper.DEBUG("collapsed arguments, result:"+Helper.toString(argRemains));
		return argRemains;
	}
	
	protected String getProperty(String property, Properties args) {
        // "1PST" is answered with the study id, falling back to "Unknown study"; all other keys go
        // to the superclass.
        if ("1PST".equals(property))
        	return args.getProperty("study", "Unknown study");
        else 
        	return super.getProperty(property, args);
    }
}
