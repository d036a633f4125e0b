/*
 * Answers a frame-info web-service request with per-frame image metadata for one object of a
 * study. process checks the client, requires the Object parameter and passes study, object and a
 * null file name to the static rmiGetFrameInfo. It then copies each returned FrameInfo into a
 * FrameType of the response. rmiGetFrameInfo finds the object's file through the mapped object
 * table. On a database-only device it forwards the call to the study's owner device through
 * RMISubstitute; otherwise it reads the description file and builds one FrameInfo per entry.
 */
package com.calretro.iface.impl;

import com.calretro.iface.types.FrameInfoContentType;
import com.calretro.iface.types.FrameType;
import com.calretro.iface.types.GetFrameInfoRequest;
import com.calretro.iface.types.GetFrameInfoResponse;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.rmisubstitute.RMIContext;

import mellevex.dcprocessing.DescEntry;
import mellevex.dcprocessing.DescFile;
import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.util.StoreState;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Delivers frame meta data for an object of a study
 */
public class GetFrameInfo extends WSOperation<GetFrameInfoResponse> {
  /**
   * Plain per-frame value holder filled by rmiGetFrameInfo; it implements Serializable because
   * lists of it also come back from RMISubstitute.invokeThere.
   */
  public static class FrameInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    int frameNumber;
    int columns;
    int rows;
    String type;
    int bytesPerPixel;
    int bitsUsed;
    double rescaleIntercept;
    double rescaleSlope;
    double window;
    double level;

  }

  private static final Logger logger = LogManager.getLogger("com.calretro.epws.frameinfo");

  GetFrameInfoRequest m_request;

  public GetFrameInfo(WebServiceContext wsContext, GetFrameInfoRequest request) {
    super(wsContext, request.getContext(), GetFrameInfoResponse.class);
    m_request = request;
  }

  /**
   * Logs message ID, study and object at debug level, printing [NULL] for each value that is
   * absent.
   */
  void logRequest() {
    logger.debug("Local Baba");
    logger.debug("FrameInfo Request");
    if (m_messageID != null) {
      logger.debug(" Message ID: " + m_messageID);
    } else {
      logger.debug(" Message ID is [NULL]");
    }

    if (m_request.getStudy() != null) {
      logger.debug(" Study: " + m_request.getStudy());
    } else {
      logger.debug(" Study is [NULL]");
    }
    if (m_request.getObject() != null) {
      logger.debug(" Object: " + m_request.getObject());
    } else {
      logger.debug(" Object is [NULL]");
    }
  }

  public GetFrameInfoResponse process() {
    logger.info("FrameInfo request was received from " + m_clientIP);
    logRequest();
    // A client that fails the check gets the default error before any parameter is looked at.
    if (!checkClient()) {
      return m_wsResponse.error();
    }
    String parObj = m_request.getObject();
    String parStudy = m_request.getStudy();
    // Only the object is checked here; a missing study is rejected inside rmiGetFrameInfo with a
    // PERMANENT WSException.
    if (parObj == null)
      return m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "Missing parameter: Object", logger);
    try {
      ArrayList<FrameInfo> frameInfoList = rmiGetFrameInfo(RMISubstitute.createContext(m_session), parStudy, parObj, null);
      FrameInfoContentType content = new FrameInfoContentType();
      for (FrameInfo frameInfo : frameInfoList) {
        FrameType frame = new FrameType();
        frame.setFrameNumber(frameInfo.frameNumber);
        frame.setColumns(frameInfo.columns);
        frame.setRows(frameInfo.rows);
        frame.setType(frameInfo.type);
        frame.setBytesPerPixel(frameInfo.bytesPerPixel);
        frame.setBitsUsed(frameInfo.bitsUsed);
        frame.setRescaleIntercept(frameInfo.rescaleIntercept);
        frame.setRescaleSlope(frameInfo.rescaleSlope);
        frame.setWindow(frameInfo.window);
        frame.setLevel(frameInfo.level);
        content.getFrame().add(frame);
      }
      GetFrameInfoResponse response = m_wsResponse.ok();
      response.setFrameInfo(content);
      return response;
    } catch (WSException wse) {
      return m_wsResponse.error(wse.getErrorType(), wse.getMessage(), logger);
    } catch (Throwable th) {
      // A WSException that arrives as the cause of another throwable is still answered with its
      // own error type and message; anything else is logged and gets a generic error.
      if (th.getCause() != null && th.getCause() instanceof WSException) {
        WSException wse = (WSException) th.getCause();
        return m_wsResponse.error(wse.getErrorType(), wse.getMessage(), logger);
      }
      logger.catching(th);
      return m_wsResponse.error("Frame information could not be get.", logger);
    }
  }

  /**
   * The study UID is required even when a file name is given; with a null file name the object UID
   * is looked up first, and the study UID may then be replaced by the value stored with the
   * object.
   */
  public static ArrayList<FrameInfo> rmiGetFrameInfo(RMIContext rmiContext, String studyUid, String objectUid, String fileName) throws Exception {
    if (studyUid == null) {
      throw new WSException(WSResponse.ErrorType.PERMANENT, "Missing parameter: Study");
    }
    if (fileName == null) {
      // Selects the object table for this study before the query reads ObjectDB.MAPPEDOBJTABLE.
      ObjectDB.mapObjectTable(studyUid);
      try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams("select STYIUID, FNAME from " + ObjectDB.MAPPEDOBJTABLE + " where SOPIUID=?", (Object) objectUid);
           ResultSet rs = sps.executeQuery();) {
        // Only the first matching row is used; with no row the file name stays null and the object
        // is reported as not found.
        if (rs.next()) {
          studyUid = rs.getString("STYIUID");
          fileName = rs.getString("FNAME");
        }
      }
      if (fileName == null) {
        throw new WSException(WSResponse.ErrorType.PERMANENT, "Object not found.");
      }
    }
    // On a database-only device the request is passed to the device that owns the study instead of
    // reading description files here.
    if (DotcomConfig.selfDevice().isDbOnly()) {
      StoreState storestate = new StoreState(studyUid);
      if (!storestate.load()) {
        throw new IMException("Failed to load storestate for study " + studyUid);
      }
      // The owner defaults to "NULL" when the attribute is missing; the call is forwarded only if
      // that device is a child of this one, otherwise an IMException is thrown.
      String ownerDevice = storestate.getAttribute("OwnerDevice", "NULL");
      if (DotcomConfig.selfDevice().isChild(ownerDevice)) {
        // The file name found here is passed on, so the owner device skips the table lookup.
        return (ArrayList<FrameInfo>) RMISubstitute.invokeThere(rmiContext, ownerDevice, GetFrameInfo.class, "rmiGetFrameInfo", new Object[]{studyUid, objectUid, fileName});
      }
      throw new IMException("Owner device could not be detected");
    }
    DescFile descFile = new DescFile(studyUid, fileName);
    descFile.load();
    logger.info("descFile.size() : " + descFile.size());
    ArrayList<FrameInfo> content = new ArrayList<FrameInfo>(descFile.size());
    for (int i = 0; i < descFile.size(); i++) {
      DescEntry entry = (DescEntry) descFile.elementAt(i);
      boolean isColor = "bypixel".equals(entry.getImageType());
      String color = (isColor) ? "color" : "mono";
      // Bytes per pixel come from the bit depth by integer division, tripled for "bypixel" colour
      // entries: depth 8 colour gives 1*3 = 3, depth 16 mono gives 2, depth 12 gives 1.
      int bytes = entry.getDepth() / 8;
      if (isColor)
        bytes *= 3;
      FrameInfo frameInfo = new FrameInfo();
      frameInfo.frameNumber = entry.getFrameNumber();
      frameInfo.columns = entry.getColumns();
      frameInfo.rows = entry.getRows();
      frameInfo.type = color;
      frameInfo.bytesPerPixel = bytes;
      frameInfo.bitsUsed = entry.getActual();
      frameInfo.rescaleIntercept = entry.getRescaleIntercept();
      frameInfo.rescaleSlope = entry.getRescaleSlope();
      frameInfo.window = entry.getWindowWidth();
      frameInfo.level = entry.getWindowCenter();
      content.add(frameInfo);
    }
    return content;
  }

  @Override
  protected boolean isPermitted() {
    return m_session.getRights().hasRight(PacsRight.Open);
  }
}
