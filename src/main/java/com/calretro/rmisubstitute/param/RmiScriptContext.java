/*
 * Serializable holder of job identifiers, peer job details, a relative priority, a user and
 * display name, and a map of strings to integers, all fixed in the constructor.
 */
package com.calretro.rmisubstitute.param;

import java.io.Serializable;
import java.util.HashMap;

public class RmiScriptContext implements Serializable {

	/**
	 * This UID is fixed explicitly, so changing it makes streams written with the old value fail
	 * to deserialize.
	 */
	public static final long serialVersionUID = -5995023731015434664L;

	public final String m_jobID;

	public final String m_subJobID;

	public final String m_peerJobInfo;

	public final int m_peerRelativePriority;

	public final String m_user;

	public final String m_displayName;

	/**
	 * The map is stored as passed, not copied, so the caller's later edits show through, and final
	 * does not stop its entries from changing.
	 */
	public final HashMap<String,Integer> m_childMap;

	public RmiScriptContext(final String jobId, final String subJobId, final String peerJobInfo, final int peerRelativePriority, final String user, final String displayName, final HashMap<String,Integer> childMap) {
		m_jobID = jobId;
		m_subJobID = subJobId;
		m_childMap = childMap;
		m_peerJobInfo = peerJobInfo;
		m_peerRelativePriority = peerRelativePriority;
		m_user = user;
		m_displayName = displayName;
	}
	
}
