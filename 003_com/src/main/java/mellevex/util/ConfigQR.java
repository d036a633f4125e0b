/*
 * Builds a configuration text from system settings and device tables and stores it as qr.cfg.gui
 * under the DICOM_VAR directory. generateQRConfig creates an instance whose writeContent emits
 * global key = value lines and then calls writeHostTable for the per-device host lines, the
 * allowed-device list and the AE table. Service sets are sums of the string values in
 * m_serviceCodes, written as eight hex digits. The text goes to a temporary file, which replaces
 * the real one only after writing succeeds.
 */
package mellevex.util;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

public class ConfigQR
{
	/**
	 * Maps service names to numeric codes; several names share code 0, so in any sum only the
	 * nonzero ones count.
	 */
	private static Properties m_serviceCodes;
	static
	{
		// setting up ServiceCodes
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
	
	
	public static String LOOPBACK_DEVICE = "_-_LOOPBACK_-_";
	static String ALLOWED_DEVICES = "_-_ALLOWED_-_";
	
	SystemConfig m_sysCfg = new SystemConfig();
	
	private ConfigQR()
	{
	}
	

	public static String serviceCodes2String(int serviceCode)		// hexcode
	{
		String str = Integer.toHexString(serviceCode);
		// Left-pads to eight digits: 255 gives "ff", and "00000000ff".substring(2) is "000000ff".
		// toHexString never returns more than eight characters, so the start index is never
		// negative.
		return ("00000000" + str).substring(str.length());
	}
	

	static int calcAllServices()
	{
		int allServices = 0;
		for (Enumeration<?> e = m_serviceCodes.elements(); e.hasMoreElements();)
		{
			String v = (String)e.nextElement();
			// Adds every value: 0+1+0+2+0+4+16+32+64+128+256+512 = 1015, which serviceCodes2String
			// writes as 000003f7.
			allServices += Integer.parseInt(v);
		}
		return allServices;
	}
	
	
	static int calcEnabledServices(String deviceID) throws SQLException
	{
		int serv = 0;
		PreparedStatement ps = IMEnv.getDB().prepareStatement(
			"select SERVICE from " + IMEnvBase.getEnv("DEVSERVTBL") + " where DEVICE=?");
		ps.setString(1, deviceID);
		ResultSet rs = ps.executeQuery();
		while(rs.next())
		{
			// SERVICE names missing from the table count as 0, and a name returned by two rows is
			// added twice.
			String strCode = m_serviceCodes.getProperty(rs.getString("SERVICE"), "0");
			serv += Integer.parseInt(strCode);
		}
		rs.close();
		return serv;
	}
	
	
	void writeIntLine(Writer out, String name, int value) throws IOException
	{
		out.write(name);
		out.write(" = ");
		out.write(Integer.toString(value));
		out.write("\n");
	}
		

	public static void writeHostTableLine(Writer out, String id, String aeTitle, String host, int port, String protocol,
		int services, DeviceConfig cfg) throws IOException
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
		out.write((cfg.getEmptyMatching() == DeviceConfig.DcBool.TRUE) ? "true" : "false");
		out.write(", ");
		out.write((cfg.getCaseInsensitive() == DeviceConfig.DcBool.TRUE) ? "true" : "false");
		out.write(", ");
		out.write(cfg.getPreferredTS());
		out.write(" )\n");
	}
	
	
	void writeHostTable(Writer out) throws IOException, SQLException
	{
		StringBuffer allowed = new StringBuffer();
		out.write("\nHostTable BEGIN\n");
		// Every target whose TYPE is not 'H' becomes a candidate host line.
		ResultSet rs = IMEnv.getDB().prepareStatement("SELECT * FROM " + IMEnvBase.getEnv("TARGETTBL") + " WHERE TYPE != 'H'").executeQuery();
		while(rs.next())
		{
			String id = rs.getString("ID");
			String ae = rs.getString("AE");
			try
			{
				// validation only, invalid devices are skipped
				DeviceConfig.convert2ID(ae, "ID");
				DeviceConfig.convert2AE(ae, "AE", false);
				// A null or empty PROTOCOL throws here and, like a failed ID or AE check, drops
				// the row without output. A value starting with S means TLS; anything else means
				// TCP.
				String protocol = (rs.getString("PROTOCOL").charAt(0) == 'S') ? "TLS" : "TCP";
				String host = rs.getString("HOSTNAME");
				int port = rs.getInt("PORT");
				int services = calcEnabledServices(id);
				DeviceConfig devCfg = new DeviceConfig(id);
				writeHostTableLine(out, id, ae, host, port, protocol, services, devCfg);
				// Each id is added with a leading comma, which substring(1) below strips from the
				// first one; the loopback entry keeps the list nonempty.
				allowed.append("," + id);
			}
			catch (Throwable th)
			{
			}
		}
		rs.close();
		// The loopback host line always follows the database rows and gets the sum of all service
		// codes.
		writeHostTableLine(out, LOOPBACK_DEVICE, m_sysCfg.getAETitle(), IMEnvBase.getEnv("SERVERIP"), m_sysCfg.getPortTCP(),
			"TCP", calcAllServices(), m_sysCfg);
		allowed.append("," + LOOPBACK_DEVICE);
		String allowedAE = "ANY";
		// In promiscuous mode no allowed-device line is written, and every AE table line ends in
		// ANY instead of the list's name.
		if(m_sysCfg.getPromiscuousMode() != DeviceConfig.DcBool.TRUE)
		{
			allowedAE = ALLOWED_DEVICES;
			out.write(allowedAE);
			out.write(" = ");
			out.write(allowed.substring(1));
			out.write("\n");
		}
		out.write("HostTable END\n\n");
		out.write("AETable BEGIN\n");
		// primary AE table line
		out.write(m_sysCfg.getAETitle());
		out.write(" ");
		out.write(IMEnvBase.getEnv("TMP"));
		out.write(" RW (0,0mb) ");
		out.write(allowedAE);
		out.write("\n");
		// alternative AE titles
		if(null != m_sysCfg.getAlternativeAETitles())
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
		if(null != m_sysCfg.getArchiveAETitle() && !m_sysCfg.getArchiveAETitle().isEmpty()) {
			// The archive title is written only when it is set and nonempty, with ARCHIVE in place
			// of the TMP directory.
			out.write(m_sysCfg.getArchiveAETitle());
			out.write(" ARCHIVE RW (0,0mb) ");
			out.write(allowedAE);
			out.write("\n");
		}
		out.write("AETable END\n");
	}
	
	
	void writeContent(Writer out) throws IOException, SQLException
	{
		writeIntLine(out, "NetworkTCPPort", m_sysCfg.getPortTCP());
		writeIntLine(out, "NetworkTLSPort", m_sysCfg.getPortTLS());
		writeIntLine(out, "MaxPDUSize", m_sysCfg.getMaxPDU());
		writeIntLine(out, "MaxAssociations", m_sysCfg.getMaxAssociations());
		writeIntLine(out, "ReceiveTimeout", m_sysCfg.getReceiveTimeout());
		writeIntLine(out, "SendTimeout", m_sysCfg.getSendTimeout());
		writeIntLine(out, "ConnectionTimeout", m_sysCfg.getConnectionTimeout());
		out.write("PromiscuousServices = ");
		// Outside promiscuous mode the services are written as 00000000.
		if(m_sysCfg.getPromiscuousMode() == DeviceConfig.DcBool.TRUE)
			out.write(serviceCodes2String(m_sysCfg.getPromiscuousServices()));
		else
			out.write(serviceCodes2String(0));
		out.write("\n");
		out.write("EmptyMatching = ");
		out.write((m_sysCfg.getEmptyMatching() == DeviceConfig.DcBool.TRUE) ? "true" : "false");
		out.write("\n");
		out.write("CaseInsensitive = ");
		out.write((m_sysCfg.getCaseInsensitive() == DeviceConfig.DcBool.TRUE) ? "true" : "false");
		out.write("\n");
		out.write("TransferSyntax = ");
		out.write(m_sysCfg.getPreferredTS());
		out.write("\n");
		out.write("AllowFallbackTLS = ");
		out.write((m_sysCfg.getFallbackTLS() == DeviceConfig.DcBool.TRUE) ? "true" : "false");
		out.write("\n");
		
		writeHostTable(out);
	}

	
	public static boolean generateQRConfig()
	{
		// write qr.cfg temp file
		String fileName = IMEnvBase.getEnv("DICOM_VAR") + "/qr.cfg.gui";
		String tempName = fileName + ".tmp" + Helper.getCounter();
		try
		{
			// The real file is replaced by rename only after the whole content has been written. A
			// failed rename throws an empty Throwable just to reach the cleanup below.
			FileWriter fw = new FileWriter(tempName);
			ConfigQR configQR = new ConfigQR();
			configQR.writeContent(fw);
			fw.close();
			// rename to real qr.cfg file
			if (!Helper.renameToNotThrowsException(new File(tempName), new File(fileName)))
				throw new Throwable();
			return true;
		}
		catch (Throwable th)
		{
			// Any failure deletes the temporary file, if it was created, and reports false.
			File f = new File(tempName);
			if (f.exists()) f.delete();
			return false;
		}
	}
}
