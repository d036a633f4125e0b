/*
 * Compacts the cached blobs of one study while holding a global lock on that study's blobs.
 * parseArguments reads the study from -s and the -p flag, which asks to preserve times. runCommand
 * opens a registration-database connection and a lock named BLOB_ plus the study, then runs the
 * compaction inside them. It returns 0 on success, 1 on an error or a lock timeout, and -3 when no
 * study was given.
 */
package cases;

import com.calretro.pacs.store.CacheStoreClient;
import com.calretro.pacs.store.RegistrationDBConnector;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.Collapsible;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.LockMgr;
import mellevex.util.LockSimpleGlobal;
import mellevex.util.Syslog;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeoutException;

public class ConsolidateImageCache extends IMScript implements Collapsible
{
	private static LockMgr LOCK_MGR = new LockMgr();
	private static Syslog m_genLogger = new Syslog( "consolidateimagecache", 0, IMEnvBase.getEnv( "LOG_FACILITY" ) );	

	@Override
	public TaskDuplicate getDuplicateID(Properties args)
	{
		String study = args.getProperty("study");
		// The ID is a fixed prefix plus the study UID, so two requests for the same study yield
		// equal IDs.
		return new TaskDuplicate("consolidateimagecache_" + study, 0);
	}
	
	@Override
	protected boolean parseArguments( String[] argv, java.util.Properties prpArgs ) {
		if (argv == null) return(false);

		boolean bReturn = true;

		try {
			// -s takes an argument and -p is a bare flag; any other option rejects the arguments.
			GetOpt go = new GetOpt(argv, "s:p");

			String opt = null;
			while (null != (opt = go.getNextOption())) {
				if ("s".equals(opt)) {
					prpArgs.setProperty("study", (String) go.getArgument());
				} else if ("p".equals(opt)) {
					prpArgs.setProperty("preserveTimes", "true");
				} else {
					bReturn = false;
				}
			}

			if (0 != go.getError()) bReturn = false;
		} catch (Throwable th) {
			bReturn = false;
		}

		return (bReturn);
	}
	
	
	@Override
	protected int runCommand( java.util.Properties prpArgs , int retry, IMScriptContext context)
	{
		long starttime = System.nanoTime();
		int returnCode = 0;
		Helper.DEBUG("ConsolidateImageCache started");
				
		String parStudy = prpArgs.getProperty("study");
		boolean preserveTimes = "true".equals(prpArgs.getProperty("preserveTimes"));
		if (parStudy == null)
		{
			m_genLogger.syslog( 3 , "Missing arguments: [study]"  );
			return -3;
		}	

		// Resources close in reverse order, so the lock is released before the connector it was
		// created with is closed; compaction runs only once the lock is held.
		try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance(); 
			 LockSimpleGlobal lsg = new LockSimpleGlobal(rdbc, "BLOB_" + parStudy, "ConsolidateImageCache", PrepStudy.getBlobLockTimeout()))
		{
			CacheStoreClient.compactBlobs(parStudy, preserveTimes);
		}
		catch (IMException e)
		{
			Helper.ERRORLOG("ConsolidateImageCache exception: " + e.toString());
			returnCode = 1;
		}
		catch (TimeoutException e) // blob lock not acquired in time
		{
			Helper.ERRORLOG("ConsolidateImageCache timeout: " + e.toString());
			returnCode = 1;
		}
		// Elapsed time is converted from nanoseconds to milliseconds; for example, 2,500,000,000
		// ns is logged as 2500.
		Helper.INFOLOG("ConsolidateImageCache finished for study:" + parStudy + " result:" + returnCode + " duration[ms]"+ (System.nanoTime()-starttime)/1000000);
		return returnCode;
	}

	@Override
	protected String getDisplayName(final Properties args)
	{
		return "Consolidates image cache for study";
	}

	@Override
	protected String toPrintString( Properties args )
	{
		String study = args.getProperty("study", "UNKNOWN_STUDY");
		return "Consolidating cache for study " + study;
	}

	@Override
	protected String getProperty( String property, Properties args )
	{
		if ("1PST".equals(property))
		{
			// For this one property name the study UID is returned, with fixed text when the study
			// is absent.
			return args.getProperty("study", "Unknown study");
		}
		else
			return super.getProperty(property, args);
	}
	
	@Override
	protected List<String> getResources(Properties args)
	{
		ArrayList<String> resources = new ArrayList<String>();
		// Only disk is requested, unlike tasks that also ask for CPU.
		resources.add("System.DISK");
		return resources;
	}
}
