/*
 * Delivers a notice about a study, naming its source device and carrying a task context, to a
 * target device. When this device is the target, the phonebook handler runs with the source.
 * Otherwise the call is forwarded toward the target and the Boolean answer from `invokeThere` is
 * returned.
 */
package com.calretro.rmisubstitute.call.multihub;

import com.calretro.rmisubstitute.LocalException;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMISubstituteCore;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.call.AbstractSingleCall;
import com.calretro.rmisubstitute.param.RmiScriptContext;

public class NotifyTargetCall extends AbstractSingleCall<Boolean> {

	private static final long serialVersionUID = 1L;

	public static final String CALLNAME = "Single.MHNotifyTarget";

	RmiScriptContext taskContext;
	String study;
	String target;
	String source;

	public NotifyTargetCall(RmiScriptContext taskContext, String study, String target, String source) {
		this.taskContext = taskContext;
		this.study = study;
		this.target = target;
		this.source = source;
	}

	@Override
	public Boolean run(RMIContext rmiContext) throws Exception {
		if (DOTCOMHELPER.getSelfDeviceID().equals(target))
			return RmiSubstituteStub.getPhonebook().mhNotifyTarget(rmiContext, taskContext, study, source);
		else {
			// The call is re-sent unchanged, so each server reached repeats the target check. A
			// device that has no route toward the target ends the chain with a LocalException.
			String server = DOTCOMHELPER.getServerNameTowards(target);
			if (server == null)
				throw new LocalException("Device " + target + " could not be found in hierarchy");
			return RMISubstituteCore.invokeThere(rmiContext, server, this);
		}
	}

	@Override
	public String getCallName() {
		return CALLNAME;
	}
}
