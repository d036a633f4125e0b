/*
 * Serves one frame of a stored image object as JPEG. process first resolves the study and file
 * name, either directly from the File parameter or by looking up the object's file name in the
 * study's object table. It then redirects to another host when one is named for the study.
 * Otherwise it builds the image for the requested frame, format, mode, size and reference, and
 * streams the file with HTTP range support. findIdentifiers writes its own error response and
 * returns false, so process only has to stop.
 */
package com.calretro.iface.link;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.result.SQLResult;
import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.store.ObjectDB;

import mellevex.dcprocessing.Frame;
import mellevex.exception.IMException;
import mellevex.filters.IMFilterStringPart;
import mellevex.http.Range;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.RedirectToolbox;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GetFrame  extends EPWLink {
  private static final Logger logger = LogManager.getLogger("com.calretro.epws.linkFrame");
  /**
   * Set by findIdentifiers and read by process.
   */
  String study = null;
  String fileName= null;

  GetFrame() {
  }

  /**
   * Study is required. File, when present, is used as is and skips the lookup; otherwise Object is
   * required and must match exactly one row. Missing parameters and several rows give 400; no row
   * gives 404.
   */
  boolean findIdentifiers() throws IMException, IOException {
      String sopIUid= request.getParameter("Object");
      study = request.getParameter("Study");
      fileName = request.getParameter("File");
    if(study == null) {
        printError(HttpServletResponse.SC_BAD_REQUEST, "Missing study identifier parameter");
        return false;
    }
    if(fileName != null) return true;
    if(sopIUid == null) {
      printError(HttpServletResponse.SC_BAD_REQUEST, "Missing object identifier parameters");
      return false;
    }

    // Called before the field manager below is built on the static ObjectDB.MAPPEDOBJTABLE.
    ObjectDB.mapObjectTable(study);
    TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
    IMFieldManager fm = tb.getIMFieldManager(IMEnvBase.getEnv("FIELDSTBL"), IMEnvBase.getEnv("TYPESTBL"), ObjectDB.MAPPEDOBJTABLE);
    TableDescriptor tdesc = tb.getTableDescriptor();
    TableParams tparams = tb.getTableParams();
    // Only the FNAM column is fetched, filtered by exact match on the study value (SYUI) and the
    // object value (SPUI).
    tparams.setDefaultFields(new String[]{"FNAM"});
    Properties filters = new Properties();
    filters.setProperty("SYUI", IMFilterStringPart.mkExactMatchingFilter(study, false));
    filters.setProperty("SPUI", IMFilterStringPart.mkExactMatchingFilter(sopIUid, false));
    tparams.setFilters(filters);
    tparams.setDefaultSort(new String[]{"a_FNAM"});
    // A page size of -1 returns every matching row at once, which the ambiguity check below relies
    // on.
    tparams.setDefaultPageSize(-1); // Forces show all
    tdesc.setTableParams(tparams);
    tdesc.setFieldManager(fm);

    SQLResult result = tb.getSQLResult(tdesc);

    // There should be only one object matching search criteria
    while (result.next(session)) {
      // fileName is still null on the first row, so this fires only from the second matching row
      // on.
      if (fileName != null) {
        printError(HttpServletResponse.SC_BAD_REQUEST, "Ambiguous study identifiers; multiple matching studies were found");
        return false;
      }
      fileName = result.getValue(session, "FNAM");
    }
    if (fileName == null) {
      printError(HttpServletResponse.SC_NOT_FOUND, "The requested image object was not found");
      return false;
    }
    return true;
  }

  @Override
  public void process() throws Exception {
    logger.debug("Processing frame request");
    if(! findIdentifiers() ) return;
    // When RedirectToolbox names a host for the study, the client is sent to getFrame.epw on that
    // host with the parameters from getRedirectParams.
    String redirHost = RedirectToolbox.getRedirectForStudy(session, study);
    logger.debug("redirhost:" + redirHost);
    if (redirHost != null) {
      String redirURL = redirHost + "/epws/getFrame.epw?" + RedirectToolbox.getRedirectParams(session, request);
      response.sendRedirect(redirURL);
      return;
    }
    int frame;
    // A missing or non-numeric Frame gives frame 1, because Integer.parseInt also throws on null.
    // So "abc" and an absent parameter both yield 1.
    try {
      frame = Integer.parseInt(request.getParameter("Frame"));
    } catch (Throwable e) {
      frame = 1;
    }
    Frame.Format format = Frame.Format.fromString(request.getParameter("Format"));

    Frame.Mode mode = Frame.Mode.fromString(request.getParameter("Mode"));

    int ref;
    try {
      // Ref follows the same rule and defaults to 1.
      ref = Integer.parseInt(request.getParameter("Ref"));
    } catch (Throwable e) {
      ref = 1;
    }

    String size = request.getParameter("Size");

    String imageFileName = null;
    // Any failure while naming or creating the image answers 404.
    try {
      Frame image = new Frame(study, fileName, frame, format, mode, size, ref);
      logger.debug("getFrame.epw [1]");
      imageFileName = image.getImageFileName();
      logger.debug("getFrame.epw [2]");
      image.checkAndCreateImage();
      logger.debug("getFrame.epw [3]");
    } catch (Throwable th) {
      logger.debug("Image not found. " + th.toString());
      response.sendError(404);
      return;
    }

    // Set before Range writes the body, which is either the whole file or the requested byte
    // range.
    response.setContentType("image/jpeg");

    Range range = new Range(request, response);
    logger.debug("getFrame.epw [4]");
    try {
      range.sendRequestedRange(imageFileName);
      logger.debug("getFrame.epw [5]");
    } catch (Throwable th) {
      response.sendError(404);
      return;
    }
    logger.debug("getFrame.epw [6]");

  }
}
