package mellevex.checkintegrity;

import mellevex.exception.IMException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.Writer;
import java.sql.SQLException;

/**
 * Repairs the storestate.rec link of a study by calling a peer device.
 * It is not a subclass of IntegrityError.
 */
public class StorestateLinkRepairer implements Serializable {

	private static final long serialVersionUID = -641602170367148498L;
	String m_study;
    String m_studyTopDevice;
    Writer m_debugOut;

    public StorestateLinkRepairer( Writer debugOut, String study, String studyTopDevice) {
        m_debugOut = debugOut;
        m_study = study;
        m_studyTopDevice = studyTopDevice;
    }

    void DEBUG( String message) throws IOException {
        if( m_debugOut == null)
            return;
        m_debugOut.write( message);
		m_debugOut.write( "\n");
    }
    /**
     * Calls /checkintegrity/fixStorestateLink.jsp on a peer device
     * to fix the storestate.rec link of this study.
     * @param peerDev the name of the remote device.
     * @param processMode the process mode to pass (may be null).
     * @param archiveDevice the archive device to pass (may be null).
     * @param ownerStatus the owner status to pass (may be null).
     * @return the text following "#RESULT: " in the HTTP response.
     * @throws IMException if the response is null, contains no result
     * or contains multiple results or messages.
     */
    public String addCurrentDeviceToPeer( String peerDev, String processMode, String archiveDevice, String ownerStatus) throws SQLException, IOException, IMException {
        // ready to make web request
        StringBuffer jspParams = new StringBuffer();
        jspParams.append("?cStudy=").append( m_study);
        if( processMode != null)
            jspParams.append("&cProcessMode=").append( processMode);
        if( archiveDevice != null)
            jspParams.append("&cArchiveDevice=").append( archiveDevice);
        if( ownerStatus != null)
            jspParams.append("&cOwnerStatus=").append( ownerStatus);
        if( m_studyTopDevice != null)
            jspParams.append("&cStudyTopDevice=").append(m_studyTopDevice);

        DEBUG("Call /checkintegrity/fixStorestateLink.jsp"+jspParams);

        // The parameters are appended unencoded, so values must not contain characters that break
        // the query string.
        String response = StudyIntegrity.getHttpPage( peerDev, "/checkintegrity/fixStorestateLink.jsp"+jspParams.toString(), null);
        if( response == null) {
    		throw new IMException( "HTTP request for fixing storestate.rec link returned null");
        }

        // analyse HTTP response for result and message
        DEBUG("Response received from "+peerDev+" is :\n");
        String result = null;
        String message = null;
        BufferedReader br = new BufferedReader(new StringReader(response));
        String line = null;
        while (null != (line = br.readLine())) {
            DEBUG("RESPONSE: " + line);
            // A "#RESULT: " line must appear exactly once; a second one is rejected rather than
            // overwritten.
            if( line.startsWith("#RESULT: ")) {
                if( result != null) {
                    throw new IMException( "Multiple #RESULT: in HTTP response");
                }
                // Nine is the length of the "#RESULT: " prefix, so the rest of the line is
                // returned.
                result = line.substring(9);
            }
            else if( line.startsWith("#MESSAGE: ")) {
                if( message != null) {
                    throw new IMException( "Multiple #MESSAGE: in HTTP response");
                }
                // Ten is the length of "#MESSAGE: "; the message is collected only to detect
                // duplicates and is never returned.
                message = line.substring(10);
            }
        }
        br.close();

        // A response without a result line is an error even if the request itself succeeded.
        if( result == null) {
            throw new IMException( "HTTP response contains no result");
        }

        return result;
    }
}
