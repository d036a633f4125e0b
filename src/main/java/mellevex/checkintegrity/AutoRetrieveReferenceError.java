package mellevex.checkintegrity;

import mellevex.exception.IMException;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Properties;

/**
 * This class is to keep track of a reference for the Autoretrieve process on 
 * a study. These references are stored in the STUDYDB reference counter of each 
 * Study.
 */
public class AutoRetrieveReferenceError extends ReferenceError implements Serializable
{
   private static final long serialVersionUID = -7033258588532604330L;

    /**
    * @param study
    * @param ref
    * @throws IMException
    */
   public AutoRetrieveReferenceError (String study, Reference ref) throws IMException {
      super (study, ref);
   }
   
   /**
    * Checks whether a passed Reference is a valid Reference to be handled by
    * this class.
    * @throws IMException
    */
   @Override
   void checkReference () throws IMException {
      // Only a STUDYDB counter entry named exactly "autoretrieve" is accepted here.
      if (!"STUDYDB".equals (m_reference.getType ()))
         throw new IMException ("Invalid reference counter type was passed to AutoRetrieve Reference Error: " + m_reference.getType ());

      if (!"autoretrieve".equals (m_reference.getReference ()))
         throw new IMException ("Invalid reference was passed to AutoRetrieve Reference Error: " + m_reference.getReference ());
   }
   
   /**
    * Find all tasks for this autoretrieve reference error
    * 
    * @return a <code>java.util.List</code> of associated tasks to this reference
    * @throws IOException
    */
   @Override
   List<Task> findTasks() throws IOException {
      Properties macros = new Properties ();
      // Only STUDY is bound because this reference lives on the study counter, so every matching
      // task of the study counts.
      macros.setProperty ("STUDY", m_study);
      return collectTasks (null, macros);
   }
}
