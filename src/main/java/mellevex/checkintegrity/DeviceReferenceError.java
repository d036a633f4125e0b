package mellevex.checkintegrity;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dotcom.StudySynchronizer;
import mellevex.exception.IMException;
import mellevex.util.StoreState;

import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

/**
 * <code>DeviceReferenceError</code> class represents a collection of errors of device references on storestate.rec file.
 *
 */
public class DeviceReferenceError extends IntegrityError implements Serializable
{
  /**
   * Error codes skip the value 2, so errorCode2String reports an unhandled error for it.
   */
  private static final long serialVersionUID   = 7723208525799456710L;
  public static final int NON_DOTCOM            =  0; // Reference to a non dotcom device
  public static final int NON_NEIGHBOR          =  1; // Reference to a device neither parent nor child
  public static final int TO_DB_ONLY            =  3; // Reference to the consolidation workflow DBonly server
  public static final int MISSING_TO_DB_ONLY    =  4; // Missing reference to the consolidation workflow DBonly server
  /**
   * Reference types share their numeric range with the error codes; the two sets are told apart
   * only by which field holds them.
   */
  public static final int OWNER_DEVICE_REFERENCE   = 0;
  public static final int STAGED_DEVICE_REFERENCE  = 1;
  public static final int FORWARD_DEVICE_REFERENCE = 2;

  String m_study;
  int    m_errorType;
  String m_device;
  int    m_referenceType;

  /** 
   * Converts device reference error code into a human readable string.
   *
   * @param  errorCode  device reference error code
   * 
   * @return a textual description of the provided error code
   */
  public static String errorCode2String(int errorCode)
  {
    // Any code outside the four constants, including 2, falls through to the generic unhandled
    // message instead of failing.
    if (errorCode == NON_DOTCOM)
      return "Reference to a non dotcom device";
    else if (errorCode == NON_NEIGHBOR)
      return "Reference to a device neither parent nor child";
    else if (errorCode == TO_DB_ONLY)
      return "Reference toward consolidation worklist (database only) server";
    else if (errorCode == MISSING_TO_DB_ONLY)
      return "Reference is missing toward consolidation worklist (database only) server";
    else
      return "Unhandled Owner/Staged reference error";
  }

  /** 
   * Converts device reference type to a human readable string.
   *
   * @param  referenceType  device reference type
   * 
   * @return a textual description of the provided reference type
   */
  static String referenceType2String(int referenceType)
  {
    if (referenceType == OWNER_DEVICE_REFERENCE)
      return "Owner device reference";
    else if (referenceType == STAGED_DEVICE_REFERENCE)
      return "Staged device reference";
    else if (referenceType == FORWARD_DEVICE_REFERENCE)
      return "Forward device reference";
    else
      return "Unrecognized device reference";
  }

  /**
   * Class constructor
   *
   * @param study      study in which the error was found
   * @param device      DeviceId device on which reference error is pointed to
   * @param errorType      recognized device reference error type, e.g. <code>NON_DOTCOM</code> or <code>NON_NEIGHBOR</code>
   * @param referenceType  recognized device reference type, e.g. <code>OWNER_DEVICE_REFERENCE</code> or <code>STAGED_DEVICE_REFERENCE</code>
   */
  public DeviceReferenceError(String study, String device, int errorType, int referenceType)
  {
    m_study         = study;
    m_errorType     = errorType;
    m_device        = device;
    m_referenceType = referenceType;
  }
  
  public String toString() { return referenceType2String(m_referenceType) + " error to " + m_device + " (" + errorCode2String(m_errorType) + ") on " + m_study; }
  
  /**
   * {@inheritDoc}
   */ 
  public int calcRecoveryMethod(ErrorList errorList) throws IOException, IMException
  {
    // removeDevice is offered for every combination; the branches below may add one more option.
    m_validSettings.add("removeDevice");
    if (m_referenceType == OWNER_DEVICE_REFERENCE)
    {
      if (m_errorType == NON_DOTCOM)
      {
        m_settingName = "Storestate.OwnerDevice.NonDotcom." + m_device;
      }
      else if (m_errorType == NON_NEIGHBOR)
      {
        m_settingName = "Storestate.OwnerDevice.NonNeighbor." + m_device;
      }
      else if (m_errorType == TO_DB_ONLY)
      {
        m_settingName = "Storestate.OwnerDevice.ToDbOnly." + m_device;
        // Only an owner reference to the DB-only server may also be turned into a staged reference
        // with ownership.
        m_validSettings.add("setStaged");
      }
    }
    else if (m_referenceType == STAGED_DEVICE_REFERENCE)
    {
      if (m_errorType == NON_DOTCOM)
      {
        m_settingName = "Storestate.StagedDevice.NonDotcom." + m_device;
      }
      else if (m_errorType == NON_NEIGHBOR)
      {
        m_settingName = "Storestate.StagedDevice.NonNeighbor." + m_device;
      }
      else if (m_errorType == MISSING_TO_DB_ONLY)
      {
        m_settingName = "Storestate.StagedDevice.MissingToDbOnly." + m_device;
        // A staged reference missing toward the DB-only server is the only case that may trigger a
        // study resync.
        m_validSettings.add("setStagedAndResync");
      }
    }
    else if (m_referenceType == FORWARD_DEVICE_REFERENCE)
    {
      if (m_errorType == TO_DB_ONLY)
      {
        m_settingName = "Storestate.ForwardDevice.ToDbOnly." + m_device;
      }
    }

    // Combinations not matched above leave the setting name unset, for example a forward reference
    // with NON_DOTCOM or an owner reference with MISSING_TO_DB_ONLY.
    if (m_settingName == null)
    {
      DEBUG("This kind of device reference error is not yet handled. The error could not be recovered");
      // Returning 2 makes ErrorList keep this error among the unhandled ones.
      return 2;
    }

    // A null result (no setting, or one outside m_validSettings) makes recover return 2 later.
    m_settingValue = errorList.getSetting(m_settingName, m_validSettings);
    m_recoveryMethod = m_settingValue;

    return 0;
  }

  /**
   * {@inheritDoc}
   *
   * It recovers device reference record, related to the specific StoreState
   * object.
   */ 
  public int recover(Session session) throws IOException, IMException 
  {
    DEBUG("Recovering DeviceReferenceError started. Recovery method is " + m_recoveryMethod);

    // A null recovery method means the configuration gave no usable setting, so nothing is
    // changed.
    if (m_recoveryMethod == null)
      return 2;

    if ("removeDevice".equals(m_recoveryMethod))
    {
      DEBUG("Removing " + referenceType2String(m_referenceType) + " to " + m_device + " from study: " + m_study);
      StoreState storestate = new StoreState(m_study);
      storestate.load();

      Vector<String> mod = new Vector<String>(); // modifications
      mod.add("--removedevice");
      mod.add(m_device);
      // For a forward reference, the device is added back as owner or staged if it held that role,
      // so removing the forward reference does not also drop that role.
      if (m_referenceType == FORWARD_DEVICE_REFERENCE)
      {
        // The owner check comes first, so a device that is both owner and staged is only restored
        // as owner.
        if (m_device.equals(storestate.getAttribute("OwnerDevice")))
        {
          mod.add("--setowner"); mod.add(m_device);
        }
        else if (storestate.getStagedDevices().contains(m_device))
        {
          mod.add("--setstaged"); mod.add(m_device);
        }
      }

      if (!storestate.modify(mod))
      {
        DEBUG("Manipulating storestate.rec file failed");
        return 2;
      }
    }
    else if ("setStaged".equals(m_recoveryMethod))
    {
      DEBUG("Setting " + referenceType2String(m_referenceType) + " to " + m_device + " to be staged for study: " + m_study);

      // load storestate object from file
      StoreState storestate = new StoreState(m_study);
      storestate.load();
      Vector<String> mod = new Vector<String>(); // modifications
      mod.add("--setstaged");
      mod.add(m_device);
      mod.add("--owner");
      // This value pairs with the --owner flag in the same modification list.
      mod.add("yes"); // means: take on ownership

      if (!storestate.modify(mod))
      {
        DEBUG("Manipulating storestate.rec file failed");
        return 2;
      }
    }
    else if ("setStagedAndResync".equals(m_recoveryMethod))
    {
      DEBUG("Setting " + referenceType2String(m_referenceType) + " to " + m_device + " to be staged for study: " + m_study);

      // load storestate object from file
      StoreState storestate = new StoreState(m_study);
      storestate.load();
      Vector<String> mod = new Vector<String>(); // modifications
      mod.add("--setstaged");
      mod.add(m_device);

      if (!storestate.modify(mod))
      {
        DEBUG("Manipulating storestate.rec file failed");
        return 2;
      }
      else
      {
        // The resync runs only after the storestate change succeeded; its result is not checked.
        StudySynchronizer.runTask(session, null, m_study, true);
      }
    }
    else
    {
      DEBUG("Invalid recovery method for Device Reference Error: " + m_recoveryMethod);
      return 2;
    }

    return 0;
  }

  /**
   * First compares base classes works, then compare four extra attributes:
   * study, device, errorType and referenceType.
   */
  public int compareTo(IntegrityError object) throws ClassCastException {
        
    // The base comparison runs first, so the cast below only meets objects that the base class
    // treats as the same kind.
    int res = super.compareTo(object);
    if (res != 0) return res;
    
    DeviceReferenceError error = (DeviceReferenceError) object;
    
    // A null study or device throws NullPointerException here.
    if (!m_study.equals(error.m_study))
      return m_study.compareTo(error.m_study);

    if (!m_device.equals(error.m_device))
      return m_device.compareTo(error.m_device);

    if (m_errorType != error.m_errorType) {
      // Subtraction cannot overflow, because the codes are small non-negative constants.
      return m_errorType - error.m_errorType;
    }
        
    return m_referenceType - error.m_referenceType;
  }
 
}
