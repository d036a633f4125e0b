/*
 * Test script that can build a tree of child tasks. parseArguments stores the -r values as res0,
 * res1, … and the -s, -l, -d, -v and -w values under spawn, level, dup, wait and wait2. runCommand
 * sleeps wait milliseconds, creates spawn children through context.createChildTask with
 * "STORESCP_REG", then sleeps wait2 milliseconds. getResources returns the res values, and
 * getDuplicateID keys duplicates on dup.
 */
package mellevex.taskd;

import mellevex.util.GetOpt;
import mellevex.util.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class TestTask extends IMScript implements Collapsible {
	
	
	@Override
	protected boolean parseArguments(String[] argv, Properties prpArgs) {
		// A null argv is accepted and leaves prpArgs empty, so runCommand does nothing and returns
		// 0.
		if (argv == null)
			return true;
		boolean bReturn = true;
		try {    	
            int rescou = 0;

			GetOpt go = new GetOpt(argv,"r:s:l:d:v:w:");
			String opt = null;

			while(null != (opt = go.getNextOption())){
			    if("r".equals(opt)) {
			    	// Indexes run on from 0 without gaps, and the readers stop at the first
			    	// missing index, so every -r value is seen.
			    	prpArgs.setProperty("res"+rescou++, go.getArgument());
			    }
				else if("s".equals(opt)) { // spawn
			    	prpArgs.setProperty("spawn", go.getArgument());
				}
				else if("l".equals(opt)) { // level
			    	prpArgs.setProperty("level", go.getArgument());
				}
				else if("d".equals(opt)) { // id of basic task
			    	prpArgs.setProperty("dup", go.getArgument());
				}
				else if("v".equals(opt)) { // to wait before spawning
			    	prpArgs.setProperty("wait", go.getArgument());
				}
				else if("w".equals(opt)) { // to wait after spawning
			    	prpArgs.setProperty("wait2", go.getArgument());
				}
				else bReturn = false;
			}
			if(0 != go.getError())
				bReturn = false;
		}
		catch(Throwable x){bReturn = false;}
		return bReturn;
	}

	@Override
	protected int runCommand(Properties args, int retry, IMScriptContext context)
	{
	
		Helper.DEBUG("NewTaskd: TestTask running, args: " + Helper.toString(args));
		
        String wait     = args.getProperty("wait");
        if (wait != null) {
        	try {
        		int waitI = Integer.parseInt(wait);
                Thread.sleep(waitI);
        	} catch (Throwable th) {Helper.defaultCatch(th);}
        }
        String wait2     = args.getProperty("wait2");
        
        String spawn     = args.getProperty("spawn");
        String level     = args.getProperty("level");
        if (spawn != null && level != null) { // spawn a lot of children
        	try {
	        	int spawnI = Integer.parseInt(spawn);
	        	for (int i = 0; i < spawnI; i++) {
	        		String command = "mellevex.taskd.TestTask";
	        		int rescou = 0;
	        		String res;
	        		while (null != (res = args.getProperty("res"+rescou++))) {
	        			command += " -r " + res;
	        		}
	        		int levelI = Integer.parseInt(level);
	        		// Each child gets a level one lower. For example, -s 2 -l 2 creates two
	        		// children with level 1, which is not passed on, so they spawn nothing. With
	        		// -l 3 each child gets -s 2 -l 2, giving 2 + 4 = 6 descendants.
	        		levelI--;
	        		if (levelI > 0) {
	        			command += " -s " + spawn + " -l " + levelI;
	        		}
	        		String dup = args.getProperty("dup");
	               if (dup != null)
	                 command += " -d " + dup + "_" + levelI + "_" + i;
	        		if (wait != null) {
	        			command += " -v " + wait;
	        		}
	        		if (wait2 != null) {
	        			command += " -w " + wait2;
	        		}
					context.createChildTask("STORESCP_REG",command);
	        	}
	        	
        	} catch (NumberFormatException ne) {
        		Helper.defaultCatch(ne);
        	}
        	
        }
        if (wait2 != null) {
        	try {
        		int waitI = Integer.parseInt(wait2);
                Thread.sleep(waitI);
        	} catch (Throwable th) {Helper.defaultCatch(th);}
        }

		return 0;
	}

	@Override
	protected List<String> getResources(Properties args) {
		List<String> resources = new ArrayList<String>();
			
        int rescou = 0;
        String res;
        while( null != (res = args.getProperty("res"+rescou++)))
        {
        	resources.add(res);
        }
		
        return resources;
	}
	
    @Override
    public TaskDuplicate getDuplicateID(Properties args) 
    {
        String dup = args.getProperty("dup");
        if (dup == null) return null;
        TaskDuplicate td = new TaskDuplicate(dup,0);
        return td;
    }

	
}
