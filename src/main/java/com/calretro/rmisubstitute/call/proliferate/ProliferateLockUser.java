/*
 * Proliferates the locking of one user through the phonebook, with the user id carried in
 * m_params. runLocal returns lockUser's code, so a nonzero result stops proliferation past this
 * device.
 */
package com.calretro.rmisubstitute.call.proliferate;

import com.calretro.pacs.modules.gwt.exception.StopProliferationException;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;

public class ProliferateLockUser extends ProliferateItem {
	private static final long serialVersionUID = 1L;
	public static final String CALLNAME = CALLPREFIX + "LockUser";
	private static final String USERID = "userId";

	public ProliferateLockUser() {

	}

	private String getUserId() {
		return m_params.getProperty(USERID);
	}

	public ProliferateLockUser(String userId) {
		m_params.setProperty(USERID, userId);
	}

	@Override
	public int prepareForSending(RMIContext context, String peer) {
		return 0;
	}

	@Override
	public int runLocal(RMIContext rmiContext) throws StopProliferationException {
		return RmiSubstituteStub.getPhonebook().lockUser(rmiContext,
				getUserId());
	}

	@Override
	public String getDuplicateID() {
		// Items for the same user share the user id as their duplicate ID.
		return getUserId();
	}

	@Override
	public String getCallName() {
		return CALLNAME;
	}

}
