/*
 * RemoteHttpTask that also carries a one-character device type, set at construction and read
 * through getDeviceType; the fetch itself is unchanged.
 */
package mellevex.dotcom;

import java.util.Properties;

public class RemoteDeviceHttpTask extends RemoteHttpTask {
    private final char m_deviceType;
    
    public RemoteDeviceHttpTask( String childName, String page, String postData, Properties reqHeaders, char deviceType ) {
        super(childName, page, postData, reqHeaders);
        m_deviceType = deviceType;
    }
    
    public char getDeviceType() { return m_deviceType; }
    
}
