/*
 * Wraps an integrity problem that has no recovery and is described only by its message.
 * calcRecoveryMethod and recover both return 2 on every path and never act; compareTo orders these
 * errors by message after the base ordering.
 */
package mellevex.checkintegrity;

public class UnhandledIntegrityError extends IntegrityError implements java.io.Serializable {

	private static final long serialVersionUID = -7715765126952377256L;

	String m_errorMessage;
    
    public UnhandledIntegrityError(
        String message
    ) {
        m_errorMessage = message;
    }


    public String toString() {
        return "Unhandled error: " + m_errorMessage;
    }


    public int calcRecoveryMethod( ErrorList errorList )
    throws java.io.IOException {
        DEBUG( "Unhandled Integrity Error could not be recovered." );
        // m_recoveryMethod is not assigned here, so recover finds whatever value it already had.
        return 2;
    }


    public int recover( com.calretro.pacs.services.usermanager.client.Session session )
    throws java.io.IOException {
        DEBUG("Recovering UnhandledIntegrityError started. Recovery method is " + m_recoveryMethod);
        if ( m_recoveryMethod == null )
            return 2;
        else {
            DEBUG( "Invalid recovery method for Unhandled Integrity Error: " + m_recoveryMethod );
            return 2;
        }
    }
    
    
    public int compareTo( IntegrityError object )
    throws ClassCastException {
        int res = super.compareTo( object );
        if ( res != 0 )
            return res;
            
        UnhandledIntegrityError error = (UnhandledIntegrityError) object;
        return m_errorMessage.compareTo( error.m_errorMessage );
    }
    
}
