/*
 * Puts one object of a study into the EP archive by passing the study, file and optional host to
 * an Archive instance, whose put does the actual work. runCommand only checks that study and file
 * are present and registers two child IDs on the context before building the Archive. getResources
 * yields one resource name per study, so puts of the same study compete for it. cleanup releases
 * the OBJECTFILE reference for study/file.
 */
package archive;

import mellevex.archive.Archive;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;

import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Puts an object of a study to the EP archive.
 */
public class Put extends IMNetScript
{
	/**
	 * Maps the child task names to the IDs 1 and 2 on the context; runCommand calls it before the
	 * Archive is constructed.
	 */
	static void setChildIDs(IMScriptContext context) {
		context.setChildID("APPLY_CHANGES", 1);
		context.setChildID("COMMITMENT_SENDER", 2);
	}

	protected String getPeer(Properties args)
	{
		return "@Archive @Archive-PUT";
	}

	/**
	 * Parses the options -f (file), -H (host) and -s (study).
	 */
	protected boolean parseArguments(String[] argv, Properties prpArgs)
	{
		if (argv == null)
			return false;
		boolean bReturn = true;
		try
		{
			GetOpt go = new GetOpt(argv, "f:H:s:");
			String opt = null;
			while (null != (opt = go.getNextOption()))
			{
				if ("f".equals(opt))
				{
					prpArgs.setProperty("file", go.getArgument());
				}
				else if ("H".equals(opt))
				{
					prpArgs.setProperty("host", go.getArgument());
				}
				else if ("s".equals(opt))
				{
					prpArgs.setProperty("study", go.getArgument());
				}
				else
				{
					bReturn = false;
				}
			}
			if (0 != go.getError())
				bReturn = false;
		} catch (Throwable th)
		{
			bReturn = false;
		}
		return bReturn;
	}

	protected int runCommand(Properties prpArgs, final int retry, final IMScriptContext context)
	{
		String study = prpArgs.getProperty("study");
		String file = prpArgs.getProperty("file");
		String host = prpArgs.getProperty("host");

		// Host is optional and reaches Archive as null when absent.
		if (study == null || file == null)
		{
			Helper.ERRORLOG("archive.Put", "Missing argument(s)");
			return -1;
		}

		setChildIDs(context);
		Archive archiver = new Archive(context, study, file, host, null);
		return archiver.put(null);
	}

	@Override
	protected String getProperty(String property, Properties args)
	{
		if ("1PST".equals(property))
			return args.getProperty("study", "Unknown study");
		else
			return super.getProperty(property, args);
	}

	protected String getDisplayName(Properties args)
	{
		return "Puts object to EP archive";
	}

	protected List<String> getResources(Properties args)
	{
		String study = args.getProperty("study");
		if (study == null)
			study = "unknown";
		else
			study = study.replaceAll("[^\\p{Alnum}]", "_");

		List<String> resources = new Vector<>();
		resources.add("System.NET.@Archive.PUT." + study);

		return resources;
	}

	protected String toPrintString(Properties args)
	{
		String study = args.getProperty("study");
		String file = args.getProperty("file");
		return "Puts object (" + file + ") of study (" + study + ") to EP archive";
	}
	
	/*
	 * Decrements the object file reference count
	 */
	protected void cleanup(Properties args)
	{
		String study = args.getProperty("study");
		String file = args.getProperty("file");
		// The reference key is study + "/" + file with owner "archive"; if either argument is
		// missing, the key contains the text "null".
		ReferenceCounter.removeReference("OBJECTFILE", study + "/" + file, "archive");
	}
}
