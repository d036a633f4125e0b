/*
 * Network interface of a device, made of the interface id, owning device id, host, IP address and
 * port. It is stored under the "DeviceInterface" tag as five string children and can be converted
 * to and from the RMI interface object. dcDeserialize resets every field, reads the children by
 * name in any order, and throws if any of the five is missing, so a partly specified interface
 * never loads. equals compares only interface ids and also matches a bare id String.
 */
package mellevex.dotcom;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.rmisubstitute.param.dotcom.RmiDeviceInterface;

import java.io.IOException;
import java.io.Writer;

public class DeviceInterface extends DCSerializableObject {
    String m_id;
    String m_device;
    String m_host;
    String m_ip;
    /**
     * The value -1 marks "no port read", so an explicit port of -1 in the text is reported as
     * missing.
     */
    int m_port;
    
    public DeviceInterface() { super(); }

    public DeviceInterface(String id, String device, String host, String ip, int port) {
        super(); 
        m_id = id;
        m_device = device;
        m_host = host;
        m_ip = ip;
        m_port = port;
        m_dcName = "DeviceInterface";
    }

    DeviceInterface(RmiDeviceInterface rmiInterface) {
        super();
        m_id = rmiInterface.getId();
        m_device = rmiInterface.getDevice();
        m_host = rmiInterface.getHost();
        m_ip = rmiInterface.getIp();
        m_port = rmiInterface.getPort();
        m_dcName = "DeviceInterface";
    }

    @Override
    protected void dcSerialize(DCCompositeField self) {
        // These tag names must match the ones dcDeserialize looks for.
        DCStringField dcId = new DCStringField("InterfaceId", m_id);
        DCStringField dcDevice = new DCStringField("DeviceId", m_device);
        DCStringField dcHost = new DCStringField("Host", m_host);
        DCStringField dcIp = new DCStringField("IPAddress", m_ip);
        // The port is written as decimal text, so 104 becomes "104", and read back with
        // Integer.parseInt.
        DCStringField dcPort = new DCStringField("Port", String.valueOf(m_port));

        self.addSubField(dcId);
        self.addSubField(dcDevice);
        self.addSubField(dcHost);
        self.addSubField(dcIp);
        self.addSubField(dcPort);
    }

    @Override
    protected void dcDeserialize(DCCompositeField dccf) throws DCException {
        m_id = null;
        m_device = null;
        m_host = null;
        m_ip = null;
        // Fields are reset first so that values left from an earlier load of the same object
        // cannot satisfy the missing-field checks.
        m_port = -1;

        DCField [] fields = dccf.getSubFields();
        if (fields == null)
            throw new DCException("No subfields for DeviceInterface configuration");

        // Children with other names are ignored, and if a name appears twice the later value
        // replaces the earlier one.
        for (int i = 0; i < fields.length; i++) {
            if ("InterfaceId".equals(fields[i].getName())) {
                m_id = getStringFrom(fields[i]);
            } else if ("DeviceId".equals(fields[i].getName())) {
                m_device = getStringFrom(fields[i]);
            }
            if ("Host".equals(fields[i].getName())) {
                m_host = getStringFrom(fields[i]);
            }
            if ("IPAddress".equals(fields[i].getName())) {
                m_ip = getStringFrom(fields[i]);
            }
            if ("Port".equals(fields[i].getName())) {
                String port = getStringFrom(fields[i]);
                // Any parse failure, for example for "abc", becomes a DCException. It names the
                // interface id read so far, which is still null if InterfaceId comes after Port.
                try { m_port = Integer.parseInt(port); } 
                catch (Throwable th) {
                    throw new DCException("Invalid port number " + port + " in interface configuration " + m_id);
                }
            }
        }
        if (m_id == null)
            throw new DCException("DeviceInterface configuration contains no Interface ID");
        if (m_device == null)
            throw new DCException("DeviceInterface configuration contains no Device ID");
        if (m_host == null)
            throw new DCException("DeviceInterface configuration contains no Host");
        if (m_ip == null)
            throw new DCException("DeviceInterface configuration contains no IP Address");
        if (m_port == -1)
            throw new DCException("DeviceInterface configuration contains no Port Number");
    }

    public String getId() { return m_id; }
    public String getDevice() { return m_device; }
    public String getHost() { return m_host; }
    public String getIp() { return m_ip; }
    public int getPort() { return m_port; }

    @Override
    public boolean equals(Object o)
    {
        if (o == null) return false;
        if (o instanceof DeviceInterface) {
            DeviceInterface di = (DeviceInterface)o;
            return m_id == null ? di.m_id == null : m_id.equals(di.m_id);
        } else if (o instanceof String) {
            String id = (String)o;
            return m_id == null ? id == null : m_id.equals(id);
        }

        return false;
    }

    public void print(Writer out) throws IOException {
        out.write(m_id + "[" + m_device + "] " + m_host + "(" + m_ip + "):" + m_port + "\n");
    }

    /**
     * The device type is not stored in this object, so the caller supplies it; a null type is sent
     * as the UNKNOWN type code.
     */
    public RmiDeviceInterface toRmiInterface(DeviceType type) {
        String devType = type == null ? DeviceType.UNKNOWN.getCodeStr() : type.getCodeStr();
        return new RmiDeviceInterface(m_id, m_device, devType, m_host, m_ip, m_port);
    }
}
