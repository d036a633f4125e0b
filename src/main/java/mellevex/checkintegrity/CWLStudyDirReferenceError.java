package mellevex.checkintegrity;

import mellevex.exception.IMException;
import mellevex.util.StoreState;

import java.io.IOException;
import java.sql.SQLException;

/**
 * This class is to keep track of these objectless CWL studies which have a FNAME reference by another device.
 * Steered by configuration: Reference.STUDYDIR.FNAME
 * 
 */
public class CWLStudyDirReferenceError extends ReferenceError
{

   private static final long serialVersionUID = 1L;
   /**
    * The device whose own "<device>_FNAME_" reference is legitimate for this study.
    */
   String m_ownerDevice;
            
   /**
    * @param study
    * @param ownerDevice
    * @param ref
    * @throws IMException
    */
   public CWLStudyDirReferenceError (String study, String ownerDevice, Reference ref) throws IMException
   {
      super (study, ref);
      m_ownerDevice = ownerDevice;
   }

   /**
    * Returns a String representation of the CWLStudyDirReferenceError object
    * @return String describing the CWLStudyDirReferenceError object
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString ()
   {
      return "Reference [" + m_reference.toString() + "] found on study " + m_study + " on Objectless Consolidation Worklist server";
   }
   
   /**
    * Checks whether a passed Reference is a valid Reference to be handled by
    * this class.
    * @throws IMException
    */
   @Override
   void checkReference () throws IMException {
      // Only STUDYDIR references whose name does not start with the owner's "<owner>_FNAME_"
      // prefix are errors; the owner's own reference is rejected here.
      if (!"STUDYDIR".equals (m_reference.getType ()))
         throw new IMException ("Invalid reference counter type was passed to CWL Studydir Reference Error: " + m_reference.getType ());

      // the reference must come from a different device than the owner device
      if (m_reference.getReference ().startsWith (m_ownerDevice + "_FNAME_"))
         throw new IMException ("Invalid reference was passed to CWL Studydir Reference Error: " + m_reference.getReference ());
   }
   
   /**
    * Calculates the recovery method for this error from the configuration.
    * 
    * @param errorList the <code>ErrorList</code> object which stores the error
    * @return 0 if a recovery method could be determined, 2 otherwise
    * @throws IMException
    * @throws SQLException
    */
   @Override
   public int calcRecoveryMethod (ErrorList errorList) throws IOException, SQLException, IMException
   {
      // are we a object less CWL study?
      StoreState storestate = new StoreState (m_study);
      storestate.load ();
      
      String processMode = storestate.getAttribute ("ProcessMode");
      // Only database-mode (objectless) studies are handled; any other mode returns 2.
      if (!"Database".equals (processMode)) {
         DEBUG ("ProcessMode is not database");
         return 2;
      }

      // This setting name is fixed rather than derived from the reference prefix, and
      // removeReference is the only accepted value.
      m_settingName = "Reference.STUDYDIR.FNAME.ForObjectlessStudy";
      m_validSettings.add ("removeReference");
      
      m_settingValue = errorList.getSetting (m_settingName, m_validSettings);
      m_recoveryMethod = m_settingValue;
      
      return 0;
   }
}
