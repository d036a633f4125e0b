/*
 * Serves one stored object of a study as the files produced by the convPS tool, sent back in a
 * multipart/mixed response. findIdentifiers reads the Study parameter and then either takes the
 * File parameter as the file name or looks the name up from the Object UID with a table query.
 * process then redirects if another host serves the study. Otherwise it downloads the instance
 * from the cloud DICOM store into a new temporary folder, runs the converter into a second work
 * folder and streams each PSg.* output file. findIdentifiers must run first, since it sets the
 * study and fileName fields that process reads.
 */
package com.calretro.iface.link;

import com.calretro.cloud.pacs.CloudAccess;
import com.calretro.cloud.pacs.CloudDicomHelper;
import com.calretro.cloud.pacs.CloudDicomStore;
import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.result.SQLResult;
import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.store.ObjectDB;

import mellevex.exception.IMException;
import mellevex.filters.IMFilterStringPart;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.RedirectToolbox;
import mellevex.util.DirectoryRemover;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Properties;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GetPSObject extends EPWLink {

  private static final Logger logger = LogManager.getLogger("com.calretro.epws.linkGetPsObject");

  /**
   * Study UID from the request; set in findIdentifiers and used for the redirect lookup and the
   * cloud retrieval.
   */
  String study = null;
  /**
   * Either the File parameter as given or the FNAM value found for the Object UID.
   */
  String fileName = null;


  GetPSObject() {

  }

  /**
   * Returns true when study and fileName are usable. On false it has already written the error
   * response, so the caller only has to stop. A File parameter wins and skips the database lookup,
   * even when Object is also present.
   */
  boolean findIdentifiers() throws IMException, IOException {
    String sopIUid = request.getParameter("Object");
    study = request.getParameter("Study");
    fileName = request.getParameter("File");

    if (study == null) {
      printError(HttpServletResponse.SC_BAD_REQUEST, "Missing study identifier parameter");
      return false;
    }

    if (fileName != null) {
      return true;
    }

    if (sopIUid == null) {
      printError(HttpServletResponse.SC_BAD_REQUEST, "Missing object identifier parameters");
      return false;
    }

    // Called with the study before ObjectDB.MAPPEDOBJTABLE is read below.
    ObjectDB.mapObjectTable(study);
    TableBrokerFacade tb =
      (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
    IMFieldManager fm;
    TableDescriptor tdesc = tb.getTableDescriptor();
    TableParams tparams;
    SQLResult result;
    Properties filters;

    fm = tb.getIMFieldManager(IMEnvBase.getEnv("FIELDSTBL"), IMEnvBase.getEnv("TYPESTBL"), ObjectDB.MAPPEDOBJTABLE);

    tparams = tb.getTableParams();
    tparams.setDefaultFields(new String[] {"FNAM"});
    filters = new Properties();
    // Only FNAM is requested, filtered by exact match on the study UID under SYUI and the object
    // UID under SPUI.
    filters.setProperty("SYUI", IMFilterStringPart.mkExactMatchingFilter(study, false));
    filters.setProperty("SPUI", IMFilterStringPart.mkExactMatchingFilter(sopIUid, false));
    tparams.setFilters(filters);
    tparams.setDefaultSort(new String[] {"a_FNAM"});
    tparams.setDefaultPageSize(-1);

    tdesc.setTableParams(tparams);
    tdesc.setFieldManager(fm);
    result = tb.getSQLResult(tdesc);
    // fileName is still null on entry here, so a second row finds it already set and is rejected
    // as ambiguous; zero rows leave it null and end in a 404.
    while (result.next(session)) {
      if (fileName != null) {
        printError(HttpServletResponse.SC_BAD_REQUEST, "Ambiguous study identifiers; multiple matching objects were found");
        return false;
      }
      fileName = result.getValue(session, "FNAM");
    }

    if (fileName == null) {
      printError(HttpServletResponse.SC_NOT_FOUND, "The requested object was not found");
      return false;
    }
    return true;
  }


  @Override
  public void process() throws Exception {
    logger.debug("Processing getPsObject request");

    if (!findIdentifiers()) {
      return;
    }

    // A non-null host means another server holds the study; the client is sent there with the same
    // request parameters and nothing is downloaded here.
    String redirHost = RedirectToolbox.getRedirectForStudy(session, study);
    logger.debug("redirhost:" + redirHost);
    if (redirHost != null) {
      String redirURL = redirHost + "/epws/getPSObject.epw?" +  RedirectToolbox.getRedirectParams(session, request);
      response.sendRedirect(redirURL);
      return;
    }

    // A missing or unknown IncludeOriginal value falls back to COMPLIANT.
    OriginMode originMode = OriginMode.fromString(request.getParameter("IncludeOriginal"), OriginMode.COMPLIANT);

    String tmpFolder = IMEnvBase.getEnv("TMP") + "/psConv." + System.currentTimeMillis() + "." + Helper.getCounter();
    Path studyDir = Paths.get(tmpFolder);
    Path psFile = studyDir.resolve(fileName);
    // the requested file name must stay inside the temporary folder
    if (!psFile.normalize().startsWith(studyDir)) {
      printError(HttpServletResponse.SC_BAD_REQUEST, "Invalid file name");
      return;
    }
    // Created only after the name check, so a rejected name leaves nothing on disk.
    Files.createDirectories(studyDir);

    // the instance UID follows the first '.' of the file name
    int x = fileName.indexOf('.');
    // Example: "PS.1.2.3" gives "1.2.3"; a name without '.' gives index -1 and so the whole name.
    String instanceUID = fileName.substring(x + 1);

    try {

      CloudAccess cloud = new CloudAccess();
      CloudDicomStore dicomStore = cloud.getDicomStoreForStudy(study);
      // The series UID is looked up first because retrieveInstance needs the study, series and
      // instance UIDs.
      String series = CloudDicomHelper.getObjectSeriesUID(dicomStore, study, instanceUID);

      try (FileOutputStream fos = new FileOutputStream(psFile.toString())) {
        dicomStore.retrieveInstance(study, series, instanceUID, fos);
      }

    }
    catch (Exception e) {
      // Any failure in the lookup or download becomes an IMException that carries only the
      // message.
      throw new IMException(e.getMessage());
    }


    // Covers a download that produced no regular file at the expected path.
    if (!Files.isRegularFile(psFile)) {
      logger.error(psFile + " does not exist");
      printError(HttpServletResponse.SC_NOT_FOUND, "The requested object was not found");
      return;
    }

    Path tmpDir = Paths.get(IMEnv.getEnv("TMP"));
    // Separate output folder; the thread id and counter keep names apart for requests in the same
    // millisecond.
    Path workDir = tmpDir.resolve("psconv." + System.currentTimeMillis() + "." + Thread.currentThread().getId() + "." + Helper.getCounter());
    Files.createDirectory(workDir);

    try {
      ArrayList<String> cmd = new ArrayList<String>();
      cmd.add(IMEnv.getEnv("SR_HOME") + "/bin/convPS");
      cmd.add("-f");
      cmd.add(psFile.toString());
      cmd.add("-o");
      cmd.add(workDir + "/");
      // NONE adds no flag, ASIS adds -i, and COMPLIANT adds -i and -x.
      switch (originMode) {
        case NONE:
          break;
        case ASIS:
          cmd.add("-i");
          break;
        case COMPLIANT:
          cmd.add("-i");
          cmd.add("-x");
          break;
      }
      logger.debug(cmd);

      RunCommandResult res = Helper.runCommandEx(cmd.toArray(new String[cmd.size()]), null);
      // A non-zero exit gives a 500 before any body is written, so the multipart content type is
      // never set.
      if (res.getExitCode() != 0) {
        logger.error("convPS output: " + res.getOutput());
        logger.error("convPS error: " + res.getError());
        printError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Converting the object failed");
        return;
      }

      // Now let's write it down

      String boundary = "BalogOdonDebre+++cenbenEsettCsapdaba+++" + System.currentTimeMillis();

      // Each part is written as --boundary, two headers, a blank line, the file bytes and a CRLF;
      // the boundary includes the current time.
      response.setContentType("multipart/mixed; boundary=\"" + boundary + "\"");
      ServletOutputStream os = response.getOutputStream();

      // Only converter outputs whose names start with PSg. are sent; if there are none, the body
      // holds just the closing delimiter.
      DirectoryStream<Path> dstream = Files.newDirectoryStream(workDir, "PSg.*");
      for (Path path2 : dstream) {
        os.print("--");
        os.print(boundary); os.print("\r\n");
        os.print("Content-Type: application/octet-stream\r\n");
        os.print("Content-Disposition: attachment; filename=\"");os.print(path2.getFileName().toString());os.print("\"\r\n");
        os.print("\r\n");
        Files.copy(path2, os);
        os.print("\r\n");
      }
      // The closing delimiter is --boundary-- with no trailing CRLF.
      os.print("--");
      os.print(boundary);
      os.print("--");
    }
    finally {
      // Runs on success, on early return and on exceptions once the work folder exists.
      new DirectoryRemover().remove(workDir, false);
      Helper.removeDirectoryRecursively(studyDir.toString());
    }
  }

  @Override
  boolean isForWS() {
    return true;
  }


  /**
   * Picks the converter flags; parsed from the IncludeOriginal parameter.
   */
  enum OriginMode {
    COMPLIANT,
    ASIS,
    NONE;

    /**
     * Case-insensitive, so "asis" gives ASIS. A null name throws inside the try and, like an
     * unknown name, yields defaultValue.
     */
    static OriginMode fromString(String name, OriginMode defaultValue) {
      try {
        return OriginMode.valueOf(name.toUpperCase());
      }
      catch (Throwable ex) {
        return defaultValue;
      }
    }
  }
}
