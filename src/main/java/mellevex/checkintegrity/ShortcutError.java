/*
 * Reports a shortcut whose source study lacks the link_ reference to it, and repairs it by adding
 * that reference. calcRecoveryMethod must run first. It reads the setting
 * "Reference.STUDYDB.Link.MissingReference", which may only be "addReference", and stores it as
 * the recovery method that recover then acts on.
 */
package mellevex.checkintegrity;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.util.ReferenceCounter;

import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;

public class ShortcutError extends IntegrityError implements Serializable {

	private static final long serialVersionUID = 1L;
String m_shortcut;
    String m_sourceStudy;

    public ShortcutError( String shortcut, String sourceStudy) {
        m_shortcut = shortcut;
        m_sourceStudy = sourceStudy;
    }

    public String toString() {
        return "Missing link_ reference from source study ("+m_sourceStudy+") to this shortcut";
    }

    public int calcRecoveryMethod( ErrorList errorList) throws IOException, SQLException, IMException {
        m_settingName = "Reference.STUDYDB.Link.MissingReference";
        m_validSettings.add("addReference");
        m_settingValue = errorList.getSetting( m_settingName, m_validSettings);
        m_recoveryMethod = m_settingValue;
        return 0;
    }
    public int recover( Session session) throws IOException, SQLException, IMException {
        DEBUG("Recovering ShortcutError started. Recovery method is "+m_recoveryMethod);
        if( m_recoveryMethod == null)
            return 2;

        if( "addReference".equals(m_recoveryMethod)) {
            // Creates a STUDYDB reference on the source study named "link_" plus the shortcut, so
            // shortcut "S1" gives "link_S1". Success maps to 0 and failure to 2.
            return ReferenceCounter.createReference("STUDYDB", m_sourceStudy, "link_"+m_shortcut) ? 0 : 2;
        }
        else {
            DEBUG("Invalid recovery method for Shortcut Error: "+m_recoveryMethod);
            return 2;
        }
    }
}
