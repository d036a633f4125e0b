/*
 * Builds DICOM media images, packaged as ISO or ZIP, from a set of studies. start records the
 * session properties and launches a background thread. That thread collects each study's converted
 * files into a session directory and then runs an external script that builds the image. If the
 * own device is not DB-only, the studies are collected locally. Otherwise they are grouped by
 * owning device, each device is told over the RMI substitute to collect and package its share, and
 * every package is downloaded and unpacked. Threads and devices report progress through marker
 * files such as collect.done, collectFrom_<device>.done and cdimage.done, plus the logs
 * collect.log and session.log.
 */
package mellevex.dicom;

import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.viewer.XmlRoutines;
import com.calretro.rmisubstitute.RMIContext;

import mellevex.dotcom.Dotcom;
import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.AttachmentManager;
import mellevex.jsputil.CDBurnToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.types.IMType;
import mellevex.types.date.IMTypeDA_TM;
import mellevex.types.number.IMTypeATNM;
import mellevex.users.UserDir;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;
import mellevex.util.RunCommandResult;
import mellevex.util.StoreState;
import mellevex.util.StreamRedirecter;
import mellevex.util.Syslog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

public class DicomMediaCreator extends DicomMediaSession {

   /**
    * Objects with this SOP class UID are taken as the PbR file of a study; the query in
    * prepareStudyFiles repeats the same literal rather than referencing this constant.
    */
   static final String PBR_CLASS_UID = "1.2.826.0.1.3680043.2.93.1.0.1";

   /**
    * Maps each study instance UID to the part of the study to burn. Being a TreeMap, it keeps UID
    * order, so the info file, the property lists and the collection loop all run in that order.
    */
   TreeMap<String, StudySubSet> m_studies;

   boolean m_addViewer;
   /**
    * Resumed sessions fall back to AUTO when the option is missing or is not a valid constant
    * name.
    */
   IncludeReports m_includeReports;

   /**
    * Selects the image extension through getExtension and is passed to the build script as -t.
    */
   String m_mediaType;
   /**
    * "JPEG" and "JP2K" select lossy or lossless convert flags, "AsIs" adds none, and any other
    * value adds +te. Remote collection rewrites this field.
    */
   String m_compression;
   String m_user;
   /**
    * When null, m_user is used for the profile, the locale and the attachment access checks.
    */
   String m_profileUser;

   /**
    * Only writes while collectStudies holds collect.log open; log calls made before openlog are
    * silently dropped.
    */
   Logger m_logger;

   /**
    * Raw rules text; collectLocalStudies writes it to a file named coercion and stores that file
    * in m_coercionFile, which is then passed to convert with --coerce and to the SR generator.
    */
   String m_coercionRules;
   File   m_coercionFile;

   /**
    * Returned by rmiGetCollectStatus and polled by RemoteStudyCollector, so the value crosses the
    * RMI substitute boundary.
    */
   enum Status {
      IN_PROGRESS,
      COMPLETED,
      ERROR
   }

   /**
    * TRUE adds report objects to a partial selection, FALSE gives SR files the S prefix and
    * suppresses the report PDF, and AUTO keeps the R prefix without adding anything.
    */
   public enum IncludeReports {
      AUTO,
      TRUE,
      FALSE
   }

   /**
    * Serializable because it travels inside the study map to owning devices in rmiCollectStudies.
    * Two empty lists stand for the whole study.
    */
   public static class StudySubSet implements Serializable {

      private static final long serialVersionUID = 1L;
      Vector<String>            m_series;
      Vector<String>            m_objects;

      public StudySubSet() {
         m_series = new Vector<String>();
         m_objects = new Vector<String>();
      }

      /**
       * Duplicates are accepted. Each copy is queried again, but the sorted file set in
       * prepareStudyFiles collapses the repeated files.
       */
      public boolean addSeries(String seriesUID) {
         return m_series.add(seriesUID);
      }

      public boolean addObject(String objectUID) {
         return m_objects.add(objectUID);
      }

      /**
       * Once any series or object has been added, only those selections are burned and the
       * directory listing is no longer used.
       */
      public boolean includeEntireStudy() {
         return m_series.isEmpty() && m_objects.isEmpty();
      }

      public Vector<String> getSeries() {
         return m_series;
      }

      public Vector<String> getObjects() {
         return m_objects;
      }

   }

   /**
    * Runs on the initiating device, one thread per owning device. It asks that device to collect,
    * polls until it finishes, downloads the resulting tar.gz and unpacks it into this session's
    * studies directory. The caller reads getResult after join.
    */
   static class RemoteStudyCollector extends DicomMediaSession.RemoteExecution {

      TreeMap<String, StudySubSet>      m_studies;
      Properties                        m_options;
      File                              m_sessionDir;
      DicomMediaSession.Result m_result;
      String                            m_coercionRules;

      RemoteStudyCollector(RMIContext context, String mediaSessionID, String device,
              TreeMap<String, StudySubSet> studies, Properties options,
              String coercionRules) {
         super(context, mediaSessionID, device);
         m_studies = studies;
         m_result = null;
         m_options = options;
         // A null rules value becomes an empty string, so the RMI argument is never null;
         // rmiCollectStudies treats an empty string as no rules.
         m_coercionRules = coercionRules == null ? "" : coercionRules;
         // Uses the same naming as rmiGetCollectStatus, so both devices address the session
         // directory by the shared session ID.
         m_sessionDir = new File(MEDIA_TEMP_DIR, "mediasession_" + mediaSessionID);
      }

      /**
       * Keeps the result for getResult and also writes collectFrom_<device>.done. A write failure
       * is ignored, so the in-memory result still stands.
       */
      void setResult(boolean result, String errorMessage) {
         m_result = new DicomMediaSession.Result(result, errorMessage);
         try (FileWriter fw = new FileWriter(new File(m_sessionDir, "collectFrom_" + m_device + ".done"))) {
            if (result) {
               fw.write("DONE");
            } else if (errorMessage != null) {
               fw.write("ERROR: " + errorMessage);
            } else {
               fw.write("ERROR");
            }
         } catch (IOException e) {
            //ignore
         }
      }

      @SuppressWarnings("resource")
      public void run() {
         try {
            // Parent directory first, because mkdir creates only one level.
            if (!m_sessionDir.exists()) {
               if (!MEDIA_TEMP_DIR.exists()) {
                  MEDIA_TEMP_DIR.mkdir();
               }
               m_sessionDir.mkdir();
            }
            // The remote method only starts a RemoteCollectorThread and returns; the actual work
            // is tracked by the polling loop below.
            Boolean result = (Boolean) RMISubstitute.invokeThere(m_context,
                    m_device,
                    DicomMediaCreator.class,
                    "rmiCollectStudies",
                    new Object[]{m_mediaSessionID, m_studies, m_options, m_coercionRules});
            if (result.booleanValue() == false) {
               setResult(Boolean.FALSE, "Could not start collecting studies at " + m_device);
               return;
            }
            Status status = Status.IN_PROGRESS;
            // Polls every 200 ms. The loop only ends once the remote side reports COMPLETED or
            // ERROR. The remote side reports ERROR as well when its session directory does not
            // exist.
            do {
               Thread.sleep(200);
               status = (Status) RMISubstitute.invokeThere(m_context,
                       m_device,
                       DicomMediaCreator.class,
                       "rmiGetCollectStatus",
                       new Object[]{m_mediaSessionID});

            } while (status == Status.IN_PROGRESS);
            if (status == Status.ERROR) {
               setResult(Boolean.FALSE, "Could not collect studies at " + m_device);
               return;
            }
            // The package is saved as <device>_studies.tar.gz. It is fetched by posting the
            // session ID to getStudies.jsp on that device.
            File tarFile = new File(m_sessionDir, m_device + "_studies.tar.gz");
            StringBuilder postData = new StringBuilder();
            postData.append("cMediaSession=").append(m_mediaSessionID);
            Properties responseHeaders = new Properties();
            Dotcom.getHttpPage(tarFile,
                    m_device,
                    "/cd/getStudies.jsp",
                    postData.toString(),
                    null,
                    responseHeaders);
            // Only HTTP 200 counts as a download; the code is read from the HTTP_RESPONSE_CODE
            // entry that getHttpPage puts into the response headers.
            if (!"200".equals(responseHeaders.getProperty("HTTP_RESPONSE_CODE"))) {
               setResult(Boolean.FALSE, "Could not download package file from " + m_device);
               return;
            }
            File studiesDir = new File(m_sessionDir, "studies");
            if (!studiesDir.exists()) {
               studiesDir.mkdir();
            }
            // Every device's package is extracted into the same studies directory, so studies from
            // all owners end up side by side.
            Vector<String> tarCmd = new Vector<String>();
            tarCmd.add("tar");
            tarCmd.add("xzf");
            tarCmd.add(tarFile.getAbsolutePath());
            tarCmd.add("-C");
            tarCmd.add(studiesDir.getAbsolutePath());
            RunCommandResult res = Helper.runCommandEx(tarCmd.toArray(new String[tarCmd.size()]), null);
            if (res.getExitCode() != 0) {
               setResult(Boolean.FALSE, "Could not extract package file received from " + m_device);
               return;
            }
            // Reached only after a successful extraction; on earlier failures the archive stays in
            // the session directory.
            tarFile.delete();
            setResult(Boolean.TRUE, "Could not extract package file received from " + m_device);
         } catch (Exception e) {
            setResult(Boolean.FALSE, "Exception caught: " + Helper.throwable2String(e));
            Helper.ERRORLOG("RemoteStudyCollector", Helper.throwable2String(e));
         }
      }

      Result getResult() {
         return m_result;
      }

   }

   /**
    * Runs collectStudies on the owning device. Only exceptions that escape it, such as a failing
    * openlog, reach the catch. The catch writes an error into cdimage.done; rmiGetCollectStatus,
    * however, reads collect.done.
    */
   static class RemoteCollectorThread extends Thread {

      DicomMediaCreator m_mediaCreator;

      RemoteCollectorThread(DicomMediaCreator mediaCreator) {
         m_mediaCreator = mediaCreator;
      }

      public void run() {
         try {
            m_mediaCreator.collectStudies();
         } catch (Exception e) {
            try {
               m_mediaCreator.checkAndCreateDoneFile("Collecting studies failed: " + e.getMessage());
            } catch (IOException e1) {
               // ignore
            }
         }
      }

   }

   /**
    * Entry point on the owning device. The resuming constructor writes sessionparams with
    * Remote=true. Collection then starts on its own thread, and TRUE is returned at once.
    * Constructor exceptions propagate to the remote caller.
    */
   public static Boolean rmiCollectStudies(RMIContext context,
           String mediaSessionID,
           TreeMap<String, StudySubSet> studies,
           IMProperties options,
           String coercionRules) throws IMException, IOException {
      DicomMediaCreator studyCreator = new DicomMediaCreator(context, mediaSessionID, studies, options);
      // An empty rules string is treated like null, so no coercion file is created.
      if ((coercionRules != null) && !"".equals(coercionRules)) {
         studyCreator.setCoercionRules(coercionRules);
      }
      new RemoteCollectorThread(studyCreator).start();
      return Boolean.TRUE;
   }

   /**
    * Maps collect.done to a status. A missing file with a missing directory means ERROR, and a
    * missing file with an existing directory means IN_PROGRESS. A file is trimmed first, so
    * "DONE\n" gives COMPLETED, while "ERROR: \n" or anything else gives ERROR.
    */
   public static Status rmiGetCollectStatus(RMIContext context, String mediaSessionID) {
      File sessionDir = new File(MEDIA_TEMP_DIR, "mediasession_" + mediaSessionID);
      File doneFile = new File(sessionDir, "collect.done");
      if (!doneFile.exists()) {
         if (!sessionDir.exists()) {
            return Status.ERROR;
         }
         return Status.IN_PROGRESS;
      }
      String doneFileContent = Helper.readTextFile(doneFile.getAbsolutePath()).trim();
      if ("DONE".equals(doneFileContent)) {
         return Status.COMPLETED;
      }
      return Status.ERROR;
   }

   /**
    * Runs the whole burn through run(Session) off the caller's thread. An escaping exception
    * becomes an error entry in cdimage.done unless that file already exists.
    */
   static class MediaCreatorThread extends Thread {

      DicomMediaCreator m_mediaCreator;
      Session           m_session;

      MediaCreatorThread(DicomMediaCreator mediaCreator, Session session) {
         m_mediaCreator = mediaCreator;
         m_session = session;
      }

      public void run() {
         try {
            m_mediaCreator.run(m_session);
         } catch (Exception e) {
            try {
               m_mediaCreator.checkAndCreateDoneFile("Creating DICOM media failed: " + e.getMessage());
            } catch (IOException e1) {
               // ignore
            }
         }
      }

   }

   /**
    * The null check on the writer makes log, flush and close no-ops before openlog, and openlog
    * does nothing while a writer is set.
    */
   static class Logger {

      BufferedWriter m_writer;

      Logger() {
         m_writer = null;
      }

      void openlog(File logFile) throws IOException {
         if (m_writer != null) {
            return;
         }
         m_writer = new BufferedWriter(new FileWriter(logFile));
      }

      void log(String logMessage) throws IOException {
         if (m_writer == null) {
            return;
         }
         m_writer.write(logMessage);
         m_writer.newLine();
      }

      void flush() throws IOException {
         if (m_writer == null) {
            return;
         }
         m_writer.flush();
      }

      void close() throws IOException {
         if (m_writer == null) {
            return;
         }
         m_writer.close();
      }

   }

   /**
    * Initiates all structures to create an entirely new CD burning session.
    *
    *
    * @param user           user that creates the dicom media
    * @param studies        mapping study -> StudySubSet
    * @param mediaType      media type; CF, MMC, SD and USB are packaged as zip, all others as iso
    * @param compression    compression of the converted objects, e.g. AsIs, JPEG or JP2K
    * @param addViewer      if true the viewer is added to the media
    * @param includeReports The report eligibility
    */
   public DicomMediaCreator(String user,
           TreeMap<String, StudySubSet> studies,
           String mediaType,
           String compression,
           boolean addViewer,
           IncludeReports includeReports) {
      // The session ID joins the current time in milliseconds and Helper.getCounter() with a dot;
      // the superclass derives the session directory from it.
      super(System.currentTimeMillis() + "." + Helper.getCounter());
      // A null context marks a session started on this device. The field is still handed to each
      // RemoteStudyCollector for its RMI calls.
      m_context = null;
      m_user = user;
      m_studies = studies;
      m_addViewer = addViewer;
      m_includeReports = includeReports;
      m_mediaType = mediaType;
      m_compression = compression;
      m_profileUser = null;
      // Starts empty; start fills it and writes it to sessionparams.
      m_sessionProperties = new IMProperties();
      m_logger = new Logger();

      m_coercionRules = null;
      m_coercionFile = null;
   }

   /**
    * Initiates all structures to resume a CD burning session.
    *
    *
    * @param context        the RMI context
    * @param mediaSessionID a mediasessionID to resume
    * @param studies        mapping study -> StudySubSet
    * @param options        the session options
    */
   protected DicomMediaCreator(RMIContext context,
           String mediaSessionID,
           TreeMap<String, StudySubSet> studies,
           IMProperties options) {
      // Reuses the initiating server's session ID, so both devices use the directory name
      // mediasession_<id>.
      super(context, mediaSessionID);
      m_sessionProperties = options;
      m_studies = studies;
      // start stores this flag through string concatenation as "true" or "false".
      m_addViewer = "true".equals(options.getProperty("AddViewer"));
      m_includeReports = IncludeReports.AUTO;
      // valueOf throws on a null or an unknown name; every such failure keeps AUTO.
      try {
         m_includeReports = IncludeReports.valueOf(options.getProperty("IncludeReports"));
      } catch (Throwable e) {
         // ignore
      }
      m_compression = options.getProperty("Compression");
      m_user = options.getProperty("User");
      m_profileUser = options.getProperty("ProfileUser");
      // Remote=true is saved only in this device's copy of sessionparams.
      m_sessionProperties.setProperty("Remote", "true");
      m_sessionProperties.recWrite(new File(m_sessionDir, "sessionparams").getAbsolutePath());
      m_logger = new Logger();
   }

   public void setProfileUser(String user) {
      m_profileUser = user;
   }

   public void setCoercionRules(String coercionRules) {
      m_coercionRules = coercionRules;
   }

   /**
    * Comparisons are exact and case-sensitive, so "USB" gives zip, while "usb", "CD" or null give
    * iso.
    */
   public String getExtension() {
      String extension = "iso";
      if ("CF".equals(m_mediaType)
              || "MMC".equals(m_mediaType)
              || "SD".equals(m_mediaType)
              || "USB".equals(m_mediaType)) {
         extension = "zip";
      }
      return extension;
   }

   /**
    * Writes a header, then one block per study found in the study table, in map order. A study
    * without a row is skipped without a message. The patient name and the study date are formatted
    * for the session through the PN and Dt types.
    */
   void createTextInfoFile(Session session) throws SQLException, IOException {
      File textInfoFile = new File(m_sessionDir, "info.txt");
      try (BufferedWriter bw = new BufferedWriter(new FileWriter(textInfoFile))) {
         bw.write("DICOM CD content");
         bw.newLine();
         bw.newLine();
         String qStudy = "SELECT PNAME,MODALITY,PID,STYDATETIME,ACCNO FROM " +
                 IMEnvBase.getEnv("STUDYTBL") + " WHERE STYIUID=?";
         // Prepared once and reused, with only the study UID rebound on each pass.
         PreparedStatement stStudy = IMEnv.getDB().prepareStatement(qStudy);
         for (String study : m_studies.keySet()) {
            stStudy.setString(1, study);
            try (ResultSet resultStudy = stStudy.executeQuery()) {
               if (resultStudy.next()) {
                  String patientName = resultStudy.getString("PNAME");
                  String pn = IMType.getTypeFor("PN").displayText(session, patientName);
                  String pid = resultStudy.getString("PID");
                  String moda = resultStudy.getString("MODALITY");
                  String styDate = IMType.getTypeFor("Dt").displayText(session,
                          resultStudy.getString("STYDATETIME"));
                  String accno = resultStudy.getString("ACCNO");
                  bw.write("Patient Name    : ");
                  bw.write(pn);
                  bw.newLine();
                  bw.write("Patient ID      : ");
                  bw.write(pid);
                  bw.newLine();
                  bw.write("Modality        : ");
                  bw.write(moda);
                  bw.newLine();
                  bw.write("Study date      : ");
                  bw.write(styDate);
                  bw.newLine();
                  bw.write("Accession number: ");
                  bw.write(accno);
                  bw.newLine();
                  bw.newLine();
               }
            }
         }
      }
   }

   /**
    * Writes an error only if no cdimage.done exists yet. The first recorded outcome, including
    * DONE, is therefore never overwritten by a later failure.
    */
   void checkAndCreateDoneFile(String errorMessage) throws IOException {
      File doneFile = new File(m_sessionDir, "cdimage.done");
      if (doneFile.exists()) {
         return;
      }
      try (FileWriter f = new FileWriter(doneFile)) {
         f.write("ERROR: " + errorMessage + "\n");
      }
   }

   /**
    * Main burn sequence: write the log header, collect the studies, save the user's profile XML,
    * resolve the language file, then run createcd.sh. The script's stdout is streamed into
    * session.log, and cdimage.done records the outcome.
    */
   void run(Session session) throws IOException, SQLException, InterruptedException, IMException {

      File logFile = new File(m_sessionDir, "session.log");

      try (FileWriter out = new FileWriter(logFile) ) {

         String dateTime = null;

         // Inserts an underscore after the first eight characters before display formatting; for
         // example, "12345678901234" becomes "12345678_901234". Any failure falls back to the
         // separated format.
         try {
            dateTime = Helper.longToDateTime(System.currentTimeMillis());
            dateTime = dateTime.substring(0, 8) + '_' + dateTime.substring(8);
            dateTime = new IMTypeDA_TM().displayText(session, dateTime);
         } catch (Throwable th) {
            //ignore
            dateTime = Helper.longToDateTimeSeparated(System.currentTimeMillis());
         }

         out.write("Burning CD for " + m_user + " at " + dateTime + "\n");
         out.flush();
         out.write("Collecting studies\n");

         // collectStudies opens and closes its own collect.log; the script output goes into
         // session.log through out.
         boolean collectResult = collectStudies();

         if (!collectResult) {
            checkAndCreateDoneFile("Collecting studies failed");
            return;
         }
         // The profile user, when set, decides whose profile and group are exported.
         String profUser = (m_profileUser != null) ? m_profileUser : m_user;

         String prof;
         // On any failure, the exception message is written to tempProfile.xml in place of the
         // profile, and the burn continues.
         try {
            UserManagerFacade um = (UserManagerFacade) Connector
                    .getInstance()
                    .get((Caller) UserManagerFacade.Caller);
            String groupId = um.getUserByUserId(session.getEnvelope(), profUser).getPrimaryGroup().getId();
            prof = XmlRoutines.getXml(profUser, groupId);
         } catch (Exception e) {
            prof = e.getMessage();
            Helper.ERRORLOG("DicomMediaCreator: " + e.getMessage());
         }

         String xmlName = new UserDir(profUser).getUserFile("tempProfile.xml").toString();
         Helper.writeTextFile(xmlName, prof);

         String langFileName = null;

         String lang = null;
         if (m_profileUser != null) {
            lang = LocalizedMessage.getUserLocaleAsNamePostfix(m_profileUser, session);
         } else {
            lang = LocalizedMessage.getUserLocaleAsNamePostfix(m_user, session);
         }

         // A language file is chosen only for a non-empty locale suffix other than "_en_US";
         // "_de_DE", for example, yields VIEWERDEFAULTS_HOME/Viewer_de_DE.properties. It is passed
         // on only when the viewer is added.
         if ((lang != null) && (lang.length() > 0) && !"_en_US".equals(lang)) {
            langFileName = IMEnvBase.getEnv("VIEWERDEFAULTS_HOME") + "/Viewer" + lang + ".properties";
            Helper.DEBUG("Media language file name:" + langFileName);
         }

         String mediaID = CDBurnToolbox.genMediaID();

         Vector<String> cmd = new Vector<String>();

         cmd.add(IMEnvBase.getEnv("HOME") + "/component/cd/createcd.sh");
         cmd.add("-d");
         cmd.add(m_sessionDir.getAbsolutePath());
         // -l is added only after -v, so without the viewer the language file is ignored.
         if (m_addViewer) {
            cmd.add("-v");
            if (langFileName != null) {
               cmd.add("-l");
               cmd.add(langFileName);
            }
         }
         cmd.add("-t");
         cmd.add(m_mediaType);
         cmd.add("-c");
         cmd.add(m_compression);
         cmd.add("-u");
         cmd.add(m_user);
         if (m_profileUser != null) {
            cmd.add("-U");
            cmd.add(m_profileUser);
         }
         cmd.add("-i");
         cmd.add(mediaID);
         cmd.add("-m");
         cmd.add("MEDIA_SECRET_PLACEHOLDER");

         Helper.DEBUG(Helper.toString(cmd));

         // stderr is drained on its own thread while stdout is read here, so neither pipe can fill
         // up and stall the script.
         Process p = Runtime.getRuntime().exec(cmd.toArray(new String[0]));
         StreamRedirecter stderr = new StreamRedirecter(p.getErrorStream());
         stderr.start();

         // stdout is copied in chunks of up to 2048 bytes and flushed after each chunk, so
         // session.log follows the script's progress.
         try (InputStream in = p.getInputStream()) {

            int r = 0;
            byte[] buff = new byte[2048];
            while (-1 != (r = in.read(buff))) {
               String str = new String(buff, 0, r);
               out.write(str);
               out.flush();
            }
         } catch (Throwable th) {
            // The process is killed before the failure is rethrown; MediaCreatorThread turns it
            // into an error entry in cdimage.done.
            p.destroy();
            throw new IOException("Error at DicomMediaCreator: " + Helper.throwable2String(th));
         }

         // Waits only after stdout has reached its end. Exit code 0 writes DONE, replacing any
         // existing file; any other code goes through checkAndCreateDoneFile, which keeps an
         // existing file.
         int exitCode = p.waitFor();
         if (exitCode == 0) {
            Syslog.debugLog("Creating DICOM media completed");
            File doneFile = new File(m_sessionDir, "cdimage.done");
            try (FileWriter fw = new FileWriter(doneFile)) {
               fw.write("DONE\n");
            } catch (IOException e) {
               // ignore
            }
         } else {
            Syslog.debugLog("Creating DICOM media failed");
            checkAndCreateDoneFile("Creating DICOM media failed");
         }
         p.destroy();
      }
   }

   /**
    * Only studies requested as a whole are checked. One absent from the study table gets a warning
    * and is removed from the map; partial selections are left untouched.
    */
   public static void check(TreeMap<String, StudySubSet> studies, Vector<String> warnings) throws SQLException {
      // iterate over a copy, missing studies are removed from the map
      for (String study : new TreeSet<String>(studies.keySet())) {
         StudySubSet subSet = studies.get(study);
         if (subSet.includeEntireStudy()) {
            String query = "select STYIUID from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID='" + Helper.sqlEncode(study) + "'";
            try (ResultSet rs = IMEnv.getDB().prepareStatement(query).executeQuery()) {
               if (!rs.next()) {
                  warnings.add("Study " + study + " does not exist");
                  studies.remove(study);
               }
            }
         }
      }
   }

   /**
    * Builds the object count query, creates the session directory, info.txt and sessionparams,
    * then starts MediaCreatorThread and returns without waiting. m_studies must not be empty, or
    * substring(1) below fails.
    */
   public void start(Session session) throws IOException, SQLException {
      StringBuilder countQuery = new StringBuilder(256 + m_studies.size() * 64);
      countQuery.append("select STYIUID, NUMOFOBJ from ").append(IMEnvBase.getEnv("STUDYTBL")).append(
              " where STYIUID IN (");

      StringBuilder styList = new StringBuilder(m_studies.size() * 64);
      StringBuilder infoStudyList = new StringBuilder(m_studies.size() * 64);

      // Each UID is SQL-encoded and quoted. The leading separator is cut off with substring(1), so
      // studies a and b give "'a','b'" and the Studies property "a|b".
      for (String study : m_studies.keySet()) {
         styList.append(",'").append(Helper.sqlEncode(study)).append("'");
         infoStudyList.append("|").append(study);
      }
      countQuery.append(styList.substring(1)).append(")");

      if (!MEDIA_TEMP_DIR.exists()) {
         MEDIA_TEMP_DIR.mkdir();
      }

      // mkdir makes one level only, which is why the parent is ensured just above.
      m_sessionDir.mkdir();

      createTextInfoFile(session);

      m_sessionProperties.setProperty("Studies", infoStudyList.substring(1));
      m_sessionProperties.setProperty("MediaType", m_mediaType);
      m_sessionProperties.setProperty("Compression", m_compression);
      m_sessionProperties.setProperty("Extension", getExtension());
      m_sessionProperties.setProperty("AddViewer", "" + m_addViewer);
      m_sessionProperties.setProperty("IncludeReports", m_includeReports.name());
      m_sessionProperties.setProperty("User", m_user);
      long dt = System.currentTimeMillis();
      m_sessionProperties.setProperty("Date", Helper.longToDate(dt));
      m_sessionProperties.setProperty("Time", Helper.longToTime(dt));

      if (m_profileUser != null) {
         m_sessionProperties.setProperty("ProfileUser", m_profileUser);
      }

      // StudyCount counts the map, but ObjectCount sums NUMOFOBJ over the rows found. Studies with
      // 10 and 5 objects give 15, and a study missing from the table adds nothing and gets no
      // study_ entry.
      m_sessionProperties.setProperty("StudyCount", "" + m_studies.size());
      int allObjs = 0;
      try (ResultSet rs = IMEnv.getDB().prepareStatement(countQuery.toString()).executeQuery()) {

         while (rs.next()) {
            String uid = rs.getString("STYIUID");
            int objCount = rs.getInt("NUMOFOBJ");
            m_sessionProperties.setProperty("study_" + uid, "" + objCount);
            allObjs += objCount;
         }
      }
      // The own ID is recorded; a device that later reads a different ID here treats the
      // collection as a request from another server.
      m_sessionProperties.setProperty("Server", DotcomConfig.selfId());
      m_sessionProperties.setProperty("ObjectCount", "" + allObjs);
      m_sessionProperties.recWrite(m_sessionDir.getAbsolutePath() + "/sessionparams");
      new MediaCreatorThread(this, session).start();
   }

   /**
    * Ensures the session directory exists, then collects locally unless the own device is DB-only.
    * Any Throwable is logged and returns false, and the finally block closes collect.log on every
    * path.
    */
   boolean collectStudies() throws IOException, IMException {

      if (!m_sessionDir.exists()) {
         if (!MEDIA_TEMP_DIR.exists()) {
            MEDIA_TEMP_DIR.mkdir();
         }
         m_sessionDir.mkdir();
      }

      m_logger.openlog(new File(m_sessionDir, "collect.log"));
      try {
         if (!DotcomConfig.selfDevice().isDbOnly()) {
            return collectLocalStudies();
         } else {
            return collectRemoteStudies();
         }
      } catch (Throwable th) {
         m_logger.log("E: Exception cought");
         m_logger.log(Helper.throwable2String(th));
         return false;
      } finally {
         m_logger.close();
      }
   }

   /**
    * Runs the report conversion script with -S and the study UID; only exit code 0 counts as
    * success.
    */
   static boolean convertLegacyReports(String study) {
      String[] cmd = new String[3];
      cmd[0] = IMEnvBase.getEnv("SR_HOME") + "/convertreport.sh";
      cmd[1] = "-S";
      cmd[2] = study;

      RunCommandResult res = Helper.runCommandEx(cmd, null);
      return (res.getExitCode() == 0);
   }

   /**
    * Every argument is preceded by a space, so the result starts with a space; arguments are not
    * quoted.
    */
   static String cmd2String(Vector<String> cmd) {
      StringBuilder buffer = new StringBuilder(1024);
      for (String arg : cmd) {
         buffer.append(" ").append(arg);
      }
      return buffer.toString();
   }

   /**
    * Returns the file names of attachments that the user cannot see. Access is resolved once per
    * document type and cached in docTypeMap. A null document type is treated as "", and a missing
    * display name falls back to the name for ID "0".
    */
   HashSet<String> getRestrictedAttachments(String study) throws SQLException, IOException {
      HashSet<String> restrictedAttachments = new HashSet<String>();
      HashMap<String, AttachmentManager.ACCESS> docTypeMap = new HashMap<String, AttachmentManager.ACCESS>();
      String isAttachmentClause = IMTypeATNM.isAttachmentClause();
      try (ResultSet rsAtt = IMEnv.getDB().prepareStatement(
              "SELECT DISTINCT FNAME, DOCTYPE from " + IMEnvBase.getEnv("OBJECTTBL") + " WHERE STYIUID='" + Helper.sqlEncode(study) + "' AND " + isAttachmentClause).
              executeQuery()) {
         while (rsAtt.next()) {
            String fname = rsAtt.getString("FNAME");
            String docType = rsAtt.getString("DOCTYPE");
            if (docType == null) {
               docType = "";
            }
            AttachmentManager.ACCESS access = docTypeMap.get(docType);
            if (access == null) {
               access = AttachmentManager.getAccess(docType, m_user, AttachmentManager.LOCATION.THUMBNAILPANEL);
               if (access == AttachmentManager.ACCESS.NO) {
                  String dispDocType = AttachmentManager.getDoctypeDisplayNameFromID(docType);
                  if (dispDocType == null) {
                     dispDocType = AttachmentManager.getDoctypeDisplayNameFromID("0");
                  }
                  m_logger.log("User '" + m_user + "' has no access to document type '"
                          + dispDocType + "' (" + docType + ")");
               } else if ((m_profileUser == null) || (m_profileUser.equals(m_user))) {
                  //ok
               } else {
                  access = AttachmentManager.getAccess(docType, m_profileUser, AttachmentManager.LOCATION.THUMBNAILPANEL);
                  if (access == AttachmentManager.ACCESS.NO) {
                     String dispDocType = AttachmentManager.getDoctypeDisplayNameFromID(docType);
                     if (dispDocType == null) {
                        dispDocType = AttachmentManager.getDoctypeDisplayNameFromID("0");
                     }
                     m_logger.log("User '" + m_profileUser + "' has no access to document type '"
                             + dispDocType + "' (" + docType + ")");
                  }
               }
               docTypeMap.put(docType, access);
            }
            // A file whose document type resolved to NO is recorded by file name; matching happens
            // later on names alone.
            if (access == AttachmentManager.ACCESS.NO) {
               restrictedAttachments.add(fname);
            }
         }
      }
      for (String att : restrictedAttachments) {
         m_logger.log("No access to attachment file: " + att);
      }
      return restrictedAttachments;
   }

   /**
    * Converts the files of the study, or of the selected subset, into the target directory.
    *
    * @return false if preparing the study failed
    */
   boolean prepareStudyFiles(String study,
           StudySubSet subset,
           File targetDir) throws SQLException, IOException {
      // Returns false without converting anything if the repository has no location for the study.
      String studyDirPath = RepositoryHandler.getLocation(Repository.DICOM, study);
      m_logger.log("Study Directory: " + studyDirPath);
      if (studyDirPath == null) {
         m_logger.log("E: " + study + " not found");
         return false;
      }
      Collection<String> excludedAttachments = getRestrictedAttachments(study);
      File pbrFile = null;
      // Only the first matching row is used as the PbR file.
      String queryPbR = "select FNAME from " + IMEnvBase.getEnv("OBJECTTBL") +
              " where STYIUID='" + Helper.sqlEncode(study) +
              "' AND SOPCLUID='1.2.826.0.1.3680043.2.93.1.0.1'";
      try (ResultSet rs = IMEnv.getDB().prepareStatement(queryPbR).executeQuery()) {

         if (rs.next()) {
            String pbrName = rs.getString("FNAME");
            if (pbrName != null) {
               pbrFile = new File(studyDirPath, pbrName);
            }
         }
      }
      if (pbrFile == null) {
         m_logger.log("Has no PbR file");
      } else {
         m_logger.log("PbR: " + pbrFile.getName());
      }
      // Runs before any file is gathered; a failure aborts the whole study.
      if (!convertLegacyReports(study)) {
         m_logger.log("E: Could not convert legacy report of " + study);
         return false;
      }
      // The TreeSet orders files by path, which fixes the target numbering, and collapses files
      // selected through both a series and an object UID. PSg. files are gathered separately for
      // conversion.
      TreeSet<File> fileList = new TreeSet<File>();
      LinkedList<File> psgList = new LinkedList<File>();
      if (subset.includeEntireStudy()) {

         // For a whole study, every regular file in the study directory is taken; other entries
         // are logged and skipped.
         try (DirectoryStream<Path> ds = Helper.getDirectoryStream(studyDirPath)) {
            if (ds == null) {
               m_logger.log("E: Could not list study directory " + studyDirPath);
               return false;
            }
            for (Path path : ds) {
               Path fileNamePath = path.getFileName();
               if (!Files.isRegularFile(path)) {
                  m_logger.log("Skipping " + ((fileNamePath == null) ? path.toString() : fileNamePath.toString()));
                  continue;
               }
               if (fileNamePath.toString().startsWith("PSg.")) {
                  psgList.add(path.toFile());
               } else {
                  fileList.add(path.toFile());
               }
            }
         }
      } else {
         // Series are selected by SERIUID and objects by SOPIUID, both limited to this study, with
         // one query per UID on a reused statement.
         if (!subset.getSeries().isEmpty()) {
            String qSeries = "SELECT FNAME FROM " + IMEnvBase.getEnv("OBJECTTBL") +
                    " WHERE STYIUID='" + Helper.sqlEncode(study) +
                    "' AND SERIUID=?";
            try (PreparedStatement stSeries = IMEnv.getDB().prepareStatement(qSeries)) {

               for (String ser : subset.getSeries()) {
                  stSeries.setString(1, ser);
                  try (ResultSet rs = stSeries.executeQuery()) {

                     while (rs.next()) {
                        String fname = rs.getString("FNAME");
                        if (fname.startsWith("PSg.")) {
                           psgList.add(new File(studyDirPath, rs.getString("FNAME")));
                        } else {
                           fileList.add(new File(studyDirPath, rs.getString("FNAME")));
                        }
                     }
                  }

               }
            }
         }
         if (!subset.getObjects().isEmpty()) {
            String qObject = "SELECT FNAME FROM " + IMEnvBase.getEnv("OBJECTTBL") +
                    " WHERE STYIUID='" + Helper.sqlEncode(study) +
                    "' AND SOPIUID=?";
            try (PreparedStatement stObjects = IMEnv.getDB().prepareStatement(qObject)) {

               for (String obj : subset.getObjects()) {
                  stObjects.setString(1, obj);
                  try (ResultSet rs = stObjects.executeQuery()) {

                     while (rs.next()) {
                        String fname = rs.getString("FNAME");
                        if (fname.startsWith("PSg.")) {
                           psgList.add(new File(studyDirPath, rs.getString("FNAME")));
                        } else {
                           fileList.add(new File(studyDirPath, rs.getString("FNAME")));
                        }
                     }
                  }
               }
            }
         }
         // Applies only to partial selections; for a whole study, report files are already part of
         // the directory listing.
         if (m_includeReports == IncludeReports.TRUE) {
            String qReports = "SELECT FNAME FROM " + IMEnvBase.getEnv("OBJECTTBL") +
                    " WHERE STYIUID='" + Helper.sqlEncode(study) +
                    "' AND ( SOPCLUID IN ('" +
                    IMEnvBase.getEnv("PBREPORT_SOPCLASS") +
                    "','" +
                    IMEnvBase.getEnv("PBDICTATION_SOPCLASS") +
                    "' ) OR FNAME like 'SR%' )";
            try (ResultSet rs = IMEnv.getDB().prepareStatement(qReports).executeQuery()) {
               while (rs.next()) {
                  fileList.add(new File(studyDirPath, rs.getString("FNAME")));
               }
            }
         }
      }
      // Each PSg. file is converted into its own numbered folder under psconv (1, 2, and so on),
      // and the output files join the list. If conversion or listing fails, the original file is
      // used instead.
      if (!psgList.isEmpty()) {
         File psDir = new File(m_sessionDir, "psconv");
         psDir.mkdir();
         int counter = 1;
         for (File psFile : psgList) {
            File outDir = new File(psDir, Integer.toString(counter++));
            outDir.mkdir();
            String[] cmd = new String[]{
               IMEnv.getEnv("SR_HOME") + "/bin/convPS",
               "-f", psFile.getAbsolutePath(), "-o", outDir.getAbsolutePath() + "/", "-i", "-x"
            };
            RunCommandResult res = Helper.runCommandEx(cmd, null);
            boolean isOK = false;
            if (res.getExitCode() == 0) {

               try (DirectoryStream<Path> ds = Helper.getDirectoryStream(outDir.getAbsolutePath()) ) {

                  if (ds == null) {
                     //couldn't list!?
                  } else {
                     for (Path path : ds) {
                        if (Files.isRegularFile(path)) {
                           fileList.add(path.toFile());
                        }
                     }
                     isOK = true;
                  }
               }
            }
            if (!isOK) {
               fileList.add(psFile);
            }
         }

      }
      // Each kept file gets a prefix plus a seven-digit counter. Pb files get P, SR files R or,
      // with FALSE, S, and all others O; the third kept SR file under AUTO becomes R0000003.
      // Excluded files do not use up a number.
      boolean haveReport = false;
      int fileCounter = 1;
      for (File f : fileList) {
         String prefix = "O";
         String fileName = f.getName();
         if (excludedAttachments.contains(fileName)) {
            m_logger.log("Excluding File: " + fileName + " (user has no access to the attachment)");
            continue;
         }
         if (fileName.startsWith("Pb")) {
            prefix = "P";
         } else if (fileName.startsWith("SR")) {
            haveReport = true;
            prefix = (m_includeReports == IncludeReports.FALSE) ? "S" : "R";
         }
         String targetFileName = null;
         try (Formatter formatter = new Formatter()) {
            formatter.format("%s%07d", prefix, Integer.valueOf(fileCounter++));
            targetFileName = formatter.toString();
         }

         m_logger.log("Preparing File: " + fileName + " -> " + targetFileName);
         Vector<String> convertCmd = new Vector<String>();
         convertCmd.add(IMEnvBase.getEnv("UTILS_HOME") + "/bin/convert");
         // JPEG adds +tj and JP2K adds +tl, both with +fbe; AsIs adds nothing, and any other value
         // adds +te.
         if ("JPEG".equals(m_compression)) {
            convertCmd.add("+tj");
            convertCmd.add("+fbe");
         } else if ("JP2K".equals(m_compression)) {
            convertCmd.add("+tl");
            convertCmd.add("+fbe");
         } else if (!"AsIs".equals(m_compression)) {
            convertCmd.add("+te");
         }
         // With a PbR file, every conversion receives it, and report files additionally get +s.
         if (pbrFile != null) {
            if ("R".equals(prefix)) {
               convertCmd.add("+s");
            }
            convertCmd.add("--pbr-file");
            convertCmd.add(pbrFile.getAbsolutePath());
         }
         if (m_coercionFile != null) {
            convertCmd.add("--coerce");
            convertCmd.add(m_coercionFile.getAbsolutePath());
         }
         convertCmd.add(f.getAbsolutePath());
         File targetFile = new File(targetDir, targetFileName);
         convertCmd.add(targetFile.getAbsolutePath());
         m_logger.log(cmd2String(convertCmd));
         RunCommandResult res = Helper.runCommandEx(convertCmd.toArray(new String[convertCmd.size()]), null);
         // The first failed conversion ends the study with false; files converted before it stay
         // in the target directory.
         if (res.getExitCode() != 0) {
            if (res.getError() != null) {
               m_logger.log("E: " + res.getError());
            }
            m_logger.log("E: Could not convert : " + fileName);
            return false;
         }
         m_logger.flush();
      }
      // Viewer extras: a report PDF when reports exist and are not excluded, plus the study open
      // information file B0000001.
      if (m_addViewer) {
         if ((m_includeReports != IncludeReports.FALSE) && haveReport) {
            String[] cmd = new String[]{
               IMEnv.getEnv("CASES_HOME") + "/printrepTask.sh",
               "-d", new File(targetDir, "_REPORT.PDF").getAbsolutePath(),
               "-u", m_user, study
            };
            RunCommandResult rcr = Helper.runCommandEx(cmd);
            // Exit code 2 is accepted as well, as the existing comment explains, and only logged.
            if ((rcr.getExitCode() != 0) && (rcr.getExitCode() != 2)) { // 2 for a certain failure but still generated pdf file
               m_logger.log("E: Could not generate _REPORT.PDF (command " + Helper.toString(cmd) + " returned " + rcr.getExitCode() + "), error: " + rcr.getError());
               return false;
            } else if (rcr.getExitCode() == 2) {
               m_logger.log("A problem occured while creating pdf for report but it's not terminal exit code 2");
            }
         }
         File srFile = new File(targetDir, "bluelineSR");
         m_logger.log("Start Generating Study Open Information for study " + study);
         TreeSet<String> objects = null;
         // The SR generator gets an explicit list of source file names when only part of the study
         // is burned or some attachments are excluded; null stands for the whole study.
         if (!subset.includeEntireStudy() || !excludedAttachments.isEmpty()) {
            objects = new TreeSet<String>();
            for (File f : fileList) {
               objects.add(f.getName());
            }
            if (!excludedAttachments.isEmpty()) {
               objects.removeAll(excludedAttachments);
            }
         }
         StudyToolbox.generateBlueLineSRs(study, objects, srFile, pbrFile, m_coercionFile);
         m_logger.log("End Generating Study Open Information for study " + study);

         // The generated file is converted without compression flags, but with the same PbR and
         // coercion options as the study files.
         Vector<String> convertCmd = new Vector<String>();
         convertCmd.add(IMEnvBase.getEnv("UTILS_HOME") + "/bin/convert");
         if (pbrFile != null) {
            convertCmd.add("--pbr-file");
            convertCmd.add(pbrFile.getAbsolutePath());
         }
         if (m_coercionFile != null) {
            convertCmd.add("--coerce");
            convertCmd.add(m_coercionFile.getAbsolutePath());
         }
         convertCmd.add(srFile.getAbsolutePath());
         File targetFile = new File(targetDir, "B0000001");
         convertCmd.add(targetFile.getAbsolutePath());
         m_logger.log(cmd2String(convertCmd));
         RunCommandResult res = Helper.runCommandEx(convertCmd.toArray(new String[convertCmd.size()]), null);
         // If conversion fails, the unconverted file is copied instead; only a failed copy makes
         // the study fail.
         if (res.getExitCode() != 0) {
            m_logger.log("E: Could not convert Study Open Information file; copying");

            try {
               Files.copy(srFile.toPath(), targetFile.toPath());
            } catch (IOException ioEx) {
               m_logger.log("E: Could not copy Study Open Information file; deleting");
               srFile.delete();
               return false;
            }
         }
         srFile.delete();
         m_logger.flush();
      }
      return true;
   }

   /**
    * Packs every study directory inside contentDir into content_upload.tar.gz, using paths
    * relative to contentDir. An existing archive is reused without repacking.
    */
   private boolean prepareUploadZip(File contentDir) throws IOException {
      m_logger.log("Preparing ZIP file for upload");
      File uploadFile = new File(m_sessionDir, "content_upload.tar.gz");
      if (!uploadFile.exists()) {
         Vector<String> cmd = new Vector<String>();
         cmd.add("tar");
         cmd.add("czf");
         cmd.add(uploadFile.getAbsolutePath());
         cmd.add("-C");
         cmd.add(contentDir.getAbsolutePath());
         File[] studies = contentDir.listFiles();
         // listFiles returns null when contentDir cannot be listed, and this is reported as an
         // empty directory.
         if (studies == null) {
            m_logger.log("E: Media content directory is empty");
            return false;
         }
         boolean hasStudy = false;
         for (File study : studies) {
            if (study.isDirectory()) {
               hasStudy = true;
               cmd.add(study.getName());
            }
         }
         if (!hasStudy) {
            m_logger.log("E: Media content directory contains no study directories");
            return false;
         }
         m_logger.log(Helper.toString(cmd));
         RunCommandResult res = Helper.runCommandEx(cmd.toArray(new String[cmd.size()]), null);
         if (res.getExitCode() != 0) {
            m_logger.log("E: Packaging media content failed: " + res.getError());
            return false;
         }
      }
      return true;
   }

   /**
    * Compares canonical paths, so a UID such as "../x" or "a/b" resolves outside contentDir or
    * below a subfolder and is rejected.
    */
   private static boolean isDirectChild(File baseDir, File file) throws IOException {
      File parent = file.getCanonicalFile().getParentFile();
      return (parent != null) && parent.equals(baseDir.getCanonicalFile());
   }

   boolean collectLocalStudies() throws IOException {
      String initiatingServer = m_sessionProperties.getProperty("Server");
      // True only when the Server property names a different server; on the initiating device,
      // start stores the own ID there.
      boolean remoteRequest = (initiatingServer != null) && !initiatingServer.equals(DotcomConfig.selfId());
      if (remoteRequest) {

         // "Uncompressed" is mapped to "AsIs" before preparing studies for another server.
         if ("Uncompressed".equals(m_compression)) {
            m_compression = "AsIs";
         }
         m_logger.log("Collecting studies for " + initiatingServer + " (using compression: " + m_compression + ")");
      }

      boolean result = true;
      File contentDir = new File(m_sessionDir, "studies");
      if (!contentDir.exists()) {
         contentDir.mkdir();
      }
      // Written before any study is prepared, so every convert call can pass it through --coerce.
      if (m_coercionRules != null) {
         m_coercionFile = new File(m_sessionDir, "coercion");
         try (FileWriter fw = new FileWriter(m_coercionFile)) {
            fw.write(m_coercionRules);
         }
      }
      try {
         // A failing or invalid study marks the result false but does not stop the remaining
         // studies.
         for (String study : m_studies.keySet()) {
            File targetDir = new File(contentDir, study);
            if (!isDirectChild(contentDir, targetDir)) {
               m_logger.log("E: Invalid study UID: " + study);
               result = false;
               continue;
            }
            if (!targetDir.exists()) {
               targetDir.mkdir();
            }
            m_logger.log("Start preparing study: " + study);
            if (!prepareStudyFiles(study, m_studies.get(study), targetDir)) {
               result = false;
            }
            m_logger.log("End preparing study: " + study);
         }
         // For a request from another server, the studies are packed for download, and the packing
         // outcome becomes the returned and recorded result.
         if (remoteRequest) {
            result = prepareUploadZip(contentDir);
         }
      } catch (SQLException sqlEx) {
         result = false;
         m_logger.log("E: " + sqlEx.getMessage());
         m_logger.log(Helper.throwable2String(sqlEx));
      } catch (IOException ioEx) {
         result = false;
         m_logger.log("E: " + ioEx.getMessage());
         m_logger.log(Helper.throwable2String(ioEx));
      }

      // Written even after a caught exception; rmiGetCollectStatus polls this file. "ERROR: "
      // trims to "ERROR:", which maps to ERROR.
      File doneFile = new File(m_sessionDir, "collect.done");
      try (FileWriter f = new FileWriter(doneFile)) {
         if (result) {
            f.write("DONE\n");
         } else {
            f.write("ERROR: \n");
         }
      }
      // Once the studies are prepared for another server, m_compression is set to AsIs.
      if (remoteRequest) {
         m_compression = "AsIs";
         m_logger.log("Studies have been prepared locally");
      }
      return result;
   }

   /**
    * Groups the studies by the owner device recorded in their store state, then collects from
    * every owner in parallel. A study without an owner is only logged to the error log and left
    * out.
    */
   boolean collectRemoteStudies() throws IMException, IOException {

      HashMap<String, Vector<String>> remoteMaps = new HashMap<String, Vector<String>>();

      for (String study : m_studies.keySet()) {
         StoreState st = new StoreState(study);
         st.load();
         String owner = st.getOwnerDevice();
         if (owner == null) {
            Helper.ERRORLOG("study " + study + " has no owner set in storestate.rec");
            // FIXME: errorhandling
            continue;
         }
         Vector<String> hubStudies = remoteMaps.get(owner);
         if (hubStudies == null) {
            hubStudies = new Vector<String>();
            remoteMaps.put(owner, hubStudies);
         }
         hubStudies.add(study);
      }
      // Writes collectInfo. A hub H holding studies a and b gets hub_numstudies_H=2 and
      // hub_studlist_H=a;b, and hubs lists all hubs joined by semicolons. At least one study must
      // have an owner, or substring(1) fails.
      IMProperties hubInfo = new IMProperties();
      StringBuilder hubList = new StringBuilder();
      for (String hub : remoteMaps.keySet()) {
         hubList.append(";").append(hub);
         StringBuilder hubStudyList = new StringBuilder();
         Vector<String> hubStudies = remoteMaps.get(hub);
         for (String study : hubStudies) {
            hubStudyList.append(";").append(study);
            // Object counts recorded by start are copied for each study that has one.
            String objcount = m_sessionProperties.getProperty("study_" + study);
            if (objcount != null) {
               hubInfo.setProperty("study_" + study, objcount);
            }
         }
         hubInfo.setProperty("hub_numstudies_" + hub, Integer.toString(hubStudies.size()));
         hubInfo.setProperty("hub_studlist_" + hub, hubStudyList.substring(1));
      }
      hubInfo.setProperty("hubs", hubList.substring(1));

      hubInfo.recWrite(new File(m_sessionDir, "collectInfo").getAbsolutePath());

      Map<String, RemoteStudyCollector> threadMap = new HashMap<String, RemoteStudyCollector>();

      // Every collector thread is started before any join, so the devices work at the same time.
      for (String device : remoteMaps.keySet()) {
         Vector<String> hubStudies = remoteMaps.get(device);
         TreeMap<String, StudySubSet> studySet = new TreeMap<String, StudySubSet>();
         for (String study : hubStudies) {
            studySet.put(study, m_studies.get(study));
         }
         RemoteStudyCollector remoteTask = new RemoteStudyCollector(
                 m_context, m_id, device, studySet, m_sessionProperties, m_coercionRules);
         threadMap.put(device, remoteTask);
         remoteTask.start();
         m_logger.log("Collecting the study/studies listed below from " + device + " started");
         for (String study : hubStudies) {
            m_logger.log("     " + study);
         }
      }
      boolean result = true;
      // Joins the devices one at a time. A failed result makes the overall result false, while a
      // missing result is only logged.
      for (String device : remoteMaps.keySet()) {
         RemoteStudyCollector remoteTask = threadMap.get(device);
         try {
            remoteTask.join();
            DicomMediaSession.Result res = remoteTask.getResult();
            if (res == null) {
               m_logger.log("E: Collecting studies from " + device + " failed - no result received");
            } else if (res.isOK()) {
               m_logger.log("Collecting studies from " + device + " completed");
            } else {
               result = false;
               m_logger.log("E: Collecting studies from " + device + " failed");
               if (res.getErrorMessage() != null) {
                  m_logger.log(res.getErrorMessage());
               }
            }
         } catch (InterruptedException e) {
            Helper.DEBUG("collectRemoteStudies", Helper.throwable2String(e));
            result = false;
            m_logger.log("E: Collecting studies from " + device + " interrupted");
         }
      }
      // A DB-only device serving another server repackages everything it gathered for download.
      String initiatingServer = m_sessionProperties.getProperty("Server");
      boolean remoteRequest = (initiatingServer != null) && !initiatingServer.equals(DotcomConfig.selfId());
      if (remoteRequest) {
         File contentDir = new File(m_sessionDir, "studies");
         result = prepareUploadZip(contentDir);
      }
      // Same collect.done marker as the local path, so the remote poller works the same way in
      // both cases.
      File doneFile = new File(m_sessionDir, "collect.done");
      try (FileWriter fw = new FileWriter(doneFile)) {
         if (result) {
            fw.write("DONE\n");
         } else {
            fw.write("ERROR\n");
         }
      } catch (IOException e) {
         // ignore
      }
      return result;
   }
}
