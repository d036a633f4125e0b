package com.calretro.rmisubstitute.param;

import java.io.Serializable;

/**
 * An immutable class to store lock informations.
 *
 */
public class RmiLockDescriptor implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long m_lockAge;

	private String m_lockOwner;

	private String m_lockOwnerName;

	private String m_lockId;

	private boolean m_isLocked;

	private boolean m_isLockedEvenMe;

	/**
	 * Default Constructor.
	 * @param lockAge age of the lock
	 * @param lockOwner user owning the lock
	 * @param lockOwnerName name of the user owning the lock, defaults to lockOwner when <code>null</code>
	 * @param lockId id of the lock
	 * @param isLocked is the patient behind locked by someone
	 * @param isLockedEvenMe is the patient effectively locked by someone other than the lock owner
	 */
	public RmiLockDescriptor(Long lockAge, String lockOwner, String lockOwnerName, String lockId, boolean isLocked, boolean isLockedEvenMe) {
		super();
		m_lockAge = lockAge;
		m_lockOwner = lockOwner;
		// When no display name is given, the owner id stands in, so getLockOwnerName never returns
		// null unless lockOwner is null too.
		m_lockOwnerName = ( lockOwnerName==null)?lockOwner:lockOwnerName;
		m_lockId = lockId;
		m_isLocked = isLocked;
		m_isLockedEvenMe = isLockedEvenMe;
	}

	/**
	 * Getter
	 * @return m_lockAge
	 */
	public Long getLockAge() {
		return m_lockAge;
	}
	/**
	 * Getter
	 * @return m_lockOwner
	 */
	public String getLockOwner() {
		return m_lockOwner;
	}
	/**
	 * Getter
	 * @return m_lockOwnerName
	 */
	public String getLockOwnerName() {
		return m_lockOwnerName;
	}

	/**
	 * Getter
	 * @return m_lockId;
	 */
	public String getLockId() {
		return m_lockId;
	}
	/**
	 * Getter
	 * @return m_isLocked
	 */
	public boolean isLocked() {
		return m_isLocked;
	}
	/**
	 * Getter
	 * @return m_isLockedEvenMe
	 */
	public boolean isLockedEvenMe() {
		return m_isLockedEvenMe;
	}


	public String toString() {
		// The owner name is left out of this text.
		return "RmiLockDescriptor{\tm_lockAge= "+m_lockAge+",  m_lockOwner="+m_lockOwner+", m_lockId="+m_lockId+", m_isLocked="+m_isLocked+", m_isLockedEvenMe="+m_isLockedEvenMe+" }";
	}
}
