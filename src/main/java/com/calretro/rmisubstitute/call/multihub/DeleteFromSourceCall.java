/*
 * Carries a delete-from-source request for a study, with the list of objects the caller already
 * knows, to a named hub. It returns a Result listing devices that still hold late objects. Routing
 * follows the hub field: the hub runs the phonebook handler, and any other device forwards the
 * call toward it.
 */
package com.calretro.rmisubstitute.call.multihub;

import com.calretro.rmisubstitute.LocalException;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMISubstituteCore;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.call.AbstractSingleCall;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class DeleteFromSourceCall extends AbstractSingleCall<DeleteFromSourceCall.Result> {

	private static final long serialVersionUID = 1L;

	public static final String CALLNAME = "Single.MHDeleteFromSource";

	String study;
	String hub;
	List<String> knownObjects;

	/**
	 * Reply type for this call. The list starts empty, and `getLateObjectDevices` returns the list
	 * field itself, so callers that modify it change this Result.
	 */
	public static class Result implements Serializable {
		private static final long serialVersionUID = 1L;

		List<String> lateObjectDevices = new LinkedList<String>();

		public List<String> getLateObjectDevices() {
			return lateObjectDevices;
		}

		public void addLateObjectDevice(String lateObjectDevice) {
			lateObjectDevices.add(lateObjectDevice);
		}

	}

	public DeleteFromSourceCall(String study, String hub, List<String> knownObjects) {
		this.study = study;
		this.hub = hub;
		this.knownObjects = knownObjects;
	}

	@Override
	public Result run(RMIContext rmiContext) throws Exception {
		if (DOTCOMHELPER.getSelfDeviceID().equals(hub))
			return RmiSubstituteStub.getPhonebook().mhDeleteFromSource(rmiContext, study, knownObjects);
		else {
			String server = DOTCOMHELPER.getServerNameTowards(hub);
			// A null route means the hub cannot be reached in the hierarchy from this device. The
			// call then fails here with a LocalException instead of being forwarded.
			if (server == null)
				throw new LocalException("Target device " + hub + " could not be found in hierarchy");
			return RMISubstituteCore.invokeThere(rmiContext, server, this);
		}
	}

	@Override
	public String getCallName() {
		return CALLNAME;
	}

}
