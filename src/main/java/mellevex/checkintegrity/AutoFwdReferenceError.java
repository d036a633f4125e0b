package mellevex.checkintegrity;

import mellevex.exception.IMException;
import mellevex.util.CreateTaskFile;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Properties;

/**
 * This class is to keep track of a reference to the autofwd process. These
 * references are stored in the OBJECTFILE reference counter file of each 
 * object.
 * 
 * <p>It is crucial that these references are in synch with the AutoFwd tasks of
 * each object. </p>
 */
public class AutoFwdReferenceError extends ReferenceError implements Serializable
{
   private static final long serialVersionUID = -6559628045445644161L;

    /**
    * @param study
    * @param object
    * @param ref
    * @throws IMException
    */
   public AutoFwdReferenceError (String study, String object, Reference ref) throws IMException {
      super (study, object, ref);
   }

   /**
    * Checks whether a passed Reference is a valid Reference to be handled by
    * this class.
    * @throws IMException
    */
   @Override
   void checkReference () throws IMException {
      // Only an OBJECTFILE counter entry named exactly "autofwd" belongs here; anything else is
      // rejected at construction time, before any task is created.
      if (!"OBJECTFILE".equals (m_reference.getType ()))
         throw new IMException ("Invalid reference counter type was passed to AutoForward Reference Error: " + m_reference.getType ());

      if (!"autofwd".equals (m_reference.getReference ()))
         throw new IMException ("Invalid reference was passed to AutoForward Reference Error: " + m_reference.getReference ());
   }
   
   /**
    * It creates an autoforward task for the object the AutoFwd Reference Error
    * is about
    * 
    * @return always 0
    * 
    * @throws IOException
    */
   @Override
   int createTask () throws IOException
   {
      DEBUG ("Create autoforward task for an AutoForward Reference");
      
      // The task command line names the study and object, so the queued AUTO_FORWARD task re-runs
      // forwarding for exactly the object that holds the reference.
      String cmd = "cases.DcAutoForward -s " + m_study + " -f " + m_object;
      
      CreateTaskFile.createTask("AUTO_FORWARD", cmd);
      
      // Task creation does not report success back, so the result is always 0; a failure surfaces
      // only as an IOException.
      return 0;
   }
   
   /**
    * Find the AutoFwd tasks associated to this AutoFwd reference Error. Return
    * a <code>java.util.List</code> which contains all the discovered 
    * AutoFwdTask objects.
    * 
    * @return A list of AutoFwd task which are associated with object the 
    * AutoFwd Reference refers to.
    * @throws IOException
    */
   @Override
   List<Task> findTasks() throws IOException {
      // Both STUDY and OBJECT are bound, so only tasks for this object match, not every autofwd
      // task of the study.
      Properties macros = new Properties ();
      macros.setProperty ("STUDY", m_study);
      macros.setProperty ("OBJECT", m_object);
      return collectTasks (null, macros);
   }
}
