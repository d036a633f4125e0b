/*
 * A reference error for a reference of unknown kind: checkReference accepts it without checks, and
 * calcRecoveryMethod chooses between removing the reference outright and removing it only when the
 * object is archived.
 */
package mellevex.checkintegrity;

public class UnknownReferenceError extends ReferenceError implements java.io.Serializable {

	private static final long serialVersionUID = -6767009957850954665L;


    public UnknownReferenceError(
        String    study, 
        String    object, 
        Reference reference 
    )
    throws mellevex.exception.IMException {
        super( study, object, reference );
    }


    void checkReference() 
    throws mellevex.exception.IMException {
        // nothing to check for an unknown reference
    }


    public int calcRecoveryMethod( ErrorList errorList )
    throws java.io.IOException, java.sql.SQLException, mellevex.exception.IMException {
        m_validSettings.add("removeReference");
        if ( m_object != null ) {
            m_validSettings.add("removeReferenceIfArchived");
        }

        // The reference's config prefix is itself the setting name, with no suffix added.
        m_settingName = m_reference.getConfigPrefix();
        m_settingValue = errorList.getSetting( m_settingName, m_validSettings );

        if ( "removeReferenceIfArchived".equals( m_settingValue ) ) {
            ArchiveChecker archiveChecker = new ArchiveChecker( errorList, m_debugOut, m_study, m_object );

            if ( archiveChecker.isArchived() )
                m_recoveryMethod = "removeReference";
            else { //Object is not archived.
                DEBUG( "Object is not archived, doing nothing." );
                // Nothing is assigned to m_recoveryMethod on this path, so it keeps its earlier
                // value.
                return 2;
            } //isArchived()

        } else {
            m_recoveryMethod = m_settingValue;
        }

        return 0;
    }
    
}
