/*
 * Sends the fieldNames.rec properties under CONF to devices of the types given by
 * getDevTypesToCall. The file is read just before sending, and runLocal stores it through the
 * phonebook's storeFieldNamesRec.
 */
package com.calretro.rmisubstitute.call.proliferate;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiPeerType;
import com.calretro.rmisubstitute.RmiSubstituteStub;

import java.util.Properties;
import java.util.Set;

/**
 * Proliferates the fieldNames.rec file.
 */
public class ProliferateFieldNamesRec extends ProliferateItem {
	public static final String CALLNAME = "Proliferate.FieldNamesRec";

	private static final long serialVersionUID = 1L;
	private static final String LOG_IDENTIFICATION = "ProliferateFieldNamesRec";

	private Properties m_content;

	/**
	 * Computed once when the class loads, so a later change to the CONF value is not seen.
	 */
	final public static String FNAME = HELPER.getEnv("CONF") + "/" + "fieldNames.rec";

	public Set<RmiPeerType> getDevTypesToCall() {
		return RmiPeerType.PCB;
	}

	/**
	 * The file is read again for each peer. runLocal relies on m_content having been filled here
	 * and hands it to the phonebook unchanged.
	 */
	public int prepareForSending(RMIContext rmic, String peer) {
		m_content = HELPER.readIMProps(FNAME);
		return 0;
	}

	public int runLocal(RMIContext rmic) {
		return RmiSubstituteStub.getPhonebook().storeFieldNamesRec(rmic, m_content, LOG_IDENTIFICATION);
	}

	public String getCallName() {
		return CALLNAME;
	}

	/**
	 * Every instance returns the same empty ID, so any two items of this type share one duplicate
	 * ID.
	 */
	public String getDuplicateID() {
		return "";
	}
}
