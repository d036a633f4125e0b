/*
 * Holds the scheme, host and port used to reach a peer device over HTTP or HTTPS, and builds URLs
 * from them. One constructor reads the host and protocol from the target table row whose ID is the
 * device. Another takes the host and a secure flag. Both refuse a peer that IMNetScript reports as
 * down, and both take the port from the HTTPS_PORT or HTTP_PORT environment setting, falling back
 * to 443 or 80. A third constructor takes all values explicitly and checks nothing.
 */
package mellevex.dotcom;

import mellevex.exception.DeviceDownException;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMNetScript;

import java.io.IOException;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class HttpSettings
{
    private String m_host ;
    private String m_scheme ;
    private int m_port ;
    
    public HttpSettings(String device) throws SQLException, IMException, DeviceDownException
    {
        m_scheme = "" ;
        m_host = "" ;
        m_port = 0 ;
        
        // The peer-down check happens before any database access.
        if(IMNetScript.isPeerDown(device)) throw new DeviceDownException(device) ;
        
        PreparedStatement ps = 
            IMEnv.getDB().prepareStatement("select HOST, PROTOCOL from " + IMEnvBase.getEnv("TARGETTBL") + " where ID=?") ;
        ps.setString(1, device) ;
        ResultSet rs = ps.executeQuery() ;
        // A device without a target table row is an error rather than a default setting.
        if (!rs.next()) throw new IMException("No Target table entry for device: " + device) ;
        // Only a PROTOCOL value of exactly "S" selects HTTPS; any other value, including null,
        // selects HTTP.
        if ("S".equals(rs.getString("PROTOCOL")))
        {
            m_scheme = "https" ;
            // A parse failure is swallowed and leaves the port at 0, so the default applies. For
            // example, "8443" gives 8443, while "0", "-5" or non-numeric text give 443.
            try{m_port = Integer.parseInt(IMEnvBase.getEnv("HTTPS_PORT")) ;}catch(Throwable t){}
            if (m_port<=0) m_port = 443 ;
        }
        else
        {
            m_scheme = "http" ;
            try{m_port = Integer.parseInt(IMEnvBase.getEnv("HTTP_PORT")) ;}catch(Throwable t){}
            if (m_port<=0) m_port = 80 ;
        } 
        m_host = rs.getString("HOST") ;
        rs.close() ; 
    }
    
    protected HttpSettings(String device, String host, boolean isSecure) throws DeviceDownException
    {
        m_host = host ;
        // The host is stored before the peer-down check; the port field stays 0 until the branch
        // below sets it.
        if(IMNetScript.isPeerDown(device)) throw new DeviceDownException(device) ;
        if (isSecure)
        {
            m_scheme = "https" ;
            try{m_port = Integer.parseInt(IMEnvBase.getEnv("HTTPS_PORT")) ;}catch(Throwable t){}
            if (m_port<=0) m_port = 443 ;
        }
        else
        {
            m_scheme = "http" ;
            try{m_port = Integer.parseInt(IMEnvBase.getEnv("HTTP_PORT")) ;}catch(Throwable t){}
            if (m_port<=0) m_port = 80 ;
        } 
    }
    
    
    
    
    public HttpSettings(String protocol, String host, int port)
    {
        m_scheme = protocol ;
        m_host = host ;
        // A port of -1 means the scheme default: 443 only for exactly "https", 80 for any other
        // scheme. Every other value, including 0, is kept unchanged.
        if (port==-1) 
        {
            if ("https".equals(m_scheme))
            {
                m_port = 443 ;
            }
            else
            {
                m_port = 80 ;
            }
        }
        else
        {
            m_port = port ;
        }
    }
    
    public String getHost()
    {
        return m_host ;
    }
    
    public String getScheme()
    {
        return m_scheme ;
    }
    
    public int getPort()
    {
        return m_port ;
    }
    
    public URL createURL(String path) throws IOException
    {
        // The path is used as the URL's file part, so it should include any query string.
        return new URL(m_scheme, m_host, m_port, path) ;
    }
    
    
}
