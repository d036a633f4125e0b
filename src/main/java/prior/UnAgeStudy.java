package prior;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.rmisubstitute.RMIException;

import mellevex.dicom.RegisterDicomFile;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.StudySynchronizer;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.PriorToolbox;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.taskd.Collapsible;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.types.IMType;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.StoreState;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Get a local prior (or really any archived local study) from mid term
 * (slow storage) and store it in the fast access repositories so that other
 * tasks can access it without wasting time.
 */
public class UnAgeStudy
    extends IMScript
    implements Collapsible  {

    /**
     * Get arguments from command line
     *
     * @param argv command line arguments
     * @param prpArgs properties
     * @return true if all command line options could be parsed
     */
    protected boolean parseArguments(String[] argv, Properties prpArgs) {
      if (argv == null) {
          return false;
      }
      boolean bReturn = true;
      try {
          GetOpt go = new GetOpt(argv, "s:d:");
          String opt = null;
          while ( null != (opt = go.getNextOption())) {
            if ("s".equals(opt)) {
              prpArgs.setProperty("study", go.getArgument());
            }
            else if ("d".equals(opt)) {
              prpArgs.setProperty("device", go.getArgument());
            }
            else {
              bReturn = false;
            }
          }
          // A parse error flagged by GetOpt rejects the arguments even when every option seen was
          // known.
          if (0 != go.getError()) {
            bReturn = false;
          }
      }
      catch (Throwable th) {
        // Any exception from GetOpt counts as a failed parse instead of ending the script.
        bReturn = false;
      }
      return bReturn;
    }

    /**
     * Update receive date of study
     *
     */
    private boolean updateReceiveDate (String study, long time) throws SQLException {
      // A zero time means no usable timestamp, so the row is left unchanged and false tells the
      // caller not to sync.
      if (time == 0) {
        return false;
      }
      String sqlTime = IMType.getTypeFor("Dt")
          .convertSQL(Helper.longToDateTime(time));
      if (null == sqlTime || "".equals(sqlTime)) { // could not convert
        return false;
      }
      Helper.DEBUG("UnAgeStudy", "Update receive date for "+study+" to "+sqlTime);

      String tblStudy = IMEnvBase.getEnv("STUDYTBL");
      String fldRCVD = IMBaseFieldManagerImpl.staticGetDbName("RCVD");
      // The timestamp is placed straight into the SQL text, while the study UID is bound as a
      // parameter.
      String query = "update "+tblStudy
          +" set "+fldRCVD+"='"+sqlTime+"'"
          +" where STYIUID=?";
      PreparedStatement stmt = IMEnv.getDB().prepareStatement(query);
      stmt.setString(1, study);
      stmt.executeUpdate();
      return true;
    }

    /**
     * UnAge the study
     *
     * @param prpArgs Properties map with the arguments given to the script.
     * @param retry indicates how often this script has been tried, this is
     *      particularly useful if a script is capable of asynchronous processing
     *      and needs to figure out whether a specific job has been scheduled
     *      already or not
     */
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
      String study = prpArgs.getProperty("study");
      if (study == null) {
          Helper.ERRORLOG("UnAgeStudy", "Missing Argument");
          // A missing study returns 0 instead of 1, so the task is not reported as failed.
          return 0;
      }

      // remember who called us
      String callerDevice = prpArgs.getProperty("device");
      StoreState storestate = new StoreState(study); // prepare to read storestate
      try {
        storestate.load();
      } catch (IMException imEx) {
        Helper.ERRORLOG("UnAgeStudy", "Reading storestate.rec for " + study + " failed.");
        // Without the store state neither the local mode nor the list of devices is known, so
        // nothing is done and 1 is returned.
        return 1;
      }

      String[] dotcomDevices = storestate.getDotcomDevices();
      int result = 0;
      String processMode = storestate.getAttribute("ProcessMode");
      // Local files are unaged only for studies whose store state is "Process" or "Store"; in any
      // other mode only the other devices are told, and 0 is returned.
      if ("Process".equals(processMode) || "Store".equals(processMode)) {
          result = unAgeStudy(context, study, processMode);
      }

      // schedule the unage on the other system.net devices
      if (dotcomDevices != null) {
        for (String d : dotcomDevices) {
          // The device that asked for this unage is skipped so two nodes never keep scheduling the
          // unage back at each other.
          if (!d.equals(callerDevice)) { // we are not supposed to call the originator
            try {
              // A device that is this node's parent is skipped only when the parent keeps just the
              // database, because such a parent is fed through StudySynchronizer instead; any
              // other device gets its own unage scheduled.
              if (!DotcomConfig.selfDevice().isParent(d) || !DotcomConfig.isParentDbOnly()) {
                RMISubstitute.invokeThere(null, d, PriorToolbox.class,
                    "rmiScheduleUnAge", new Object[] {context, study});
                Helper.INFOLOG("UnAgeStudy UnAge "+study+" at "+d);
              }
          }
          catch (ClassNotFoundException | SQLException | IMException | IOException | RMIException e) {
            Helper.ERRORLOG("UnAgeStudy", "Starting UnAge for "+study+" at "+d+" failed.");
          }
          }
        }
      }
      return result;
    }

    int unAgeStudy(IMScriptContext context, String study, String processMode) {
      // the configured unage mode decides whether files are reindexed or only touched
      PriorToolbox.UnageMode mode = PriorToolbox
          .UnageMode.fromConfig(IMEnv.getConfigProperty(
              IMEnvBase.getEnv("CONF")+"/self.rec", "UnageMode"));
      // With unaging switched off by configuration nothing is moved or touched and the run still
      // counts as successful.
      if (mode == PriorToolbox.UnageMode.NONE) {
        return 0;
      }

      // find the sometimes not so local prior
      Helper.DEBUG("UnAgeStudy", "Moving "+study+" to fast repositories");
      // unAge returns null when nothing was moved, for instance when the data is already fast, so
      // the current location is looked up instead; only a missing dicom location stops the run.
      String studyDir = RepositoryHandler.unAge(Repository.DICOM, study);
      if (studyDir == null) {
        studyDir = RepositoryHandler.getLocation(Repository.DICOM, study);
        if (studyDir == null) {
          Helper.ERRORLOG("UnAgeStudy", "Study directory could not be located for "+study);
          return 0;
        }
      }
      else {
        Helper.INFOLOG("UnAgeStudy moved data for "+study+" to fast mount point: "+studyDir);
      }

      // get processed dir mountpoint in case we need it later
      String processedDir = RepositoryHandler.unAge(Repository.PROCESSED, study);
      if (processedDir == null) {
        processedDir = RepositoryHandler.getLocation(Repository.PROCESSED, study);
      }
      else {
        Helper.INFOLOG("UnAgeStudy moved processed for "+study+" to  fast mount point: "+processedDir);
      }

      // get cache dir mountpoint in case we need it later
      String cacheDir = RepositoryHandler.unAge(Repository.CACHE, study);
      if (cacheDir == null) {
        cacheDir = RepositoryHandler.getLocation(Repository.CACHE, study);
      }
      else {
        Helper.INFOLOG("UnAgeStudy moved cache for "+study+" to  fast mount point: "+cacheDir);
      }

      try {
        // A single timestamp is used for every touched file, for both directories and for the
        // receive date, so all of them carry the same time.
        long now = System.currentTimeMillis();
        if (mode == PriorToolbox.UnageMode.SYSTEM) {
          // In SYSTEM mode the files are touched and re-registered only when the processed or
          // cache location is missing; with both present nothing in the dicom dir is touched.
          if (processedDir == null || cacheDir == null) {
            Helper.INFOLOG("UnAgeStudy touch and reindex "+study);
            // touch and re-register all files in the dicom dir
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(new File(studyDir).toPath())) {
              for (Path path : ds) {
                File f = path.toFile();
                // Only plain visible files are touched; subdirectories and hidden files keep their
                // old modification time.
                if (!f.isHidden() && !f.isDirectory()) {
                  f.setLastModified(now);
                  RegisterDicomFile.startDcreg(getTaskdSession(), context, study, f.getName(), null,
                      true, null, false, null);
                }
              }
            }
          }
        }
        else {
          Helper.INFOLOG("UnAgeStudy touch "+study);
          // touch all files in the dicom dir
          try (DirectoryStream<Path> ds = Files.newDirectoryStream(new File(studyDir).toPath())) {
            for (Path path : ds) {
              File f = path.toFile();
              if (!f.isHidden() && !f.isDirectory()) {
                f.setLastModified(now);
              }
            }
          }
          // update the database entry for the study
          if (updateReceiveDate(study, now)) {
            try {
              if (DotcomConfig.isParentDbOnly()) { // send the data to the parent
                StudySynchronizer.startTask(context, study, false);
              }
            }
            catch (IMException e) {
              Helper.ERRORLOG("UnAgeStudy", "Starting synchronization for "+study+" failed.");
            }
          }
          // touch processed dir if available
          if (processedDir != null) {
            File fProcessed = new File(processedDir);
            if (fProcessed.isDirectory()) {
              fProcessed.setLastModified(now);
            }
          }
          // touch cache dir if available
          if (cacheDir != null) {
            File fCache = new File(cacheDir);
            if (fCache.isDirectory()) {
              fCache.setLastModified(now);
            }
          }
        }
      }
      catch (SQLException
             | IOException
             | InvalidKeyException
             | SessionException
             | KeyStoreException
             | NoSuchAlgorithmException
             | CertificateException
             | UnrecoverableEntryException
             | SignatureException e) {
        // Any failure while touching, registering or updating gives 1, so the failure is reported
        // for the task; a failed sync start is only logged.
        Helper.ERRORLOG("Exception caught while unAging "+study
          +": "+Helper.throwable2String(e));
        return 1;
      }

      return 0;
    }

    // plugin methods

    public TaskDuplicate getDuplicateID(Properties args) {
      String study = args.getProperty("study");
      // Tasks for the same study share this duplicate ID, so a second unage of the same study
      // counts as a duplicate; a missing study gives "UnAge_null".
      return (new TaskDuplicate("UnAge_"+study, 0));
    }

    protected String getDisplayName(Properties args) {
        return "UnAge local prior";
    }

    @Override
    protected String getProperty(String property, Properties args) {
        String study = args.getProperty("study");
        // "1PST" returns the study UID when one was given; every other property, and a missing
        // study, fall back to the base class.
        if("1PST".equals(property) && study != null) {
          return study;
        }
        return super.getProperty(property, args);
    }

    protected List<String> getResources(Properties args) {
      // The list starts with capacity 1 and grows to hold both resources, network and disk.
      List<String> resources = new ArrayList<>(1);
      resources.add("System.NET");
      resources.add("System.DISK");

      return resources;
    }

    protected String toPrintString(Properties args) {
      String study = args.getProperty("study");
      return "UnAge local prior study "+study;
    }
}
