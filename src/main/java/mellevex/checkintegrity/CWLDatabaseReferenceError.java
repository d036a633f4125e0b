package mellevex.checkintegrity;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;
import com.calretro.rmisubstitute.call.singlestudy.ReSyncStudyCall;

import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.util.Helper;
import mellevex.util.StoreState;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

/**
 * This class is to keep track of "database" study references found on database only
 * (Consolidation Worklist) servers.
 * Only proper database only study can have this type of reference on the server.
 */
public class CWLDatabaseReferenceError  extends ReferenceError
{
   private static final long serialVersionUID = 2802806709584421812L;
   
   /**
    * Device from which we have to resynchronize the current study 
    */
   String m_resyncFrom = null;
            
   /**
    * @param study
    * @param ref
    * @throws IMException
    */
   public CWLDatabaseReferenceError (String study, Reference ref) throws IMException
   {
      super (study, ref);
   }

   /**
    * Returns a String representation of the CWLDatabaseReferenceError object
    * @return String describing the CWLDatabaseReferenceError object
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString ()
   {
      return "Reference [" + m_reference.toString() + "] found on study " + m_study + " on a Consolidation Worklist server";
   }
   
   /**
    * Checks whether a passed Reference is a valid Reference to be handled by
    * this class.
    * @throws IMException
    */
   @Override
   void checkReference () throws IMException {
      // Only a STUDYDB counter entry named exactly "database" is accepted.
      if (!"STUDYDB".equals (m_reference.getType ()))
         throw new IMException ("Invalid reference counter type was passed to CWL Database Reference Error: " + m_reference.getType ());

      if (!"database".equals (m_reference.getReference ()))
         throw new IMException ("Invalid reference was passed to CWL Database Reference Error: " + m_reference.getReference ());
   }
   
   /**
    * Calculates the recovery method for this error from the configuration.
    * 
    * @param errorList the <code>ErrorList</code> which stores the error
    * @return 0 if a recovery method could be determined, 2 otherwise
    * @throws IMException
    */
   @Override
   public int calcRecoveryMethod (ErrorList errorList) throws IOException, IMException
   {
      // are we a object less CWL study?
      StoreState storestate = new StoreState (m_study);
      // The study's store state decides whether it is a database-only study; for any other
      // ProcessMode this error is not recoverable here and 2 is returned.
      storestate.load ();
      String processMode = storestate.getAttribute ("ProcessMode");
      if (!"Database".equals (processMode)) {
         DEBUG ("ProcessMode is not database");
         return 2;
      }
      
      // The setting name is derived from the reference's config prefix, for example
      // "<prefix>.ForDatabaseOnlyStudy".
      m_settingName = m_reference.getConfigPrefix () + ".ForDatabaseOnlyStudy";
      m_validSettings.add ("removeReference");
      m_validSettings.add ("removeReferenceAndResyncStudy");
      
      m_settingValue = errorList.getSetting (m_settingName, m_validSettings);
      // see if we are meant to remove the reference and resync the study with the owner remote
      if ("removeReferenceAndResyncStudy".equals (m_settingValue)) {
         // Resyncing needs an owner device to pull from; "NULL" is the default used when the
         // attribute is absent, and then no recovery method is set.
         m_resyncFrom = storestate.getAttribute ("OwnerDevice", "NULL");
         if ("NULL".equals (m_resyncFrom)) {
            DEBUG ("No OwnerDevice set for the study");
            return 2;
         }
         m_recoveryMethod = m_settingValue;
      }
      else {
      // Any other configured value is stored as the recovery method unchecked here; recover()
      // rejects values it does not know.
      m_recoveryMethod = m_settingValue;
      }
      
      return 0;
   }
   
   /**
    * Recovers this Reference Error using the previously calculated recovery method.
    * 
    * @param session Session used to invoke the resynchronization on the owner device
    * @return 0 on success, 2 on failure
    * @throws IOException
    */
   @Override
   public int recover (Session session) throws IOException, SQLException, IMException {
      DEBUG ("Recovering CWLDatabaseReferenceError started. Recovery method is " + m_recoveryMethod);
      
      // A null method means calcRecoveryMethod did not succeed, so nothing is attempted.
      if (m_recoveryMethod == null)
         return 2;

      if ("removeReference".equals (m_recoveryMethod)) {
         return removeReference ();
      }
      else if ("removeReferenceAndResyncStudy".equals (m_recoveryMethod)) {
         // The reference is removed before the resync is requested; if the removal fails, the
         // resync is skipped.
         int res = removeReference ();
         if (res == 2)
            return 2;
         
         Properties props = new Properties ();
         props.setProperty ("cStudy", m_study);
         try {
            RMIContext rmiCtx = RMISubstitute.createContext (session);
            // The resync call is sent to the owner device recorded during calcRecoveryMethod; 0
            // means only that the call was issued.
            RMISubstitute.invokeThere (rmiCtx, m_resyncFrom, new ReSyncStudyCall (m_study, null));
            return 0;
         } catch (ClassNotFoundException e) {
            Helper.defaultCatch (e);
            DEBUG ("Could not start resynchronizing study from " + m_resyncFrom + ":[" + Helper.throwable2String (e) + "]");
            return 2;
         } catch (RMIException e) {
            Helper.defaultCatch (e);
            DEBUG ("Could not start resynchronizing study from " + m_resyncFrom + ":[" + Helper.throwable2String (e) + "]");
            return 2;
         }
      } else {
         DEBUG ("Invalid recovery method for Reference Error: " + m_recoveryMethod);
         return 2;
      }
    }
}
