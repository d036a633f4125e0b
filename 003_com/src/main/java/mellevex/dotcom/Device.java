/*
 * Represents a device by its ID alone and converts it to and from the DC composite-field format.
 * dcSerialize writes the ID as one "ID" string subfield, and dcDeserialize reads it back, failing
 * if it is absent. equals compares by ID against another Device or a plain String.
 */
package mellevex.dotcom;

import com.calretro.rmisubstitute.param.dotcom.RmiDevice;

import java.io.IOException;
import java.io.Writer;

public class Device extends DCSerializableObject {
  String m_id;
  
  public Device(){}
  
  public Device(String id) {
    m_id = id;
    m_dcName = "Device";
  }
  
  Device(RmiDevice rmiDevice) {
    m_id = rmiDevice.getId();
    m_dcName = "Device";
  }
  
  protected void dcSerialize(DCCompositeField self) {
    DCStringField dcId = new DCStringField("ID", m_id);
    self.addSubField(dcId);
  }
  
  protected void dcDeserialize(DCCompositeField dccf) throws DCException {
    // Cleared first so that a record without an "ID" subfield fails the null check below instead
    // of keeping an earlier value.
    m_id = null;
    
    DCField[] fields = dccf.getSubFields();
    
    if (fields == null)
      throw new DCException("No subfields for Device configuration");
    
    for (int i = 0; i < fields.length; i++) {
      if ("ID".equals(fields[i].getName())) {
        m_id = getStringFrom(fields[i]);
        // Only the first "ID" subfield is used; any later duplicate is ignored.
        break;
      }
    }
    
    if (m_id == null)
      throw new DCException("Device configuration contains no ID");
  }
  
  public String getId() {
    return m_id;
  }
  
  public boolean equals(Object o) {
    if (o == null)
      return false;
    if (o instanceof Device) {
      Device dc = (Device)o;
      return m_id == null ? dc.m_id == null : m_id.equals(dc.m_id);
    }
    // A String argument is compared with the ID directly, so a Device whose m_id is "A" equals
    // "A".
    if (o instanceof String) {
      String id = (String)o;
      return m_id == null ? id == null : m_id.equals(id);
    }
    return false;
  }
  
  public void print(Writer out) throws IOException {
    out.write("Device: " + m_id + "\n");
  }
}
