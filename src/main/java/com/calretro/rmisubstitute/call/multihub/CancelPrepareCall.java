/*
 * Routes a cancel-prepare request for a study to the device it names. The device either runs the
 * phonebook handler itself or sends this same call object, with its study and device fields, to
 * the next server on the way to that device.
 */
package com.calretro.rmisubstitute.call.multihub;

import com.calretro.rmisubstitute.LocalException;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMISubstituteCore;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.call.AbstractSingleCall;

public class CancelPrepareCall extends AbstractSingleCall<Boolean> {

	private static final long serialVersionUID = 1L;

	public static final String CALLNAME = "Single.MHCancelPrepare";

	String study;
	String device;

	public CancelPrepareCall(String study, String device) {
		this.study = study;
		this.device = device;
	}

	@Override
	public Boolean run(RMIContext rmiContext) throws Exception {
		// Only the device whose own ID matches `device` handles the request locally. Each server
		// the call is sent to runs this method again, so the call keeps moving until the IDs match
		// or no route is found.
		if (DOTCOMHELPER.getSelfDeviceID().equals(device))
			return RmiSubstituteStub.getPhonebook().mhCancelPrepare(rmiContext, study);
		else {
			String server = DOTCOMHELPER.getServerNameTowards(device);
			if (server == null)
				throw new LocalException("Device " + device + " could not be found in hierarchy");
			return RMISubstituteCore.invokeThere(rmiContext, server, this);
		}
	}

	@Override
	public String getCallName() {
		return CALLNAME;
	}
}
