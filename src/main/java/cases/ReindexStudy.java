/*
 * Runs a reindex of one study as a task: parseArguments stores the "-s" value under "study", and
 * runCommand reads it back. It looks up the study's DICOM repository directory and goes through
 * the files directly inside it, not in sub-folders. For each non-hidden file it adds reference
 * counts and spawns a child StorescpReg task with "-r". Duplicate detection and collapsing work
 * per study, and when two tasks are merged the collapse step prefers argument lists containing
 * "-r".
 */
package cases;

import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.store.ActiveStudyMgr;
import com.calretro.pacs.store.RegistrationDBConnector;

import mellevex.exception.IMMultipleMountException;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.Collapsible;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.LockMgr;
import mellevex.util.ReferenceCounter;
import mellevex.util.Syslog;

import java.io.File;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ReindexStudy extends IMScript implements Collapsible
{
	private static LockMgr LOCK_MGR = new LockMgr();
	private static Syslog m_genLogger = new Syslog("reindexstudy", 0, IMEnvBase.getEnv("LOG_FACILITY"));
	
	@Override
	public TaskDuplicate getDuplicateID(Properties args)
	{
		String study = args.getProperty("study");
		// The key depends only on the study, so two reindex requests for the same study are
		// treated as duplicates. A missing study gives the key "reindexstudy_null".
		return new TaskDuplicate("reindexstudy_" + study, 0);
	}	
	
	@Override
	protected boolean parseArguments(String[] argv, Properties prpArgs)
	{
		if(argv == null)
			return false;

		boolean bReturn = true;
		try
		{
			// "s:" declares -s as taking a value. Any other option, a GetOpt error or a thrown
			// exception makes parsing fail, but "study" may already have been set by then.
			GetOpt go = new GetOpt(argv, "s:");
			String opt = null;
			while(null != (opt = go.getNextOption()))
			{
				if("s".equals(opt))
					prpArgs.setProperty("study", go.getArgument());
				else
					bReturn = false;
			}
			if(0 != go.getError())
				bReturn = false;
		}
		catch(Throwable th)
		{
			bReturn = false;
		}
		return bReturn;
	}
	
	/*  
	Specified to process as following:
		- find files in the study's DICOM directory
		- spawn a registration task for each of them
	 */
	@Override
	protected int runCommand(Properties prpArgs, int retry, IMScriptContext context)
	{
		int returnCode = 0;
		String parStudy = prpArgs.getProperty("study");
		// Without a study nothing is looked up and the task ends with -3.
		if(parStudy == null)
		{
			m_genLogger.syslog(3, "ReindexStudy missing arguments: [study]");
			return -3;
		} 
				
		String dirData = null;
		try
		{
			// A multiple-mount failure is treated like a missing location, so it also ends in the
			// -3 branch below.
			dirData = StudyRepositoryWrapper.getLocation(Repository.DICOM, parStudy);
		}
		catch (IMMultipleMountException e)
		{
			Helper.defaultCatch(e);
			dirData = null;
		}
		
		if (dirData == null || dirData.isEmpty())
		{
			m_genLogger.syslog(3, "ReindexStudy cannot locate DICOM data repository for " + parStudy);
			return -3;
		}

		Helper.DEBUG("ReindexStudy started for " + parStudy + " on directory " + dirData);
		
		// we treat files within folder - we do not descend to sub-folders
		Path sourceDirPath = null;
		try
		{
			sourceDirPath = new File(dirData).toPath();
		}
		catch(NullPointerException npe)
		{
			m_genLogger.syslog(3, "ReindexStudy specified directory is null " + dirData);
			return -3;
		}
		catch(InvalidPathException ipe)
		{
			m_genLogger.syslog(3, "ReindexStudy path object cannot be constructed " + dirData);
			return -3;
		}			
		
		// Failures to open or read the listing reach the outer catch, which logs them, and the
		// method still returns 0.
		try(DirectoryStream<Path> ds = Files.newDirectoryStream(sourceDirPath))
		{
			try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance())
			{				
				if (ds == null)	
				{
					return returnCode;			
				}
				
				// Manual cooking is signalled at most once per run, and only when at least one
				// file qualifies, so a directory holding only sub-folders or hidden files signals
				// nothing.
				boolean manualCookingSignalled = false;
				for (Path path : ds)
				{
					if (Files.isDirectory(path))
					{
						continue;
					}
					else if (Files.isHidden(path))
					{
						Helper.DEBUG("ReindexStudy skipping hidden file " + path.getFileName());
						continue;						
					}
					
					if (!manualCookingSignalled)
					{
						ActiveStudyMgr.signalManualCooking(parStudy, rdbc);
						manualCookingSignalled = true;
					}

					String fileName = path.getFileName().toString();
					// Both references are taken before the child task is created. If creation
					// throws, they are removed again in reverse order, so the counts for that file
					// and study stay balanced.
					ReferenceCounter.addReference(rdbc.nativeDB(), "OBJECTFILE", parStudy + "/" + fileName, "storescp_reg");
					ReferenceCounter.addReference(rdbc.nativeDB(), "STUDYDIR", parStudy, "storescp_reg");
					
					Helper.DEBUG("ReindexStudy spawning " + "storescpreg" + " task for " + fileName);
					try
					{
						// Study and file name are quoted so that a name with spaces stays one
						// argument. "-r" is what getCollapsedArguments looks for when merging.
						String cmd = "cases.StorescpReg -r -s " + "\"" + parStudy + "\"" + " -f " + "\"" + fileName + "\"";
						context.createChildTask("STORESCPREG", cmd, TaskType.JavaClass, new TimeType(), TaskCollapseType.Normal, "DELTA_STORESCP_REG_REINDEX");
					} catch (Exception e)
					{
						ReferenceCounter.removeReference(rdbc.nativeDB(), "STUDYDIR", parStudy, "storescp_reg");
						ReferenceCounter.removeReference(rdbc.nativeDB(), "OBJECTFILE", parStudy + "/" + fileName, "storescp_reg");
					}
				}
			}
		}
		catch(Exception e)
		{			
			Helper.defaultCatch(e);
		}
		
		// 0 is returned both on success and when the directory could not be read. Only a missing
		// argument, a missing location or an unbuildable path gives -3.
		return returnCode;
	}

	@Override
	protected String getDisplayName(Properties args)
	{
		return "Reindex study";
	}

	@Override
	protected String toPrintString(Properties args)
	{
		String study = args.getProperty("study", "UNKNOWN_STUDY");
		StringBuffer sb = new StringBuffer();
		sb.append("Reindex study ");
		sb.append(study);
		return sb.toString();
	}

	@Override
	protected List<String> getResources(Properties args)
	{
		ArrayList<String> resources = new ArrayList<String>();
		// This task declares only the system database as its resource.
		resources.add ("System.DB");
		return resources;	
	}
	
	/**
	 * Support for collapsing additional tasks; the arguments containing "-r" win
	 */
	@Override
	public String[] getCollapsedArguments (String[] argRemains, String[] argDies)
	{
		if (argRemains == null)
			return argDies;
		if (argDies == null)
			return argRemains;
		
		// The loop stops at length - 1, so only a "-r" followed by another element counts. For
		// {"-s","x","-r"} no match is found here.
		for (int iFnameR = 0; iFnameR < argRemains.length - 1; ++iFnameR)
		{
			if ("-r".equals(argRemains[iFnameR]))
			{
				Helper.DEBUG("collapsed arguments, result:" + Helper.toString(argRemains));
				return argRemains;
			}
		}
		// This is reached only when the surviving task has no "-r". The dying task's arguments win
		// if they contain one; otherwise the surviving arguments are kept.
		for (int iFnameD = 0; iFnameD < argDies.length - 1; ++iFnameD)
		{
			if ("-r".equals(argDies[iFnameD]))
			{
				Helper.DEBUG("collapsed arguments, result:" + Helper.toString(argDies));
				return argDies;
			}
		}		
		// here the result is from the task that remains
		Helper.DEBUG("collapsed arguments, result:" + Helper.toString(argRemains));
		return argRemains;
	}
	
	/**
	 * For display in the kill dialog, get a particular property
	 * If the value is not found, delegate to the superclass
	 * @param property The key whose value should be looked up
	 * @param args The arguments to the task
	 * @return String containing the value
	 */
	@Override
	protected String getProperty(String property, Properties args)
	{	
		// The "1PST" key returns the study id, with "Unknown study" used when none is set.
		if ("1PST".equals(property))
		{
			return args.getProperty("study", "Unknown study");
		}
		else
		{
			return super.getProperty(property, args);
		}
	}
}
