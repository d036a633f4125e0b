/*
 * Reports a study whose storestate.rec has StudyOwner and OwnerDevice both set or neither set, and
 * repairs only the neither-set case. For BOTH, calcRecoveryMethod returns 2 without setting a
 * method, so recover also returns 2. For NONE it reads the "StorestateOwnerInconsistency.NoneSet"
 * setting, which may only be "setStudyOwner". recover then applies that method to the study's
 * StoreState.
 */
package mellevex.checkintegrity;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.util.StoreState;

import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Vector;

/**
 * This error reports an incoherence between study owner and
 * owner device in storestate.rec: either both are set
 * or none is set.
 */
public class StorestateOwnerInconsistency extends IntegrityError implements Serializable {

	private static final long serialVersionUID = -1111586101065861526L;
	/**
	 * NONE means neither owner attribute is set; BOTH means both are.
	 */
	enum TYPE { NONE, BOTH };

    String m_study;
    TYPE m_type;

    public StorestateOwnerInconsistency( String study, TYPE type) {
        m_study = study;
        m_type = type;
    }

    public int calcRecoveryMethod( ErrorList errorList) throws IOException, SQLException, IMException {
        // both set is not handled
        if( m_type == TYPE.BOTH) {
            DEBUG("This kind of StudyOwner/OwnerDevice inconsistency is not yet handled");
            return 2;
        }

        // none is set, action is to set StudyOwner
        m_settingName = "StorestateOwnerInconsistency.NoneSet";
        m_validSettings.add("setStudyOwner");
        m_settingValue = errorList.getSetting( m_settingName, m_validSettings);
        m_recoveryMethod = m_settingValue;
        return 0;
    }

    public int recover( Session session) throws IOException, SQLException, IMException {
        DEBUG("Recovering StorestateOwnerInconsistency started. Recovery method is "+m_recoveryMethod);
        // This stays null while calcRecoveryMethod has set no method, as in the BOTH case.
        if( m_recoveryMethod == null)
            return 2;

        if( "setStudyOwner".equals(m_recoveryMethod)) {
            StoreState st = new StoreState(m_study);
            Vector<String> mod = new Vector<String>();
            mod.add("--owner");
            mod.add("yes");
            // Mode 1 is set before the "--owner yes" change is applied. The boolean from modify
            // maps to 0 on success and 2 on failure.
            st.setMode(1);
            return st.modify(mod) ? 0 : 2;
        }
        else {
            DEBUG("Invalid recovery method for Ownership Consistency Error: "+m_recoveryMethod);
            return 2;
        }
    }

    public String toString() {
        if( m_type == TYPE.BOTH)
            return "Ownership inconsistency in storestate.rec: both StudyOwner and OwnerDevice attributes are set";
        else
            return "Ownership inconsistency in storestate.rec: Neither StudyOwner nor OwnerDevice attribute is set";
    }
}
