package com.calretro.rmisubstitute.param;

import java.io.Serializable;

/**
 * This class represents the result of various locking operation on the database.
 *
 */
public class RmiLockResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Status of the operation. 
	 */
	public enum ResultStatus {FAILED, UNEDITABLE, OK};

	/**
	 * Status of this result
	 */
	public final ResultStatus m_rs;

	/**
	 * Id of the lock.
	 */
	public final String m_lockID;

	/**
	 * Indicate to the caller who has locked the patient.
	 */
	public final RmiLockDescriptor m_descriptor;

	/**
	 * Default Constructor.
	 * @param rs
	 * @param descriptor
	 */
	public RmiLockResult(ResultStatus rs, RmiLockDescriptor descriptor) {
		// Carries who holds the lock, with no lock id, for results where the lock was not obtained
		// by the caller.
		this( rs, null, descriptor);
	}

	/**
	 * Default Constructor.
	 * @param rs
	 * @param lockID
	 */
	public RmiLockResult(ResultStatus rs, String lockID) {
		// Without a descriptor, for results that carry a lock id only.
		this( rs, lockID, null);
	}

	/**
	 * Default Constructor.
	 * @param rs
	 */
	public RmiLockResult(ResultStatus rs) {
		this( rs, (String)null);
	}
	/**
	 * Default Constructor.
	 * @param rs
	 * @param lockId
	 * @param descriptor
	 */
	public RmiLockResult(ResultStatus rs, String lockId, RmiLockDescriptor descriptor) {
		super();
		m_rs = rs;
		m_lockID = lockId;
		m_descriptor = descriptor;
	}


	@Override
	public String toString() {
		return "RmiLockResult{ m_rs=" + m_rs + ", m_lockID=" + m_lockID
				+ ", m_descriptor=" + m_descriptor + "}";
	}
	/**
	 * Is that operation successful?
	 * @return <code>true</code> if the status is OK
	 */
	public boolean isOK() { return m_rs == ResultStatus.OK; }
}
