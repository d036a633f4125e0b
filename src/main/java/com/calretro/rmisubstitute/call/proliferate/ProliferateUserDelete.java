/*
 * Proliferates the deletion of a user or group by id. The id and a user-or-group flag are stored
 * in m_params. Sending is cancelled while the entry still exists in the phonebook.
 */
package com.calretro.rmisubstitute.call.proliferate;

import com.calretro.pacs.modules.gwt.exception.StopProliferationException;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;

public class ProliferateUserDelete extends ProliferateItem {
	public static final String CALLNAME = CALLPREFIX + "UserDelete";
	private static final long serialVersionUID = 1L;
	private static final String ID = "ID";
	private static final String ISUSER = "ISUSER";

	public ProliferateUserDelete() {
	}

	public ProliferateUserDelete(final String id, final boolean isUser) {
		m_params.setProperty(ID, id);
		m_params.setProperty(ISUSER, Boolean.toString(isUser));
	}

	private String getID() {
		return m_params.getProperty(ID);
	}

	private boolean isUser() {
		// Boolean.valueOf returns false for a missing or non-"true" value, so such items are
		// treated as groups.
		return Boolean.valueOf(m_params.getProperty(ISUSER));
	}

	@Override
	public int prepareForSending(final RMIContext rmiContext, final String peer) {
		// A result of -1 when the user or group still exists makes sendProliferateItem return -1
		// without sending; lookup errors give 1.
		try {
			return (RmiSubstituteStub.getPhonebook().userOrGroupExists(
					rmiContext, isUser(), getID())) ? -1 : 0;
		} catch (final Exception e) {
			HELPER.defaultCatch(e);
			return 1;
		}
	}

	@Override
	public int runLocal(final RMIContext rmiContext) throws StopProliferationException {
		try {
			return RmiSubstituteStub.getPhonebook().deleteUserOrGroup(
					rmiContext, isUser(), getID());
		} catch (final Exception e) {
			HELPER.defaultCatch(e);
			// Delete errors are logged and give -1, which run returns without proliferating
			// further.
			return -1;
		}
	}

	@Override
	public String getDuplicateID() {
		// For example, user id "42" gives "USR_42", so a user and a group with the same id get
		// different IDs.
		return (isUser() ? "USR" : "GRP") + "_" + getID();
	}

	@Override
	public String getCallName() {
		return CALLNAME;
	}

}
