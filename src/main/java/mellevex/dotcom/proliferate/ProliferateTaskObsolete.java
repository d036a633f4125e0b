/*
 * Runs a queued proliferation task and creates such tasks. createTask stores the peer, the item
 * class name and a duplicate ID in the properties, then writes a task whose command is this
 * class's name followed by the encoded properties. When the task runs, parseArguments decodes its
 * single argument back into properties. runCommand then instantiates the item class named there
 * and has it send itself. getPeer and getDuplicateID read the same stored keys, so tasks for one
 * item class and duplicate ID share a duplicate key.
 */
package mellevex.dotcom.proliferate;

import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;

import mellevex.taskd.Collapsible;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.util.CreateTaskFile;
import mellevex.util.Helper;

import java.io.IOException;
import java.util.Properties;

public class ProliferateTaskObsolete extends IMNetScript implements Collapsible {
	public static final String PEER = "PEER";
	public static final String PICLASS = "PICLASS";	
	public static final String DUPLICATEID = "DUPLICATEID";
	
	@Override
	protected String getPeer(Properties args) {
		return args.getProperty(PEER);
	}

	@Override
	protected boolean parseArguments(String[] argv, Properties prpArgs) {
		// Exactly one argument is accepted because createTask encodes every parameter into one
		// token after the class name.
		if(argv.length != 1) {
			Helper.ERRORLOG("Incorrect argument list passed to " + this.getClass().getName() + ": " + Helper.toString(argv));
			return false;
		}
		
		try {
			ProliferateItemObsolete.decodeParameters(argv[0], prpArgs);
			return true;
		} catch (IOException e) {
			Helper.ERRORLOG("Incorrect argument list passed to " + this.getClass().getName() + ": " + Helper.toString(argv));
			return false;
		}
	}

	@Override
	protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
		try {
			// The item class needs a no-argument constructor. Any failure here or in sending is
			// rethrown as a RuntimeException carrying the stringified trace.
			ProliferateItemObsolete pi = (ProliferateItemObsolete)Class.forName(prpArgs.getProperty(PICLASS)).getDeclaredConstructor().newInstance();
			return pi.sendProliferateItem(null, prpArgs, retry, context);
		} catch (Exception e) {
			throw new RuntimeException(Helper.throwable2String(e));
		}
	}
	
	public static final void createTask(String className, Properties params, String peer, String duplicateID, boolean isPostCollapsed) throws IOException {
		// This writes into the caller's Properties object, so the caller sees these three keys
		// afterwards.
		params.setProperty(PEER, peer);
		params.setProperty(PICLASS, className);
		params.setProperty(DUPLICATEID, duplicateID);
		
		CreateTaskFile.createTask("PROLIFERATE", ProliferateTaskObsolete.class.getName() + " " + ProliferateItemObsolete.encodeParameters(params), TaskType.JavaClass, 
				new TimeType(TimeType.TimeMode.normal), isPostCollapsed?TaskCollapseType.Post:TaskCollapseType.Normal);
	}

	@Override
	public TaskDuplicate getDuplicateID(Properties args) {
		// For example, class X with duplicate ID u1 gives the key proliferate_X_u1.
		return new TaskDuplicate("proliferate_" + args.getProperty(PICLASS) + "_" + args.getProperty(DUPLICATEID), 0);
	}
}
