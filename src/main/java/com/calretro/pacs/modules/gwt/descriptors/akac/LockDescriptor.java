/*
 * Holds a fixed snapshot of one lock: its age, owner, id and two locked flags, all set by the
 * public constructor. The id is never returned; callers compare it with isLockId or copy it into a
 * LockState with setLockIdInLS.
 */
package com.calretro.pacs.modules.gwt.descriptors.akac;

import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import java.io.Serializable;

public class LockDescriptor implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private long m_lockAge;
	private String m_lockOwner;
	private String m_lockId;
	private boolean m_isLocked;
	private boolean m_isLockedEvenMe;
		
	public LockDescriptor(long lockAge , String lockOwner , String lockId , boolean isLocked, boolean isLockedEvenMe) {
		m_lockAge = lockAge;
		m_lockOwner = lockOwner;
		m_lockId = lockId;
		m_isLocked = isLocked;
		m_isLockedEvenMe = isLockedEvenMe;
	}
	
	/**
	 * Leaves every field at its default: age 0, owner and id null, both flags false.
	 */
	private LockDescriptor() {
		
	}
	
	public long getLockAge() {
		return m_lockAge;
	}
	
	public String getLockOwner() {
		return m_lockOwner;
	}

	/**
	 * A null argument matches only a null stored id; otherwise String.equals decides, so case
	 * matters.
	 */
	public boolean isLockId( String lockId ) {
		if ( lockId == null ) {
			return (m_lockId == null);
		} else {
			return lockId.equals(m_lockId);
		}
	}

	public boolean isLocked() {
		return m_isLocked;
	}

	public boolean isLockedEvenMe() {
		return m_isLockedEvenMe;
	}

	public void setLockIdInLS(LockState ls) {
		ls.setLockId(m_lockId);
	}

	public static boolean canBreakLock(EffectiveRight rights, String lockOwner) {
		return rights.hasRight(PacsRight.BreakLock) && !"@system".equals(lockOwner);
	}

	@Override public String toString() {
		return "LockDescriptor{" + "\t" +
				"m_lockAge= " + m_lockAge + ", " + 
				" m_lockOwner=" + m_lockOwner +
				", m_lockId=" + m_lockId +
                ", m_isLocked=" + m_isLocked +
                ", m_isLockedEvenMe=" + m_isLockedEvenMe +
                " }";
	}

	
}
