/*
 * Runs the conversion of old-style shortcuts through FolderToolbox.convertOldShortcuts using the
 * task session, and takes no options. It returns 0 only when the converter reports a count of
 * zero. Any other count, or any exception, returns 1, and exceptions are logged. getWatsonMessage
 * turns -1 into a "FAILED" alert, and positive codes into an "ERROR" alert on every tenth retry.
 */
package cases;

import mellevex.jsputil.FolderToolbox;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.DrWatson;
import mellevex.util.GetOpt;
import mellevex.util.Helper;

import java.util.Properties;

public class ShortcutConverter extends IMScript {
	
	protected boolean parseArguments(String argv[], Properties prpArgs) {
		if (argv == null)
			return false;

		boolean bReturn = true;
		GetOpt go = null;

		try {
			// The empty option spec means any option at all is treated as a parse failure.
			go = new GetOpt(argv, "");
			if (null != go.getNextOption())
				bReturn = false;
			if (0 != go.getError())
				bReturn = false;
		} catch (Throwable th) {
			bReturn = false;
		}
		return bReturn;
	}
	
	protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
		
		Helper.INFOLOG("Shortcut Converter started");
		int numOldLinks = 0;
		try {
			// Session errors from getTaskdSession are caught by the same handler as conversion
			// errors.
			numOldLinks = FolderToolbox.convertOldShortcuts(getTaskdSession(), context);
			return numOldLinks == 0 ? 0 : 1;
		} catch (Exception e) {
			Helper.ERRORLOG("ShortcutConverter", "Exception in convertOldShortcuts(): " +
					Helper.throwable2String(e));
			return 1;
		}
	}
	
	protected String getDisplayName(Properties args) {
		return "Converting old style shortcuts to new format";
	}
	
	protected String toPrintString(Properties args) {
		return "Converting old style shortcuts to new format";
	}
	
	protected DrWatson getWatsonMessage(Properties args, int retry, int returnCode) {
		String id = "ShortcutConverter";
		String message = "Converting old style shortcuts to new format";

		if (returnCode == -1) {
			return new DrWatson(id + ".failed", 1, 0, "FAILED: " + message);
		} else if (returnCode > 0 && (retry % 10) == 0) {
			return new DrWatson(id + "." + retry, 1, 0, "ERROR: " + message + " [Retry #"
					+ retry + "]");
		}
		return null;
	}
}
