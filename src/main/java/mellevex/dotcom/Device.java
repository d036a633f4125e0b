/*
 * Basic configured device identified only by an id. It is stored under the "Device" tag with a
 * single ID child and can be built from its RMI form. equals compares ids and also accepts a bare
 * id String, so a plain id can be used to find a Device.
 */
package mellevex.dotcom;

import com.calretro.rmisubstitute.param.dotcom.RmiDevice;

import java.io.IOException;
import java.io.Writer;

/**
 * Device object (RMI related)
 * 
 */
public class Device extends DCSerializableObject {
    String m_id;

    /**
     * This constructor leaves the id and the tag name unset. The registry sets the tag name, and
     * dcDeserialize then fills in the id.
     */
    public Device() {
        super();
    }
    
    public Device(String id) {
        super(); 
        m_id = id;
        m_dcName = "Device";
    }

    Device(RmiDevice rmiDevice) {
        super();
        m_id = rmiDevice.getId();
        m_dcName = "Device";
    }

    @Override
    protected void dcSerialize(DCCompositeField self) {
        DCStringField dcId = new DCStringField("ID", m_id);
        self.addSubField(dcId);
    }

    @Override
    protected void dcDeserialize(DCCompositeField dccf) throws DCException {
        // The first ID child wins and other children are ignored. A missing ID throws, so a loaded
        // Device always has a non-null id.
        m_id = null;
        DCField [] fields = dccf.getSubFields();
        if (fields == null) throw new DCException("No subfields for Device configuration");
        for (int i = 0; i < fields.length; i++) { 
            if ("ID".equals(fields[i].getName())) {
                m_id = getStringFrom(fields[i]);
                break;
            }
        }
        if (m_id == null) throw new DCException("Device configuration contains no ID");        
    }
    
    public String getId() {
        return m_id;
    }
    @Override
    public boolean equals(Object o)
    {
        if (o == null) return false;
        if (o instanceof Device) {
            Device dc = (Device)o;
            // Two devices whose ids are both null count as equal.
            return m_id == null ? dc.m_id == null : m_id.equals(dc.m_id);
        } else if (o instanceof String) {
            String id = (String)o;
            return m_id == null ? id == null : m_id.equals(id);
        }

        return false;
    }

    public void print(Writer out) throws IOException {
        out.write("Device: " + m_id + "\n");
    }
}
