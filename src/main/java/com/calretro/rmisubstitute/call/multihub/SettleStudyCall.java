/*
 * Sends a settle request for a study to the target hub, carrying a list of source hubs, an
 * operation string and a task context. The target hub runs the phonebook handler. Other devices
 * forward the call toward it and return its Boolean result, or raise a LocalException when no
 * route exists.
 */
package com.calretro.rmisubstitute.call.multihub;

import com.calretro.rmisubstitute.LocalException;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMISubstituteCore;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.call.AbstractSingleCall;
import com.calretro.rmisubstitute.param.RmiScriptContext;

import java.util.List;

public class SettleStudyCall extends AbstractSingleCall<Boolean> {

	private static final long serialVersionUID = 1L;

	public static final String CALLNAME = "Single.MHSettleStudy";

	RmiScriptContext taskContext;
	String study;
	String targetHub;
	List<String> sourceHubs;
	String oper;

	public SettleStudyCall(RmiScriptContext taskContext, String study, String targetHub, List<String> sourceHubs,
			String oper) {
		this.taskContext = taskContext;
		this.study = study;
		this.targetHub = targetHub;
		this.sourceHubs = sourceHubs;
		this.oper = oper;
	}

	@Override
	public Boolean run(RMIContext rmiContext) throws Exception {
		// Only targetHub decides the route. sourceHubs and oper are passed unchanged to the
		// handler and play no part in choosing a path.
		if (DOTCOMHELPER.getSelfDeviceID().equals(targetHub))
			return RmiSubstituteStub.getPhonebook().mhSettleStudy(rmiContext, taskContext, study, sourceHubs, oper);
		else {
			String server = DOTCOMHELPER.getServerNameTowards(targetHub);
			if (server == null)
				throw new LocalException("Target device " + targetHub + " could not be found in hierarchy");
			return RMISubstituteCore.invokeThere(rmiContext, server, this);
		}
	}

	@Override
	public String getCallName() {
		return CALLNAME;
	}
}
