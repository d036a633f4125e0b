package mellevex.checkintegrity;

import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;
import mellevex.util.CreateTaskFile;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;
import mellevex.util.RunCommandResult;

import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * Contains helper functions for CheckIntegrity
 * 
 */
public class CIHelper implements Serializable
{
   private static final long serialVersionUID = -47362555422062855L;

   /**
    * Reindexes an object by injecting it into dcreg and adding a dcreg reference to the object
    * 
    * @param caller Object used for debug output
    * @param study UID of the study to which the object belongs
    * @param object Filename of the object to reindex
    * @return true if the reindex task was created successfully, false otherwise
    * @throws IOException
    */
   static boolean reindexObject (CIObject caller, String study, String object) throws IOException {
      // first add a reference for ourselves on the object
      boolean ok = ReferenceCounter.addReference ("OBJECTFILE", study + "/" + object, "dcreg");
      // The dcreg reference must be in place before the task is queued; if it cannot be added, no
      // task is created and the caller gets false.
      if (!ok) {
         caller.DEBUG ("No dcreg reference could be added to the OBJECTFILE reference counter of " + study + "/" + object);
         return false;
      }

      // The "-r" flag marks this as a reindex run; the task is queued under the
      // DELTA_DCREG_CHECKINTEGRITY collapse key with normal timing.
      String cmd = "cases.Dcreg -s " + study + " -f " + object + " -r";
      CreateTaskFile.createTask ("DCREG", cmd, TaskType.JavaClass, new TimeType (TimeType.TimeMode.normal), TaskCollapseType.Normal, "DELTA_DCREG_CHECKINTEGRITY");

      caller.DEBUG ("Dcreg task for " + study + "/" + object + " has been created");
      return true;
   }
   
   /**
    * Reindexes a study by running the reindexStudy.sh script
    * 
    * @param study UID of the study to reindex
    * @return true if the study could be reindexed successfully, false otherwise
    */
   static boolean reindexStudy (CIObject caller, String study) {
      String cmd[] = new String[3];
      cmd[0] = IMEnvBase.getEnv ("CASES_HOME") + "/reindexStudy.sh";
      cmd[1] = "-r";
      cmd[2] = study;

      RunCommandResult res = Helper.runCommandEx (cmd, null);

      // Only exit code 0 counts as success; any other code, including a failure to start the
      // script, gives false.
      return (res.getExitCode () == 0);
   }
   
   /**
    * Creates a STUDYTBL entry
    * 
    * @param study UID of the study to create a placeholder entry for
    * @param sourceStudy UID of the hub study to which the source study points
    * @param isDeleted true if the study is deleted, false otherwise (this function always sets
    *                  Dcstudy_D using the yes/no notation)
    * @throws SQLException
    */
   static void createPlaceholderEntry (String study, String sourceStudy, boolean isDeleted) throws SQLException {
      // The table name comes from the STUDYTBL environment setting, so it is joined into the SQL
      // text while the values are bound as parameters.
      SmartPreparedStatement sps = EPDBConnector.getCachedSps ("insert into " + IMEnvBase.getEnv ("STUDYTBL") + "(STYIUID, SRCSTUDY, Dcstudy_D) VALUES (?,?,?)");
      try {
         sps.setStringArg (1, study);
         sps.setStringArg (2, sourceStudy);
         // Dcstudy_D is stored as the strings "yes"/"no", not as a boolean.
         sps.setStringArg (3, isDeleted ? "yes" : "no");
         sps.executeUpdate ();
      } finally {
         // The cached statement is closed even when executeUpdate throws.
         if (sps != null) 
            sps.close ();
      }
   }
   
   /**
    * Updates Dcstudy_D on the STUDYTBL entry of a study
    * 
    * @param study UID of the study to update
    * @param isDeleted true if the study is deleted, false otherwise
    * @throws SQLException
    */
   static void setStudyTableEntryDeleted (String study, boolean isDeleted) throws SQLException {
      SmartPreparedStatement sps = EPDBConnector.getCachedSps ("update " + IMEnvBase.getEnv ("STUDYTBL") + " set Dcstudy_D=? where STYIUID=?");
      try {
         // Uses the same "yes"/"no" notation as createPlaceholderEntry.
         sps.setStringArg (1, isDeleted ? "yes" : "no");
         sps.setStringArg (2, study);
         sps.executeQuery ();
      } finally {
         if (sps != null) 
            sps.close ();
      }
   }
}
