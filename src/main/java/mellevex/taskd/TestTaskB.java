/*
 * Test script that either returns the exit code given by -x (or -3 if it is not an integer) or
 * logs once a second for three seconds and returns 0. Its duplicate id is "TestTask_" plus the -i
 * value, with the priority taken from -p. It claims three fixed resources.
 */
package mellevex.taskd;

import mellevex.util.GetOpt;
import mellevex.util.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A test task that takes some time and can interrupted if its id is not unique.
 */
public class TestTaskB extends IMScript implements Collapsible {
	
	@Override
	protected boolean 
	parseArguments(String[] argv, Properties prpArgs) {
		// Unlike TestTask, a null argv is rejected here.
		if (argv == null)
			return false;
		boolean bReturn = true;
		try {
			GetOpt go = new GetOpt(argv,"i:a:b:p:x:");
			String opt = null;
			while(null != (opt = go.getNextOption())){ 
			     if("i".equals(opt))
			    	 prpArgs.setProperty("id", go.getArgument());
				else if("a".equals(opt))
			    	prpArgs.setProperty("a", go.getArgument());
				else if("b".equals(opt))
			    	prpArgs.setProperty("b", go.getArgument());
				else if("p".equals(opt)) // task priority
			    	prpArgs.setProperty("pri", go.getArgument());
				else if("x".equals(opt)) // exit 
					prpArgs.setProperty("exit", go.getArgument());
				else bReturn = false;
			}
			if(0 != go.getError()) // check for protocol error
				bReturn = false;
		}
		catch(Throwable x) // this catches any failure
		{bReturn = false;} // and comunicates lieu of exception
		return bReturn;
	}

	@Override
	protected int
	runCommand(
			Properties prpArgs,
			int recovery,
			IMScriptContext context
		){
		Helper.DEBUG("NewTaskd: TestTask running, args: " + Helper.toString(prpArgs));
		
		String exitCode     = prpArgs.getProperty("exit");
		if (exitCode != null) {
			int x = -3;
			try {x = Integer.parseInt(exitCode);} catch (Throwable e) {}
			return x;
		}

        for (int i = 0; i < 3; i++) {
        	// i / 3 is 0 for i = 0, 1 and 2, so the logged number is just i.
        	int j = i / 3;
        	Helper.DEBUG("NewTaskd: TestTask running... " + (i+j-j));
	        try
	        {
	        	Thread.sleep(1000);
	        }
	        catch (InterruptedException e) 
	        {
	            e.printStackTrace();
	        }
        }
		return 0;
	}

	@Override
	protected List<String> getResources(Properties args) {
		List<String> resources = new ArrayList<String>();
		resources.add("System.NET.Callback");
		resources.add("nincsilyen");
		resources.add("System.NET.Devices.WAN.dev8");
        return resources;
	}
	
    @Override
    public TaskDuplicate getDuplicateID(Properties args) 
    {
    	String taskDupID = "TestTask_";
    	
        String id     = args.getProperty("id");

        String pri    = args.getProperty("pri");
        // This needs -p: if pri is missing or not a number, Integer.parseInt throws
        // NumberFormatException to the caller. A missing -i yields "TestTask_null".
        int pr = Integer.parseInt(pri);
        
        TaskDuplicate td = new TaskDuplicate(taskDupID + id, pr);
        return td;
    }
			
	@Override
	protected void cleanup(Properties prpArgs)
	{
		Helper.DEBUG("testtask cleanup runs");
	}
	
	@Override
	public boolean shouldCleanupOnCollapse(String[] arguments)
	{
		// Answers false for every argument list.
		return false;
	}

}
