package mellevex.checkintegrity;

import mellevex.exception.IMException;

import java.io.IOException;
import java.io.Serializable;

/**
 * These errors are created for a "link_" reference to a shortcut
 * that doesn't exist, is not a shortcut or points to another study.
 */
public class ShortcutReferenceError extends ReferenceError implements Serializable {

	private static final long serialVersionUID = -7399900596263632754L;

	/**
	 * The config name selects the setting key under "Reference.STUDYDB.Link.", e.g.
	 * "Reference.STUDYDB.Link.NotShortcut".
	 */
	static enum ERROR_TYPE {
        MISSING ("MissingStudy", "Shortcut reference to non existing shortcut"),
        NOT_SHORTCUT ("NotShortcut", "Shortcut reference to regular study or copy"),
        BAD_SHORTCUT ("BadShortcut", "Shortcut Reference to Shortcut pointing to other study");

        String m_configName;
        String m_message;

        ERROR_TYPE( String configName, String message) {
            m_configName = configName;
            m_message = message;
        }

        String getConfigName() {
            return m_configName;
        };

        String getMessage() {
            return m_message;
        };
    };

    ERROR_TYPE m_errorType;

    /**
     * Creates a ShortcutReferenceError for "link_..." STUDYDB references.
     * @param study the study id.
     * @param reference the reference.
     * @param errorType what type of error: non-existing or not-shortcut or bad-shortcut.
     * @throws IMException if the reference is not a "link_..." STUDYDB reference.
     */
    public ShortcutReferenceError( String study, Reference reference, ERROR_TYPE errorType) throws IMException {
        // checkReference runs inside this call, before m_errorType is set, so it must not use the
        // error type.
        super( study, reference);
        m_errorType = errorType;
    }

    void checkReference() throws IMException {
        if( !"STUDYDB".equals(m_reference.getType())) {
            throw new IMException( "Invalid reference counter type was passed to Shortcut Reference Error: "+m_reference.getType());
        }

        String ref = m_reference.getReference();
        // Only the prefix is checked; the shortcut named after "link_" is not validated here.
        if( (ref == null) || !ref.startsWith("link_")) {
            throw new IMException( "Invalid reference was passed to Shortcut Reference Error: "+m_reference.getReference());
        }
    }

    public String toString() {
        return "Shortcut reference error: " + m_reference + " on " + m_study + "[" + m_errorType.getMessage() + "]";
    }

    /**
     * Unlike the superclass, no task lookup happens; the error type alone selects the setting, and
     * only removal is valid.
     */
    public int calcRecoveryMethod( ErrorList errorList) throws IOException {
        // the configured setting decides what to do
        m_settingName = "Reference.STUDYDB.Link."+m_errorType.getConfigName();
        m_validSettings.add("removeReference");
        m_settingValue = errorList.getSetting( m_settingName, m_validSettings);
        m_recoveryMethod = m_settingValue;
        return 0;
    }

}
