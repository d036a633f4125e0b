/*
 * Task-daemon script that replays a proliferation later. createTask packs an item's parameters
 * plus PEER, PICLASS and DUPLICATEID into one encoded argument and writes a JavaClass task file.
 * When the task runs, parseArguments decodes that argument back into properties. runCommand then
 * creates the class named by PICLASS through its no-argument constructor and calls its
 * sendProliferateItem with those properties. getDuplicateID builds the key the task daemon uses to
 * recognise duplicate tasks.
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

	protected String getPeer(Properties args) {
		return args.getProperty(PEER);
	}

	protected boolean parseArguments(String[] argv, Properties prpArgs) {
		// Args:
		// encoded Properties
		if (argv.length != 1) {
			Helper.ERRORLOG("Incorrect argument list passed to " + getClass().getName() + ": " + Helper.toString(argv));
			return false;
		}

		try {
			ProliferateItem.decodeParameters(argv[0], prpArgs);
			return true;
		} catch (IOException e) {
			Helper.ERRORLOG("Incorrect argument list passed to " + getClass().getName() + ": " + Helper.toString(argv));
			return false;
		}
	}

	/** Runs the proliferation of the ProliferateItem.
	 * 
	 * @param prpArgs
	 * @param retry
	 * @param context
	 * @return
	 */
	protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
		try {
			// PICLASS must name a class with a no-argument constructor that can be cast to
			// ProliferateItem.
			ProliferateItem pi = (ProliferateItem) Class.forName(prpArgs.getProperty(PICLASS)).getDeclaredConstructor().newInstance();
			return pi.sendProliferateItem(RMISubstitute.createContext(getTaskdSession()), prpArgs, retry, context.toRmiSC());
		} catch (Exception e) {
			// Any failure, including one thrown by the item itself, is rethrown with its stack
			// text.
			throw new RuntimeException(Helper.throwable2String(e));
		}
	}

	public static final void createTask(ProliferateItem pi, String peer) throws IOException {
		Properties params = new Properties();
		pi.getParametersTo(params);
		params.setProperty(PEER, peer);
		params.setProperty(PICLASS, pi.getClass().getName());
		String duplicateID = pi.getDuplicateID();
		// Prefixing the peer keeps the same item sent to different peers as separate tasks. For
		// peer "p1" and id "L_R" this gives "p1_L_R"; a null id leaves the key unset.
		if (duplicateID != null)
			params.setProperty(DUPLICATEID, peer + '_' + duplicateID);

		// The command is the class name followed by the encoded properties as one argument,
		// matching the one-argument check in parseArguments.
		CreateTaskFile.createTask("PROLIFERATE", ProliferateTask.class.getName() + " " + ProliferateItem.encodeParameters(params),
				TaskType.JavaClass, new TimeType(TimeType.TimeMode.normal), pi.isPostCollapsed() ? TaskCollapseType.Post
								: TaskCollapseType.Normal);
	}

	public TaskDuplicate getDuplicateID(Properties args) {
		// With PICLASS "C" and DUPLICATEID "p1_L_R", the key is "proliferate_C_p1_L_R".
		return new TaskDuplicate("proliferate_" + args.getProperty(PICLASS) + "_" + args.getProperty(DUPLICATEID), 0);
	}

	protected String getDisplayName(Properties args) {
		return "Proliferates a file/directory to other elements of the dotcom";
	}

}
