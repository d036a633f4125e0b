/*
 * Builds the QR configuration file from the system settings and the device rows in the database.
 * generateQRConfig creates a private instance, and its writeContent writes the global integer
 * settings, the promiscuous service mask, the matching flags and the transfer syntax. It then
 * hands over to writeHostTable for the device entries, a loopback entry, the allowed-device list
 * and the AE table. Service masks are sums of the bit values in m_serviceCodes and are written as
 * eight hex digits. Output goes to a counter-suffixed temp file that is renamed over the target,
 * so the target is replaced only after a complete write.
 */
package mellevex.util;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

public class ConfigQR
{
    /**
     * Maps service names to bit values; StrP, QR_P and MWLP map to 0, so they add nothing to any
     * mask.
     */
    private static Properties m_serviceCodes;
    /**
     * Host-table ID of the entry that points back at this server; it is always appended to the
     * allowed list.
     */
    public static String LOOPBACK_DEVICE = "_-_LOOPBACK_-_";
    /**
     * Name under which the comma-separated allowed-device list is written when promiscuous mode is
     * off; each AE table line then refers to it.
     */
    static String ALLOWED_DEVICES = "_-_ALLOWED_-_";

    static
    {
         m_serviceCodes = new Properties();
         m_serviceCodes.setProperty("StrP", "0");
         m_serviceCodes.setProperty("StrU", "1");
         m_serviceCodes.setProperty("QR_P", "0");
         m_serviceCodes.setProperty("QR_U", "2");
         m_serviceCodes.setProperty("MWLP", "0");
         m_serviceCodes.setProperty("MWLU", "4");
         m_serviceCodes.setProperty("RM_P", "16");
         m_serviceCodes.setProperty("RM_U", "32");
         m_serviceCodes.setProperty("ComU", "64");
         m_serviceCodes.setProperty("ComP", "128");
         m_serviceCodes.setProperty("MPPS", "256");
         m_serviceCodes.setProperty("MPPP", "512");
    }

    SystemConfig m_sysCfg;

    /**
     * Only generateQRConfig creates instances, and each one holds a new SystemConfig that every
     * write method reads.
     */
    private ConfigQR()
    {
        m_sysCfg = new SystemConfig();
    }

    /**
     * Left-pads the hex form to eight digits: 6 gives "6", then "000000006".substring(1) is
     * "00000006"; an eight-digit value such as -1 ("ffffffff") is cut at index 8 and kept whole.
     */
    public static String serviceCodes2String(int serviceCode)
    {
        String str = Integer.toHexString(serviceCode);
        return ("00000000" + str).substring(str.length());
    }


    /**
     * Sums every bit value in m_serviceCodes: 1+2+4+16+32+64+128+256+512 = 1015, written as
     * 000003f7; the loopback entry uses this mask.
     */
    static int calcAllServices()
    {
        int allServices = 0;
        for (Enumeration e = m_serviceCodes.elements(); e.hasMoreElements(); )
        {
            String v = (String)e.nextElement();
            allServices += Integer.parseInt(v);
        }
        return allServices;
    }

    /**
     * Adds the bit value of each SERVICE row for the device; names not in m_serviceCodes count as
     * 0, and a repeated row adds its value again. A device with no rows gives 0.
     */
    static int calcEnabledServices(String deviceID)
        throws SQLException
    {
        int serv = 0;
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams("select SERVICE from " + IMEnvBase.getEnv("DEVSERVTBL") + " where DEVICE=?", deviceID);
             ResultSet rs = sps.executeQuery()) {
            while (rs.next()) {
                String strCode = m_serviceCodes.getProperty(rs.getString("SERVICE"), "0");
                int code = Integer.parseInt(strCode);
                serv += code;
            }
        }
        return serv;
    }

    /**
     * Writes one "name = value" line.
     */
    void writeIntLine(Writer out, String name, int value)
        throws IOException
    {
        out.write(name);
        out.write(" = ");
        out.write(Integer.toString(value));
        out.write("\n");
    }

    /**
     * Writes one entry as "id = (ae, host, port, protocol, receive, send and connection timeouts,
     * hex services, empty matching, case insensitive, transfer syntax )". Timeouts, flags and
     * syntax come from cfg, which is why the loopback call can pass the SystemConfig.
     */
    public static void writeHostTableLine(Writer out,
        String id, String aeTitle, String host,
        int port, String protocol, int services,
        DeviceConfig cfg)
        throws IOException
    {
        out.write(id);
        out.write(" = (");
        out.write(aeTitle);
        out.write(", ");
        out.write(host);
        out.write(", ");
        out.write(Integer.toString(port));
        out.write(", ");
        out.write(protocol);
        out.write(", ");
        out.write(Integer.toString(cfg.getReceiveTimeout()));
        out.write(", ");
        out.write(Integer.toString(cfg.getSendTimeout()));
        out.write(", ");
        out.write(Integer.toString(cfg.getConnectionTimeout()));
        out.write(", ");
        out.write(serviceCodes2String(services));
        out.write(", ");
        out.write(cfg.getEmptyMatching() == DeviceConfig.DcBool.TRUE ? "true" : "false");
        out.write(", ");
        out.write(cfg.getCaseInsensitive() == DeviceConfig.DcBool.TRUE ? "true" : "false");
        out.write(", ");
        out.write(cfg.getPreferredTS());
        out.write(" )\n");
    }


    void writeHostTable(Writer out)
        throws IOException, SQLException
    {
        StringBuffer allowed = new StringBuffer();
        out.write("\nHostTable BEGIN\n");
        // Reads every target row except those of type H, W, V, O and R.
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSps("SELECT * FROM " + IMEnvBase.getEnv("TARGETTBL") + " WHERE TYPE NOT IN ('H', 'W', 'V', 'O', 'R')");
             ResultSet rs = sps.executeQuery()) {
            while (rs.next()) {
                String id = rs.getString("ID");
                String ae = rs.getString("AE");
                // Any Throwable for a row, from the DeviceConfig checks, a null or empty PROTOCOL
                // or the service query, skips that device and keeps it out of the allowed list.
                try {
                    // validation only: invalid IDs/AE titles throw and the device is skipped
                    DeviceConfig.convert2ID(ae, "ID");
                    DeviceConfig.convert2AE(ae, "AE", false);
                    // A protocol starting with 'S' maps to TLS, anything else to TCP.
                    String protocol = rs.getString("PROTOCOL").charAt(0) == 'S' ? "TLS" : "TCP";
                    String host = rs.getString("HOSTNAME");
                    int port = rs.getInt("PORT");
                    int services = calcEnabledServices(id);
                    DeviceConfig devCfg = new DeviceConfig(id);
                    writeHostTableLine(out, id, ae, host, port, protocol, services, devCfg);
                    // Each ID is prefixed with a comma; the leading one is dropped by substring(1)
                    // below.
                    allowed.append("," + id);
                } catch (Throwable t) {
                    // ignore
                }
            }
        }
        // loopback
        writeHostTableLine(out,
            LOOPBACK_DEVICE,
            m_sysCfg.getAETitle(),
            IMEnvBase.getEnv("SERVERIP"),
            m_sysCfg.getPortTCP(),
            "TCP", calcAllServices(),
            m_sysCfg
        );
        // The loopback ID is always added, so the list is never empty when substring(1) runs.
        allowed.append("," + LOOPBACK_DEVICE);

        // With promiscuous mode on, no allowed list is written and the AE lines accept ANY.
        String allowedAE = "ANY";
        if (m_sysCfg.getPromiscuousMode() != DeviceConfig.DcBool.TRUE)
        {
            allowedAE = ALLOWED_DEVICES;
            out.write(allowedAE);
            out.write(" = ");
            out.write(allowed.substring(1));
            out.write("\n");
        }
        out.write("HostTable END\n\n");

        // Each AE line is "title directory RW (0,0mb) allowed", with the directory taken from TMP;
        // the archive title uses ARCHIVE in its place.
        out.write("AETable BEGIN\n");
        out.write(m_sysCfg.getAETitle());
        out.write(" ");
        out.write(IMEnvBase.getEnv("TMP"));
        out.write(" RW (0,0mb) ");
        out.write(allowedAE);
        out.write("\n");
        // alternative AE titles
        if (null != m_sysCfg.getAlternativeAETitles())
        {
            for (String aeTitle : m_sysCfg.getAlternativeAETitles())
            {
                out.write(aeTitle);
                out.write(" ");
                out.write(IMEnvBase.getEnv("TMP"));
                out.write(" RW (0,0mb) ");
                out.write(allowedAE);
                out.write("\n");
            }
        }
        // archive AE title
        if (null != m_sysCfg.getArchiveAETitle() && !m_sysCfg.getArchiveAETitle().isEmpty())
        {
            out.write(m_sysCfg.getArchiveAETitle());
            out.write(" ARCHIVE RW (0,0mb) ");
            out.write(allowedAE);
            out.write("\n");
        }

        out.write("AETable END\n");
    }


    /**
     * Writes the global settings in a fixed order and ends with the host and AE tables.
     */
    void writeContent(Writer out)
        throws IOException, SQLException
    {
        writeIntLine(out, "NetworkTCPPort", m_sysCfg.getPortTCP());
        writeIntLine(out, "NetworkTLSPort", m_sysCfg.getPortTLS());
        writeIntLine(out, "MaxPDUSize", m_sysCfg.getMaxPDU());
        writeIntLine(out, "MaxAssociations", m_sysCfg.getMaxAssociations());

        writeIntLine(out, "ReceiveTimeout", m_sysCfg.getReceiveTimeout());
        writeIntLine(out, "SendTimeout", m_sysCfg.getSendTimeout());
        writeIntLine(out, "ConnectionTimeout", m_sysCfg.getConnectionTimeout());
        // The configured promiscuous mask is written only when promiscuous mode is on; otherwise
        // the value is 00000000.
        out.write("PromiscuousServices = ");
        if (m_sysCfg.getPromiscuousMode() == DeviceConfig.DcBool.TRUE)
            out.write(serviceCodes2String(m_sysCfg.getPromiscuousServices()));
         else
            out.write(serviceCodes2String(0));
        out.write("\n");

        out.write("EmptyMatching = ");
        out.write(m_sysCfg.getEmptyMatching() == DeviceConfig.DcBool.TRUE ? "true" : "false");
        out.write("\n");
        out.write("CaseInsensitive = ");
        out.write(m_sysCfg.getCaseInsensitive() == DeviceConfig.DcBool.TRUE ? "true" : "false");
        out.write("\n");

        out.write("TransferSyntax = ");
        out.write(m_sysCfg.getPreferredTS());
        out.write("\n");

        writeHostTable(out);
    }



    /**
     * Returns true once the temp file is written and renamed onto DICOM_VAR/qr.cfg.gui, and false
     * on any Throwable.
     */
    public static boolean generateQRConfig()
    {
        String fileName = IMEnvBase.getEnv("DICOM_VAR") + "/qr.cfg.gui";
        // The counter suffix gives each call its own temp file name.
        String tempName = fileName + ".tmp" + Helper.getCounter();
        try
        {
            FileWriter fw = new FileWriter(tempName);
            ConfigQR configQR = new ConfigQR();
            configQR.writeContent(fw);
            fw.close();
            // A failed rename is turned into a Throwable, so the same catch removes the temp file.
            if (!Helper.renameToNotThrowsException(new File(tempName), new File(fileName)))
                throw new Throwable();
            return true;
        }
        catch (Throwable th)
        {
            // Only the temp file is removed; an existing qr.cfg.gui is left as it was.
            File f = new File(tempName);
            if (f.exists())
                f.delete();
            return false;
        }
    }
}
