/*
 * Task-daemon script that delivers a ProliferateItem to one peer later. createTask flattens the
 * item's parameters, the peer, the item class and a peer-qualified duplicate ID into one encoded
 * argument. When the task runs, parseArguments decodes that argument. runCommand then builds a
 * fresh item of the named class and calls its sendProliferateItem with those arguments.
 * getDuplicateID lets the daemon collapse tasks that have the same class and duplicate ID.
 */
package mellevex.dotcom.proliferate;

import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.rmisubstitute.call.proliferate.ProliferateItem;

import mellevex.http.rmi.RMISubstitute;
import mellevex.taskd.Collapsible;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.util.CreateTaskFile;
import mellevex.util.Helper;

import java.io.IOException;
import java.util.Properties;

public class ProliferateTask extends IMNetScript implements Collapsible {
	public static final String PEER = "PEER";
	public static final String PICLASS = "PICLASS";
	public static final String DUPLICATEID = "DUPLICATEID";

	@Override
	protected String getPeer(Properties args) {
		return args.getProperty(PEER);
	}

	@Override
	protected boolean parseArguments(String argv[], Properties prpArgs) {
		// Exactly one argument, the encoded properties, is accepted.
		if (argv.length != 1) {
			Helper.ERRORLOG("Incorrect argument list passed to " + this.getClass().getName() + ": " + Helper.toString(argv));
			return false;
		}
		try {
			ProliferateItem.decodeParameters(argv[0], prpArgs);
			return true;
		} catch(IOException e) {
			Helper.ERRORLOG("Incorrect argument list passed to " + this.getClass().getName() + ": " + Helper.toString(argv));
			return false;
		}
	}
	
	@Override
	protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
		try {
			// The named class needs a no-argument constructor reachable from here; the item
			// rebuilds its state from prpArgs.
			ProliferateItem pi = (ProliferateItem) (Class.forName(prpArgs.getProperty(PICLASS)).getDeclaredConstructor().newInstance());
			return pi.sendProliferateItem(RMISubstitute.createContext(
					getTaskdSession()), prpArgs, retry, context.toRmiSC());
		} catch (Exception e) {
			// Any failure, including an unknown class name, is rethrown unchecked with the stack
			// text as the message.
			throw new RuntimeException(Helper.throwable2String(e));
		}
	}

	/**
	 * Creates a task that sends the proliferation item to the given peer later.
	 */
	public static final void createTask(ProliferateItem pi, String peer)	throws IOException
	{
		Properties params = new Properties();
		pi.getParametersTo(params);

		params.setProperty(ProliferateTask.PEER, peer);
		params.setProperty(ProliferateTask.PICLASS, pi.getClass().getName());
		String duplicateID = pi.getDuplicateID();
		// The peer prefix keeps tasks for different peers apart, e.g. peer P and ID "A_B" give
		// "P_A_B"; with no ID the collapse key ends in "null".
		if (duplicateID != null)
			params.setProperty(ProliferateTask.DUPLICATEID, peer + "_" + duplicateID);

		// Post collapsing is chosen when the item asks for it, otherwise normal.
		CreateTaskFile.createTask("PROLIFERATE",
				ProliferateTask.class.getName() + " " + ProliferateItem.encodeParameters(params),
            	TaskType.JavaClass, new TimeType(TimeType.TimeMode.normal),
            	pi.isPostCollapsed() ? TaskCollapseType.Post : TaskCollapseType.Normal);
	}

	/**
	 * @see mellevex.taskd.Collapsible#getDuplicateID(java.util.Properties)
	 */
	@Override
	public TaskDuplicate getDuplicateID(Properties args) {
		// E.g. class C and duplicate ID "P_A_B" give "proliferate_C_P_A_B".
		return new TaskDuplicate("proliferate_" + 
				args.getProperty(PICLASS) + "_" + args.getProperty(DUPLICATEID), 0);
	}

	@Override
	protected String getDisplayName(Properties args) {
		return "Proliferates a file/directory to other elements of the dotcom";
	}
}
