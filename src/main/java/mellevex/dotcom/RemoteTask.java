/*
 * Thread that holds a session, a child server name and request headers. Its result and response
 * headers start as null, and run sets neither, so getResult and getRspHeaders return null.
 */
package mellevex.dotcom;

import com.calretro.pacs.services.usermanager.client.Session;

import java.util.Properties;

public class RemoteTask extends Thread {
    private final Session m_is;
    private final String m_childName;
    private final Properties m_reqHeaders;

    private String m_result=null;
    private Properties m_rspHeaders = null;

    public RemoteTask(Session is, String childName, Properties reqHeaders) {
        this.m_childName = childName;
        this.m_is = is;
        this.m_reqHeaders = reqHeaders;
    }
    
    @Override
    public void run() {
    }
    
    public String getResult() { return m_result; }
    public Properties getRspHeaders() { return m_rspHeaders; }
}
