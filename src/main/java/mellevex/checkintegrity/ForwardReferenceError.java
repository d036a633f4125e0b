package mellevex.checkintegrity;

import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;

import mellevex.exception.IMException;
import mellevex.util.CreateTaskFile;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Properties;

/**
 * <code>ForwardReferenceError</code> class represents a collection of errors of forward references for one device.
 *
 * This class is developed for handling only that kind of checkintegrity errors which are connected to the incorrect/broken study extension handling and the reference counter of objectfile.actual extension file.
 *
 */
public class ForwardReferenceError extends ReferenceError implements Serializable
{
  private static final long serialVersionUID   = 298150809522014784L;

  /**
   * Set only when a FwdReferenceError hands over its matching fwd_ reference; null means there is
   * no paired fwd_ reference.
   */
  Reference  m_fwdReference   = null;

  public ForwardReferenceError(String study, String object, Reference reference) throws IMException
  {        
    super(study, object, reference);
  }
  
  /**
   * Checking if reference is a valid Forward reference.
   *
   * @throws IMException if reference is not an OBJECTFILE reference starting
   * with <code>forward_</code>.
   */
  void checkReference() throws IMException
  {
    if (!"OBJECTFILE".equals(m_reference.getType()))
      throw new IMException("Invalid reference counter type was passed to Forward Reference Error: " + m_reference.getType());

    String ref = m_reference.getReference();

    // A null reference is rejected here, so the later startsWith calls can assume a value.
    if ((ref == null) || !ref.startsWith("forward_"))
      throw new IMException("Invalid reference was passed to Forward Reference Error: " + m_reference.getReference());
  }

  /**
   * Sets this forward reference counter.
   *
   * FwdReference is a reference for this device on which another
   * (this) device sets forward reference.
   *
   * @param fwdReference a fwd_ reference on the object on which the forward_
   * reference found.
   */
  public void setFwdReference(Reference fwdReference) { m_fwdReference = fwdReference; }

  public String toString()
  {
    String str = super.toString();
    if (m_fwdReference != null)
      return str + " reference [" + m_reference.toString() + "] was also found on study " + m_study;
    else
      return str;
  }

  List<Task> findTasks() throws IOException, IMException
  {
    String ref = m_reference.getReference();

    if (!ref.startsWith("forward_"))
      throw new IMException("Invalid reference passed to ForwardReferenceError");

    Properties macros = new Properties();
    macros.setProperty("STUDY",  m_study);
    macros.setProperty("OBJECT", m_object);
    // Offset 8 is the length of "forward_"; for example, forward_DEV1 gives device DEV1.
    macros.setProperty("DEVICE", ref.substring(8)); // dest device
    return collectTasks(null,macros);
  }
  
  int createTask() throws IOException, IMException
  {
    DEBUG("Create forward task for a Forward Reference");

    String ref = m_reference.getReference();

    if (!ref.startsWith("forward_"))
      throw new IMException("Invalid reference was passed to ForwardReferenceError");

    String device = ref.substring(8);
    String cmd = null;

    if (m_fwdReference != null)
    {
      String fwdId = m_fwdReference.getId();
      // The PbR name is taken from "/PbR." onward, without the slash; for example, x/PbR.1 gives
      // PbR.1.
      int p = fwdId.indexOf("/PbR.");
      if (p == -1) throw new IMException("Invalid reference fwd_ was passed to ForwardReferenceError (noPbR)");
      String pbrName = fwdId.substring(p+1);
      
      // With a paired fwd_ reference the forward task also names the PbR object through -r.
      cmd = "cases.ObjectForward -s " + m_study + " -r " + pbrName + " -o " + m_object + " -H " + device;
    }
    else
    {
      cmd = "cases.ObjectForward -s " + m_study + " -o " + m_object + " -H " + device;
    }

    CreateTaskFile.createTask("FORWARD_OBJECT", cmd,
                              TaskType.JavaClass,
                              new TimeType(TimeType.TimeMode.normal),
                              TaskCollapseType.Normal,
                              "DELTA_FORWARD_OBJECT_CHECKINTEGRITY");

    return 0;
  }

  // deletes the given fwd_ reference, then the forward_ reference itself
  protected int removeReference() throws IOException
  {
    // The fwd_ reference is removed before the forward_ one, and a failure there stops the run
    // before the forward_ reference is touched.
    if (m_fwdReference != null)
    {
      DEBUG("Removing fwd_ reference: " + m_fwdReference.toString());
      if (!m_fwdReference.removeAll())
      {
        DEBUG("fwd_ reference could not be removed");
        return 2;
      }
    }

    return super.removeReference();
  }

  /**
   * First compares the base classes then comparing extra attributes
   */
  public int compareTo(IntegrityError object) throws ClassCastException {
    
    int res = super.compareTo(object);
    if (res != 0) return res;
    
    ForwardReferenceError error = (ForwardReferenceError) object;
    
    // Errors without a fwd_ reference sort before those with one, so that pairing is part of set
    // identity.
    if (m_fwdReference==null)
    {
      return ((error.m_fwdReference == null)?0:-1); 
    }
    else if (error.m_fwdReference == null)
    {
      return 1;
    }
    else
    {
      return m_fwdReference.compareTo(error.m_fwdReference);
    }
  }

  public boolean isMatchingTo(String deviceId, String study, String object, String fwdDevice)
  {
    if (!m_object.equals(object)) return false;
    if (!m_study.equals(study))   return false;
    if (!m_deviceId.equals(deviceId)) return false;
    // Matching requires the exact reference forward_ followed by the target device.
    if (!m_reference.getReference().equals("forward_" + fwdDevice)) return false;
    return true;
  }

}
