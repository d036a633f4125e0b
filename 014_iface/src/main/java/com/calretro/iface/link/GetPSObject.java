/*
 * Serves a presentation-state object of a study as a multipart download. process first resolves
 * the file name through findIdentifiers, either from the File parameter or from the single
 * matching row of the object table, and redirects if the study belongs to another host. Otherwise
 * it locates the study directory in the DICOM repository and runs the external convPS tool on the
 * file, writing into a private temporary directory. Each PSg.* output file is then streamed back
 * as its own part. The temporary directory is removed in a finally block, whether the conversion
 * and streaming succeed or fail.
 */
package com.calretro.iface.link;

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
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.util.DirectoryRemover;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;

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

  enum OriginMode {
    COMPLIANT,
    ASIS,
    NONE;

    /**
     * Matches the name case-insensitively against the constants. A null or unknown value makes
     * toUpperCase or valueOf throw, and the caught exception returns defaultumMode, so "asis"
     * gives ASIS and a missing parameter gives the default.
     */
    static OriginMode fromString(String value, OriginMode defaultumMode) {
      try {
        return valueOf(value.toUpperCase());
      } catch (Throwable th) {
        return defaultumMode;
      }
    }
  }

  /**
   * findIdentifiers fills both fields and process reads them, so findIdentifiers must run first.
   */
  String study = null;
  String fileName = null;

  GetPSObject() {
  }

  /**
   * Returns true with fileName set. Returns false only after an error response has already been
   * written, so the caller simply stops on false.
   */
  boolean findIdentifiers() throws IMException, IOException {
    String sopIUid = request.getParameter("Object");
    study = request.getParameter("Study");
    fileName = request.getParameter("File");
    if (study == null) {
      printError(HttpServletResponse.SC_BAD_REQUEST, "Missing study identifier parameter");
      return false;
    }
    // An explicit File parameter skips the database lookup, and the Object parameter is then
    // ignored.
    if (fileName != null) {
      return true;
    }
    if (sopIUid == null) {
      printError(HttpServletResponse.SC_BAD_REQUEST, "Missing object identifier parameters");
      return false;
    }
    ObjectDB.mapObjectTable(study);
    TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
    IMFieldManager fm = tb.getIMFieldManager(IMEnvBase.getEnv("FIELDSTBL"), IMEnvBase.getEnv("TYPESTBL"), ObjectDB.MAPPEDOBJTABLE);
    TableDescriptor tdesc = tb.getTableDescriptor();
    TableParams tparams = tb.getTableParams();
    // Only the FNAM column is requested and results are sorted by it; the study and object UIDs
    // are both matched exactly.
    tparams.setDefaultFields(new String[] {"FNAM"});
    Properties filters = new Properties();
    filters.setProperty("SYUI", IMFilterStringPart.mkExactMatchingFilter(study, false));
    filters.setProperty("SPUI", IMFilterStringPart.mkExactMatchingFilter(sopIUid, false));
    tparams.setFilters(filters);
    tparams.setDefaultSort(new String[] {"a_FNAM"});
    tparams.setDefaultPageSize(-1);
    tdesc.setTableParams(tparams);
    tdesc.setFieldManager(fm);
    SQLResult result = tb.getSQLResult(tdesc);
    // Exactly one row is accepted: a second row finds fileName already set and fails with 400, and
    // no rows leave fileName null for the 404 below.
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
    // When the study is held on another host, the client is sent there with parameters rebuilt by
    // RedirectToolbox, and nothing is converted here.
    String redirHost = RedirectToolbox.getRedirectForStudy(session, study);
    logger.debug("redirhost:" + redirHost);
    if (redirHost != null) {
      String redirURL = redirHost + "/epws/getPSObject.epw?" +
      RedirectToolbox.getRedirectParams(session, request);
      response.sendRedirect(redirURL);
      return;
    }
    // IncludeOriginal defaults to COMPLIANT and decides which convPS flags are added below.
    OriginMode originMode = OriginMode.fromString(request.getParameter("IncludeOriginal"), OriginMode.COMPLIANT);
    String studyLocation = StudyRepositoryWrapper.getLocation(Repository.DICOM, study);
    if (studyLocation == null) {
      logger.error("The study " + study + " was not found in the dicom repository");
      printError(HttpServletResponse.SC_NOT_FOUND, "The requested object was not found");
      return;
    }
    
    Path studyDir = Paths.get(studyLocation);
    // Both paths are normalized before startsWith, so a name such as ../x that resolves outside
    // studyDir gets the same 404 as a missing file.
    Path psFile = studyDir.resolve(fileName);
    // the requested file must stay inside the study directory
    if (!psFile.normalize().startsWith(studyDir.normalize()) || !Files.isRegularFile(psFile)) {
      logger.error(psFile + " does not exist");
      printError(HttpServletResponse.SC_NOT_FOUND, "The requested object was not found");
      return;
    }
    Path tmpDir = Paths.get(IMEnv.getEnv("TMP"));
    // The time, thread id and counter together keep concurrent requests apart. createDirectory
    // throws if the name already exists rather than sharing a directory.
    Path workDir = tmpDir.resolve("psconv." + System.currentTimeMillis() + "." + Thread.currentThread().getId() + "." + Helper.getCounter());
    Files.createDirectory(workDir);
    try {
      ArrayList<String> cmd = new ArrayList<String>();
      cmd.add(IMEnv.getEnv("SR_HOME")+"/bin/convPS");
      cmd.add("-f"); cmd.add(psFile.toString());
      cmd.add("-o"); cmd.add(workDir + "/");
      // ASIS passes -i and COMPLIANT passes -i and -x. NONE matches no case, so neither flag is
      // added.
      switch (originMode) {
        case ASIS:
          cmd.add("-i");
          break;
        case COMPLIANT:
          cmd.add("-i");
          cmd.add("-x");
          break;
      }
      logger.debug(cmd);
      // A nonzero exit code logs the tool's output and error text and answers 500; the finally
      // block still removes workDir.
      RunCommandResult res = Helper.runCommandEx(cmd.toArray(new String[cmd.size()]), null);
      if (res.getExitCode() != 0) {
        logger.error("convPS output: "+res.getOutput());
        logger.error("convPS error: "+res.getError());
        printError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Converting the object failed");
        return;
      }
      // The boundary is quoted in the Content-Type header and is repeated, prefixed with --,
      // before each part.
      String boundary = "BalogOdonDebre+++cenbenEsettCsapdaba+++"+System.currentTimeMillis();
      response.setContentType("multipart/mixed; boundary=\""+boundary+"\"");
      ServletOutputStream os = response.getOutputStream();
      DirectoryStream<Path> dstream = Files.newDirectoryStream(workDir, "PSg.*");
      // Each part is the delimiter line, two headers naming the file, a blank line, the raw bytes
      // and a CRLF. The closing delimiter with a trailing -- is written even when convPS produced
      // no PSg.* file.
      for (Path path : dstream) {
        os.print("--");
        os.print(boundary);
        os.print("\r\n");
        os.print("Content-Type: application/octet-stream\r\n");
        os.print("Content-Disposition: attachment; filename=\"");
        os.print(path.getFileName().toString());
        os.print("\"\r\n");
        os.print("\r\n");
        Files.copy(path, os);
        os.print("\r\n");
      }
      os.print("--");
      os.print(boundary);
      os.print("--");
    }
    finally {
      // Runs after the body is written or after any failure, so the work directory is removed on
      // every path out of the try block.
      new DirectoryRemover().remove(workDir, false);
    }
  }

  @Override
  boolean isForWS() {
    return true;
  }
}
