package mellevex.checkintegrity;

import mellevex.exception.IMException;
import mellevex.util.ReferenceCounter;

import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;

/**
 * <code>FwdReferenceError</code> class represents a collection of errors of fwd_ references for one device.
 *
 * This class is developed for handling only that kind of checkintegrity errors which are connected to the incorrect/broken study extension handling and the reference counter of objectfile.actual extension file.
 *
 */
public class FwdReferenceError extends ReferenceError implements Serializable
{
  private static final long serialVersionUID   = 6812346385964833249L;

  public FwdReferenceError(String study, String object, Reference reference) throws IMException
  {        
    super(study, object, reference);
  }
  
  /**
   * Checking if reference is a valid Fwd reference.
   *
   * @throws IMException if reference is not a Fwd reference
   * ( not <code>fwd_</code>).
   */
  void checkReference() throws IMException
  {
    if (!"OBJECTFILE".equals(m_reference.getType()))
      throw new IMException("Invalid reference counter type was passed to Fwd Reference Error: " + m_reference.getType());

    String ref = m_reference.getReference();

    if ((ref == null) || !ref.startsWith("fwd_"))
      throw new IMException("Invalid reference was passed to Fwd Reference Error: " + m_reference.getReference());
  }

  /**
   * {@inheritDoc}
   *
   * On a non PbR object, or when the referenced object carries no matching
   * forward_<device-id> reference, the configured setting decides whether the
   * fwd_ reference gets removed. Otherwise the matching ForwardReferenceError
   * from the error list takes over this reference and this error is reported
   * as replaced.
   */
  public int calcRecoveryMethod(ErrorList errorList) throws IOException, IMException
  {
    String settingPrefix = "Reference." + m_reference.getType() + ".fwd";

    // Objects whose name does not start with PbR. can only have their fwd_ reference removed, or
    // be ignored.
    if (!m_object.startsWith("PbR."))
    {
      DEBUG("fwd_ reference on non PbR file");

      m_validSettings.add("removeReference");
      m_settingName = settingPrefix + ".NotPbR";
      m_settingValue   = errorList.getSetting(m_settingName, m_validSettings);
      m_recoveryMethod = m_settingValue;
    }
    else // pbr file
    {
      DEBUG("fwd_ reference on PbR file");

      String fwdRef = m_reference.getReference();
      // This expects the form fwd_OBJECT_DEVICE, with no underscore in the object name; for
      // example, fwd_PbR.1_DEV2 gives object PbR.1 and device DEV2. If a separator is missing,
      // substring throws.
      int p1 = fwdRef.indexOf("_"); // fwd_OBJECTNAME_DEVICENAME
      int p2 = fwdRef.indexOf("_", p1 + 1);
      String objName = fwdRef.substring(p1 + 1, p2);
      String devId   = fwdRef.substring(p2 + 1);

      DEBUG("Check if there is a forward_" + devId + " reference on " + objName);
      ReferenceCounter objRefCounter = new ReferenceCounter("OBJECTFILE", m_study + "/" + objName);
      objRefCounter.load();
      // The referenced object's counter is loaded fresh from storage, not taken from the error
      // list.
      if (!objRefCounter.containsReferrer("forward_" + devId))
      {
        DEBUG("No corresponding forward reference found for fwd reference");
        m_validSettings.add("removeReference");
        m_settingName = settingPrefix + ".NoForwardReference." + devId;
        m_settingValue   = errorList.getSetting(m_settingName, m_validSettings);
        m_recoveryMethod = m_settingValue;
      }
      else
      {
        DEBUG("forward reference has been found, there have to be a ForwardReferenceError in the error list");
        // Look up the ForwardReferenceError that corresponds to this objectName/deviceId/study
        ForwardReferenceError forwardError = null;
        Iterator<IntegrityError> i = errorList.iterator();
        while(i.hasNext())
        {
          Object o = i.next();
          if (o instanceof ForwardReferenceError)
          {
            ForwardReferenceError e = (ForwardReferenceError) o;
            // Only the first matching ForwardReferenceError is used.
            if (e.isMatchingTo(m_deviceId,m_study,objName,devId)) { forwardError=e; break; }
          }
        }
        if (forwardError == null)
        {
          // A forward_ reference on storage with no matching error in the list is treated as
          // inconsistent, and the check is aborted by throwing.
          throw new IMException("No ForwardReferenceError object found though there is a forward_ reference on the object");
        }
        // tell the forward error that there is a fwd reference corresponding to it
        forwardError.setFwdReference(m_reference);
        
        // the forward error takes over handling of this fwd_ reference
        return 1;
      }
    }

    return 0;
  }
}
