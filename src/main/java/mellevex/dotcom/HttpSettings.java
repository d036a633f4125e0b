/*
 * Holds the scheme, host and port used to reach a device over HTTP and builds URLs from them. Four
 * constructors fill the fields: from the target table row of a device id, from a host and secure
 * flag, from a BaseDevice, or from explicit values. The first two throw DeviceDownException when
 * IMNetScript reports the peer down, before any other work. Ports read from the HTTP_PORT or
 * HTTPS_PORT environment values fall back to 80 or 443 when the value is missing, unparsable or
 * not positive.
 */
package mellevex.dotcom;

import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.exception.DeviceDownException;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMNetScript;

import java.io.IOException;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;

/*This class holds the required attributes to perform an HTTP-URL query!*/

public class HttpSettings
{
    /**
     * The port is kept separately in m_port, and createURL combines the two.
     */
    private String m_host; // does NOT include port!!!
    private String m_scheme;
    private int m_port;

    public HttpSettings(String device) throws SQLException, IMException, DeviceDownException
    {
        m_scheme = "";
        m_host = "";
        m_port = 0;
        if (IMNetScript.isPeerDown(device))
        {
            throw new DeviceDownException(device);
        }
        // The table name comes from the TARGETTBL environment value and the device id is bound as
        // a parameter; with no matching row an IMException is thrown.
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams("select HOST, PROTOCOL from " + IMEnvBase.getEnv("TARGETTBL") + " where ID=?", device))
        {
            try (ResultSet rs = sps.executeQuery())
            {
                if (!rs.next())
                {
                    throw new IMException("No Target table entry for device: " + device);
                }
                // Only PROTOCOL "S" selects https; any other value, including null, selects http.
                if ("S".equals(rs.getString("PROTOCOL")))
                {
                    m_scheme = "https";
                    try
                    {
                        // Any parse failure is swallowed and leaves m_port at 0, so the check
                        // below applies the default; a zero or negative configured port is
                        // replaced too.
                        m_port = Integer.parseInt(IMEnvBase.getEnv("HTTPS_PORT"));
                    }
                    catch (Throwable th)
                    {
                    }
                    if (m_port <= 0)
                    {
                        m_port = 443;
                    }
                }
                else
                {
                    m_scheme = "http";
                    try
                    {
                        m_port = Integer.parseInt(IMEnvBase.getEnv("HTTP_PORT"));
                    }
                    catch (Throwable th)
                    {
                    }
                    if (m_port <= 0)
                    {
                        m_port = 80;
                    }
                }
                // HOST is stored as read, so a null column gives a null host.
                m_host = rs.getString("HOST");
            }
        }
    }

    /**
     * Same scheme and port rules as the table-based constructor, but the host is given directly
     * and no database lookup happens.
     */
    protected HttpSettings(String device, String host, boolean isSecure) throws DeviceDownException
    {
        m_host = host;
        if (IMNetScript.isPeerDown(device))
        {
            throw new DeviceDownException(device);
        }
        if (isSecure)
        {
            m_scheme = "https";
            try
            {
                m_port = Integer.parseInt(IMEnvBase.getEnv("HTTPS_PORT"));
            }
            catch (Throwable th)
            {
            }
            if (m_port <= 0)
            {
                m_port = 443;
            }
        }
        else
        {
            m_scheme = "http";
            try
            {
                m_port = Integer.parseInt(IMEnvBase.getEnv("HTTP_PORT"));
            }
            catch (Throwable th)
            {
            }
            if (m_port <= 0)
            {
                m_port = 80;
            }
        }
    }

    public HttpSettings(BaseDevice device, boolean preferDevicePort)
    {
        m_host = device.getHostIp();
        m_scheme = "http";
        // With preferDevicePort false the port starts at 104, which TCP and TLS then replace. With
        // true the device port is kept unless it is 104 or 2762. Example: a TLS device on 2762
        // with HTTPS_PORT unset gives https on 443. Any other protocol keeps http and the starting
        // port.
        m_port = preferDevicePort ? device.getPort() : 104;
        switch (device.getProtocol())
        {
            case TCP:
                m_scheme = "http";
                if ((m_port == 104) || (m_port == 2762))
                {
                    try
                    {
                        m_port = Integer.parseInt(IMEnvBase.getEnv("HTTP_PORT"));
                    }
                    catch (Throwable th)
                    {
                    }
                    if (m_port <= 0)
                    {
                        m_port = 80;
                    }
                }
                break;
            case TLS:
                m_scheme = "https";
                if ((m_port == 104) || (m_port == 2762))
                {
                    try
                    {
                        m_port = Integer.parseInt(IMEnvBase.getEnv("HTTPS_PORT"));
                    }
                    catch (Throwable th)
                    {
                    }
                    if (m_port <= 0)
                    {
                        m_port = 443;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * A port of -1 becomes 443 when the scheme is exactly "https" and 80 otherwise; any other
     * port, and the scheme text itself, are stored unchecked.
     */
    public HttpSettings(String protocol, String host, int port)
    {
        m_scheme = protocol;
        m_host = host;
        if (port == -1)
        {
            if ("https".equals(m_scheme))
            {
                m_port = 443;
            }
            else
            {
                m_port = 80;
            }
        }
        else
        {
            m_port = port;
        }
    }

    public String getHost()
    {
        return m_host;
    }

    public String getScheme()
    {
        return m_scheme;
    }

    public int getPort()
    {
        return m_port;
    }

    /**
     * java.net.URL throws MalformedURLException, an IOException, when the stored scheme is not a
     * known protocol.
     */
    public URL createURL(String path) throws IOException
    {
        return new URL(m_scheme, m_host, m_port, path);
    }
}
