/*
 * Returns a study's data and its reports, including key images referenced in report figures.
 * process resolves the study UID from the identifiers and loads a "studyReportsDcm" layout data
 * source entry for it. It copies every non-null column of the root record into the study data.
 * Each "ReportEdit" child record becomes a report record with its non-null columns. The ID lines
 * of its URL-encoded IFIG figure are parsed into key images with download URLs. m_study holds the
 * UID from the lookup until the URLs are built.
 */
package com.calretro.iface.impl;

import com.calretro.iface.types.GetStudyDataRequest;
import com.calretro.iface.types.GetStudyDataResponse;
import com.calretro.iface.types.RecordType;
import com.calretro.iface.types.ReportRecordListType;
import com.calretro.iface.types.ReportRecordType;
import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.layout.datasource.LDSRecord;
import mellevex.layout.datasource.StudyReportsLDSEntry;

import java.io.BufferedReader;
import java.io.StringReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Delivers study data information for a study
 */
public class GetStudyData extends WSOperation<GetStudyDataResponse> {

  private static final Logger logger = LogManager.getLogger("com.calretro.epws.getstudydata");
  /**
   * Charset used to URL-decode figure text, while UTF_8 encodes the URL parameters.
   */
  static final Charset LATIN_1 = Charset.forName("ISO-8859-1");
  static final Charset UTF_8 = Charset.forName("UTF-8");

  GetStudyDataRequest m_request;
  String m_study;

  public GetStudyData(WebServiceContext wsContext,
                      GetStudyDataRequest request) {
    super(wsContext, request.getContext(), GetStudyDataResponse.class);
    m_request = request;
    m_study = null;
  }

  void logRequest() {
    logger.debug("Get Reports Request");

    RecordType studyIdentifiers = m_request.getStudyIdentifiers();
    if (studyIdentifiers != null) {
      logger.debug(" Study Identifiers:");
      logRecordType(logger, studyIdentifiers);
    } else {
      logger.debug(" Identifiers is [NULL]");
    }


  }

  public GetStudyDataResponse process() {
    logger.info("GetStudyData request was received from " + m_clientIP);
    logRequest();
    if (!checkClient()) {
      return m_wsResponse.error();
    }
    try {
      // The true flag goes straight to findStudy; a null UID means no study matched and gives a
      // PERMANENT error.
      m_study = findStudy(m_request.getStudyIdentifiers(), true);
      if (m_study == null) {
        return m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "No matching study was found", logger);
      }
      logger.info("Study UID: " + m_study);
      // The data source entry is created for a single row keyed by the study UID.
      List<String> studyRowId = new LinkedList<>();
      studyRowId.add(m_study);
      StudyReportsLDSEntry ldsEntry = StudyReportsLDSEntry
          .createEntryFromExisting(m_session, "studyReportsDcm", studyRowId);
      LDSRecord studyRecord = ldsEntry.getRootRecord();
      RecordType xmlStudy = new RecordType();
      for (String colid : studyRecord.getColidSet()) {
        String value = studyRecord.getCurrentValue(colid, null);
        logger.debug("Study colid: " + colid + " " + value);
        // Columns whose current value is null are left out rather than sent empty.
        if (value != null) {
          xmlStudy.getField().add(new FieldIdValuePairImpl(colid, value));
        }
      }
      GetStudyDataResponse okResponse = m_wsResponse.ok();
      okResponse.setStudyData(xmlStudy);

      // figure lines: "ID <path>/<prefix>.<sopInstance>_<frame>"
      Pattern idPattern = Pattern.compile("ID .*/([A-Za-z]+\\.(.*))_([0-9]+)");
      // Counts mentions per SOP instance and frame across all reports of the study, since the map
      // lives outside the report loop; the count becomes the key image's Ref.
      Map<String, Integer> refs = new HashMap<>();

      ReportRecordListType reportList = new ReportRecordListType();
      okResponse.setReportData(reportList);
      for (LDSRecord record : studyRecord.getChildList("ReportEdit")) {
        ReportRecordType xmlReport = new ReportRecordType();
        logger.debug("=== NEW RECORD ===");
        for (String colid : record.getColidSet()) {
          String value = record.getCurrentValue(colid, null);
          logger.debug("Report colid: " + colid + " " + value);
          if (value != null) {
            xmlReport.getField().add(new FieldIdValuePairImpl(colid, value));
          }
        }
        String figure = record.getCurrentValue("IFIG", null);
        // Blank figures are skipped; otherwise the text is URL-decoded as ISO-8859-1 and read line
        // by line.
        if (figure != null && !figure.isBlank()) {
          String decodedFigure = URLDecoder.decode(figure, LATIN_1);
          try(BufferedReader br = new BufferedReader(new StringReader(decodedFigure))) {
            String line = null;
            while (null != (line = br.readLine())) {
              // Only lines beginning with "ID " can describe a key image; lines that then fail the
              // pattern are ignored.
              if (!line.startsWith("ID ")) {
                continue;
              }
              // Each line is handled in its own try, so a failure is logged and drops only that
              // key image.
              try {
                Matcher m = idPattern.matcher(line);
                if (m.matches()) {
                  // For a line "ID /a/b/img.1.2.3_4" the groups give file "img.1.2.3", object
                  // "1.2.3" and frame 4; the file name must start with letters and a dot.
                  String fname = m.group(1);
                  String sopInstance = m.group(2);
                  int frame = Integer.parseInt(m.group(3));
                  ReportRecordType.KeyImage keyImage = new ReportRecordType.KeyImage();
                  keyImage.setObject(sopInstance);
                  keyImage.setFile(fname);
                  keyImage.setFrame(frame);
                  // The first mention of object 1.2.3 frame 4 gets reference 1, and a second
                  // mention in the same or a later report gets 2.
                  int ref = refs.compute(sopInstance + "_" + frame, (k, v) -> (v == null ? 1 : v + 1));
                  keyImage.setReference(ref);
                
                  // Joins the request's host with the frame path, encoding study and file as
                  // UTF-8; frame and reference are plain numbers.
                  String imgUrl = new RequestInfo(super.httpRequest).getHttpxHost() + "/epws/getFrame.epw?Study=" + URLEncoder.encode(m_study, UTF_8) +
                      "&File=" + URLEncoder.encode(fname, UTF_8) + "&Frame=" + frame + "&Mode=r&Ref=" + ref;
                  logger.debug("KeyImage URL: " + imgUrl);
                
                  keyImage.setDownloadUrlBase(imgUrl);
                  xmlReport.getKeyImage().add(keyImage);
                  
                }
              } 
              catch (Throwable th) {
                logger.catching(th);
              }
            }
          }
        }

        reportList.getRecord().add(xmlReport);
      }


      logger.info("Sending OK response to " + m_device.getId());
      return okResponse;
    } catch (WSException wsEx) {
      // A WSException returns its own message; any other exception is logged and answered with a
      // generic message.
      logger.error("WS Exception: " + wsEx.getMessage());
      return m_wsResponse.error(wsEx.getMessage());
    } catch (Exception ex) {
      logger.catching(Level.ERROR, ex);
      return m_wsResponse.error("An error occurred while getting study data.");
    }
  }

  @Override
  protected boolean isPermitted() {
    return m_session.getRights().hasRight(PacsRight.Open);
  }
}
