/*
 * Task script that reads command-line options into a Properties object and then starts a reheat of
 * one study by running the Reheat command at the Registration role. runCommand reads only the
 * property keys that parseArguments writes. Before the command runs, the job id, sub-job id,
 * relative priority and job info from the script context are copied onto it.
 */
package mellevex.util;

import com.calretro.pacs.intracom.cmds.Reheat;
import com.calretro.pacs.modules.gwt.descriptors.action.ReheatDeleteMode;
import com.calretro.pacs.serverrole.Role;

import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;

import java.util.Properties;

/**
 * ReheatStarter 
 * parameters:	-s <StudyUID>		: Study with this UID will be reheated
 * 				-p					: Preserve Times 
 * 				-r <RelPri_Diff>	: Relative priority for this reheat call
 * 				-d					: Delete mode BASIC
 * 				-D					: Delete mode FULL
 * 				-R					: Delete mode REPROC
 *
 */
public class ReheatStarter extends IMScript {

	protected boolean parseArguments(String [] argv, Properties prpArgs) {
		if (argv==null) return false;
		boolean bReturn=true;
		try {
			// A letter followed by a colon takes an argument, so -s and -r read a value and the
			// other letters are flags.
			GetOpt go = new GetOpt(argv, "s:pr:dDR");
			String opt=null;
			while(null != (opt=go.getNextOption())) {
				if (("s").equals(opt)) {
					prpArgs.setProperty("study", go.getArgument());
				} else if (("p").equals(opt)) {
					prpArgs.setProperty("preserveTimes", "true");
				} else if (("r").equals(opt)) {
					prpArgs.setProperty("relPri", go.getArgument());
				} else if (("d").equals(opt)) {
					prpArgs.setProperty("deleteBasic", "true");
				} else if (("D").equals(opt)) {
					prpArgs.setProperty("deleteFull", "true");					
				} else if (("R").equals(opt)) {
					prpArgs.setProperty("deleteReprocess", "true");					
				} else {
					bReturn=false;
				}	 
					
			}
			// An unknown option or a GetOpt error makes the result false, though properties set
			// before that stay in prpArgs.
			if (0!=go.getError()) bReturn=false;
		} catch (Throwable th) {
			Helper.defaultCatch(th);
			bReturn=false;
		}
		return bReturn;
	}

	protected int runCommand(Properties prpArgs, int iIterationNr, IMScriptContext ctx) {
		
		String parStudy=prpArgs.getProperty("study");
		boolean preserveTimes="true".equals(prpArgs.getProperty("preserveTimes")) ? true : false;
		// When several delete flags are given, the first match in the order REPROC, FULL, BASIC
		// wins, e.g. -d -D gives FULL; no flag gives NONE.
		ReheatDeleteMode dm="true".equals(prpArgs.getProperty("deleteReprocess")) ? ReheatDeleteMode.REPROC :
			"true".equals(prpArgs.getProperty("deleteFull")) ? ReheatDeleteMode.FULL : 
			"true".equals(prpArgs.getProperty("deleteBasic")) ? ReheatDeleteMode.BASIC : ReheatDeleteMode.NONE;
		int relPri=0;
		try {
			// A non-numeric value is logged and relPri stays 0.
			relPri=Integer.parseInt(prpArgs.getProperty("relPri","0"));
		} catch (Throwable th) {
			Helper.ERRORLOG("ReheatStarter called with bad relPri: "+prpArgs.getProperty("relPri","0"));
		}
		
		Reheat reheat = new Reheat(parStudy, preserveTimes,relPri,dm);
		reheat.setJobid(ctx.getJobId());
		reheat.setSubjobid(ctx.getSubJobID());
		reheat.setRelPri(ctx.getRelativePriority());
		reheat.setJobInfo(ctx.getJobInfo());
		
		try {
			reheat.runAt(Role.Registration);
			// Returns 0 when runAt completes and 1 when it throws.
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
	}

	
}
