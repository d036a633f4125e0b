package com.calretro.pacs.modules.gwt.descriptors.akac;

import java.io.Serializable;

/**
 * LockState - this object represents a lock state in the lock's in the GUI.
 */

public class LockState implements Serializable {
    /*
    LOCKED_BY_SYSTEM - Locked by the @system user
    LOCKED_BY_YOU - Locked by the current user (this doesn't indicate if it's locked by
                    this particular session, that is done via ActiveContext.
    LOCKED_BY_OTHER - Locked by a different user.
    NOT_LOCKED - Not locked or never locked.
    UNKNOWN - It shouldn't be anything else, this can happen after we break a lock.
     */
    public enum State {
        LOCKED_BY_SYSTEM,
        LOCKED_BY_OTHER,
        LOCKED_BY_YOU,
        NOT_LOCKED,
        UNKNOWN
    }

    private static final long serialVersionUID = 1L;
    private State state;
    private String lockerID;
    private String lockerFullName;
    private String lockAge;
    private String m_lockId;

    // default constructor for GWT
    public LockState() {
    }

    public LockState(State state, String lockerID, String lockerFullName) {
        setState(state);
        setLockerID(lockerID);
        setLockerFullName(lockerFullName);
    }

    public State getState(){
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public String getLockerID(){
        return lockerID;
    }

    public void setLockerID(String newLockerId) {
        // Null is stored as an empty string, so getLockerID never returns null after this setter
        // has run.
        lockerID = newLockerId == null ? "" : newLockerId;
    }

    public String getLockerFullName(){
        return lockerFullName;
    }

    public void setLockerFullName(String newLockerFullName) {
        // Same rule as the locker id: null becomes "" so the name can be shown without a null
        // check.
        lockerFullName = newLockerFullName == null ? "" : newLockerFullName;
    }

    public String getLockAge() {
        return lockAge;
    }

    public void setLockAge(String newLockAge) {
        lockAge = newLockAge;
    }

    public void setLockId(String newLockId) {
    	m_lockId = newLockId;
    }

	public boolean isLockId( String lockId ) {
		if ( lockId == null ) {
			return (m_lockId == null);
		} else {
			return lockId.equals(m_lockId);
		}
	}

    /**
     * Compares state, age, full name and locker id. hashCode is not overridden, so equal states
     * may still hash differently.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof LockState)) return false;
        LockState that = (LockState)obj;
        // Throws NullPointerException if this state was never set, which is possible after the
        // no-argument constructor.
        if (!state.equals(that.state)) return false;
        // Fields are equal when both are null or both hold equal strings; m_lockId takes no part
        // in equality.
        if ((lockAge != null && !lockAge.equals(that.lockAge)) || (that.lockAge != null && lockAge == null)) return false;
        if ((lockerFullName != null && !lockerFullName.equals(that.lockerFullName)) || (that.lockerFullName != null && lockerFullName == null)) return false;
        if ((lockerID != null && !lockerID.equals(that.lockerID)) || (that.lockerID != null && lockerID == null)) return false;
        return true;
    }
}
