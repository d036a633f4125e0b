/*
 * Fetches one page from a named child server on its own thread through Dotcom.getHttpPage, using
 * the page, post data and request headers given at construction. After the thread finishes,
 * getResult gives the body and getRspHeaders the response headers.
 */
package mellevex.dotcom;

import mellevex.util.Helper;

import java.util.Properties;

public class RemoteHttpTask extends Thread {
    private final String m_childName;
    private final Properties m_reqHeaders;

    private String m_result=null;
    private Properties m_rspHeaders = null;

    private String m_page=null;
    private String m_postData=null;
    
    public RemoteHttpTask( String childName, String page, String postData, Properties reqHeaders ) {
        this.m_childName = childName;
        this.m_page = page;
        this.m_postData = postData;
        this.m_reqHeaders = reqHeaders;
    }
    
    @Override
    public void run() {
        // Headers are gathered in a fresh object and published only at the end, so getRspHeaders
        // stays null until run finishes.
        Properties newRspHeaders = new Properties();
        try {
            m_result = Dotcom.getHttpPage(m_childName, m_page, m_postData, m_reqHeaders, newRspHeaders);
        } catch(Exception e) {
            Helper.ERRORLOG("RemoteHttpTask.run", "EXCEPTION: "+Helper.throwable2String(e));
            // On any exception the result is an HTML error fragment naming the child, in place of
            // the page, so callers can show it inline.
            m_result = "<FONT color=red>PROBLEM: Couldn't reach "+m_childName+" via http (parallel), exception is:"+Helper.throwable2String(e)+"</FONT><BR>";
        }
        m_rspHeaders = newRspHeaders; 
    }
    
    public String getResult() { return m_result; }
    public Properties getRspHeaders() { return m_rspHeaders; }
}
