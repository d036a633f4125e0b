/*
 * Passes a status notice for a study, with its task context, upward through the hierarchy. It
 * moves parent by parent until it reaches a device with no parent, and that device runs the
 * phonebook handler and returns its Boolean answer.
 */
package com.calretro.rmisubstitute.call.multihub;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMISubstituteCore;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.call.AbstractSingleCall;
import com.calretro.rmisubstitute.param.RmiScriptContext;

public class NotifyCWLCall extends AbstractSingleCall<Boolean> {

	private static final long serialVersionUID = 1L;

	public static final String CALLNAME = "Single.MHNotifyCWL";

	RmiScriptContext taskContext;
	String study;
	String status;

	public NotifyCWLCall(RmiScriptContext taskContext, String study, String status) {
		this.taskContext = taskContext;
		this.study = study;
		this.status = status;
	}

	@Override
	public Boolean run(RMIContext rmiContext) throws Exception {
		// Unlike the device-addressed calls, routing here depends only on the parent ID. A null
		// parent marks the top of the hierarchy, so this call raises no LocalException for lack of
		// a route.
		String server = DOTCOMHELPER.getParentDeviceID();
		if (server == null)
			return RmiSubstituteStub.getPhonebook().mhNotifyCWL(rmiContext, taskContext, study, status);
		else {
			return RMISubstituteCore.invokeThere(rmiContext, server, this);
		}
	}

	@Override
	public String getCallName() {
		return CALLNAME;
	}
}
