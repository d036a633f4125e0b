/*
 * Reports a file in a study directory that is not registered and, when configured to, re-indexes
 * it. calcRecoveryMethod picks the setting from the study's stored process mode and keeps the
 * chosen value. recover then runs CIHelper.reindexObject for "reindex" and returns 0 if it
 * succeeds, 2 otherwise.
 */
package mellevex.checkintegrity;

import mellevex.util.StoreState;

public class UnRegisteredObjectError extends IntegrityError implements java.io.Serializable {

	private static final long serialVersionUID = -7541439034803164052L;

	String m_study;
    String m_object;
    
    
    public UnRegisteredObjectError(
        String study, 
        String object
    ) {
        m_study  = study;
        m_object = object;
    }
    

    public String toString() {
        return "Unregistered object found in study directory ["+m_study+"/"+m_object+"]";
    }



    public int calcRecoveryMethod( ErrorList errorList )
    throws mellevex.exception.IMException, java.io.IOException {
        StoreState storestate = new StoreState(m_study);
        storestate.load();
        // The study's stored process mode selects the setting; when the attribute is absent
        // "Unknown" is used, giving "UnregisteredObject.Unknown".
        String processMode = storestate.getAttribute("ProcessMode", "Unknown");

        m_settingName = "UnregisteredObject." + processMode;
        
        // "reindex" is the only valid setting offered to getSetting for this error.
        m_validSettings.add("reindex");
        
        m_settingValue   = errorList.getSetting( m_settingName, m_validSettings );
        
        m_recoveryMethod = m_settingValue;
        
        return 0;
    }


    public int recover( com.calretro.pacs.services.usermanager.client.Session session )
    throws java.io.IOException, java.sql.SQLException, mellevex.exception.IMException {
        DEBUG("Recovering Unregistered Object Error started. Recovery method is " + m_recoveryMethod);
        
        if ( m_recoveryMethod == null )
            return 2;
        else if ( "reindex".equals( m_recoveryMethod ) ) {
            return
                CIHelper.reindexObject( this, m_study, m_object )
                ? 0
                : 2;
        } else {
            DEBUG( "Invalid recovery method for Unregistered Object Error: " + m_recoveryMethod );

            return 2;
        }
    }
    
    
    public int compareTo( IntegrityError object )
    throws ClassCastException {
        int res = super.compareTo( object );
        if ( res != 0 )
            return res;

        UnRegisteredObjectError error = (UnRegisteredObjectError) object;
        // Errors are ordered by study first and then by object name.
        if ( ! m_study.equals( error.m_study ) )
            return m_study.compareTo( error.m_study );

        return m_object.compareTo( error.m_object );
    }
    
    
    
}
