/*
 * Manages document attachments for orders and studies. There are two storage kinds. Scheduler
 * attachments live as files under a per-type, per-id repository directory, with generic ones in a
 * "generic/" subtree. PACS attachments are DICOM objects found through the object table. Each
 * stored file can have a "._doctype_" sidecar that holds its document type. A multi-page upload is
 * kept as a directory of page images, which may be merged into a PDF after its last page. Listing,
 * counting, access checks and URL building all read this layout and the doc type tables. The RMI
 * entry points forward work to the device that stores or owns the data.
 */
package mellevex.jsputil;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.UploadAttachmentTypeData;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.OrderAttachmentDeleteEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.CataLog;
import com.calretro.pacs.toolbox.CataLogActionEnum;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;

import mellevex.dcprocessing.StudyRemover;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.LDSEntry;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.repohandler.RepositoryHandlerCommon;
import mellevex.types.date.TimeStamp;
import mellevex.types.number.IMTypeATNM;
import mellevex.types.string.IMTypeiS;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;
import mellevex.util.StoreState;
import mellevex.util.Syslog;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Every member is static, so the class has no instance state; the only shared state is the set of
 * root directories and constants read when the class loads.
 */
public class AttachmentManager
{
  /**
   * PDF is used for a single .pdf file or for a PACS object with the SOP class checked in
   * getAttachment; everything else, including a directory of page images, is JPEG.
   */
  public enum TYPE { JPEG, PDF };
  
  /**
   * The labels are the text stored in the doc type access tables; getAccess treats the DEFAULT
   * label as "fall through to the next level" and turns any other value into a constant with
   * valueOf on the upper-cased text, so "Hidden" becomes HIDDEN.
   */
  public enum ACCESS { YES ("Yes"), 
                       HIDDEN ("Hidden"), 
                       NO ("No"),
                       DEFAULT ("Use default");
  
    public String getLabel() {
      return m_label;
    }

    /**
     * The label is set once by the constructor and returned unchanged by getLabel.
     */
    String m_label;
  
    ACCESS(String label) {
      m_label = label;
    }
  };
  
  /**
   * getAttachment parses this from a string with valueOf, so any text other than "PACS" or
   * "SCHEDULER" throws IllegalArgumentException.
   */
  public enum STORAGE_TYPE { PACS, SCHEDULER };
  
  /**
   * getAccess picks its table columns from the location; ATTACHMENTS has no column set, so access
   * checks for it fall back to DEFAULT_DOCTYPE_ACCESS.
   */
  public enum LOCATION { TECHVIEW, ATTACHMENTS, REPORTPANEL, THUMBNAILPANEL, PATIENTFOLDER, WEBVIEWER };
  
  /**
   * Flat per-file view produced by toAttachmentFileList: one entry per page for a multi-page
   * attachment, or one entry for the whole file otherwise.
   */
  public static class AttFile
  {
    TYPE m_type;
    String m_name;
    String m_docType;
    String m_absFileName;
    /**
     * -1 means the entry stands for the whole attachment and not for a single page.
     */
    int m_frameNum;
    
    AttFile(String name, TYPE type, String docType, String absFileName) {
      // The package-private constructor marks the entry as frameless with -1, which makes
      // getFrameName return the plain name.
      this(name, -1, type, docType, absFileName);
    }
    
    public AttFile(String name, int frameNum, TYPE type, String docType, String absFileName) {
      m_name = name;
      m_type = type;
      m_docType = docType;
      m_absFileName = absFileName;
      m_frameNum = frameNum;
    }
    
    public TYPE getType() {
      return m_type;
    }
    
    public String getName() {
      return m_name;
    }
    
    /**
     * Frameless entries return the bare name; with a frame number the two are joined, e.g. name
     * "scan" and frame 2 give "scan/2".
     */
    public String getFrameName() {
      return m_frameNum == -1 ? m_name : (m_name + "/" + m_frameNum);
    }
    
    public String getDocType() {
      return m_docType;
    }
   
    public String getAbsFileName() {
      return m_absFileName;
    }
    
    public int getFrameNum() {
      return m_frameNum;
    }
  }
  
  /**
   * One displayable page of an attachment. It is Serializable because attachments cross RMI calls
   * to other devices. Subclasses decide which JSP endpoint the URL points at.
   */
  public static abstract class Frame implements Serializable
  {
    private static final long serialVersionUID = 3532334998208081629L;
    String m_frameName;
    int m_frameNum;
    String m_url;
    
    public Frame(int frameNum, String frameName)
    {
      m_frameNum = frameNum;
      m_frameName = frameName;
    }
    
    public String getName() {
      return m_frameName;
    }
    
    public int getNum() {
      return m_frameNum;
    }
    
    /**
     * The session is needed by subclasses to choose the scheme, or to add the session id when the
     * study is served by another host.
     */
    public abstract String getUrl(Session session);
    
    /**
     * By default a thumbnail is the full-size URL; only PacsJpegFrame asks the server for a scaled
     * image.
     */
    public String getThumbnailUrl(Session session, int thWidth, int thHeight) {
      return getUrl(session);
    }
  }
  
  /**
   * Page of a file-system attachment. It remembers the device it was created on, so a URL built on
   * another device can point back to the host that holds the file.
   */
  public static class SchedulerFrame extends Frame
  {
    private static final long serialVersionUID = 7138809265186774942L;
    String m_fileName;
    String m_mimeType;
    String m_storeDevice;
   
    SchedulerFrame(int frameNum, String frameName, String fileName, String mimeType)
    {
      super(frameNum, frameName);
      m_fileName = fileName;
      m_mimeType = mimeType;
      // Captured at construction, so a frame built on device A and serialized to device B still
      // names A as its store.
      m_storeDevice = DotcomConfig.selfId();
    }
    
    @Override
    public String getUrl(Session session)
    {
      String prefix = "";
      // A prefix is needed only when rendering on a device other than the store; otherwise the URL
      // stays relative to the current host.
      if (!DotcomConfig.selfId().equals(m_storeDevice)) {
        try {
          DotcomDevice dev = DotcomConfig.getConfig().getDevice(m_storeDevice);
          String ip = dev.getDICOMSettings().getProperty("SERVERIP");
          if (session.isSecureConnection()) {
            String port = IMEnvBase.getEnv("HTTPS_PORT");
            prefix = "https://"+ip+(port==null? "" : ":" + port);
          } else {
            String port = IMEnvBase.getEnv("HTTP_PORT");
            prefix = "http://"+ip+(port==null? "" : ":" + port);
          }
        } catch (Throwable th) {
        }
      }
      // File name and MIME type are URL-encoded because the relative file name can contain slashes
      // and other special characters.
      return prefix+"/cases/showattachment.jsp?cFileName="+Helper.URLEncodeUTF8(m_fileName)+
        "&cExport=true&cEmbed=true&cContentType="+Helper.URLEncodeUTF8(m_mimeType);
    }
  }
  
  /**
   * Single-frame PDF held in a PACS study; frame number 0 and a null frame name, since a PDF is
   * shown as one document.
   */
  public static class PacsPdfFrame extends Frame
  {
    private static final long serialVersionUID = 8898441008960369470L;
    String m_study;
    String m_fileName;
    String m_sopiuid;
    
    PacsPdfFrame(String study, String fileName, String sopiuid)
    {
      super(0, null);
      m_study = study;
      m_fileName = fileName;
      m_sopiuid = sopiuid;
    }
    
    @Override
    public String getUrl(Session session)
    {
      String redirHost = "";
      String sessionIdPart = "";
      try {
        // The redirect host is non-null only when the study is served elsewhere; in that case the
        // session id is appended so the other host can tie the request to this session.
        redirHost = RedirectToolbox.getRedirectForStudy(session, m_study);
        if (redirHost==null) {
          redirHost = "";
        } else {
          sessionIdPart = "&sessionid=" + session.getSessionId();
        }
      } catch (IMException e) {
      }        
      // "study/file" is URL-encoded as one value of the f parameter.
      return redirHost+"/cases/document.jsp?f=" + 
        Helper.URLEncodeUTF8(m_study+"/"+m_fileName)+
        sessionIdPart;
    }
  }
  
  /**
   * One frame of a multi-frame DICOM object, fetched as a rendered JPEG; the frame name is the
   * decimal frame number.
   */
  public static class PacsJpegFrame extends Frame
  {
    private static final long serialVersionUID = 4400873019406825377L;
    String m_study;
    String m_fileName;
    String m_sopiuid;
    
    PacsJpegFrame(int frameNum, String study, String fileName, String sopiuid)
    {
      super(frameNum, ""+frameNum);
      m_study = study;
      m_fileName = fileName;
      m_sopiuid = sopiuid;
    }
    
    @Override
    public String getUrl(Session session)
    {
      String redirHost = "";
      String redirPar = "";
      try {
        redirHost = RedirectToolbox.getRedirectForStudy(session, m_study);
        if (redirHost==null) {
          redirHost = "";
        } else {
          // This frame type passes the session as ParentSession, while PacsPdfFrame uses
          // sessionid.
          redirPar = "&ParentSession=" + session.getSessionId();
        }
      } catch (IMException e) {
      }        
      // The path is not URL-encoded here, e.g. study S, file F, frame 3 gives
      // "/cases/frame.jsp?f=S/F_3.w.jpg".
      return redirHost+"/cases/frame.jsp?f="+
        m_study+"/"+m_fileName+"_"+m_frameNum+ ".w.jpg"+redirPar;
    }
    
    @Override
    public String getThumbnailUrl(Session session, int thWidth, int thHeight)
    {
      String redirHost = "";
      String redirPar = "";
      try {
        redirHost = RedirectToolbox.getRedirectForStudy(session, m_study);
        if (redirHost==null) {
          redirHost = "";
        } else {
          redirPar = "&ParentSession=" + session.getSessionId();
        }
      } catch (IMException e) {
      }        
      // The size is put into the image name, e.g. frame 3 at 120x90 gives "S/F_3.120x90w.jpg".
      return redirHost+"/cases/frame.jsp?f="+
        m_study+"/"+m_fileName+"_"+m_frameNum+ "." + thWidth + "x" + thHeight + "w.jpg"+redirPar;
    }
  }
  
  /**
   * Named document with a doc type and an ordered list of frames. Subclasses decide how a doc type
   * change or a delete reaches the storage: the scheduler file store or the PACS owner device.
   */
  public static abstract class Attachment implements Serializable
  {
    private static final long serialVersionUID = -5252333354393304762L;
    String m_name;
    TYPE m_type;
    String m_docType;
    /**
     * Frames keep insertion order, which callers use as page order.
     */
    Vector<Frame> m_frames;
    
    /**
     * Used for single-frame attachments; the other constructor starts empty and callers add frames
     * one by one.
     */
    Attachment(String name, TYPE type, String docType, Frame frame)
    {
      this(name, type, docType);
      m_frames.add(frame);
    }
    
    public Attachment(String name, TYPE type, String docType)
    {
      m_name = name;
      m_type = type;
      m_docType = docType;
      m_frames = new Vector<Frame>();
    }
    
    /**
     * Package-private; getGenericAttachment and getNonGenericAttachment use it to fill in the doc
     * type from a page when the directory-level lookup found none.
     */
    void setDocType(String docType) {
      m_docType = docType;
    }
    
    public void addFrame(Frame frame) {
      m_frames.add(frame);
    }
    
    public String getName() {
      return m_name;
    }
    
    public TYPE getType() {
      return m_type;
    }
    
    public String getDocType() {
      return m_docType;
    }
    
    /**
     * Returns the live vector, so changes a caller makes are seen by the attachment.
     */
    public Vector<Frame> getFrames() {
      return m_frames;
    }

    public abstract boolean changeDocType(String docType);
    
    public abstract boolean deleteAttachment(Session session, String user, String docTypeBehavior);
  }
  
  /**
   * Attachment stored as a file or page directory under the scheduler repository of one device.
   */
  public static class SchedulerAttachment extends Attachment
  {
    private static final long serialVersionUID = 4032975858906148388L;
    String m_absFileName;
    /**
     * Order id that, together with the attachment name, finds the file again on the storage
     * device.
     */
    String m_orderid;
    /** The device on which it is saved */
    String m_storageDevice;
   
    SchedulerAttachment(String orderId, String name, TYPE type, String docType, String absFileName, Frame frame)
    {
      super(name, type, docType, frame);
      m_orderid = orderId;
      // Set to the device that built the object; RMI calls use it to reach the device holding the
      // file.
      m_storageDevice = DotcomConfig.selfId();
      m_absFileName = absFileName;
    }

    public SchedulerAttachment(String orderId, String name, TYPE type, String docType, String absFileName)
    {
      super(name, type, docType);
      m_orderid = orderId;
      m_storageDevice = DotcomConfig.selfId();
      m_absFileName = absFileName;
    }

    public String getAbsFileName() {
      return m_absFileName;
    }
    
    @Override
    public boolean changeDocType(String docType)
    {
      try {
        // No RMI context is passed; rmiChangeSchedulerDocType routes toward m_storageDevice. Any
        // exception is logged and reported as false.
        return AttachmentManager.rmiChangeSchedulerDocType(null, m_storageDevice, m_orderid, m_name, docType).booleanValue();
      } catch (Exception e) {
        Helper.ERRORLOG("changeDocType", Helper.throwable2String(e));
        return false;
      }
    }
    
    @Override
    public boolean deleteAttachment(Session session, String user, String docTypeBehavior)
    {
      try {
        // Deletion always treats the attachment as generic, and docTypeBehavior is passed as the
        // repository type used to find the file.
        boolean ret = AttachmentManager.deleteSchedulerAttachment(m_storageDevice, m_orderid, m_name, docTypeBehavior, true);
        // The delete event is sent only after a successful delete; the order id is put in the
        // study UID field of the log info.
        if (ret) {
          StudyLogInfo studyInfo = new StudyLogInfo();
          studyInfo.setStudyUid(m_orderid);
          OrderAttachmentDeleteEvent event = new OrderAttachmentDeleteEvent("AttachmentManager", session.getUser().getUserId(),session.getSessionId(), studyInfo, m_name);
          LogToolbox.sendEvent(event);
        }
        return ret;
      } catch (Exception e) {
        Helper.ERRORLOG("deleteAttachment", Helper.throwable2String(e));
        return false;
      }
    }
  }
  
  /**
   * Attachment held as a DICOM object in a PACS study; cols and rows come from the object table
   * for JPEG attachments and stay 0 for PDF.
   */
  public static class PACSAttachment extends Attachment
  {
    private static final long serialVersionUID = -6446693051998305834L;
    String m_study;
    int m_cols;
    int m_rows;
    
    public PACSAttachment(String study, String name, TYPE type, String docType, Frame frame)
    {
      super(name, type, docType, frame);
      m_study = study;
      m_cols = 0;
      m_rows = 0;
    }

    public PACSAttachment(String study, String name, TYPE type, String docType, int cols, int rows)
    {
      super(name, type, docType);
      m_study = study;
      m_cols = cols;
      m_rows = rows;
    }

    @Override
    public boolean changeDocType(String docType)
    {
      try {
        // Goes through rmiChangePACSDocType, which runs the change on the study's owner device or
        // forwards it there.
        return AttachmentManager.rmiChangePACSDocType(null, m_study, m_name, docType).booleanValue();
      } catch (Exception e) {
        Helper.ERRORLOG("changeDocType", "Exception: " + Helper.throwable2String(e));
        return false;
      }
    }
    
    @Override
    public boolean deleteAttachment(Session session, String user, String docTypeBehavior)
    {
      try {
        // The RMI context is built from the session because the owner-side deletion reads the
        // session back from the context for StudyRemover.
        return AttachmentManager.rmiDeletePACSAttachment(RMISubstitute.createContext(session), m_study, user, m_name, docTypeBehavior).booleanValue();
      } catch (Exception e) {
        Helper.ERRORLOG("deleteAttachment", "Exception: " + Helper.throwable2String(e));
        return false;
      }
    }
  }
  
  /**
   * Result of genAttachmentSeries: a newly generated series UID plus the series number picked for
   * it.
   */
  public static class AttachmentSeries
  {
    String m_seriesUID;
    int m_seriesNumber;
    
    public AttachmentSeries(String uid, int number)
    {
      m_seriesUID = uid;
      m_seriesNumber = number;
    }
    
    public String getUID() {
      return m_seriesUID;
    }
    
    public int getNumber() {
      return m_seriesNumber;
    }
  }
  
  /**
   * One object-table row about a study attachment. It is Serializable so rmiGetObjectTableResult
   * can return it from another device. getObjectTableResult fills m_sopcluid only for rows with
   * zero frames.
   */
  public static class ObjectTableResult implements Serializable
  {
    private static final long serialVersionUID = 2768628788167143019L;
    public String m_fname;
    public String m_sopiuid;
    public String m_docType;
    public int m_frames;
    public int m_cols;
    public int m_rows;
    public String m_sopcluid;
    public ObjectTableResult(String fname, String sopiuid, String doctype, int frames, int cols, int rows, String sopcluid)
    {
      m_fname = fname;
      m_sopiuid = sopiuid;
      m_docType = doctype;
      m_frames = frames;
      m_cols = cols;
      m_rows = rows;
      m_sopcluid = sopcluid;
    }
  }
  
  /**
   * Read once when the class loads; later changes to the environment are not seen.
   */
  private static String m_tempdir = IMEnvBase.getEnv("TMP");
  private static String m_dirroot = IMEnvBase.getEnv("ATTACHMENT_DATA");
  private static String m_admindirroot = IMEnvBase.getEnv("ATTACHMENT_DATA");
  public final static String SCANTO_JPG = "jpg";
  public final static String SCANTO_PDF = "pdf";

  /**
   * Suffix of the sidecar file holding a doc type, e.g. "scan.pdf._doctype_"; getAdminNames uses
   * the same literal.
   */
  public final static String DOCTYPE_POSTFIX = "._doctype_";
  /**
   * Id of the fallback doc type; the doc type lists leave it out, and getAccess uses it when no
   * doc type is given.
   */
  public static final String DEFAULT_DOCTYPE = "0";
  public static final ACCESS DEFAULT_DOCTYPE_ACCESS = ACCESS.YES;
  
  public static final String UPLOADWINDOW_WIDTH  = "440";
  public static final String UPLOADWINDOW_HEIGHT = "300";
  /**
   * Keeps sidecar files out of listings, so name lists contain only attachments and page files.
   */
  private static FilenameFilter m_notDocTypeFilter = new FilenameFilter() {

    @Override
    public boolean accept(File dir, String name) {
      return ! name.endsWith(DOCTYPE_POSTFIX);
    }
    
  };
  
  /**
   * Runs the external createUID tool with "series". A non-zero exit code, null output or blank
   * output raises IMException; otherwise the trimmed output is the UID.
   */
  public static String genSeriesUID()
    throws IMException
  {
    String seriesUID = null;
    Vector<String> cmd = new Vector<String>();
   
    cmd.add(IMEnvBase.getEnv("UTILS_HOME") + "/bin/createUID");
    cmd.add("series");

    RunCommandResult runResult = Helper.runCommandEx((String[])(cmd.toArray(new String[0])));
    if (runResult.getExitCode() != 0)
        throw new IMException("Generate series UID error: " + runResult.getError());
    if (runResult.getOutput() == null)
        throw new IMException("Generated series UID is NULL");
    seriesUID = runResult.getOutput().trim();
    if("".equals(seriesUID))
     throw new IMException("Generated series UID is empty");
    Syslog.debugLog("genSeriesUID", "Generated Series UID: " + seriesUID);
    return seriesUID;
  }
  
  /**
   * Picks a free series number for a new attachment series in a study. It starts at the doc type's
   * configured number, or "1", read as hex. It then walks the existing series numbers of the study
   * in ascending order until it finds a gap, or a number already used by seriesUID. The result is
   * converted back to hex text.
   */
  public static String getSeriesNumber(String studyIUID, String docType, String seriesUID)
  {
    String startNo = "1";

    Helper.DEBUG("DicomUpload", "doctype:" + docType);
    if (docType != null) {
      // A doc type with no configured number, or an empty one, falls back to "1".
      startNo = getDoctypeSeriesNumberFromID(docType);
      if (startNo == null || "".equals(startNo))
        startNo = "1";
    }
    
    TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
    
    Helper.DEBUG("DicomUpload", "startNoy: " + startNo);
    String seriesNumber = startNo;
    String nextValue = null;
    String seriesHex = null;
    
    try
    {
      int i;
      
      String seriesNumberName = tb.getDbName("SRNM");
      String studyUIDName = tb.getDbName("SYUI");
      String seriesUIDName = tb.getDbName("SRUI");

      try
      {
        // The start is parsed as hex and kept as decimal text for the SQL comparison, e.g. "a"
        // gives "10". Text that is not hex ends the method with the unconverted start value.
        i = Integer.valueOf(seriesNumber, 16).intValue();
        seriesHex = "" + i;
      }
      catch (Throwable th)
      {
        Helper.ERRORLOG("DicomUpload", "hex convert exception, number:" + seriesNumber);
        return startNo;
      }
      // Only the study UID is bound as a parameter; column and table names come from the broker
      // and environment, and the decimal start value is inlined. Ascending order lets the loop
      // stop at the first gap.
      String query = "select distinct " + seriesNumberName + " from " + IMEnvBase.getEnv("OBJECTTBL") + " where " + studyUIDName + "=?" + " AND " + seriesNumberName + " >= " + seriesHex + " ORDER BY " + seriesNumberName;

      Helper.DEBUG("DicomUpload", "query: " + query);
      PreparedStatement st = IMEnv.getDB().prepareStatement(query);
      st.setString(1, studyIUID);
      ResultSet rs = st.executeQuery();
      while (rs.next())
      {
        String foundStr = rs.getString(seriesNumberName);
        
        Helper.DEBUG("DicomUpload", "Found seriesNumber: '" + foundStr + "'");
        Helper.DEBUG("DicomUpload", "seriesHex: '" + seriesHex + "'");
        // A row different from the expected value means the expected number is free, so it is
        // kept.
        if (!seriesHex.equals(foundStr)) {
          break;
        }
        
        // When a series UID is given, a number already used by that series is reused, not skipped.
        if (seriesUID != null) {
          String query2 = "select distinct " + seriesUIDName + " from " + IMEnvBase.getEnv("OBJECTTBL") + " where " + studyUIDName + "=?" + " AND " + seriesNumberName + " = " + foundStr;
          
          Helper.DEBUG("DicomUpload", "query2: " + query2);
          boolean foundUID = false;
          PreparedStatement st2 = IMEnv.getDB().prepareStatement(query2);
          st2.setString(1, studyIUID);
          ResultSet rs2 = st2.executeQuery();
          while (rs2.next())
          {
            String foundSeriesUID = rs2.getString(seriesUIDName);
            if (seriesUID.equals(foundSeriesUID))
            {
              foundUID = true;
              break;
            }
          }
          st2.close();
          if (foundUID) {
            break;
          }
        }
        
        // Advances the expected number. A result that cannot be read as hex stops the walk at the
        // current value.
        nextValue = IMTypeiS.getNextValue(seriesHex);
        try
        {
           i = Integer.valueOf(nextValue, 16).intValue();
           nextValue = "" + i;
        }
        catch (Throwable th)
        {
          Helper.ERRORLOG("DicomUpload", "hex convert exception (1), nextValue:" + nextValue);
          
          break;
        }
        Helper.DEBUG("DicomUpload", "nextValue: '" + nextValue + "'");
        
        seriesHex = nextValue;
      }
    }
    catch (SQLException e)
    {
      // Any SQL failure returns the start value unconverted.
      Helper.ERRORLOG("MySQL Exception:" + Helper.throwable2String(e));
      
      return startNo;
    }
    Helper.DEBUG("DicomUpload", "seriesNumber (0):" + seriesHex);
    
    try
    {
      // Converts the decimal text back to hex, e.g. "12" becomes "c". If the text is not numeric,
      // seriesNumber keeps the start value.
      Integer value = Integer.valueOf(seriesHex);
      seriesNumber = Integer.toHexString(value.intValue());
    }
    catch (Throwable th)
    {
      Helper.DEBUG("DicomUpload", "hex convert exc (1), number:" + seriesHex);
    }
    
    return seriesNumber;
  }
  
  /**
   * Combines the series number found by getSeriesNumber with a freshly generated UID; a number
   * that does not parse as a decimal int leaves the default 1.
   */
  public static AttachmentSeries genAttachmentSeries(String study, String doctype)
    throws SQLException, IMException
  {
    int seriesNumberInt = 1;

    // With a null UID no existing series can match, so the walk stops only at a gap.
    String seriesNumber = getSeriesNumber(study, doctype, null);
    try
    {
      seriesNumberInt = Integer.parseInt(seriesNumber);
    }
    catch (Throwable e) {}
    Syslog.debugLog("genAttachmentSeries", "Series Number: " + seriesNumberInt);

    String seriesUID = genSeriesUID();
    Syslog.debugLog("genAttachmentSeries", "Generated Series UID: " + seriesUID);
    
    return new AttachmentSeries(seriesUID, seriesNumberInt);
  }

  public static boolean isDocumentPACStype(String docType)
  {
    return true;
  }
  
  /**
   * Finds the behavior of a doc type, matching it by id or by display name. With several matching
   * rows the last one wins; no row or an SQL error gives null. A null doc type is looked up as the
   * default "0".
   */
  public static String getBehavior(String docType)
  {
    String behav = null;
    if (docType == null)
      docType = DEFAULT_DOCTYPE;
    TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
    
    try
    {
      String behavName = tb.getDbName("DTBE");
      String query = "select " + behavName + " from " + IMEnvBase.getEnv("DOCTYPETBL") + " where " + tb.getDbName("DTUI") + "=? or " + tb.getDbName("DTNA") + "=?";

      Helper.DEBUG("query: " + query);
      PreparedStatement st = IMEnv.getDB().prepareStatement(query);
      st.setString(1, docType);
      st.setString(2, docType);
      ResultSet rs = st.executeQuery();
      while (rs.next()) {
        behav = rs.getString(behavName);
      }
      st.close();
    }
    catch (SQLException e)
    {
      Helper.ERRORLOG("MySQL EXCEPTION:" + Helper.throwable2String(e));
    }
    
    return behav;
  }
  
  /**
   * Returns the ids of doc types with the given behavior whose Doctype_D column is 'no', leaving
   * out id "0", ordered by display name. A null behavior or an SQL error gives an empty list,
   * never null.
   */
  public static List<String> getDocumentTypesID(String behavior)
  {
    List<String> types = new ArrayList<String>();
    if (behavior == null) {
      return types;
    }
    TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
    try
    {
      String idName = tb.getDbName("DTUI");
      String nameName = tb.getDbName("DTNA");
      String query = "select " + idName + " from " + IMEnvBase.getEnv("DOCTYPETBL") + " where " + tb.getDbName("DTBE") + "=? AND " + " Doctype_D='no' AND " + idName + " != '0' order by " + nameName;

      Helper.DEBUG("query: " + query);
      PreparedStatement st = IMEnv.getDB().prepareStatement(query);
      st.setString(1, behavior);
      ResultSet rs = st.executeQuery();
      while (rs.next())
      {
        String type = rs.getString(idName);
        if (type != null) {
          types.add(type);
        }
      }
      st.close();
    }
    catch (SQLException e)
    {
      Helper.ERRORLOG("MySQL EXCEPTION:" + Helper.throwable2String(e));
    }
    
    return types;
  }
  
  /**
   * Same filter and order as getDocumentTypesID, but returns display names; getDoctypeData builds
   * its output from this list.
   */
  public static List<String> getDocumentTypesDisplay(String behavior)
  {
    List<String> types = new ArrayList<String>();
    if (behavior == null) {
      return types;
    }
    TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
    try
    {
      String nameName = tb.getDbName("DTNA");
      String idName = tb.getDbName("DTUI");
      String query = "select " + nameName + " from " + IMEnvBase.getEnv("DOCTYPETBL") + " where " + tb.getDbName("DTBE") + "=? AND " + " Doctype_D='no' AND " + idName + " != '0'" + "  order by " + nameName;

      Helper.DEBUG("getDocumentTypesDisplay", "query: " + query);
      PreparedStatement st = IMEnv.getDB().prepareStatement(query);
      st.setString(1, behavior);
      ResultSet rs = st.executeQuery();
      while (rs.next())
      {
        String type = rs.getString(nameName);
        if (type != null) {
          types.add(type);
        }
      }
      st.close();
    }
    catch (SQLException e)
    {
      Helper.ERRORLOG("MySQL EXCEPTION:" + Helper.throwable2String(e));
    }
    
    return types;
  }
  
  /**
   * Looks only at the text after the last dot, ignoring case, so "SCAN.JPG" is an image and "scan"
   * is not.
   */
  public static boolean isImage(String fileName)
  {
    if (fileName == null) {
      return false;
    }
    int extIndex = fileName.lastIndexOf(".");
    if (extIndex == -1) {
      return false;
    }
    String ext = fileName.substring(extIndex + 1).toLowerCase();
    return ("jpg".equals(ext)) || 
    ("jpeg".equals(ext)) || 
    ("gif".equals(ext)) || 
    ("tif".equals(ext)) || 
    ("tiff".equals(ext)) || 
    ("png".equals(ext)) || 
    ("bmp".equals(ext));
  }
  
  /**
   * Same extension rule as isImage, accepting only "pdf" in any case.
   */
  public static boolean isPdf(String fileName)
  {
    if (fileName == null) {
      return false;
    }
    int extIndex = fileName.lastIndexOf(".");
    if (extIndex == -1) {
      return false;
    }
    String ext = fileName.substring(extIndex + 1).toLowerCase();
    return ("pdf".equals(ext));
  }
  
  public static String getTempDir()
  {
    return m_tempdir;
  }
  
  /**
   * True if the attachment exists as a file or as a page directory. Multi-page attachments are
   * stored as a directory named without the extension, so "scan.jpg" also counts when "scan"
   * exists.
   */
  public static boolean exists(String type, String id, String name)
  {
    String attDir = getRepositoryDir(type, id);
    if (attDir == null) {
      return false;
    }
    // fileInDir rejects a name that would resolve outside the attachment directory.
    String needname = fileInDir(attDir, name);
    String neednameNoext = getNameWithoutExtension(needname);
    File needFile = new File(needname);
    File needFileNoext = new File(neednameNoext);
    return (needFile.exists()) || (needFileNoext.exists());
  }
  
  public static boolean existsGeneric(String type, String id, String name)
  {
    return exists(makeGenericName(type), id, name);
  }
  
  /**
   * The repository lookup may create repository config files as a side effect, even when the
   * method then returns false.
   */
  public static boolean existsGenericDirectory(String type, String id)
  {
    String dir = getRepositoryDir(makeGenericName(type), id);
    if(dir == null)
      return false;
    else
      return new File(dir).exists();
  }
  
  /**
   * A multi-page attachment is a directory and a single one is a file; a path that does not exist
   * returns false.
   */
  public static boolean isMultipleAbs(String absFileName)
  {
    File needFile = new File(absFileName);
    return needFile.isDirectory();
  }
  
  public static boolean isMultiple(String relativeFileName)
  {
    // The name is relative to the attachment root and is checked to stay under it.
    String needname = fileInDir(getDirRoot(), relativeFileName);
    File needFile = new File(needname);
    return needFile.isDirectory();
  }
  
  public static boolean isMultiple(String type, String id, String name)
  {
    String attDir = getRepositoryDir(type, id);
    if (attDir == null) {
      return false;
    }
    String needname = fileInDir(attDir, name);
    File needFile = new File(needname);
    return needFile.isDirectory();
  }
  
  public static boolean isMultipleGeneric(String type, String id, String name)
  {
    return isMultiple(makeGenericName(type), id, name);
  }
  
  /**
   * Stores an uploaded temp file as the attachment "name" of type and id, creating the directory
   * if needed. PDFs are converted with convertToPDF, which deletes the temp file. Images are
   * renamed into place, and a missing extension gets ".jpg". The doc type sidecar is written last.
   * Returns false, leaving the temp file in place, when the target exists and overwrite is false.
   */
  public static boolean create(String type, String id, String name, String tmpFileName, boolean overwrite, boolean isPDF, String docType)
    throws IMException
  {
    Helper.DEBUG("normal create, type:" + type + " ,id:" + id + " ,name:" + name);

    String actdir = createDir(type, id);
    Helper.DEBUG("actdir:" + actdir);
    File actdirFile = new File(actdir);
    if ((!actdirFile.exists()) && 
      (!actdirFile.mkdirs())) {
      throw new RuntimeException("Couldn't create directory " + actdir + " in Upload");
    }
    String needname = makeFileName(type, id, name);
    Helper.DEBUG("needname:" + needname);
    File needFile = new File(needname);
    File tmpFile = new File(tmpFileName);
    // This check uses the requested name; the PDF branch can still change the extension of the
    // final target.
    if ((needFile.exists()) && (!overwrite)) {
      return false;
    }
    if (isPDF)
    {
      needname = convertToPDF(tmpFileName, needname, true);
    }
    else
    {
      String ext = getExtension(needname);
      // e.g. "scan" is stored as "scan.jpg".
      if ("".equals(ext))
      {
        ext = ".jpg";
        needname = needname + ext;
      }
      if (".jpg".equals(ext))
      {
        // The extensionless name is where a multi-page version of the same attachment would be
        // kept as a directory.
        String coreName = getNameWithoutExtension(needname);
        String jpgNeedName = coreName + ext;
        File jpgNeedFile = new File(jpgNeedName);
        if ((jpgNeedFile.exists()) && (!overwrite)) {
          return false;
        }
        File coreFile = new File(coreName);
        // Removing that directory lets the single JPEG replace an earlier multi-page upload of the
        // same name.
        if (coreFile.exists())
        {
          Helper.removeDirectoryRecursively(coreName);
          Helper.DEBUG("Directory deleted:" + coreName);
        }
        needFile = jpgNeedFile;
      }
      // The temp file is moved, not copied; a failed move raises RuntimeException, not
      // IMException.
      if (!Helper.renameToNotThrowsException(tmpFile, needFile)) {
        throw new RuntimeException("Couldn't rename file " + tmpFileName + " to " + needname);
      }
    }
    // The sidecar goes next to the final name, e.g. "scan.pdf._doctype_" after a conversion.
    createDocType(needname, docType);
    return true;
  }
  
  /**
   * Strips the extension only when the last dot is after the last slash or backslash, e.g.
   * "dir/x.tar.gz" gives "dir/x.tar" and "a.b/c" is unchanged.
   */
  public static String getNameWithoutExtension(String fileName)
  {
    int slash1 = fileName.lastIndexOf("/");
    int slash2 = fileName.lastIndexOf("\\");
    int lastslash;
    if (slash1 > slash2) {
      lastslash = slash1;
    } else {
      lastslash = slash2;
    }
    int dotpos = fileName.lastIndexOf(".");
    if ((dotpos != -1) && ((lastslash == -1) || (dotpos > lastslash))) {
      fileName = fileName.substring(0, dotpos);
    }
    return fileName;
  }
  
  /**
   * Returns the extension with its dot and its case, e.g. "x.JPG" gives ".JPG", so create's ".jpg"
   * check is case-sensitive; the result is "" when there is none.
   */
  public static String getExtension(String fileName)
  {
    int slash1 = fileName.lastIndexOf("/");
    int slash2 = fileName.lastIndexOf("\\");
    int lastslash;
    if (slash1 > slash2) {
      lastslash = slash1;
    } else {
      lastslash = slash2;
    }
    int dotpos = fileName.lastIndexOf(".");
    if ((dotpos != -1) && ((lastslash == -1) || (dotpos > lastslash))) {
      return fileName.substring(dotpos);
    }
    return "";
  }
  
  /**
   * Returns the last path segment for either kind of separator, or the whole string when there is
   * no separator.
   */
  public static String getRelativeName(String fileName)
  {
    int slash1 = fileName.lastIndexOf("/");
    int slash2 = fileName.lastIndexOf("\\");
    int lastslash;
    if (slash1 > slash2) {
      lastslash = slash1;
    } else {
      lastslash = slash2;
    }
    if (lastslash != -1) {
      fileName = fileName.substring(lastslash + 1);
    }
    return fileName;
  }
  
    /**
     * Cuts the last segment at its first underscore after removing the extension, e.g.
     * "/t/scan_3.jpg" gives "scan".
     */
    public static String getBaseName(String fileName)
  {
    if (fileName == null) {
      return null;
    }
    fileName = getRelativeName(fileName);
    fileName = getNameWithoutExtension(fileName);
    int underline = fileName.indexOf("_");
    if (underline != -1) {
      fileName = fileName.substring(0, underline);
    }
    return fileName;
  }
    
  /**
   * Reads the zero-based page index after the first underscore and returns it plus one, e.g.
   * "scan_0.jpg" gives 1 and "scan_2.jpg" gives 3. A non-numeric suffix gives -1. Without an
   * underscore the whole stem is parsed, so "5.jpg" gives 6.
   */
  public static int nameMultiple(String fileName)
  {
    int retval = -1;
    Helper.DEBUG("nameMultiple", "Called, filename: " + fileName);
    if (fileName == null) {
      return retval;
    }
    fileName = getRelativeName(fileName);
    Helper.DEBUG("nameMultiple", "relative name: " + fileName);
    fileName = getNameWithoutExtension(fileName);
    int underline = fileName.indexOf("_");
    if (underline != -1)
      fileName = fileName.substring(underline + 1);
    Helper.DEBUG("filename trimmed:", fileName);
    try
    {
      retval = Integer.parseInt(fileName) + 1;
    }
    catch (Throwable e) {}
    return retval;
  }
  
  /**
   * Stores one page of a scan. One-page scans, or pages whose number cannot be read, go to the
   * single-file create paths. Other pages are stored as "name#N.ext" inside a directory named
   * after the attachment. Page 1 resets that directory, so pages must arrive starting with page 1.
   * When isPDF is set and the last page arrives, the pages are merged into "<dir>.pdf" and the
   * directory is removed.
   */
  public static boolean createScanned(String genaFileName, String type, String id, String name, String tmpFileName, boolean overwrite, boolean isGeneric, String numPages, boolean isAdmin, boolean isPDF, String docType)
    throws IMException
  {
    Helper.DEBUG("createScanned", "Called, ");
    
    int multipleNum = -1;
    int numPagesInt = 0;
    try
    {
      // A missing or non-numeric page count stays 0 and leads to the single-file path.
      numPagesInt = Integer.parseInt(numPages);
    }
    catch (Exception exception) {}
    if (numPagesInt > 1) {
      multipleNum = nameMultiple(genaFileName);
    }
    if (multipleNum == -1)
    {
      if (isAdmin) {
        return createAdmin(name, tmpFileName, overwrite, isPDF, docType);
      }
      if (isGeneric) {
        return createGeneric(type, id, name, tmpFileName, overwrite, isPDF, docType);
      }
      return create(type, id, name, tmpFileName, overwrite, isPDF, docType);
    }
    // Directory of the type and id, or the admin directory; it is created here if missing, before
    // the page directory below.
    String actdir;
    if (isAdmin) {
      actdir = getAdminDir();
    } else if (isGeneric) {
      actdir = createDir(makeGenericName(type), id);
    } else {
      actdir = createDir(type, id);
    }
    File actdirFile = new File(actdir);
    if (!actdirFile.exists())
    {
      Helper.DEBUG("createScanned", "Directory not exists: " + actdir + " in Upload");
      if (!actdirFile.mkdirs())
      {
        Helper.DEBUG("createScanned", "Couldn't create directory " + actdir + " in Upload");
        throw new RuntimeException("Couldn't create directory " + actdir + " in Upload");
      }
    }
    else
    {
      Helper.DEBUG("createScanned", "Directory exists: " + actdir + " in Upload");
    }
    String ext = getExtension(name);
    // single pages are stored as JPEG and only merged into a PDF after the last page
    if (("".equals(ext)) || (".pdf".equals(ext))) {
      ext = ".jpg";
    }
    // The extension is removed so the same stem names both the page directory and the page files.
    name = getNameWithoutExtension(name);
    String dirname;
    if (isAdmin) {
      dirname = makeAdminFileName(name);
    } else if (isGeneric) {
      dirname = makeFileName(makeGenericName(type), id, name);
    } else {
      dirname = makeFileName(type, id, name);
    }
    File dirFile = new File(dirname);
    // Page 1 starts a fresh upload: an existing directory is refused without overwrite, or else
    // deleted and recreated so pages from an older scan cannot mix in.
    if (multipleNum == 1)
    {
      if (dirFile.exists())
      {
        Helper.DEBUG("createScanned", "Directory exists: " + dirname + " in Upload");
        if (!overwrite)
        {
          Helper.DEBUG("createScanned", "not overwrite!");
          return false;
        }
        Helper.removeDirectoryRecursively(dirname);
        Helper.DEBUG("createScanned", "Directory deleted: " + dirname + " in Upload");
        if (!dirFile.mkdirs())
        {
          Helper.DEBUG("createScanned", "Couldn't create directory " + dirname + " in Upload");
          throw new RuntimeException("Couldn't create directory " + dirname + " in Upload");
        }
        Helper.DEBUG("createScanned", "Directory created: " + dirname + " in Upload");
      }
      else
      {
        if (!dirFile.mkdirs())
        {
          Helper.DEBUG("createScanned", "Couldn't create directory " + dirname + " in Upload");
          throw new RuntimeException("Couldn't create directory " + dirname + " in Upload");
        }
        Helper.DEBUG("createScanned", "Directory created: " + dirname + " in Upload");
      }
    }
    else if (!dirFile.exists())
    {
      Helper.DEBUG("createScanned", "Directory not exists " + dirname + " in Upload, file number: " + multipleNum);
      if (!dirFile.mkdirs())
      {
        Helper.DEBUG("createScanned", "Couldn't create directory " + dirname + " in Upload");
        throw new RuntimeException("Couldn't create directory " + dirname + " in Upload");
      }
    }
    // e.g. directory ".../scan", name "scan", page 2 and ".jpg" give ".../scan/scan#2.jpg";
    // getDocType relies on the page-1 form of this naming.
    String needname = dirname + "/" + name + "#" + multipleNum + ext;
    Helper.DEBUG("filename composed:", needname);
    File needFile = new File(needname);
    File tmpFile = new File(tmpFileName);
    if ((needFile.exists()) && (!overwrite)) {
      return false;
    }
    if (!Helper.renameToNotThrowsException(tmpFile, needFile)) {
      throw new RuntimeException("Couldn't rename file " + tmpFileName + " to " + needname);
    }
    createDocType(needname, docType);
    // The merge runs only for the page whose number equals the page count, i.e. the last one.
    if ((isPDF) && (multipleNum == numPagesInt))
    {
      // The "name*" pattern is passed to convert as one argument, and the PDF is written next to
      // the page directory as "<dir>.pdf".
      convertToPDF(dirname + "/" + name + "*", dirname + ".pdf", false);
      createDocType(dirname + ".pdf", docType);
      // Removing the page directory after the PDF and its sidecar are written leaves only the
      // merged document.
      Helper.removeDirectoryRecursively(dirname);
    }
    return true;
  }
  

    public static boolean createGeneric(String type, String id, String name, String tmpFileName, boolean overwrite, boolean isPDF, String docType)
    throws IMException
  {
    return create(makeGenericName(type), id, name, tmpFileName, overwrite, isPDF, docType);
  }
  
  /**
   * Like create but in the flat admin directory, with no ".jpg" handling and no removal of a page
   * directory; a failed rename raises IMException.
   */
  public static boolean createAdmin(String filename, String tmpFileName, boolean overwrite, boolean isPDF, String docType)
    throws IMException
  {
    String needname = fileInDir(getAdminDir(), filename);
    File needFile = new File(needname);
    File tmpFile = new File(tmpFileName);
    if ((needFile.exists()) && (!overwrite)) {
      return false;
    }
    if (isPDF)
      needname = convertToPDF(tmpFileName, needname, true);
    else if (!Helper.renameToNotThrowsException(tmpFile, needFile)) {
      throw new IMException("Couldn't rename file " + tmpFileName + " to " + needname);
    }
    createDocType(needname, docType);
    return true;
  }
  
  /**
   * Discards an upload that will not be stored: true if the temp file existed and was deleted,
   * false if there was none.
   */
  public static boolean dontOverwrite(String tmpFileName)
    throws IMException
  {
    File tmpFile = new File(tmpFileName);
    if (tmpFile.exists())
    {
      if (!tmpFile.delete()) {
        throw new IMException("Couldn't delete file " + tmpFileName);
      }
      return true;
    }
    return false;
  }
  
  public static boolean dontOverwriteGeneric(String tmpFileName)
    throws IMException
  {
    return dontOverwrite(tmpFileName);
  }
  
  /**
   * Lists generic attachments whose doc type access for the user and location is YES or HIDDEN; NO
   * drops the name. Null means the directory does not exist.
   */
  public static String[] getNamesGenericVisible(String type, String id, String user, LOCATION location, boolean sortByDate)
  {
    String[] names = getNames(makeGenericName(type), id, sortByDate);
    if (names == null) {
      return null;
    }
    List<String> visibleNames = new ArrayList<String>();
    for (int i = 0; i < names.length; i++)
    {
      String absFileName = getFileGeneric(type, id, names[i]);
      String docType = getDocType(absFileName);
      ACCESS access = getAccess(docType, user, location);
      if ((ACCESS.YES.equals(access)) || (ACCESS.HIDDEN.equals(access))) {
        visibleNames.add(names[i]);
      }
    }
    return (String[])visibleNames.toArray(new String[0]);
  }
  
  public static String[] getNames(String type, String id)
  {
    return getNames(type, id, false);
  }
  
  /**
   * Null when the repository has no location for the id or the directory is missing. Names are
   * sorted case-insensitively by default, or by modification time with the oldest first.
   */
  public static String[] getNames(String type, String id, boolean sortByDate)
  {
    String actdir = makeDirName(type, id);
    if (actdir == null) {
      return null;
    }
    File actdirFile = new File(actdir);
    if (!actdirFile.exists()) {
      return null;
    }
    if (!sortByDate)
      return Helper.sortCaseInSensitive(actdirFile.list(m_notDocTypeFilter));
    File[] files = actdirFile.listFiles(m_notDocTypeFilter);
    Arrays.sort(files, new Comparator<File>()
    {
      @Override
      public int compare(File f1, File f2) {
        // Comparing Long values avoids the overflow that subtracting two timestamps could cause.
        return Long.valueOf(f1.lastModified()).compareTo(Long.valueOf(f2.lastModified()));
      }
    });
    return Helper.getNamesFromFiles(files);
  }
  
  public static String[] getNamesGeneric(String type, String id)
  {
    return getNames(makeGenericName(type), id);
  }
  
  public static String[] getNamesGeneric(String type, String id, boolean sortbyDate)
  {
    return getNames(makeGenericName(type), id, sortbyDate);
  }
  
  /**
   * The filter rejects directories unless their name ends with the sidecar suffix, and lets every
   * regular file through. The result is sorted in natural, case-sensitive order, unlike getNames.
   */
  public static String[] getAdminNames()
  {
    String actdir = getAdminDir();
    File actdirFile = new File(actdir);
    if (!actdirFile.exists()) {
      return null;
    }
    DirectoryStream.Filter<Path> noDirFilter = new DirectoryStream.Filter<Path>()
    {
      @Override
      public boolean accept(Path path) throws IOException {
        Path fileNamePath = path == null ? null : path.getFileName();
        if (fileNamePath != null)
        {
          String name = fileNamePath.toString();
          return (Files.isDirectory(path)) && (!name.endsWith("._doctype_")) ? false : true;
        }
        return false;
      }
    };
    String[] files = Helper.getDirectoryContentAsStringArray(actdir, noDirFilter);
    if (files == null) {
      return null;
    }
    Arrays.sort(files);
    return files;
  }
  
  /**
   * Page names inside a multi-page directory, in case-insensitive string order, so "#10" sorts
   * before "#2".
   */
  public static String[] getNamesMultiple(String relFileName)
  {
    String actdir = fileInDir(getDirRoot(), relFileName);
    return getNamesMultipleAbs(actdir);
  }
  
  public static String[] getNamesMultipleAbs(String absFileName)
  {
    File actdirFile = new File(absFileName);
    if (!actdirFile.exists()) {
      return null;
    }
    return Helper.sortCaseInSensitive(actdirFile.list(m_notDocTypeFilter));
  }
  
  /**
   * Counts the pages of a multi-page attachment; 0 when the directory listing is null.
   */
  public static int getMultipleNum(String type, String id, String name)
  {
    String absName = getFile(type, id, name);
    String[] imageNames = getNamesMultipleAbs(absName);
    if (imageNames == null) {
      return 0;
    }
    return imageNames.length;
  }
  
  public static int getMultipleNumGeneric(String type, String id, String name)
  {
    // The null check covers an attachment that does not exist.
    String absName = getFileGeneric(type, id, name);
    if (absName == null) {
      return 0;
    }
    String[] imageNames = getNamesMultipleAbs(absName);
    if (imageNames == null) {
      return 0;
    }
    return imageNames.length;
  }
  
  /**
   * Returns the absolute path only when it exists, for files and page directories alike; otherwise
   * null.
   */
  public static String getFile(String type, String id, String name)
  {
    String needname = makeFileName(type, id, name);
    if (needname == null) {
      return null;
    }
    File needFile = new File(needname);
    if (needFile.exists()) {
      return needname;
    }
    return null;
  }
  
  /**
   * Cuts the absolute path at its "/attachment/" segment to get a web path, e.g.
   * ".../attachment/order/x.pdf" gives "/attachment/order/x.pdf". Null when the file is missing or
   * the segment is absent.
   */
  public static String getFileLink(String type, String id, String name)
  {
    String needname = makeFileName(type, id, name);
    if (needname == null) {
      return null;
    }
    File needFile = new File(needname);
    if (needFile.exists())
    {
      int startpos = needname.indexOf("/attachment/");
      if (startpos == -1) {
        return null;
      }
      return needname.substring(startpos);
    }
    return null;
  }
  
  public static String getFileGeneric(String type, String id, String name)
  {
    return getFile(makeGenericName(type), id, name);
  }
  
  public static String getAdminFile(String filename)
  {
    String needname = fileInDir(getAdminDir(), filename);
    File needFile = new File(needname);
    Helper.DEBUG("getAdminFile", "needname:" + needname);
    if (needFile.exists())
    {
      Helper.DEBUG("getAdminFile", "exists");
      return needname;
    }
    return null;
  }
  
  public static boolean releaseFile(String type, String id, String name)
  {
    return true;
  }
  
  /**
   * A page directory is removed recursively, page sidecars included. A single file is deleted and
   * then its sidecar. A missing file still has any leftover sidecar removed and returns false. A
   * file that cannot be deleted raises IMException.
   */
  public static boolean delete(String type, String id, String name)
    throws IMException
  {
    String needname = makeFileName(type, id, name);
    Syslog.debugLog("AttachmentManager", "delete('" + type + "','" + id + "','" + name + "') : translated filename is" + needname);
    File needFile = new File(needname);
    if (needFile.exists())
    {
      // The directory check resolves the path again from the root-relative form of the same name.
      if (isMultiple(makeRelativeToRootFileName(type, id, name)))
      {
        Helper.removeDirectoryRecursively(needname);
        return true;
      }
      if (!needFile.delete()) {
        throw new IMException("Couldn't delete file " + needname);
      }
      deleteDocType(needname);
      return true;
    }
    deleteDocType(needname);
    return false;
  }
  
  /**
   * Same delete rules as delete, for a file in the admin directory.
   */
  public static boolean deleteAdmin(String filename)
    throws IMException
  {
    String needname = fileInDir(getAdminDir(), filename);
    File needFile = new File(needname);
    if (needFile.exists())
    {
      if (isMultipleAbs(needname))
      {
        Helper.removeDirectoryRecursively(needname);
        return true;
      }
      if (!needFile.delete()) {
        throw new IMException("Couldn't delete file " + needname);
      }
      deleteDocType(needname);
      return true;
    }
    deleteDocType(needname);
    return false;
  }
  
  /**
   * Same delete rules as delete, for a name relative to the attachment root.
   */
  public static boolean deleteFileWithRelativeName(String relName)
    throws IMException
  {
    String needname = fileInDir(m_dirroot, relName);
    Helper.DEBUG("AMDelete", "needname:" + needname);
    File needFile = new File(needname);
    if (needFile.exists())
    {
      if (isMultiple(relName))
      {
        Helper.removeDirectoryRecursively(needname);
        return true;
      }
      if (!needFile.delete()) {
        throw new IMException("Couldn't delete file " + needname);
      }
      deleteDocType(needname);
      return true;
    }
    deleteDocType(needname);
    return false;
  }
  
  public static boolean deleteGeneric(String type, String id, String name)
    throws IMException
  {
    return delete(makeGenericName(type), id, name);
  }
  
  /**
   * Returns the repository directory with the root prefix cut off, plus the name, e.g.
   * "order/7/scan.pdf"; null when the repository has no location for the id.
   */
  public static String getRelativeFileName(String type, String id, String name)
  {
    String dirAtt = getRepositoryDir(type, id);
    if (dirAtt == null) {
      return null;
    }
    dirAtt = cutRoot(dirAtt);
    return dirAtt + "/" + name;
  }
  
  public static String getRelativeFileNameGeneric(String type, String id, String name)
  {
    String dirAtt = getRepositoryDir(makeGenericName(type), id);
    if (dirAtt == null) {
      return null;
    }
    dirAtt = cutRoot(dirAtt);
    return dirAtt + "/" + name;
  }
  
  public static String getDirRoot()
  {
    return m_dirroot;
  }
  
  /**
   * Removes the id's resource from the generic repository of the type. Unless forced, it refuses
   * when the directory has any entry. An error while listing is ignored and deletion goes ahead. A
   * non-zero result from removeResource is logged and returns false.
   */
  public static boolean deleteEmptyGenericID(String type, String id, boolean isForced)
  {
    String repository = getRepositoryName(makeGenericName(type));
    RepositoryHandlerCommon rh = new RepositoryHandlerCommon(repository);
    String idDir = rh.getLocation(id);
    if (idDir == null)
    {
      Helper.DEBUG("Deleting empty directory for generic attachments " + type + "/" + id + " failed: directory does not exist");
      return false;
    }
    if (!isForced)
    {
      try
      {
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(Paths.get(idDir)))
        {
          if (stream.iterator().hasNext())
          {
            Helper.DEBUG("Deleting empty directory for generic attachments " + type + "/" + id + " failed: directory is not empty");
            return false;
          }
        }
      } catch (Exception e) {}
    }
    int res = rh.removeResource(id);
    if (res != 0)
    {
      Helper.DEBUG("Deleting empty directory for generic attachments " + type + "/" + id + " failed: deleting resource from repository returned " + res);
      
      return false; }
    return true;
  }
  
  /**
   * File.delete removes only an empty directory, so this returns false while pages remain.
   */
  public static boolean deleteEmptyGenericMultipleJPG(String type, String id, String name)
  {
    String dirName = makeGenericFileName(type, id, name);
    File dirFile = new File(dirName);
    if (!dirFile.exists())
    {
      Helper.DEBUG("no deletion of generic Multiple JPG dir (dir not exists ):" + dirName);
      return false;
    }
    return dirFile.delete();
  }
  
  /**
   * Renames the id in every type subtree under the root except "generic", then in every type
   * subtree under "generic". Both passes run, and one failure makes the result false.
   */
  public static boolean renameID(String oldID, String newID)
  {
    boolean retval = renameID(m_dirroot, oldID, newID, "generic");
    if (!renameID(m_dirroot + "/generic", oldID, newID, null)) {
      retval = false;
    }
    return retval;
  }
  
  /**
   * Stops at the first failure; renames already done stay in place.
   */
  private static boolean renameID(String rootdir, String oldID, String newID, String except)
  {
    File rootdirFile = new File(rootdir);
    if (!rootdirFile.exists()) {
      return false;
    }
    DirectoryStream.Filter<Path> dirFilter = new DirectoryStream.Filter<Path>()
    {
      @Override
      public boolean accept(Path path) throws IOException {
        if (path != null) {
          return Files.isDirectory(path);
        }
        return false;
      }
      
    };
    String[] dirs = Helper.getDirectoryContentAsStringArray(rootdir, dirFilter);
    if (dirs == null) {
      return false;
    }
    for (int i = 0; i < dirs.length; i++)
    {
      String type = dirs[i];
      // "generic" is skipped here because it is handled as its own root in the second pass.
      if ((type != null) && (!type.equals(except)))
      {
        // Old and new locations are resolved through the repository handler of each type; an id
        // with no existing directory is simply skipped.
        String oldName = getOrCreateRepositoryDirAbs(rootdir + "/" + type + "/repository", oldID, rootdir + "/" + type);
        
        if (oldName == null) {
          return false;
        }
        File oldFile = new File(oldName);
        if (oldFile.exists())
        {
          String newName = getOrCreateRepositoryDirAbs(rootdir + "/" + type + "/repository", newID, rootdir + "/" + type);
          
          if (newName == null) {
            return false;
          }
          File newFile = new File(newName);
          if (!Helper.renameToNotThrowsException(oldFile, newFile)) {
            return false;
          }
        }
      }
    }
    
    return true;
  }
  
  /**
   * Reads the values of ImageScale.cfg; the last value that parses as an integer wins, bad values
   * are logged, and the default is "100".
   */
  public static String getImageScale(Session session)
  {
    TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
    Result result = tb.getConfigFileResult("ImageScale.cfg", 
      IMEnvBase.getEnv("SCHEDULER_HOME") + "/cfg", 
      IMEnvBase.getEnv("SCHEDULER_CONFIG"));

    String scale = "100";
    while (result.next(session))
    {
      String value = result.getValue(session, "");
      try
      {
        int intVal = Integer.parseInt(value);
        scale = "" + intVal;
      }
      catch (Throwable th)
      {
        Helper.DEBUG("getImageScale", "Bad value in ImageScale.cfg: " + value);
      }
    }
    return scale;
  }
  
  public static String showMultiple(String parFileName)
  {
    return showMultiple(parFileName, "100");
  }
  
  /**
   * Builds one IMG tag per page, with the width as a percentage; the path is URL-encoded in src
   * but not in alt. Returns "" when there are no pages.
   */
  public static String showMultiple(String parFileName, String scalePercent)
  {
    String[] fileNames = getNamesMultiple(parFileName);
    
    String ret = "";
    if (fileNames != null)
    {
      for (int i = 0; i < fileNames.length; i++)
      {
        String actRelName = parFileName + "/" + fileNames[i];
        ret = ret + "<IMG width=" + scalePercent + "% src='/cases/showattachment.jsp?cFileName=" + Helper.URLEncodeUTF8(actRelName) + "' alt='" + actRelName + "'><BR>&nbsp;<BR>";
      }
    }
    
    return ret;
  }
  
  /**
   * Returns the first printer, in priority order, whose local-IP config file covers the IP, or
   * null if none does.
   */
  public static String getPrinterForIP(String ip)
  {
    TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
    List<String> printers = tb.getPrintersPrioritized();
    for (int i = 0; i < printers.size(); i++)
    {
      String printer = (String)printers.get(i);
      if (LocalIp.isLocal(ip, IMEnvBase.getEnv("CONF") + "/printers/" + "localIPs-" + printer + ".cfg")) {
        return printer;
      }
    }
    return null;
  }
  
  /**
   * Explicit lpParams are split on whitespace and appended; an empty string appends nothing. Null
   * asks the broker for the options of the printer matched to the client IP. The same list is
   * changed and returned.
   */
  private static List<String> addLPParamsToCMD(List<String> cmd, String lpParams, InetAddress clientAddress)
  {
    if (lpParams != null)
    {
      if (lpParams.length() > 0)
      {
        StringTokenizer st = new StringTokenizer(lpParams);
        while (st.hasMoreTokens()) {
          cmd.add(st.nextToken());
        }
      }
    } else {
      TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
      
      String[] params = tb.getPrinterOps(getPrinterForIP(clientAddress.getHostAddress()));
      for (int i = 0; i < params.length; i++) {
        cmd.add(params[i]);
      }
    }
    return cmd;
  }
  
  /**
   * Collects the token after each "-d", e.g. "-d a\n-d b" gives [a, b]; a trailing "-d" is
   * ignored. Explicit params are split on newline and space; null reads the configured options for
   * the client IP.
   */
  public static String[] getPrinters(Session session, String lpParams)
  {
    List<String> printers = new ArrayList<String>();
    if (lpParams != null)
    {
      if (lpParams.length() > 0)
      {
        StringTokenizer st = new StringTokenizer(lpParams, "\n ");
        
        while (st.hasMoreTokens())
        {
          String act = st.nextToken();
          if (("-d".equals(act)) && (st.hasMoreTokens())) {
            printers.add(st.nextToken());
          }
        }
      }
    } else {
      TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
      
      String[] params = tb.getPrinterOps(getPrinterForIP(session.getClientAddress().getHostAddress()));
      for (int i = 0; i < params.length; i++)
      {
        Helper.DEBUG("getPrinters", "param: " + params[i]);
        if (("-d".equals(params[i])) && (i + 1 < params.length) && (params[(i + 1)] != null)) {
          printers.add(params[(i + 1)]);
        }
      }
    }
    return (String[])printers.toArray(new String[0]);
  }
  
  /**
   * e.g. printers a and b give "Printing on the following printer(s): a, b<BR>"; with none the
   * text names the system default printer.
   */
  public static String getPrinterInfo(Session is, String lpParams)
  {
    String info = "";
    String[] printers = getPrinters(is, lpParams);
    Helper.DEBUG("getPrinterInfo", "printers found: " + printers);
    if ((printers == null) || (printers.length == 0))
    {
      info = info + "Printing on the system default printer";
    }
    else
    {
      info = info + "Printing on the following printer(s): ";
      for (int i = 0; i < printers.length; i++)
      {
        info = info + printers[i];
        if ((printers.length > 1) && (i < printers.length - 1)) {
          info = info + ", ";
        }
      }
    }
    return info + "<BR>";
  }
  
    /**
     * Short label for a button, e.g. a and b give " a and b", and no printers give " default
     * printer".
     */
    public static String getPrinterInfoOnButton(Session is, String lpParams)
  {
    String info = "";
    String[] printers = getPrinters(is, lpParams);
    Helper.DEBUG("getPrinterInfo", "printers found: " + printers);
    if ((printers == null) || (printers.length == 0))
    {
      info = info + " default printer";
    }
    else
    {
      info = info + " ";
      for (int i = 0; i < printers.length; i++)
      {
        info = info + printers[i];
        if ((printers.length > 1) && (i < printers.length - 1))
          info = info + " and ";
      }
    }
    return info;
  }
    
  /**
   * Runs printGS.sh on a single file, or on every page of a multi-page attachment, adding the
   * print options. Returns the error text of the command as reported by RunCommandResult.
   */
  public static String printGS(String fileName, Session session, String lpParams)
    throws Throwable
  {
    Helper.DEBUG("Printing: AttachmentManager::printGS", "file:" + fileName);
    List<String> cmd = new ArrayList<String>();
    cmd.add(IMEnvBase.getEnv("SCHEDULER_HOME") + "/printGS.sh");
    if (isMultiple(fileName))
    {
      // All page paths are joined into one space-separated argument, so the script gets them as a
      // single string.
      String names = "";
      String[] fileNames = getNamesMultiple(fileName);
      if (fileNames != null) {
        for (int i = 0; i < fileNames.length; i++)
        {
          String actFileName = getDirRoot() + "/" + fileName + "/" + fileNames[i];
          names = names + actFileName + " ";
        }
      }
      cmd.add(names.trim());
    }
    else
    {
      fileName = fileInDir(getDirRoot(), fileName);
      cmd.add(fileName);
    }
    cmd = addLPParamsToCMD(cmd, lpParams, session.getClientAddress());
    Helper.DEBUG("AttachmentManager::printGS", "command: " + cmd);
    RunCommandResult result = Helper.runCommandEx((String[])cmd.toArray(new String[0]));
    Helper.DEBUG("AttachmentManager::printGS", "print result: " + result);
    return result.getError();
  }
  
  /**
   * Runs printPdf.sh on the given path as is; the name is not resolved against the root here.
   */
  public static String printPDF(String fileName, Session session, String lpParams) throws Throwable
  {
    Helper.DEBUG("Printing: AttachmentManager::printPDF", "file:" + fileName);
    List<String> cmd = new ArrayList<String>();
    cmd.add(IMEnvBase.getEnv("SCHEDULER_HOME") + "/printPdf.sh");
    cmd.add(fileName);
    cmd = addLPParamsToCMD(cmd, lpParams, session.getClientAddress());
    Helper.DEBUG("AttachmentManager::printPDF", "comand: " + cmd);
    RunCommandResult result = Helper.runCommandEx((String[])cmd.toArray(new String[0]));
    Helper.DEBUG("AttachmentManager::printPDF", "print result: " + result);
    return result.getError();
  }
  
  /**
   * When an entry is given, it is written to a temp file whose name is appended as cTmpEntryName;
   * the "&" assumes URL already has a query string.
   */
  public static String printHTML(String URL, Session session, String lpParams, LDSEntry entry) 
    throws Throwable
  {
    if (entry != null) {
      URL = URL + "&cTmpEntryName=" + LDSEntry.writeTmpFile(session, entry);
    }
    Helper.DEBUG("Printing: AttachmentManager::printHTML", "PrintURL:" + URL);
    List<String> cmd = new ArrayList<String>();
    cmd.add(IMEnvBase.getEnv("SCHEDULER_HOME") + "/printPage.sh");
    cmd.add(URL);
    cmd = addLPParamsToCMD(cmd, lpParams, session.getClientAddress());
    Helper.DEBUG("Printing: AttachmentManager::printHTML", "Command: " + cmd);
    RunCommandResult result = Helper.runCommandEx((String[])cmd.toArray(new String[0]));
    Helper.DEBUG("AttachmentManager::printHTML", "print result: " + result);
    return result.getError();
  }
  
  /**
   * Runs ImageMagick convert and forces a ".pdf" target, e.g. "a.jpg" becomes "a.pdf". A failed
   * conversion is only logged, the source is still deleted when deleteOrig is set, and the
   * effective target name is returned.
   */
  public static String convertToPDF(String fromName, String toName, boolean deleteOrig)
  {
    List<String> cmd = new ArrayList<String>();
    cmd.add(IMEnvBase.getEnv("IMAGEMAGICK_HOME") + "/bin/convert");
    cmd.add(fromName);
    String ext = getExtension(toName).toLowerCase();
    if (!".pdf".equals(ext)) {
      toName = getNameWithoutExtension(toName) + ".pdf";
    }
    cmd.add(toName);
    Helper.DEBUG("DicomUpload convertoPDF command:" + cmd.toString());
    RunCommandResult runResult = Helper.runCommandEx((String[])cmd.toArray(new String[0]), null);
    if (runResult.getExitCode() != 0)
    {
      Helper.ERRORLOG("Couldn't execute command: " + cmd.toString() + ", Error message: " + runResult.getError());
    }
    if (deleteOrig)
    {
      File origFile = new File(fromName);
      if (!origFile.delete()) {
        Helper.ERRORLOG("Couldn't delete tmp file: " + fromName);
      }
    }
    return toName;
  }

    /**
     * scan.conf is read from the CONF location and the CASES_HOME location through
     * DualPropsConfigReader; "targettype" defaults to "".
     */
    public static String getScanTargetType()
  {
    DualPropsConfigReader scanCfg = new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/scan.conf", IMEnvBase.getEnv("CASES_HOME") + "/cfg/scan.conf");
    
    return scanCfg.getProperty("targettype", "");
  }
  
  public static String getScanSettings()
  {
    DualPropsConfigReader scanCfg = new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/scan.conf", IMEnvBase.getEnv("CASES_HOME") + "/cfg/scan.conf");
    
    // "settings" defaults to "true" when not configured.
    return scanCfg.getProperty("settings", "true");
  }
  
  /**
   * Counts the displayable pages of one generic order attachment. A missing file, exclusion by
   * type or access NO gives 0; a page directory gives its page count; anything else gives 1.
   * HIDDEN attachments are still counted.
   */
  public static int getGenericAttachmentCount(String orderId, String attachmentName, String user, LOCATION location, boolean includePACS, boolean includeScheduler)
  {
    Syslog.debugLog("getGenericAttachmentCount", "Order: " + orderId + "; Name: " + attachmentName + "; USER: " + user + " (PACS: " + includePACS + "; Sched: " + includeScheduler + ")");
    String fileName = getFileGeneric("order", orderId, attachmentName);
    
    if (fileName == null)
    {
      Syslog.debugLog("getGenericAttachmentCount", "Order: " + orderId + "; Name: " + attachmentName + "; NOT FOUND");
      
      return 0;
    }
    
    String relativeFileName = getRelativeFileNameGeneric("order", orderId, attachmentName);
    
    String docType = getDocType(fileName);
    
    boolean isPACStype = isDocumentPACStype(docType);
    // includePACS keeps only PACS types and includeScheduler keeps only the others; with both
    // false nothing is excluded.
    if (((includePACS) && (!isPACStype)) || ((includeScheduler) && (isPACStype)))
    {
      Syslog.debugLog("getGenericAttachmentCount", "Order: " + orderId + "; Name: " + attachmentName + "; EXCLUDE (is PACS type: " + isPACStype + " )");

      return 0;
    }
    
    ACCESS access = getAccess(docType, user, location);
    if (access == ACCESS.NO)
    {
      Syslog.debugLog("getGenericAttachmentCount", "Order: " + orderId + "; Name: " + attachmentName + "; DISPLAY NONE");
      
      return 0;
    }
    
    if (isMultipleGeneric("order", orderId, attachmentName))
    {
      String[] fNames = getNamesMultiple(relativeFileName);
      if (fNames == null)
      {
        Syslog.debugLog("getGenericAttachmentCount", "Order: " + orderId + "; Name: " + attachmentName + "; MULTIFRAME - NULL");
        
        return 0;
      }
      
      Syslog.debugLog("getGenericAttachmentCount", "Order: " + orderId + "; Name: " + attachmentName + "; MULTIFRAME - " + fNames.length);
      
      return fNames.length;
    }
    Syslog.debugLog("getGenericAttachmentCount", "Order: " + orderId + "; Name: " + attachmentName + "; SINGLEFRAME ");
    
    return 1;
  }
  
  /**
   * Builds a scheduler attachment from generic storage. A ".pdf" becomes a single PDF frame, a
   * page directory becomes a JPEG with one frame per page, and any other file becomes one JPEG
   * frame. Null when the file is missing or its pages cannot be listed.
   */
  public static SchedulerAttachment getGenericAttachment(String orderId, String attachmentName)
  {
    String fileName = getFileGeneric("order", orderId, attachmentName);
    if (fileName == null) {
      return null;
    }
    String relativeFileName = getRelativeFileNameGeneric("order", orderId, attachmentName);

    String docType = getDocType(fileName);
    if (isPdf(fileName)) {
      return new SchedulerAttachment(orderId, attachmentName, TYPE.PDF, docType, fileName, 
        new SchedulerFrame(0, null, relativeFileName, "application/pdf"));
    }
    if (isMultipleGeneric("order", orderId, attachmentName))
    {
      String[] fNames = getNamesMultiple(relativeFileName);
      if (fNames == null) {
        return null;
      }
      SchedulerAttachment a = new SchedulerAttachment(orderId, attachmentName, TYPE.JPEG, docType, fileName);
      for (int i = 0; i < fNames.length; i++)
      {
        // If the directory-level lookup found no doc type, the first page with a sidecar supplies
        // it; frame numbers are zero-based page positions.
        docType = getDocType(fileName + "/" + fNames[i]);
        if (a.getDocType() == null) {
          a.setDocType(docType);
        }
        String actRelName = relativeFileName + "/" + fNames[i];
        a.addFrame(new SchedulerFrame(i, fNames[i], actRelName, "image/jpeg"));
      }
      return a;
    }
    return new SchedulerAttachment(orderId, attachmentName, TYPE.JPEG, docType, fileName, 
      new SchedulerFrame(0, null, relativeFileName, "image/jpeg"));
  }

    /**
     * Like getGenericAttachmentCount for the non-generic tree, with no PACS or scheduler filter.
     */
    public static int getNonGenericAttachmentCount(String orderId, String attachmentName, String user, LOCATION location)
  {
    String fileName = getFile("order", orderId, attachmentName);
    
    if (fileName == null) {
      return 0;
    }
    String relativeFileName = getRelativeFileName("order", orderId, attachmentName);
    
    String docType = getDocType(fileName);
    
    ACCESS access = getAccess(docType, user, location);
    if (access == ACCESS.NO) {
      return 0;
    }
    if (isMultiple("order", orderId, attachmentName))
    {
      String[] fNames = getNamesMultiple(relativeFileName);
      if (fNames == null) {
        return 0;
      }
      return fNames.length;
    }
    return 1;
  }
  
  /**
   * Like getGenericAttachment, but reads the non-generic order tree.
   */
  public static SchedulerAttachment getNonGenericAttachment(String orderId, String attachmentName)
  {
    String fileName = getFile("order", orderId, attachmentName);
    if (fileName == null) {
      return null;
    }
    String relativeFileName = getRelativeFileName("order", orderId, attachmentName);

    String docType = getDocType(fileName);
    if (isPdf(fileName)) {
      return new SchedulerAttachment(orderId, attachmentName, TYPE.PDF, docType, fileName, 
        new SchedulerFrame(0, null, relativeFileName, "application/pdf"));
    }
    if (isMultiple("order", orderId, attachmentName))
    {
      String[] fNames = getNamesMultiple(relativeFileName);
      if (fNames == null) {
        return null;
      }
      SchedulerAttachment a = new SchedulerAttachment(orderId, attachmentName, TYPE.JPEG, docType, fileName);
      for (int i = 0; i < fNames.length; i++)
      {
        docType = getDocType(fileName + "/" + fNames[i]);
        if (a.getDocType() == null) {
          a.setDocType(docType);
        }
        String actRelName = relativeFileName + "/" + fNames[i];
        a.addFrame(new SchedulerFrame(i, fNames[i], actRelName, "image/jpeg"));
      }
      return a;
    }
    return new SchedulerAttachment(orderId, attachmentName, TYPE.JPEG, docType, fileName, 
      new SchedulerFrame(0, null, relativeFileName, "image/jpeg"));
  }

    public static int getGenericAttachmentsCount(String orderId, String user, LOCATION location)
  {
    return getGenericAttachmentsCount(orderId, user, location, false, true);
  }
  
  public static Vector<SchedulerAttachment> listGenericAttachments(String orderId)
  {
    return listGenericAttachments(orderId, false);
  }
  
  /**
   * Sums page counts over every generic attachment of the order; a missing directory gives 0.
   */
  public static int getGenericAttachmentsCount(String orderId, String user, LOCATION location, boolean includePACS, boolean includeScheduler)
  {
    String[] attachments = getNamesGeneric("order", orderId);
    if (attachments == null) {
      return 0;
    }
    int cnt = 0;
    for (int i = 0; i < attachments.length; i++) {
      cnt += getGenericAttachmentCount(orderId, attachments[i], user, location, includePACS, includeScheduler);
    }
    
    return cnt;
  }
  
  /**
   * Names are taken oldest first by modification time. An empty result is returned as null, not as
   * an empty vector.
   */
  public static Vector<SchedulerAttachment> listGenericAttachments(String orderId, boolean isPACSonly)
  {
    String[] attachments = getNamesGeneric("order", orderId, true);
    Vector<SchedulerAttachment> v = new Vector<SchedulerAttachment>();
    if (attachments == null) {
      return null;
    }
    for (int i = 0; i < attachments.length; i++)
    {
      SchedulerAttachment a = getGenericAttachment(orderId, attachments[i]);
      if ((a != null) && ((!isPACSonly) || (isDocumentPACStype(a.getDocType())))) {
        v.add(a);
      }
    }
    return !v.isEmpty() ? v : null;
  }
  
  /**
   * Sums page counts over every non-generic attachment of the order.
   */
  public static int getNonGenericAttachmentsCount(String orderId, String user, LOCATION location)
  {
    int cnt = 0;
    String[] attachments = getNames("order", orderId);
    if (attachments == null) {
      return 0;
    }
    for (int i = 0; i < attachments.length; i++) {
      cnt += getNonGenericAttachmentCount(orderId, attachments[i], user, location);
    }
    return cnt;
  }
  
  public static Vector<SchedulerAttachment> listNonGenericAttachments(String orderId)
  {
    String[] attachments = getNames("order", orderId, true);
    Vector<SchedulerAttachment> v = new Vector<SchedulerAttachment>();
    if (attachments == null) {
      return null;
    }
    for (int i = 0; i < attachments.length; i++)
    {
      SchedulerAttachment a = getNonGenericAttachment(orderId, attachments[i]);
      if (a != null) {
        v.add(a);
      }
    }
    return !v.isEmpty() ? v : null;
  }
  
  /**
   * Non-generic attachments count only when includeScheduler is set; generic ones are always
   * counted through the type filter.
   */
  public static int getAttachmentsCount(String orderId, String user, LOCATION location, boolean includePACS, boolean includeScheduler)
  {
    int cnt = 0;
    if (includeScheduler) {
      cnt += getNonGenericAttachmentsCount(orderId, user, location);
    }
    cnt += getGenericAttachmentsCount(orderId, user, location, includePACS, includeScheduler);
    
    return cnt;
  }
  
  /**
   * Non-generic attachments come first, then generic ones; null when both are empty.
   */
  public static Vector<SchedulerAttachment> listAttachments(String orderId)
  {
    Vector<SchedulerAttachment> v = new Vector<SchedulerAttachment>();
    Vector<SchedulerAttachment> v1 = listNonGenericAttachments(orderId);
    if (v1 != null) {
      v.addAll(v1);
    }
    v1 = listGenericAttachments(orderId);
    if (v1 != null) {
      v.addAll(v1);
    }
    return !v.isEmpty() ? v : null;
  }
  
  public static int getAttachmentsCountForStudy(String study, String user, LOCATION location)
    throws SQLException
  {
    return 0;
  }
  
  public static Vector<SchedulerAttachment> listAttachmentsForStudy(String study)
    throws SQLException
  {
    return null;
  }

   public static Integer rmiGetSchedulerAttachmentCount(RMIContext rmiContext, String study, String id, Boolean isOrder, String user, LOCATION location, Boolean includePACS, Boolean includeScheduler)
    throws IMException, SQLException, IOException, ClassNotFoundException, RMIException
  {
    return null;
  }
  
  /**
   * An attachment with more than one frame gives one entry per page, with the path "<dir>/<page>";
   * any other gives one entry for the whole file. Null input gives null.
   */
  public static Vector<AttFile> toAttachmentFileList(Vector<SchedulerAttachment> attachments)
  {
    if (attachments == null)
      return null;
    Vector<AttFile> vFiles = new Vector<AttFile>();
    for (SchedulerAttachment attachment : attachments)
    {
      Vector<Frame> vFrames = attachment.getFrames();
      if ((vFrames != null) && (vFrames.size() > 1))
      {
        String absName = attachment.getAbsFileName();
        for (Frame frame : vFrames) {
          vFiles.add(new AttFile(attachment.getName(), frame.getNum(), attachment.getType(), attachment.getDocType(), absName + "/" + frame.getName()));
        }
      }
      else
      {
        vFiles.add(new AttFile(attachment.getName(), attachment.getType(), attachment.getDocType(), attachment.getAbsFileName()));
      }
    }
    return vFiles;
  }
  
  /**
   * With several rows matching the display name, the last id wins; null when none matches or the
   * query fails.
   */
  public static String getDoctypeIDFromDisplayName(String name)
  {
    String id = null;
    
    TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
    try
    {
      String idName = tb.getDbName("DTUI");
      String query = "select " + idName + " from " + IMEnvBase.getEnv("DOCTYPETBL") + " where " + tb.getDbName("DTNA") + "=?";

      Helper.DEBUG("getDoctypeIDFromDisplayName", "query: " + query);
      PreparedStatement st = IMEnv.getDB().prepareStatement(query);
      st.setString(1, name);
      ResultSet rs = st.executeQuery();
      while (rs.next()) {
        id = rs.getString(idName);
      }
      st.close();
    }
    catch (SQLException e)
    {
      Helper.ERRORLOG("MySQL EXCEPTION:" + Helper.throwable2String(e));
    }
    return id;
  }
  

  /**
   * An unknown id falls back to the display name of doc type "0"; null only when that is missing
   * too or the query fails.
   */
  public static String getDoctypeDisplayNameFromID(String ID)
  {
    String name = null;
    
    TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
    try
    {
      String nameName = tb.getDbName("DTNA");
      String query = "select " + nameName + " from " + IMEnvBase.getEnv("DOCTYPETBL") + " where " + tb.getDbName("DTUI") + "=?";

      Helper.DEBUG("query: " + query);
      PreparedStatement st = IMEnv.getDB().prepareStatement(query);
      st.setString(1, ID);
      ResultSet rs = st.executeQuery();
      if (rs.next())
      {
        name = rs.getString(nameName);
      }
      else
      {
        Helper.DEBUG("doctype " + ID + " not found, default doctype is used.");
        String query2 = "select " + nameName + " from " + IMEnvBase.getEnv("DOCTYPETBL") + " where " + tb.getDbName("DTUI") + "='0'";

        Helper.DEBUG("query2: " + query2);
        Statement st2 = IMEnv.getDB().createStatement();
        rs = st2.executeQuery(query2);
        if (rs.next()) {
          name = rs.getString(nameName);
        }
        st2.close();
      }
      st.close();
    }
    catch (SQLException e)
    {
      Helper.ERRORLOG("MySQL EXCEPTION:" + Helper.throwable2String(e));
    }
    
    return name;
  }
  
  /**
   * Writes the doc type text to the sidecar. A null or empty doc type or a null file name writes
   * nothing, so an existing sidecar stays as it was.
   */
  public static void createDocType(String fileName, String docType)
  {
    if ((docType == null) || ("".equals(docType)) || (fileName == null))
    {
      Helper.DEBUG("No doctype creation, fileName:" + fileName + " doctype:" + docType);
      return;
    }
    Helper.writeTextFile(fileName + "._doctype_", docType);
  }
  
  /**
   * Reads the sidecar text, or null when it is absent. For a page directory it reads the sidecar
   * of page 1, e.g. "/r/order/7/scan" reads "/r/order/7/scan/scan#1.jpg._doctype_".
   */
  public static String getDocType(String fileName)
  {
    if (fileName == null)
    {
      Helper.DEBUG("No doctype reading, fileName is null");
      return null;
    }
    if (isMultipleAbs(fileName))
    {
      String firstFileName = getRelativeName(fileName);
      if (firstFileName == null) {
        Helper.ERRORLOG("firstfilename is null!");
      } else {
        fileName = fileName + "/" + firstFileName + "#1.jpg";
      }
    }
    fileName = fileName + "._doctype_";
    File file = new File(fileName);
    if (!file.exists())
    {
      Helper.DEBUG("No doctype reading, file not exists:" + fileName);
      return null;
    }
    return Helper.readTextFile(fileName);
  }
  

  /**
   * A missing sidecar makes delete fail, which is only logged.
   */
  public static void deleteDocType(String fileName)
  {
    if (fileName == null)
    {
      Helper.DEBUG("No doctype deleting, fileName is null");
      return;
    }
    fileName = fileName + "._doctype_";
    File file = new File(fileName);
    if (!file.delete()) {
      Helper.DEBUG("No doctype deleting, file not exists:" + fileName);
    }
  }
  
  /**
   * Finds access in this order: the user's own setting, then the user's group, then the doc type's
   * system default. Empty or "Use default" at a level falls through to the next. An unknown
   * location or doc type, a missing system value or an SQL error gives YES. The location chooses
   * which column of each table is read.
   */
  public static ACCESS getAccess(String docType, String user, LOCATION location)
  {
    String sysColid;
    if (location == null)
    {
      Helper.ERRORLOG("location is NULL!");
      return DEFAULT_DOCTYPE_ACCESS;
    }
    TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
    // A missing doc type is checked as the default type "0".
    if ((docType == null) || ("".equals(docType))) {
      docType = DEFAULT_DOCTYPE;
    }
    String groupColid = null;
    String userColid = null;
    
    if (LOCATION.TECHVIEW.equals(location))
    {
      sysColid = "DTA1";
      groupColid = "DGAC";
      userColid = "DUA1";
    }
    else if (LOCATION.REPORTPANEL.equals(location))
    {
      sysColid = "DTA3";
      groupColid = "DGA3";
      userColid = "DUA3";
    }
    else if (LOCATION.THUMBNAILPANEL.equals(location))
    {
      sysColid = "DTA4";
      groupColid = "DGA4";
      userColid = "DUA4";
    }
    else if (LOCATION.PATIENTFOLDER.equals(location))
    {
      sysColid = "DTA5";
      groupColid = "DGA5";
      userColid = "DUA5";
    }
    else if (LOCATION.WEBVIEWER.equals(location))
    {
      sysColid = "DTA8";
      groupColid = "DGA8";
      userColid = "DUA8";
    }
    else
    {
      Helper.ERRORLOG("Undefined location!");
      return DEFAULT_DOCTYPE_ACCESS;
    }
    
    String docTypeTbl = IMEnvBase.getEnv("DOCTYPETBL");
    String docTypeUserTbl = IMEnvBase.getEnv("DOCTYPEUSERTBL");
    String docTypeGroupTbl = IMEnvBase.getEnv("DOCTYPEGROUPTBL");
    
    String docTypeInnerID = null;
    
    String innerIDDB = tb.getDbName("DTID");
    String userIDDB = tb.getDbName("DTUI");

    String stdoc = "SELECT * FROM " + docTypeTbl + " WHERE " + userIDDB + "=?";
    String systemAccess = null;
    try
    {
      PreparedStatement ps = IMEnv.getDB().prepareStatement(stdoc);
      ps.setString(1, docType);
      ResultSet rs = ps.executeQuery();
      if (rs.next())
      {
        docTypeInnerID = rs.getString(innerIDDB);
        systemAccess = rs.getString(tb.getDbName(sysColid));
      }
      // The inner id links the doc type to its user and group rows; without it those tables cannot
      // be read.
      if (docTypeInnerID == null)
      {
        Helper.ERRORLOG("Undefined doctype! Cannot found in table:" + docType);
        return DEFAULT_DOCTYPE_ACCESS;
      }
      
      String access = null;
      if (user != null)
      {
        String accessUserDB = tb.getDbName(userColid);

        String stuser = "SELECT " + accessUserDB + " FROM " + docTypeUserTbl + " WHERE " + tb.getDbName("DUDT") + "=? AND " + tb.getDbName("DUNA") + "=?";
        
        ps = IMEnv.getDB().prepareStatement(stuser);
        ps.setString(1, docTypeInnerID);
        ps.setString(2, user);
        rs = ps.executeQuery();
        if (rs.next()) {
          access = rs.getString(accessUserDB);
        }
        // The stored label is upper-cased for valueOf, e.g. "Hidden" gives HIDDEN; text that
        // matches no constant throws IllegalArgumentException, which is not caught here.
        if ((access != null) && (!"".equals(access)) && (!access.equals(ACCESS.DEFAULT.getLabel()))) {
          return ACCESS.valueOf(access.toUpperCase());
        }
        
        String group = null;
        // Only the first group row found for the user is used.
        String stmnt = "SELECT AGROUP FROM " + IMEnvBase.getEnv("ACCESSTBL") + " WHERE USERID=?";
        ps = IMEnv.getDB().prepareStatement(stmnt);
        ps.setString(1, user);
        rs = ps.executeQuery();
        if (rs.next()) {
          group = rs.getString("AGROUP");
        }
        if (group != null)
        {
          String accessGroupDB = tb.getDbName(groupColid);
          String stgroup = "SELECT " + accessGroupDB + " FROM " + docTypeGroupTbl + " WHERE " + tb.getDbName("DGDT") + "=? AND " + tb.getDbName("DGNA") + "=?";

          ps = IMEnv.getDB().prepareStatement(stgroup);
          ps.setString(1, docTypeInnerID);
          ps.setString(2, group);
          rs = ps.executeQuery();
          if (rs.next()) {
            access = rs.getString(accessGroupDB);
          }
          if ((access != null) && (!"".equals(access)) && (!access.equals(ACCESS.DEFAULT.getLabel()))) {
            return ACCESS.valueOf(access.toUpperCase());
          }
        }
      }
      if ((systemAccess == null) || ("".equals(systemAccess)))
      {
        Helper.ERRORLOG("Undefined system default access!");
        return DEFAULT_DOCTYPE_ACCESS;
      }
      // The system value goes through the same valueOf conversion as the user and group values.
      return ACCESS.valueOf(systemAccess.toUpperCase());
    }
    catch (SQLException e)
    {
      Helper.ERRORLOG("SQL EXCEPTION: " + Helper.throwable2String(e));
    }
    return DEFAULT_DOCTYPE_ACCESS;
  }
  
  /**
   * Lists every doc type whose access is not YES as "id:Label" joined by "|", e.g.
   * "3:Hidden|5:No". The result is "" when all are YES or on any error.
   */
  public static String getAccessInfoForDoctypes(String user, LOCATION location)
  {
    TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
    String docTypeTbl = IMEnvBase.getEnv("DOCTYPETBL");
    String userIDDB = tb.getDbName("DTUI");

    String stdoc = "SELECT " + userIDDB + " FROM " + docTypeTbl;
    try
    {
      String retval = "";
      ResultSet rs = IMEnv.getDB().prepareStatement(stdoc).executeQuery();
      while (rs.next())
      {
        String docType = rs.getString(userIDDB);
        
        ACCESS acc = getAccess(docType, user, location);
        if (!ACCESS.YES.equals(acc)) {
          retval = retval + "|" + docType + ":" + acc.getLabel();
        }
      }
      if (retval.length() > 0) {
        // Removes the leading "|" added before the first pair.
        retval = retval.substring(1);
      }
      return retval;
    }
    catch (Throwable th)
    {
      Helper.ERRORLOG("Exception:" + Helper.throwable2String(th));
    }
    return "";
  }
  
  /**
   * For a page directory every page sidecar is rewritten, so getDocType, which reads page 1, sees
   * the new type; a single file gets one sidecar.
   */
  public static void changeDocType(String fileName, String docType)
  {
    if (isMultipleAbs(fileName))
    {
      String[] fileNames = getNamesMultipleAbs(fileName);
      if (fileNames != null) {
        for (int i = 0; i < fileNames.length; i++)
        {
          String actFileName = fileName + "/" + fileNames[i];
          createDocType(actFileName, docType);
        }
      }
    }
    else
    {
      createDocType(fileName, docType);
    }
  }
  
  /**
   * Works only on the device that stores the file; any other or null device logs and returns
   * false. The type is the repository type used to find the generic file. The path is cut to its
   * last segment so delete can resolve it again under the type and order id.
   */
  public static boolean deleteSchedulerAttachment(String device, String orderId, String attName, String type, boolean isGeneric)
    throws IMException
  {
    if ((device != null) && (device.equals(DotcomConfig.selfId())))
    {
      String fileName = getFileGeneric(type, orderId, attName);
      
      if (fileName == null) {
        return false;
      }
      if (isMultipleAbs(fileName))
      {
        String[] fileNames = getNamesMultipleAbs(fileName);
        fileName = fileName.substring(fileName.lastIndexOf(File.separator) + 1);
        
        if (fileNames != null) {
          for (String tmpFileName : fileNames)
          {
            String actFileName = fileName + "/" + tmpFileName;
            if (isGeneric) {
              return deleteGeneric(type, orderId, actFileName);
            }
            return delete(type, orderId, actFileName);
          }
        }
      }
      else
      {
        fileName = fileName.substring(fileName.lastIndexOf(File.separator) + 1);
        if (isGeneric) {
          return deleteGeneric(type, orderId, fileName);
        }
        return delete(type, orderId, fileName);
      }
      return false;
    }
    Helper.DEBUG("deleteSchedulerAttachment", "The device is " + (device == null ? "null." : "( " + device + " ) not stores the SchedulerAttachment."));
    
    return false;
  }
  
  /**
   * For orders, the SourceDevice recorded in the store state decides. The local device reads the
   * attachment itself; otherwise the call goes one hop toward that device. A missing attribute
   * gives null and an unknown device raises IMException. Non-orders are read where a scheduler
   * runs, or sent to the parent when a scheduler is above; otherwise the result is null.
   */
  public static SchedulerAttachment rmiGetGenericAttachment(RMIContext rmiContext, String id, Boolean isOrder, String attachmentName)
    throws IMException, SQLException, IOException, ClassNotFoundException, RMIException
  {
    if (isOrder.booleanValue())
    {
      StoreState storestate = new StoreState(id);
      storestate.load();
      String sourceDevice = storestate.getAttribute("SourceDevice");
      if (sourceDevice == null) {
        return null;
      }
      if (DotcomConfig.selfId().equals(sourceDevice))
        return getGenericAttachment(id, attachmentName);
      DotcomDevice dev = DotcomConfig.getConfig().getDevice(sourceDevice);
      if (dev == null)
        throw new IMException("Device " + sourceDevice + " not found in hierarchy");
      String nextDev = DotcomConfig.getConfig().getServerNameTowards(sourceDevice);
      return (SchedulerAttachment)RMISubstitute.invokeThere(rmiContext, nextDev, AttachmentManager.class, "rmiGetGenericAttachment", new Object[] { id, isOrder, attachmentName });
    }
    if (DotcomConfig.selfDevice().hasScheduler()) {
      return getGenericAttachment(id, attachmentName);
    }
    if (DotcomConfig.getConfig().hasSchedulerAbove()) {
      return (SchedulerAttachment)RMISubstitute.invokeThere(rmiContext, DotcomConfig.selfParent(), AttachmentManager.class, "rmiGetGenericAttachment", new Object[] { id, isOrder, attachmentName });
    }
    
    return null;
  }
  
  /**
   * SCHEDULER storage goes through rmiGetGenericAttachment, and any error there gives null.
   * Otherwise the object table of the study is queried and only the first row is used. A row whose
   * SOP class equals the UID checked here becomes a PDF attachment; any other row becomes a JPEG
   * attachment with frames numbered from 1.
   */
  public static Attachment getAttachment(Session is, String orderId, boolean isPACSOrder, String attachmentName, String attachmentStorage)
    throws SQLException, IMException, IOException, ClassNotFoundException, RMIException
  {
    STORAGE_TYPE attStorage = STORAGE_TYPE.valueOf(attachmentStorage);
    
    Helper.DEBUG("called");
    if (attStorage == STORAGE_TYPE.SCHEDULER)
    {
      try
      {
        return rmiGetGenericAttachment(null, orderId, new Boolean(isPACSOrder), attachmentName);
      }
      catch (Exception e)
      {
        Helper.ERRORLOG("rmiGetGenericAttachment", Helper.throwable2String(e));
        return null;
      }
    }
    
    String studyUID = orderId;

    // A null name is sent as "", which drops the file name filter, so the first attachment of the
    // study in query order is used.
    Vector<ObjectTableResult> results = rmiGetObjectTableResult(null, studyUID, attachmentName == null ? "" : attachmentName);
    if (results.size() == 0)
    {
      Helper.DEBUG("no result!");
      return null;
    }
    ObjectTableResult entry = (ObjectTableResult)results.get(0);
    String sopiuid = entry.m_sopiuid;
    String docType = entry.m_docType;
    String sopcluid = entry.m_sopcluid;
    if ("1.2.840.10008.5.1.4.1.1.104.1".equals(sopcluid))
    {
      return new PACSAttachment(studyUID, attachmentName, TYPE.PDF, docType, new PacsPdfFrame(studyUID, attachmentName, sopiuid));
    }
    
    int frames = entry.m_frames;
    int cols = entry.m_cols;
    int rows = entry.m_rows;

    PACSAttachment jpegAtt = new PACSAttachment(studyUID, attachmentName, TYPE.JPEG, docType, cols, rows);
    // Frame numbers start at 1; a row with 0 frames gives an attachment with no frames.
    for (int i = 1; i <= frames; i++) {
      jpegAtt.addFrame(new PacsJpegFrame(i, studyUID, attachmentName, sopiuid));
    }
    return jpegAtt;
  }
  
  public static String getAdminDir() {
    return m_admindirroot;
  }
  
  /**
   * The name is checked to stay inside the type and id directory.
   */
  public static String makeFileName(String type, String id, String name) {
    return fileInDir(makeDirName(type, id), name);
  }
  
  /**
   * Rejects a name that escapes dir after normalization: dir "/r/a" and name "../b" resolve to
   * "/r/b", which is outside "/r/a", so IllegalArgumentException is thrown. The returned path is
   * the joined text, not the normalized one.
   */
  private static String fileInDir(String dir, String name)
  {
    String fileName = dir + "/" + name;
    Path base = Paths.get(dir + "/").toAbsolutePath().normalize();
    if (!Paths.get(fileName).toAbsolutePath().normalize().startsWith(base)) {
      throw new IllegalArgumentException("File name is outside of " + dir + ": " + name);
    }
    return fileName;
  }
  
  private static String makeRelativeToRootFileName(String type, String id, String name)
  {
    String dirAtt = getRepositoryDir(type, id);
    if (dirAtt == null) {
      return null;
    }
    dirAtt = cutRoot(dirAtt);
    return dirAtt + "/" + name;
  }
  
  private static String createDir(String type, String id)
  {
    return getOrCreateRepositoryDir(type, id);
  }
  
  private static String makeDirName(String type, String id)
  {
    return getRepositoryDir(type, id);
  }
  
  private static String makeGenericDirName(String type, String id)
  {
    return getRepositoryDir(makeGenericName(type), id);
  }
  
  private static String makeGenericFileName(String type, String id, String name)
  {
    return fileInDir(makeGenericDirName(type, id), name);
  }
  
  /**
   * e.g. "order" becomes "generic/order", so generic attachments get their own repository subtree
   * under the root.
   */
  private static String makeGenericName(String name)
  {
    return "generic/" + name;
  }
  
  private static String makeAdminFileName(String name)
  {
    return fileInDir(getAdminDir(), name);
  }

    /**
     * Runs setAttachmentNum with the study and the scheduler count; the PACS count is added only
     * when the study is an order. Returns true when the exit code is 0.
     */
    private static boolean setAttachmentCounts(String study, int numPACS, int numScheduler)
  {
    Vector<String> cmd = new Vector<String>();
    cmd.add(IMEnvBase.getEnv("SR_HOME") + "/bin/setAttachmentNum");
    cmd.add("-s");
    cmd.add(study);
    cmd.add("-S");
    cmd.add("" + numScheduler);
    if (StudyToolbox.isOrder(study))
    {
      cmd.add("-P");
      cmd.add("" + numPACS);
    }
    RunCommandResult res = Helper.runCommandEx((String[])cmd.toArray(new String[0]), null);
    return res.getExitCode() == 0;
  }
  
  /**
   * The study owner runs the update locally; any other device forwards it to the owner device, and
   * an unknown owner raises IMException.
   */
  public static Boolean rmiSetAttachmentCount(RMIContext rmiContext, String study, Integer numPACS, Integer numScheduler)
    throws IMException, SQLException, IOException, ClassNotFoundException, RMIException
  {
    StoreState storestate = new StoreState(study);
    storestate.load();
    if ("yes".equals(storestate.getAttribute("StudyOwner"))) {
      return new Boolean(setAttachmentCounts(study, numPACS.intValue(), numScheduler.intValue()));
    }
    String ownerDevice = storestate.getOwnerDevice();
    if (null == ownerDevice) {
      throw new IMException("Ownerdevice could not be detected for study " + study);
    }
    return (Boolean)RMISubstitute.invokeThere(rmiContext, ownerDevice, AttachmentManager.class, "rmiSetAttachmentCount", new Object[] { study, numPACS, numScheduler });
  }

    /**
     * Counts the pages of every non-generic and generic order attachment, splits them by doc type
     * into PACS and scheduler totals, and publishes the two totals.
     */
    public static boolean setAttachmentCounts(String orderId, boolean isUID)
  {
    int PACScount = 0;int SchedCount = 0;
    String[] names = getNames("order", orderId);

    if (names != null) {
      for (int i = 0; i < names.length; i++) {
        String name = names[i];
        if (name != null) {
          int count = 0;
          if (isMultiple("order", orderId, name)) {
            count = getMultipleNum("order", orderId, name);
          } else
            count = 1;
          String docType = getDocType(getFile("order", orderId, name));
          if (isDocumentPACStype(docType)) {
            PACScount += count;
          } else
            SchedCount += count;
        }
      }
    }
    String[] genericNames = getNamesGeneric("order", orderId);
    if (genericNames != null) {
      for (int i = 0; i < genericNames.length; i++) {
        String name = genericNames[i];
        if (name != null) {
          int count = 0;
          if (isMultipleGeneric("order", orderId, name)) {
            count = getMultipleNumGeneric("order", orderId, name);
          } else
            count = 1;
          String docType = getDocType(getFileGeneric("order", orderId, name));
          if (isDocumentPACStype(docType)) {
            PACScount += count;
          } else
            SchedCount += count;
        }
      }
    }
    return setAttachmentCounts(orderId, isUID, PACScount, SchedCount);
  }
  
  /**
   * When isUID is false nothing is sent and the result is false; any exception is logged and also
   * gives false.
   */
  public static boolean setAttachmentCounts(String orderId, boolean isUID, int numPACS, int numScheduler)
  {
    String study = orderId;
    Helper.DEBUG("setAttachmentCounts called, orderid: " + orderId + ", isUID: " + isUID + ", numPACS: " + numPACS + ", numsScheduler: " + numScheduler);
    try
    {
      if (!isUID) {
        return false;
      }
      return rmiSetAttachmentCount(null, study, numPACS, numScheduler).booleanValue();
    }
    catch (Exception ex)
    {
      Helper.ERRORLOG("setAttachmentCounts", "Exception caught: " + Helper.throwable2String(ex));
    }
    return false;
  }

    /**
     * The call is forwarded one hop at a time toward the storing device; there the sidecars of the
     * generic order attachment are rewritten. FALSE means the attachment was not found there.
     */
    public static Boolean rmiChangeSchedulerDocType(RMIContext context, String device, String orderId, String attName, String docType)
    throws SQLException, IMException, IOException, ClassNotFoundException, RMIException
  {
    if (device.equals(DotcomConfig.selfId()))
    {
      String fileName = getFileGeneric("order", orderId, attName);
      if (fileName == null) {
        return Boolean.FALSE;
      }
      changeDocType(fileName, docType);
      return Boolean.TRUE;
    }
    String nextDev = DotcomConfig.getConfig().getServerNameTowards(device);
    return (Boolean)RMISubstitute.invokeThere(context, nextDev, AttachmentManager.class, "rmiChangeSchedulerDocType", new Object[] { device, orderId, attName, 
      docType });
  }
  
  /**
   * The owner device runs editAttachment with the new type on the file in the study's DICOM
   * directory and returns TRUE on exit code 0. Other devices forward the call to OwnerDevice. The
   * "NULL" default marks a missing attribute and raises IMException.
   */
  public static Boolean rmiChangePACSDocType(RMIContext context, String study, String fileName, String docType)
    throws IMException, SQLException, IOException, ClassNotFoundException, RMIException
  {
    StoreState storestate = new StoreState(study);
    storestate.load();
    if ("yes".equals(storestate.getAttribute("StudyOwner")))
    {
      String studyDir = StudyRepositoryWrapper.getLocation(Repository.DICOM, study);
      if (studyDir == null) {
        return Boolean.FALSE;
      }
      Vector<String> cmd = new Vector<String>();
      cmd.add(IMEnvBase.getEnv("SR_HOME") + "/bin/editAttachment");
      cmd.add("--type");
      cmd.add(docType);
      cmd.add(studyDir + "/" + fileName);
      RunCommandResult res = Helper.runCommandEx((String[])cmd.toArray(new String[0]), null);
      return res.getExitCode() == 0 ? Boolean.TRUE : Boolean.FALSE;
    }
    String ownerDevice = storestate.getAttribute("OwnerDevice", "NULL");
    if ("NULL".equals(ownerDevice)) {
      throw new IMException("Ownerdevice could not be detected for study " + study);
    }
    return (Boolean)RMISubstitute.invokeThere(context, ownerDevice, AttachmentManager.class, "rmiChangePACSDocType", new Object[] { study, fileName, docType });
  }
  
  /**
   * The owner removes the file through StudyRemover, which needs the session from a non-null
   * context. Other devices pass the call on with redirectCall. The type argument is only
   * forwarded.
   */
  public static Boolean rmiDeletePACSAttachment(RMIContext context, String study, String user, String fileName, String type)
    throws IMException, ClassNotFoundException, SQLException, IOException, RMIException
  {
    StoreState storeState = new StoreState(study);
    storeState.load();
    if ("yes".equals(storeState.getAttribute("StudyOwner")))
    {
      String studyDir = StudyRepositoryWrapper.getLocation(Repository.DICOM, study);
      if (studyDir == null) {
        return Boolean.FALSE;
      }
      Collection<String> files = new ArrayList<String>();
      files.add(fileName);
      return StudyRemover.removeFiles(context.getSession(), null, study, null, user, files) ? Boolean.TRUE : Boolean.FALSE;
    }
    String ownerDevice = storeState.getAttribute("OwnerDevice", "NULL");
    if ("NULL".equals(ownerDevice)) {
      throw new IMException("Ownerdevice could not be detected for study " + study);
    }
    return (Boolean)RMISubstitute.redirectCall(context, ownerDevice, new Object[] { study, user, fileName, type });
  }
  
  /**
   * True for a missing, non-numeric or one-page count; otherwise true only when the page number
   * from the name equals the count, e.g. "3" and "scan_2.jpg" give true.
   */
  public static boolean isLastPage(String numPages, String genaFileName)
  {
    boolean isLast = true;
    
    int multipleNum = -1;
    int numPagesInt = 0;
    try
    {
      numPagesInt = Integer.parseInt(numPages);
    }
    catch (Exception e) {}
    if (numPagesInt > 1)
    {
      multipleNum = nameMultiple(genaFileName);
      if (multipleNum != numPagesInt) {
        isLast = false;
      }
    }
    return isLast;
  }
  
  /**
   * Builds "key=value" lines for every doc type of the behavior: Doctype and Category, then the
   * modality, study date and target hub settings that are not null. A failed lookup for one type
   * is logged and the next type is still processed.
   */
  public static String getDoctypeData(String behavior)
  {
    String result = "";
    List<String> types = getDocumentTypesDisplay(behavior);
    TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
    if (types != null) {
      for (int i = 0; i < types.size(); i++)
      {
        String type = (String)types.get(i);
        if (type != null)
        {
          result = result + "Doctype=" + type + "\n";
          result = result + "Category=" + behavior + "\n";
          Helper.DEBUG("getdoctypes sent:" + type);
          try
          {
            String nameName = tb.getDbName("DTNA");
            String query = "select * from " + IMEnvBase.getEnv("DOCTYPETBL") + " where " + nameName + "=?";

            Helper.DEBUG("query: " + query);
            PreparedStatement st = IMEnv.getDB().prepareStatement(query);
            st.setString(1, type);
            ResultSet rs = st.executeQuery();
            while (rs.next())
            {
              String modEdit = rs.getString(tb.getDbName("DTME"));
              if (modEdit != null) {
                result = result + "ModalityEdit=" + modEdit + "\n";
              }
              String modDef = rs.getString(tb.getDbName("DTMD"));
              if (modDef != null) {
                result = result + "ModalityDefault=" + modDef + "\n";
              }
              String dateEdit = rs.getString(tb.getDbName("DTSE"));
              if (dateEdit != null) {
                result = result + "StudyDateEdit=" + dateEdit + "\n";
              }
              String dateDef = rs.getString(tb.getDbName("DTSD"));
              if (dateDef != null) {
                result = result + "StudyDateDefault=" + dateDef + "\n";
              }
              String hubEdit = rs.getString(tb.getDbName("DTTE"));
              if (hubEdit != null) {
                result = result + "TargetHUBEdit=" + hubEdit + "\n";
              }
              String hubDef = rs.getString(tb.getDbName("DTTD"));
              if (hubDef != null) {
                result = result + "TargetHUBDefault=" + hubDef + "\n";
              }
            }
            st.close();
          }
          catch (SQLException e)
          {
            Helper.ERRORLOG("MySQL EXCEPTION:" + Helper.throwable2String(e));
          }
        }
      }
    }
    return result;
  }
  
  public static String getStudyIUIDForOrder(String orderNum)
  {
    return null;
  }
  
  /**
   * The last matching row wins; no row or an SQL error gives null. The four lookups below follow
   * the same pattern.
   */
  public static String getScheduledDateForOrder(String orderID)
  {
    String date = null;
    try
    {
      String query = "select SCHSTARTDATE from " + IMEnvBase.getEnv("SCHEDULERORDERTBL") + " where ORDERID =?";

      Helper.DEBUG("query: " + query);
      PreparedStatement st = IMEnv.getDB().prepareStatement(query);
      st.setString(1, orderID);
      ResultSet rs = st.executeQuery();
      while (rs.next())
      {
        date = rs.getString("SCHSTARTDATE");
      }
      st.close();
    }
    catch (SQLException e)
    {
      Helper.ERRORLOG("MySQL EXCEPTION:" + Helper.throwable2String(e));
    }
    
    return date;
  }
  
  public static String getScheduledTimeForOrder(String orderID)
  {
    String time = null;
    try
    {
      String query = "select SCHSTARTTIME from " + IMEnvBase.getEnv("SCHEDULERORDERTBL") + " where ORDERID =?";

      Helper.DEBUG("query: " + query);
      PreparedStatement st = IMEnv.getDB().prepareStatement(query);
      st.setString(1, orderID);
      ResultSet rs = st.executeQuery();
      while (rs.next())
      {
        time = rs.getString("SCHSTARTTIME");
      }
      st.close();
    }
    catch (SQLException e)
    {
      Helper.ERRORLOG("MySQL EXCEPTION:" + Helper.throwable2String(e));
    }
    
    return time;
  }
  
  public static String getScheduledDateTimeForStudy(String studyUID)
  {
    String date = null;
    try
    {
      String query = "select STYDATETIME from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID =?";

      Helper.DEBUG("query: " + query);
      PreparedStatement st = IMEnv.getDB().prepareStatement(query);
      st.setString(1, studyUID);
      ResultSet rs = st.executeQuery();
      while (rs.next())
      {
        date = rs.getString("STYDATETIME");
      }
      st.close();
    }
    catch (SQLException e)
    {
      Helper.ERRORLOG("MySQL EXCEPTION:" + Helper.throwable2String(e));
    }
    
    return date;
  }
  
  /**
   * Orders store their date in THEDATETIME of the study table, unlike
   * getScheduledDateTimeForStudy, which reads STYDATETIME.
   */
  public static String getScheduledDateTimeForPACSOrder(String studyUID)
  {
    String date = null;
    try
    {
      String query = "select THEDATETIME from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID =?";

      Helper.DEBUG("query: " + query);
      PreparedStatement st = IMEnv.getDB().prepareStatement(query);
      st.setString(1, studyUID);
      ResultSet rs = st.executeQuery();
      while (rs.next())
      {
        date = rs.getString("THEDATETIME");
      }
      st.close();
    }
    catch (SQLException e)
    {
      Helper.ERRORLOG("MySQL EXCEPTION:" + Helper.throwable2String(e));
    }
    
    return date;
  }
  
  /**
   * Returns the PSTYIUID column of the row with this study UID, or null.
   */
  public static String getProposedStudyUIDForPACSOrder(String studyUID)
  {
    String proposed = null;
    try
    {
      String query = "select PSTYIUID from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID =?";

      Helper.DEBUG("query: " + query);
      PreparedStatement st = IMEnv.getDB().prepareStatement(query);
      st.setString(1, studyUID);
      ResultSet rs = st.executeQuery();
      while (rs.next())
      {
        proposed = rs.getString("PSTYIUID");
      }
      st.close();
    }
    catch (SQLException e)
    {
      Helper.ERRORLOG("MySQL EXCEPTION:" + Helper.throwable2String(e));
    }
    
    return proposed;
  }
  
  /**
   * Deletes the temp pages "<base>_<i><ext>" for i from 0 to numPages-1, e.g. "scan_0.jpg" with 2
   * pages removes scan_0.jpg and scan_1.jpg; failures are only logged.
   */
  public static void deleteTempsByName(String genaFileName, String actdir, int numPages)
  {
    String ext = getExtension(genaFileName);
    String fileNameBase = actdir + "/" + getBaseName(genaFileName);
    for (int i = 0; i < numPages; i++)
    {
      String actFileName = fileNameBase + "_" + i + ext;
      File actFile = new File(actFileName);
      if (!actFile.delete()) {
        Helper.ERRORLOG("DicomUpload", "Couldn't delete temp file:" + actFileName);
      }
    }
  }

    /**
     * Returns the name of a doc type whose given column is 'yes'; with several matches the last
     * row wins, and none or an SQL error gives "".
     */
    public static String getDefaultDoctypeName(String colid)
  {
    TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
    String query = "select DOCTYPENAME from " + IMEnvBase.getEnv("DOCTYPETBL") + " where " + tb.getDbName(colid) + " = 'yes'";
    String name = "";
    try
    {
      Statement st = IMEnv.getDB().createStatement();
      ResultSet rs = st.executeQuery(query);
      while (rs.next()) {
        name = rs.getString("DOCTYPENAME");
      }
      return name; } catch (SQLException e) {
      Helper.ERRORLOG("SQL Exception, query:" + query + " Exception:" + Helper.throwable2String(e));
    }
    return "";
  }
  
  /**
   * Returns the configured series number text of a doc type, or null; getSeriesNumber reads it as
   * hex.
   */
  public static String getDoctypeSeriesNumberFromID(String ID)
  {
    String series = null;
    TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
    try
    {
      String seriesName = tb.getDbName("DTSN");
      String query = "select " + seriesName + " from " + IMEnvBase.getEnv("DOCTYPETBL") + " where " + tb.getDbName("DTUI") + "=?";

      Helper.DEBUG("query: " + query);
      PreparedStatement st = IMEnv.getDB().prepareStatement(query);
      st.setString(1, ID);
      ResultSet rs = st.executeQuery();
      while (rs.next())
      {
        series = rs.getString(seriesName);
      }
      st.close();
    }
    catch (SQLException e)
    {
      Helper.ERRORLOG("MySQL EXCEPTION:" + Helper.throwable2String(e));
    }
    
    return series;
  }
  
  /**
   * Sums the frames of the study's attachment objects that the user may see; a row with 0 frames
   * counts as one. SQL errors are thrown to the caller.
   */
  public static int getStudyAttachmentCount(String study, String user, LOCATION location) throws SQLException
  {
    int attCount = 0;
    String isAttachmentClause = IMTypeATNM.isAttachmentClause();
    PreparedStatement ps = IMEnv.getDB().prepareStatement("SELECT DISTINCT IMNUMBER, FNAME, SOPIUID, SOPCLUID, NOOFFRAMES, DOCTYPE, ICOLUMNS, IROWS " + "from " + IMEnvBase.getEnv("OBJECTTBL") + " " + "WHERE " + 
      "STYIUID=? AND " + isAttachmentClause + " " + "ORDER BY SOPCLUID desc,IMNUMBER,FNAME");
    ps.setString(1, study);
    ResultSet resAtt = ps.executeQuery();

    while (resAtt.next())
    {
      String docType = resAtt.getString("DOCTYPE");
      
      ACCESS access = getAccess(docType, user, location);
      if (access == ACCESS.NO) {
        continue;
      }
      int frames = resAtt.getInt("NOOFFRAMES");

      if (frames == 0) {
        attCount++;
      }
      else {
        attCount += frames;
      }
    }
    resAtt.close();
    return attCount;
  }
  
  /**
   * A device with an object table answers from it. Otherwise the study owner answers, or the call
   * is forwarded to the owner device; an unknown owner raises IMException.
   */
  public static Integer rmiGetStudyAttachmentCount(RMIContext rmiContext, String study, String user, LOCATION location) throws IMException, SQLException, IOException, ClassNotFoundException, RMIException
  {
    if (!DotcomConfig.selfDevice().isNoObjectTable()) {
      return new Integer(getStudyAttachmentCount(study, user, location));
    }
    StoreState storestate = new StoreState(study);
    storestate.load();
    if ("yes".equals(storestate.getAttribute("StudyOwner"))) {
      return new Integer(getStudyAttachmentCount(study, user, location));
    }
    String ownerDevice = storestate.getOwnerDevice();
    if (null == ownerDevice) {
      throw new IMException("Ownerdevice could not be detected for study " + study);
    }
    return (Integer)RMISubstitute.invokeThere(rmiContext, ownerDevice, AttachmentManager.class, "rmiGetStudyAttachmentCount", new Object[] { study, user, location });
  }
  

  /**
   * Uses the same routing as rmiGetStudyAttachmentCount.
   */
  public static Vector<ObjectTableResult> rmiGetObjectTableResult(RMIContext rmiContext, String study, String fname)
    throws SQLException, IOException, ClassNotFoundException, IMException, RMIException
  {
    if (!DotcomConfig.selfDevice().isNoObjectTable()) {
      return getObjectTableResult(study, fname);
    }
    StoreState storestate = new StoreState(study);
    storestate.load();
    if ("yes".equals(storestate.getAttribute("StudyOwner"))) {
      return getObjectTableResult(study, fname);
    }
    String ownerDevice = storestate.getOwnerDevice();
    if (null == ownerDevice) {
      throw new IMException("Ownerdevice could not be detected for study " + study);
    }
    return (Vector)RMISubstitute.invokeThere(rmiContext, ownerDevice, AttachmentManager.class, "rmiGetObjectTableResult", new Object[] { study, fname });
  }
  
  /**
   * An empty fname returns every attachment row of the study; any other value only rows with that
   * file name. Rows are ordered by SOP class descending, then image number and name.
   */
  public static Vector<ObjectTableResult> getObjectTableResult(String study, String fname)
    throws SQLException
  {
    Vector<ObjectTableResult> results = new Vector<ObjectTableResult>();
    
    String isAttachmentClause = IMTypeATNM.isAttachmentClause();
    String query = "SELECT DISTINCT IMNUMBER, FNAME, SOPIUID, SOPCLUID, NOOFFRAMES, DOCTYPE, ICOLUMNS, IROWS " + "from " + 
      IMEnvBase.getEnv("OBJECTTBL") + " " + "WHERE " + 
      "STYIUID=? AND " + isAttachmentClause;
    boolean hasFname = !"".equals(fname);
    if (hasFname) {
      query = query + " AND FNAME=? ";
    }
    query = query + " ORDER BY SOPCLUID desc,IMNUMBER,FNAME";
    Helper.DEBUG("query:" + query);
    PreparedStatement ps = IMEnv.getDB().prepareStatement(query);
    ps.setString(1, study);
    if (hasFname) {
      ps.setString(2, fname);
    }
    ResultSet resAtt = ps.executeQuery();
    while (resAtt.next())
    {
      int frames = resAtt.getInt("NOOFFRAMES");
      
      ObjectTableResult res = new ObjectTableResult(resAtt.getString("FNAME"), resAtt.getString("SOPIUID"), resAtt
        .getString("DOCTYPE"), resAtt.getInt("NOOFFRAMES"), resAtt
        .getInt("ICOLUMNS"), resAtt.getInt("IROWS"), frames == 0 ? resAtt
        .getString("SOPCLUID") : null);
      results.add(res);
    }
    return results;
  }
  
  /**
   * Removes everything up to and including "<root>/", e.g. "/r/order/7" becomes "order/7" for root
   * "/r"; a path without it is returned unchanged.
   */
  private static String cutRoot(String name)
  {
    String cut = m_dirroot + "/";
    int pos = name.indexOf(cut);
    if (pos != -1) {
      name = name.substring(pos + cut.length());
    }
    return name;
  }
  
  private static String getLegacyDirName(String type)
  {
    return m_dirroot + "/" + type;
  }
  
  /**
   * e.g. "/r/order/repository" for type "order" and root "/r".
   */
  private static String getRepositoryName(String type)
  {
    return m_dirroot + "/" + type + "/repository";
  }
  
  /**
   * On first use writes repository.cfg naming the legacy directory, and an empty
   * repositorypart.cfg if that is missing. Returns true only when it wrote repository.cfg, so
   * callers retry their lookup once.
   */
  private static boolean checkAndCreateCfg(String repository, String legacyDir)
  {
    String repCfg = repository + "/repository.cfg";
    String partCfg = repository + "/repositorypart.cfg";
    if (!new File(repCfg).exists())
    {
      Helper.writeTextFile(repCfg, "legacyDir=" + legacyDir);
      if (!new File(partCfg).exists()) {
        Helper.writeTextFile(partCfg, "");
      }
      return true;
    }
    return false;
  }
  
  /**
   * On a miss the repository config is created if absent and the lookup is tried once more; null
   * is returned if the id is still unknown.
   */
  public static String getRepositoryDir(String type, String id)
  {
    String repository = getRepositoryName(type);
    RepositoryHandlerCommon rh = new RepositoryHandlerCommon(repository);
    String attDir = rh.getLocation(id);
    if ((attDir == null) && 
      (checkAndCreateCfg(repository, getLegacyDirName(type))))
    {
      attDir = rh.getLocation(id);
    }
    return attDir;
  }
  
  /**
   * Same retry as getRepositoryDir, but asks the handler for the directory through
   * createDirectory.
   */
  private static String getOrCreateRepositoryDirAbs(String repository, String id, String legacyDir)
  {
    RepositoryHandlerCommon rh = new RepositoryHandlerCommon(repository);
    String attDir = rh.createDirectory(id, false);
    if ((attDir == null) && 
      (checkAndCreateCfg(repository, legacyDir)))
    {
      attDir = rh.createDirectory(id, false);
    }
    return attDir;
  }
  
  public static String getOrCreateRepositoryDir(String type, String id)
  {
    return getOrCreateRepositoryDirAbs(getRepositoryName(type), id, getLegacyDirName(type));
  }
  
  /**
   * Builds one entry per doc type whose Doctype_D column is 'no', leaving out id "0", ordered by
   * name. A behavior of "Image" sets the image flag, and only the exact text "yes" counts as true
   * in the flag columns.
   */
  public static List<UploadAttachmentTypeData> getDocumentTypes()
  {
    List<UploadAttachmentTypeData> data = new ArrayList<UploadAttachmentTypeData>();
    TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
    try
    {
      Statement st = IMEnv.getDB().createStatement();
      String idName = tb.getDbName("DTUI");
      String nameName = tb.getDbName("DTNA");
      String behavName = tb.getDbName("DTBE");
      String uploadDefName = tb.getDbName("DTQU");
      String scanDefName = tb.getDbName("DTQD");
      String modEditName = tb.getDbName("DTME");
      String modDefName = tb.getDbName("DTMD");
      String dateEditName = tb.getDbName("DTSE");
      String dateDefName = tb.getDbName("DTSD");
      String query = "select " + idName + ", " + nameName + ", " + behavName + ", " + uploadDefName + ", " + scanDefName + ", " + modEditName + ", " + modDefName + ", " + dateEditName + ", " + dateDefName + " from " + IMEnvBase.getEnv("DOCTYPETBL") + " where " + "Doctype_D='no' AND " + idName + " != '0'" + " order by " + nameName;

      Helper.DEBUG("query: " + query);
      ResultSet rs = st.executeQuery(query);
      while (rs.next())
      {
        String type = rs.getString(idName);
        String name = rs.getString(nameName);
        String behav = rs.getString(behavName);
        boolean isUploadDef = "yes".equals(rs.getString(uploadDefName));
        boolean isScanDef = "yes".equals(rs.getString(scanDefName));
        boolean isModEdit = "yes".equals(rs.getString(modEditName));
        String modDef = rs.getString(modDefName);
        boolean isDateEdit = "yes".equals(rs.getString(dateEditName));
        String dateDef = rs.getString(dateDefName);
        if (type != null) {
          data.add(new UploadAttachmentTypeData(type, name, "Image".equals(behav), isUploadDef, isScanDef, isModEdit, modDef, isDateEdit, dateDef));
        }
      }
      st.close();
    }
    catch (SQLException e)
    {
      Helper.ERRORLOG("MySQL EXCEPTION:" + Helper.throwable2String(e));
    }
    return data;
  }
  
  /**
   * Returns the first row with a non-null id, or null when there is none or the query fails.
   */
  public static UploadAttachmentTypeData getDocumentType(String docTypeId)
  {
    TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
    try
    {
      String idName = tb.getDbName("DTUI");
      String nameName = tb.getDbName("DTNA");
      String behavName = tb.getDbName("DTBE");
      String uploadDefName = tb.getDbName("DTQU");
      String scanDefName = tb.getDbName("DTQD");
      String modEditName = tb.getDbName("DTME");
      String modDefName = tb.getDbName("DTMD");
      String dateEditName = tb.getDbName("DTSE");
      String dateDefName = tb.getDbName("DTSD");
      
      String query = "select " + idName + ", " + nameName + ", " + behavName + ", " + uploadDefName + ", " + scanDefName + ", " + modEditName + ", " + modDefName + ", " + dateEditName + ", " + dateDefName + " from " + IMEnvBase.getEnv("DOCTYPETBL") + " where " + "Doctype_D='no' AND " + idName + " = ? ";

      Helper.DEBUG("query: " + query);
      PreparedStatement st = IMEnv.getDB().prepareStatement(query);
      st.setString(1, docTypeId);
      ResultSet rs = st.executeQuery();
      while (rs.next())
      {
        String type = rs.getString(idName);
        String name = rs.getString(nameName);
        String behav = rs.getString(behavName);
        boolean isUploadDef = "yes".equals(rs.getString(uploadDefName));
        boolean isScanDef = "yes".equals(rs.getString(scanDefName));
        boolean isModEdit = "yes".equals(rs.getString(modEditName));
        String modDef = rs.getString(modDefName);
        boolean isDateEdit = "yes".equals(rs.getString(dateEditName));
        String dateDef = rs.getString(dateDefName);
        if (type != null) {
          return new UploadAttachmentTypeData(type, name, "Image".equals(behav), isUploadDef, isScanDef, isModEdit, modDef, isDateEdit, dateDef);
        }
      }
      st.close();
    }
    catch (SQLException e)
    {
      Helper.ERRORLOG("MySQL EXCEPTION:" + Helper.throwable2String(e));
    }
    return null;
  }
  
  /**
   * Sets the behavior 'Study' to 'Document' in the doc type table; the log entry is written only
   * when rows changed, so later runs leave no entry.
   */
  public static void do78Upgrade()
  {
    CataLogActionEnum LOG_ACTION = CataLogActionEnum.Startup;
    TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
    try
    {
      Statement st = IMEnv.getDB().createStatement();
      String behavName = tb.getDbName("DTBE");
      String query = "update " + IMEnvBase.getEnv("DOCTYPETBL") + " set " + behavName + " = 'Document' where " + behavName + " = 'Study'";

      Helper.DEBUG("query: " + query);
      int num = st.executeUpdate(query);
      if (num != 0)
        CataLog.log(LOG_ACTION, "-Doctype table updated", 4);
      st.close();
    }
    catch (SQLException e)
    {
      CataLog.log(LOG_ACTION, "-Doctype table update failed: " + e.getMessage(), 4);
      e.printStackTrace();
      Helper.ERRORLOG("MySQL EXCEPTION:" + Helper.throwable2String(e));
    }
  }
  
  /**
   * Always returns two entries, date then time, each "" when the stored value is not a valid
   * timestamp or has no time. Conversion to timeZone happens only when it is given.
   */
  public static List<String> getScheduledDateTime(String timeZone, boolean isOrder, String studyUID)
  {
    List<String> ret = new ArrayList<String>();
    
    String scheduledDate = "";
    String scheduledTime = "";
    if (isOrder)
    {
      String studyDateTime = getScheduledDateTimeForPACSOrder(studyUID);
      TimeStamp ts = new TimeStamp(studyDateTime);
      if (ts.isValid())
      {
        if (timeZone != null) {
          ts.convertTo(timeZone);
        }
        scheduledDate = ts.getDA();
        if (ts.hasTime()) {
          scheduledTime = ts.getTM();
        }
      }
    }
    else
    {
      String studyDateTime = getScheduledDateTimeForStudy(studyUID);
      TimeStamp ts = new TimeStamp(studyDateTime);
      if (ts.isValid())
      {
        if (timeZone != null) {
          ts.convertTo(timeZone);
        }
        scheduledDate = ts.getDA();
        if (ts.hasTime()) {
          scheduledTime = ts.getTM();
        }
      }
    }
    ret.add(scheduledDate);
    ret.add(scheduledTime);
    return ret;
  }
  
  private static String SERVLET_URI_PREFIX = "/document/";
  
  /**
   * e.g. study S and fname F give "/document/S/F.pdf".
   */
  public static String toServletURI(String study, String fname) {
    return SERVLET_URI_PREFIX + study + "/" + fname + ".pdf";
  }
  
  /**
   * Reverses toServletURI, e.g. "/document/S/F.pdf" gives ["S", "F"]; the input must start with
   * the prefix and end with ".pdf", and a name containing "/" yields extra elements.
   */
  public static String[] fromServletURI(String uri) {
    uri = uri.substring(SERVLET_URI_PREFIX.length(), uri.length() - ".pdf".length());
    return uri.split("/");
  }
}
