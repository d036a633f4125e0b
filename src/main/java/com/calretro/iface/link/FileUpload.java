/*
 * Attaches an uploaded document to exactly one existing study, for users with the Admin right.
 * process finds the study from the Study, Accno and Patient parameters and resolves the document
 * type given in Type. When Modality or UseDate is absent, it fills them from the document type
 * table. It then hands the request and these values to FileUploadLogic.upload. Three helpers query
 * the same document type row by id or name and differ only in the column they read.
 */
package com.calretro.iface.link;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.FileUploadLogic;

import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.StudyFinder;
import mellevex.jsputil.StudyToolbox;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.annotation.MultipartConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@MultipartConfig
public class FileUpload extends EPWLink {

  /**
   * Package-private; the servlet creates it by reflection from the same package.
   */
  FileUpload() {
    super();
  }

  private static final Logger logger = LogManager.getLogger("com.calretro.epws.link.FileUpload");

  @Override
  public void process() throws Exception {
    // Users without Admin get status 500 and an empty body, as do searches that do not find
    // exactly one study.
    if (session.getRights().hasRight(PacsRight.Admin)) {
      String study = request.getParameter("Study");
      String accno = request.getParameter("Accno");
      String patient = request.getParameter("Patient");
      StudyFinder sf = new StudyFinder(session, true, false, accno, study, patient, false);
      Vector<String> studySet = sf.collectStudyList(session, false, true);
      // Both no match and several matches fail here, so index 0 below is the single study found.
      if ((studySet.size() > 1) || (studySet.isEmpty())) {
        response.setStatus(500);
        return;
      }
      String studyIUID = studySet.get(0);

      // Type may name either the id or the name of a document type. The id found is used from here
      // on, or null when no row matches.
      String docType = getDocTypeId(request.getParameter("Type"));
      // An explicit Modality parameter wins over the document type's default; UseDate on the next
      // line works the same way.
      String modality = (request.getParameter("Modality") == null) ? getDefaultModality(docType) : request.getParameter("Modality");
      String studyDatePar = (request.getParameter("UseDate") == null) ? getDefaultStudyDate(docType) : request.getParameter("UseDate");
      String userId = session.getUser().getUserId();
      String timeZone = session.getTimeZone();
      String device = request.getParameter("Hub");
      // Whether the study identifier is an order is passed on to the upload logic.
      boolean isOrder = StudyToolbox.isOrder(studyIUID);
      FileUploadLogic.upload(request, response, device, session, docType, isOrder, modality, studyDatePar, timeZone, userId, studyIUID);
    } else {
      response.setStatus(500);
    }
  }

  /**
   * Reads the DTMD column of the row whose DTUI or DTNA column equals docType. Column names come
   * from the table broker, and the table name from the DOCTYPETBL environment value. If several
   * rows match, the last one read wins; no row, or an SQLException, gives null.
   */
  private String getDefaultModality(String docType) {
    String modality = null;
    TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
    String tbName = tb.getDbName("DTMD");
    String query = "select " + tbName + " from " + IMEnvBase.getEnv("DOCTYPETBL") + " where " + tb.getDbName("DTUI") + "=?  or " + tb.getDbName("DTNA") + "=?";
    try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query)) {
      // Both placeholders get docType, so the one value is matched against both the id column and
      // the name column.
      sps.setStringArg(1, docType);
      sps.setStringArg(2, docType);
      try (ResultSet rs = sps.executeQuery()) {
        while (rs.next()) {
          modality = rs.getString(tbName);
        }
      }
    } catch (SQLException e) {
      logger.error("MySQL EXCEPTION:" + Helper.throwable2String(e));
    }
    return modality;
  }

  /**
   * The same lookup as getDefaultModality, reading the DTSD column instead; the result becomes the
   * UseDate default.
   */
  private static String getDefaultStudyDate(String docType) {
    String date = null;
    TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
    String behavName = tb.getDbName("DTSD");
    String query = "select " + behavName + " from " + IMEnvBase.getEnv("DOCTYPETBL") + " where " + tb.getDbName("DTUI") + "=?  or " + tb.getDbName("DTNA") + "=?";
    try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query)) {
      sps.setStringArg(1, docType);
      sps.setStringArg(2, docType);
      try (ResultSet rs = sps.executeQuery()) {
        while (rs.next()) {
          date = rs.getString(behavName);
        }
      }
    } catch (SQLException e) {
      logger.error("MySQL EXCEPTION:" + Helper.throwable2String(e));
    }
    return date;
  }

  /**
   * The same lookup again, reading DTUI itself, so a type given by name or by id resolves to its
   * id. For a row whose DTNA is "Report", getDocTypeId("Report") returns that row's DTUI value.
   */
  protected String getDocTypeId(String docType) {
    String id = null;
    TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
    String behavName = tb.getDbName("DTUI");
    String query = "select " + behavName + " from " + IMEnvBase.getEnv("DOCTYPETBL") + " where " + tb.getDbName("DTUI") + "=?  or " + tb.getDbName("DTNA") + "=?";
    try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query)) {
      sps.setStringArg(1, docType);
      sps.setStringArg(2, docType);
      try (ResultSet rs = sps.executeQuery()) {
        while (rs.next()) {
          id = rs.getString(behavName);
        }
      }
    } catch (SQLException e) {
      logger.error("MySQL EXCEPTION:" + Helper.throwable2String(e));
    }
    return id;
  }

  /**
   * "current" in any letter case maps to "Scheduled Procedure Date/Study Date". Any other value,
   * including null, maps to "Current Date".
   */
  protected String getDate(String date) {
    if ((date != null) && ("current".equals(date.toLowerCase()))) {
      return "Scheduled Procedure Date/Study Date";
    }
    return "Current Date";
  }
}
