package mellevex.scheduler;

import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;

import java.util.Properties;

public class UpdateScheduler extends IMScript
{
	@Override
	protected boolean parseArguments(String[] argv, Properties prpArgs)
	{
		if(argv == null)
			return false;

		boolean bReturn = true;
		try
		{
			// In "f:" the colon means -f takes an argument; any other option or a GetOpt error
			// makes parsing return false.
			GetOpt go = new GetOpt(argv, "f:");
			String opt = null;
			while(null != (opt = go.getNextOption()))
			{
				if ("f".equals(opt))
					prpArgs.setProperty("file", go.getArgument());
				else
					bReturn = false;
			}
			if (0 != go.getError())
				bReturn = false;
		}
		catch (Throwable th)
		{
			bReturn = false;
		}
		return bReturn;
	}

	@Override
	protected int runCommand(Properties prpArgs, int retry, IMScriptContext context)
	{
		String fileName = prpArgs.getProperty("file");
		// Without a file property the command returns -1.
		if (fileName == null)
			return -1;

		return -1;
	}

	@Override
	protected String getDisplayName(Properties args)
	{
		return "Updates order status/information in scheduler";
	}
}
