/*
 * Gathers study, host and DICOM file details used when studies are forwarded, moved or deleted,
 * mostly through queries on the tables named by IMEnvBase.getEnv and run on IMEnv's database
 * connection. A static initializer resolves display names and types for two fixed study field sets
 * once, when the class loads. getPatientNames and getForwardWidgetData pick one set based on
 * showSize and turn each requested study into HTML table rows or widget records. They can replace
 * the stored study size with one recomputed from the study's files via getUncompressedSize, which
 * reads tags through getTags and the dcmdump tool. The remaining methods are standalone checks and
 * lookups that share only the database connection and the environment table names.
 */
package mellevex.jsputil;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistPropertiesImpl;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.result.SQLResult;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.WorklistProperties;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.forward.DicomBurningStudy;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.forward.ForwardWidgetData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.movestudy.MoveStudyWidgetData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.StudyRecordRow;
import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.MahagoniToolbox;
import com.calretro.rmisubstitute.call.studybatch.BatchStudyCaller;
import com.calretro.rmisubstitute.call.studybatch.ForwardableStudiesCollectorExecutable;
import com.calretro.rmisubstitute.param.CheckedStudies;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.filters.IMFilterStringPart;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.StoreState;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class OperToolbox {
	/**
	 * Per-study display hint for getPatientNames: a CSS class for the row's cells, plus a message
	 * and hover key that are used only together, as arguments to the showFOB and hideFOB handlers.
	 */
	public static class RowHighlight {
		String m_colorClass;
		String m_message;
		String m_hover;
		public RowHighlight(String colorClass, String message, String hover) {
			m_colorClass = colorClass;
			m_message    = message;
			m_hover      = hover;
		}
		public String getColorClass() { return m_colorClass; }
		public String getMessage() { return m_message; }
		public String getHover() { return m_hover; }
	}
	
	/**
	 * Result of getPatientNames: the rendered HTML table, the collapsed patient names and
	 * modalities for logging, and the total recomputed size summed over all rendered studies.
	 */
	public static class InfoTable {
		String m_studiesTable;
		String m_logPatientNames;
		String m_logModalities;
		/**
		 * Stays 0 unless showUncompressedSize was set and SUMSIZE was among the displayed fields.
		 */
		long m_uncompressedSize;
		
		InfoTable(String studiesTable, String logPatientNames, String logModalities, long uncompressedSize) {
			m_studiesTable = studiesTable;
			m_logPatientNames = logPatientNames;
			m_logModalities = logModalities;
			m_uncompressedSize = uncompressedSize;
		}
		public String getStudiesTable() { return m_studiesTable; }
		public String getLogPatientNames() { return m_logPatientNames; }
		public String getLogModalities() { return m_logModalities; }
		public long getUncompressedSize() { return m_uncompressedSize; }
	}
  
  /**
   * Escapes the five HTML-special characters so text can go into element content or a quoted
   * attribute, e.g. a<b becomes a&lt;b; null passes through as null.
   */
  private static String htmlText(String s) {
    if (s == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  private static String jsStringInAttribute(String s) {
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
          || c == ' ' || c == '.' || c == ',' || c == '_' || c == '-') {
        sb.append(c);
      } else {
        sb.append(String.format("\\u%04x", (int) c));
      }
    }
    return sb.toString();
  }

  /**
   * Formats as [a, b, c] using each element's toString, so every element must be non-null; an
   * empty array gives [].
   */
  static String arrayToString(Object[] array) {
    String result = "[";
    for(int i=0; i<array.length; i++) {
      result += array[i].toString() + (i<array.length-1 ? ", " : "");
    }
    return result + "]";
  }
  
  /**
   * Fields that appear in the study table of the forwarding screen
   */
  private static String[] DISPLAYED_FIELDS = { "PNAME",  "MODALITY",  "MAINST",  "THEDATETIME", "SUMSIZE" };
  /**
   * Filled by the static initializer, parallel by index to DISPLAYED_FIELDS; an entry stays null
   * if a lookup throws before reaching it.
   */
  private static String[] DISPLAYED_FIELD_NAMES;
  private static IMType[] DISPLAYED_FIELD_TYPES;
  /**
   * Alternative set used when showSize is false: PID replaces SUMSIZE, so no size column or size
   * recomputation appears.
   */
  private static String[] DISPLAYED_FIELDS2 = { "PNAME",  "PID",  "MODALITY",  "MAINST",  "THEDATETIME" };
  private static String[] DISPLAYED_FIELD_NAMES2;
  private static IMType[] DISPLAYED_FIELD_TYPES2;
  /**
   * Largest number of study IDs put into one IN (...) query by getForwardableStudies.
   */
  private static final int BLOCKSIZE = 20;
  static {
    // find names for the displayed patient's info
    DISPLAYED_FIELD_NAMES = new String[DISPLAYED_FIELDS.length];
    DISPLAYED_FIELD_TYPES = new IMType[DISPLAYED_FIELDS.length];
    // Any exception ends the loop silently, so entries from that index on stay null and the class
    // still loads.
    try {
      for(int i=0; i<DISPLAYED_FIELDS.length; i++) {
        // The field is matched by its DBNAME column; UINAME gives the header text and COLID plus
        // VR select the IMType used to format values.
        String q = "SELECT UINAME, COLID, VR FROM " + IMEnvBase.getEnv("FIELDSTBL") + " WHERE DBNAME=\"" + DISPLAYED_FIELDS[i] +"\"";
        PreparedStatement ps = IMEnv.getDB().prepareStatement(q);
        ResultSet rs = ps.executeQuery();
        if(rs.next()) {
          DISPLAYED_FIELD_NAMES[i] = rs.getString("UINAME");
          // assemble the IMType
          DISPLAYED_FIELD_TYPES[i] = IMType.getTypeFor(rs.getString("COLID"),  rs.getString("VR"));
        } else {
          // A field missing from the fields table gets an empty header and the type for an empty
          // column ID and VR, so both arrays keep their length.
          DISPLAYED_FIELD_NAMES[i] = "";
          DISPLAYED_FIELD_TYPES[i] = IMType.getTypeFor("", "");
        }
        rs.close();
      }
    } catch(Throwable th) {
    }
    
    
    
    
    // find names for the displayed patient's info
    DISPLAYED_FIELD_NAMES2 = new String[DISPLAYED_FIELDS2.length];
    DISPLAYED_FIELD_TYPES2 = new IMType[DISPLAYED_FIELDS2.length];
    // Same lookup as above for the second field set; a failure here leaves the first set's results
    // in place.
    try {
      for(int i=0; i<DISPLAYED_FIELDS2.length; i++) {
        String q = "SELECT UINAME, COLID, VR FROM " + IMEnvBase.getEnv("FIELDSTBL") + " WHERE DBNAME=\"" + DISPLAYED_FIELDS2[i] +"\"";
        PreparedStatement ps = IMEnv.getDB().prepareStatement(q);
        ResultSet rs = ps.executeQuery();
        if(rs.next()) {
          DISPLAYED_FIELD_NAMES2[i] = rs.getString("UINAME");
          // assemble the IMType
          DISPLAYED_FIELD_TYPES2[i] = IMType.getTypeFor(rs.getString("COLID"),  rs.getString("VR"));
        } else {
          DISPLAYED_FIELD_NAMES2[i] = "";
          DISPLAYED_FIELD_TYPES2[i] = IMType.getTypeFor("", "");
        }
        rs.close();
      }
    } catch(Throwable th) {
    }
  }
  
  /**
   * Copies every request parameter whose name starts with pref into a Properties with the prefix
   * stripped, e.g. pref fw_ turns fw_host into host; an empty prefix copies all parameters.
   */
  public static Properties makeProp(Map<String, String[]> parameters, String pref) {
    Properties prp = new Properties();  	
    int l = pref.length();
    for(String pname : parameters.keySet()) {
      if(pname.startsWith(pref)) {
        prp.setProperty(pname.substring(l), MahagoniToolbox.getValue(parameters, pname));
      }
    }
    return prp;
  }

  /**
   * Splits the given study UIDs into forwardable and non-forwardable ones, delegating to a batch
   * call on DB-only devices and otherwise querying the study table directly.
   */
  public static CheckedStudies getForwardableStudies(Session session, String[] studyArray) throws Exception {
	  // This branch is checked again inside every recursive call, so on a DB-only device the block
	  // splitting below never runs.
	  if(DotcomConfig.selfDevice().isDbOnly()) {
		  return BatchStudyCaller.makeCallCombined(RMISubstitute.createContext(session), studyArray, new ForwardableStudiesCollectorExecutable());
	  }

	  
	  CheckedStudies chResult = new CheckedStudies();
	  int pos = 0;
	  // Reused buffer for each full block; the recursive call receives exactly BLOCKSIZE entries,
	  // so its loop does not run and it goes straight to a single query.
	  String[] tmp = new String[BLOCKSIZE];
	  
	  // check the studies in blocks of BLOCKSIZE, the rest is queried below
	  for(;studyArray.length-pos > BLOCKSIZE; pos+=BLOCKSIZE) {
		  // The loop runs while more than BLOCKSIZE IDs remain; with 45 IDs it handles 0-19 and
		  // 20-39 here, then pos is 40 and the last 5 go into the final query, while exactly 20
		  // IDs skip the loop entirely.
		  System.arraycopy(studyArray, pos, tmp, 0, BLOCKSIZE);
		  // Each block's results are merged into chResult, so the final result covers the whole
		  // input array.
		  CheckedStudies tmpRes = OperToolbox.getForwardableStudies(session, tmp);
		  chResult.addGoodStudies(tmpRes.getGoodStudies());
		  chResult.addBadStudies(tmpRes.getBadStudies());
	  }
	  
	  // One placeholder per remaining ID, comma-separated, e.g. three IDs give in (?, ?, ?).
	  String query = "select STYIUID, MAINST, SRCSTUDY from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID in (";
	  for(int i=pos; i<studyArray.length; i++) {
	    query += "?" + (i<studyArray.length-1 ? ", " : "");
	  }
	  query += ")";
	  try {
		  PreparedStatement sql = IMEnv.getDB().prepareStatement(query);
		  for(int i=pos; i<studyArray.length; i++) {
			  // JDBC parameters are 1-based, so study pos maps to parameter 1.
			  sql.setString(i-pos+1, studyArray[i]);
		  }
		  ResultSet RS = sql.executeQuery();
		  
		  while(RS.next()) {
			  String styiuid = RS.getString("STYIUID");
			  String mainst  = RS.getString("MAINST");
			  String sourceStudy = RS.getString("SRCSTUDY");
			  // A study counts as forwardable only if it is its own source study and MAINST is
			  // present and non-negative; a non-numeric MAINST throws NumberFormatException, which
			  // is not caught here.
			  if(styiuid.equals(sourceStudy) && mainst != null && Long.parseLong(mainst) >= 0) {
				  chResult.addGoodStudy(styiuid);
			  } else {
				  chResult.addBadStudy(styiuid);
			  }
		  }
		  RS.close();
	  } catch(SQLException sqle) {
		  throw new RuntimeException("SQLException throwed");
	  }
	  // IDs the query did not return are not in the study table, so they are added as bad; this
	  // also makes every requested ID appear in the result.
	  for(int i=pos; i<studyArray.length; i++) {
		  if(chResult.contains(studyArray[i])) {
			  continue;
		  }
		  chResult.addBadStudy(studyArray[i]);
	  }
	  return chResult;
  }
  

  
  /**
   * Returns normally only if the target table has a row for hostID with non-empty HOST, PORT,
   * TYPE, AE and PROTOCOL and a TYPE of P, C or D; every other case throws IMException.
   */
  public static void checkforwardHost(String hostID) throws IMException {
    String query = "select HOST,PORT,TYPE,AE,PROTOCOL from " + IMEnvBase.getEnv("TARGETTBL") + " where ID=?";
    try {
      PreparedStatement ps = IMEnv.getDB().prepareStatement(query);
      ps.setString(1, hostID);
      ResultSet rs = ps.executeQuery();
      // Only the first matching row is examined; the && chain stops at the first empty column.
      if (rs.next() &&
          rs.getString("HOST").length() > 0 &&
          rs.getString("PORT").length() > 0 &&
          rs.getString("TYPE").length() > 0 &&
          rs.getString("AE").length() > 0 &&
          rs.getString("PROTOCOL").length() > 0) {
        String type = rs.getString("TYPE");
        if ("P".equals(type) || "C".equals(type) || "D".equals(type)) {
          return;
        }
      }
      throw new IMException("Invalid forward host");
    } catch (SQLException e) {
      Helper.defaultCatch(e);
      throw new IMException("Database error");
    } catch (NullPointerException npe) {
      throw new IMException("Invalid forward host");
    }
  }

  /**
   * Loads the study's stored state; the study is deletable unless its DontDelete attribute is
   * exactly yes, so a missing attribute means deletable.
   */
  public static boolean isStudyDeletable(String study) throws IMException{
    StoreState storestate = new StoreState(study);
    storestate.load();
    boolean noDelete = "yes".equals(storestate.getAttribute("DontDelete"));
    return !noDelete;
  }
	
  /**
   * Treats a study as an order when its MAINST value starts with a minus sign.
   */
  public static boolean isOrder(String study) {
    // Default used when no row is found or the query fails, which makes the result false.
    String mainst = "0";
    try {
      // try find the status
      String query = "select MAINST from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=?";
      PreparedStatement sql = IMEnv.getDB().prepareStatement(query);
      sql.setString(1, study);
      ResultSet RS = sql.executeQuery();
      if(RS.next()) {
        mainst = RS.getString("MAINST");
      } 
      RS.close();
    } catch(Throwable th) {
    }
    // A null MAINST from the database also yields false.
    return mainst != null && mainst.startsWith("-");
  }
  
  
  /**
   * True only if every given study has MAINST below -5 and passes isStudyDeletable; an empty array
   * yields true as long as the statement can be prepared.
   */
  public static boolean isDeletableOrders(String[] study) {
    boolean bReturn = false;
    try {
      // The statement is prepared once and rerun for each study with a new parameter.
      String q = "select STYIUID from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=? and MAINST<-5";  
      PreparedStatement sql = IMEnv.getDB().prepareStatement(q);
      
      for(int i=0; i<study.length; i++) {
        sql.setString(1, study[i]);
        ResultSet RS = sql.executeQuery();
        if(RS.next() && isStudyDeletable(study[i])) {
          RS.close();
        } else {
          RS.close();
          // Used only to jump to the catch, which leaves bReturn false.
          throw new Throwable();
        }
      }
      // Reached only after every study passed both checks.
      bReturn = true;
    } catch(Throwable th) {
    }
    return bReturn;
  }
  
  /**
   * True only if the study exists in the study table; a missing row or any error gives false.
   */
  public static boolean canDeleteStudy(String study) {
    boolean bReturn = false;
    try {
      PreparedStatement sql = IMEnv.getDB().prepareStatement("select STYIUID from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=?");
      sql.setString(1, study);
      ResultSet result = sql.executeQuery();
      
      if (result.next()) {
        bReturn = true;
      } else {
        throw new Throwable();
      }
    } catch(Throwable th) {
    }
    return bReturn;
  }

  /**
   * Looks up every fields-table row for column ID fld, ordered by ID, and stores the joined
   * results under key fld in the four Properties; on any failure none are changed.
   */
  public static void colinfo(String fld, Properties ui, Properties db, Properties vr, Properties tags) {
    String uiname = "";
    String dbname = "";
    String dbvr   = "";
    String dctag  = "";
    String q=null;
    try {
      q = "select UINAME,DBNAME,VR,DICOMTAG from " + IMEnvBase.getEnv("FIELDSTBL") + " WHERE COLID=? ORDER BY ID";
      PreparedStatement sql = IMEnv.getDB().prepareStatement(q);
      sql.setString(1, fld);
      ResultSet resultFld = sql.executeQuery();
      
      // Values are joined with different separators: DBNAME with a comma, VR with an underscore,
      // DICOMTAG with a pipe, e.g. two rows give A,B, CS_DA and one|two.
      while(resultFld.next()) {
        dbname += "," + resultFld.getString("DBNAME");
        dctag  += "|" + resultFld.getString("DICOMTAG");
        dbvr   += "_" + resultFld.getString("VR");
        // Only the last row's UINAME is kept.
        uiname  = resultFld.getString("UINAME");
      }
      resultFld.close();
      
      // Strips the leading separator; with no rows the string is empty, substring(1) throws, and
      // the catch skips all four setProperty calls.
      dbvr = dbvr.substring(1);
      dbname = dbname.substring(1);
      // A single row with an empty DICOMTAG leaves just the separator, so the column ID in
      // brackets is stored instead.
      if("|".equals(dctag)) {
        dctag = "[" + fld + "]";
      } else {
        dctag = dctag.substring(1);
      }
      ui.setProperty(fld, uiname);
      db.setProperty(fld, dbname);
      vr.setProperty(fld, dbvr);
      tags.setProperty(fld, dctag);
    } catch(Throwable th) {
    }
  }
  
  public static final String TRANSFERSYNTAX   = "(0002,0010)";
  public static final String COMPONENTSIZE    = "(7fe0,0000)";
  
  public static final String ROWS             = "(0028,0010)";
  public static final String COLUMNS          = "(0028,0011)";
  public static final String SAMPLESPERPIXEL  = "(0028,0002)";
  public static final String BITSALLOCATED    = "(0028,0100)";
  public static final String NUMBEROFFRAMES   = "(0028,0008)";
  
  /**
   * returns a Properties value in which all the keys are tag numbers 
   */
  public static Properties getTags(String fileName) {
    // Tags read from the file; the keys of the returned Properties use the same parenthesised form
    // as these constants.
    String[] searchTags = new String[] {
        TRANSFERSYNTAX,
        COMPONENTSIZE,
        
        ROWS,
        COLUMNS,
        SAMPLESPERPIXEL,
        BITSALLOCATED,
        NUMBEROFFRAMES
    };
    
    try {
        // Layout is the dcmdump path, then a --search and tag pair for each of the 7 tags, then
        // the file name: 16 entries in all.
        String[] command = new String[2 + 2 * searchTags.length];
        command[0] = IMEnvBase.getEnv("DCMTK_HOME") + "/bin/dcmdump";
        for (int i = 0; i < searchTags.length; i++) {
            command[2 * i + 1] = "--search";
            // Passes the tag without its parentheses, e.g. (0028,0010) becomes 0028,0010.
            command[2 * i + 2] = searchTags[i].substring(1, searchTags[i].length() - 1);
        }
        // The last slot is left free by the loop, since the loop fills only indices 1 to 14.
        command[command.length - 1] = fileName;
        
        Properties result = new Properties();
        
        String dump = Helper.runCommand(command, null);
        
        StringTokenizer lines = new StringTokenizer(dump, "\n");
        while (lines.hasMoreTokens()) {
            StringTokenizer words = new StringTokenizer(lines.nextToken());
            // Each output line is read as tag, VR, value; only the first word of the value is
            // kept, and a line with fewer than three words throws.
            String tag = words.nextToken();
            words.nextToken(); // VR
            String value = words.nextToken();
            // The number of frames is stored without surrounding brackets, e.g. [3] becomes 3, so
            // getUncompressedSize can parse it as a long.
            if (NUMBEROFFRAMES.equals(tag)) {
              if (value.startsWith("[")) {
                value = value.substring(1);
              }
              if (value.endsWith("]")) {
                value = value.substring(0, value.length()-1);
              }
            }
            
            result.setProperty(tag, value);
        }
        return result;
    } catch (Throwable th) {
        Helper.DEBUG("OperToolbox.getTags", Helper.throwable2String(th));
        return new Properties();
    }
  }
  
  /**
   * Estimates a file's size with pixel data uncompressed: starts from its size on disk, and for
   * non-LittleEndianExplicit files with a ROWS tag swaps the compressed pixel size for
   * rows*cols*samples*bits*frames/8.
   */
  public static long getUncompressedSize(String fileName) {
    
    // size of the file
    long size = new File(fileName).length();
    
    try {
      Properties tags = OperToolbox.getTags(fileName);
      String transferSyntax = tags.getProperty(TRANSFERSYNTAX);
      // Files reporting =LittleEndianExplicit keep their disk size unchanged.
      if (!"=LittleEndianExplicit".equals(transferSyntax)) {
            
        // compressed component size
        String compSize = tags.getProperty(COMPONENTSIZE);
        
        // uncompressed size:
        if (tags.containsKey(ROWS)) {
          // Once ROWS is present, COLUMNS, SAMPLESPERPIXEL and BITSALLOCATED must be too; a
          // missing one throws, the catch logs it, and the disk size is returned.
          long rows = Long.parseLong(tags.getProperty(ROWS));
          long cols = Long.parseLong(tags.getProperty(COLUMNS));
          long samplePerPixel = Long.parseLong(tags.getProperty(SAMPLESPERPIXEL));
          long bitsAllocated  = Long.parseLong(tags.getProperty(BITSALLOCATED));
          // A file without the number-of-frames tag counts as one frame.
          long numberOfFrames = Long.parseLong(tags.getProperty(NUMBEROFFRAMES, "1"));
          // For example 512 rows by 512 columns, 1 sample, 16 bits and 1 frame give
          // 512*512*1*16*1/8 = 524288 bytes.
          long unCompressedSize = rows * cols * samplePerPixel * bitsAllocated * numberOfFrames / 8;
          
          if (compSize != null && compSize.length() > 0) {
            long compressedSize = Long.parseLong(compSize);
            // Keeps the non-pixel part of the file: a 120000-byte file with 100000 bytes of
            // compressed pixels and 524288 uncompressed gives 544288.
            size = size - compressedSize + unCompressedSize;
          } else {
            // Without a compressed size, only the pixel data size is used.
            size = unCompressedSize;
          }
        }
        
      }
      
    } catch (Throwable th) {
      Helper.DEBUG("OperToolbox.getUncompressedSize", Helper.throwable2String(th));
    }
    
    return size;
  }
  
  /**
   * Shows the size column but leaves the stored size unchanged, with no row highlights.
   */
  public static InfoTable getPatientNames(Session session, String[] parGrArray, BrowserInfo bi) throws SQLException {
    return getPatientNames(session, parGrArray, bi, false);
  }
  
  /**
   * Always shows the size column; showUncompressedSize decides whether SUMSIZE is recomputed from
   * the files.
   */
  public static InfoTable getPatientNames(Session session, String[] parGrArray, BrowserInfo bi, boolean showUncompressedSize) throws SQLException {
    return getPatientNames(session, parGrArray, bi, true, showUncompressedSize, null);
  }
  
  /**
   * Renders one HTML table row per requested study that exists in the study table, skipping
   * unknown IDs, and collects patient names and modalities for logging.
   */
  public static InfoTable getPatientNames(Session session, String[] parGrArray, BrowserInfo bi, boolean showSize, boolean showUncompressedSize, Map<String, RowHighlight> highlightStudies) throws SQLException {
    String[] disp_field_names = DISPLAYED_FIELD_NAMES;
    if(!showSize) {
      disp_field_names = DISPLAYED_FIELD_NAMES2;
    }
    String[] disp_fields = DISPLAYED_FIELDS;
    if(!showSize) {
      disp_fields = DISPLAYED_FIELDS2;
    }
    IMType[] disp_field_types = DISPLAYED_FIELD_TYPES;
    if(!showSize) {
      disp_field_types = DISPLAYED_FIELD_TYPES2;
    }
    
    
    // The three field arrays above stay parallel because all three are switched on the same flag.
    StringBuffer infoTable = new StringBuffer();
    StringBuffer logNames = new StringBuffer();
    StringBuffer logModalities = new StringBuffer();
    long totalUncompressed = 0;
    
    infoTable.append( "\n<table border=1 width=\"100%\" cellpadding=0 cellspacing=0>\n");
    // print header
    StringBuffer header = new StringBuffer();
    for(int i=0; i < disp_field_names.length; i++) {
      header.append(", ").append(disp_field_names[i]).append(" ");
    }
    // Each header cell is written as a comma and the name; substring(1) drops the leading comma
    // before Helper.header3D builds the header.
    infoTable.append(Helper.header3D(header.substring(1))).append("\n");
    
    if (parGrArray != null ) {
      StringBuffer qStudy = new StringBuffer();
      qStudy.append("SELECT PNAME,MODALITY");
      for(int i=0; i < disp_fields.length; i++) {
        qStudy.append(",").append(disp_fields[i]);
      }
      qStudy.append(" FROM ").append(IMEnvBase.getEnv("STUDYTBL")).append(" WHERE STYIUID=?");
      // get the file names of all the objects of the study from the OBJECTTBL
      String qObject = "SELECT FNAME FROM " + IMEnvBase.getEnv("OBJECTTBL") + " WHERE STYIUID=?";
      PreparedStatement stStudy = IMEnv.getDB().prepareStatement(qStudy.toString());
      PreparedStatement stObject = IMEnv.getDB().prepareStatement(qObject);
      for(int j=0; j < parGrArray.length; j++) {
        String study = parGrArray[j];
        
        try {
          stStudy.setString(1, study);
          ResultSet resultStudy = stStudy.executeQuery();
          // A study ID with no row produces no table row and no log entry.
          if(resultStudy.next()) {
            infoTable.append("<!-- " + htmlText(study) + "-->\n");
            // The study ID and whether a highlight applies are written as HTML comments before the
            // row.
            RowHighlight highlight = (highlightStudies == null ? null : highlightStudies.get(study));
                infoTable.append("<!-- " + (highlight != null) + "-->\n");
            String cellClass = "BgLight";
            if (highlight != null && highlight.getColorClass() != null) {
              cellClass = highlight.getColorClass();
              infoTable.append("<!-- has highlight : " + htmlText(cellClass) + "-->\n");
            }
            // Mouse handlers are added only when both message and hover are set; the color class
            // alone just changes the cell class.
            if (highlight != null && highlight.getMessage() != null && highlight.getHover() != null) {
              infoTable.append("<TR onMouseOver=\"showFOB('").append(jsStringInAttribute(highlight.getHover())).append("', event, '").append(jsStringInAttribute(highlight.getMessage())).append("')\" onMouseOut=\"hideFOB('").append(jsStringInAttribute(highlight.getHover())).append("')\">");
            } else {
              infoTable.append("<TR>");
            }
            for(int i=0; i < disp_field_types.length; i++) {
              String dbValue = resultStudy.getString(disp_fields[i]);
              // With size recomputation on, the stored SUMSIZE is replaced by the sum of
              // getUncompressedSize over all the study's object files, each found under the
              // study's DICOM repository directory.
              if ("SUMSIZE".equals(disp_fields[i]) && showUncompressedSize) {
                stObject.setString(1, study);
                ResultSet resultObject = stObject.executeQuery();
                long newSize = 0;
                // Object file names from the object table are relative to this directory.
                String studyDir = RepositoryHandler.getLocation(Repository.DICOM, study);
                while (resultObject.next()) {
                  String fname = studyDir + "/" + resultObject.getString("FNAME");
                  
                  newSize += OperToolbox.getUncompressedSize(fname);
                }
                totalUncompressed += newSize;
                dbValue = "" + newSize;
              }
              String value = disp_field_types[i].displayFieldText(session, dbValue, null, null);
                
              // An empty value gets a non-breaking space so the cell still renders.
              if(value == null || value.equals("")) {
                value = "&nbsp;";
              }
                  infoTable.append("<TD class=\"").append(htmlText(cellClass)).append("\">");
              // Older Netscape browsers get an explicit smaller font inside each cell.
              if(bi.isNetscape()) {
                infoTable.append("<font size=2>");
                    }
              infoTable.append("&nbsp;").append(value).append("&nbsp;");
                  if(bi.isNetscape()) {
                    infoTable.append("</font>");
                  }
                  infoTable.append("</TD>");
            }
            infoTable.append("</TR>\n");
                
                // Names and modalities are backslash-separated, with a leading backslash that is
                // dropped before collapsing.
                String pn = IMType.getTypeFor("PN").displayText(session, resultStudy.getString("PNAME"));
                logNames.append("\\").append(pn);
                logModalities.append("\\").append(resultStudy.getString("MODALITY"));
          }
          resultStudy.close();
        } catch(Throwable th) {
          // A failure for one study is written into the page as an HTML comment and the loop moves
          // on to the next study.
          infoTable.append("<!-- " + htmlText(Helper.throwable2String(th)) + " -->");
        }
      }
      infoTable.append("</table>\n");
    }
        
    String collapsedPN = "";
    String collapsedModalities = "";
    if(logNames.length() != 0) {
      // The PN type's collapse merges the names, then the remaining backslashes become ; for the
      // log text.
      collapsedPN = IMType.getTypeFor("PN").collapse(logNames.substring(1));
      collapsedPN = Helper.replace(collapsedPN, "\\", "; ");
    }
    if(logModalities.length() != 0) {
      collapsedModalities = IMType.getTypeFor("MODY").collapse(logModalities.substring(1));
    }
    return new InfoTable(infoTable.toString(), collapsedPN, collapsedModalities, totalUncompressed);
  }
    
  
  /**
   * Header text and IMType for one column ID, resolved through the field manager's static lookups.
   */
  static class FieldInfo {
    String uiName;
    IMType type;
    FieldInfo(String colid) {
      this.uiName = IMBaseFieldManagerImpl.staticGetUiName(colid);
      this.type = IMType.getTypeFor(colid, IMBaseFieldManagerImpl.staticGetVR(colid));
    }
  }
  
  /**
   * Builds move-study widget data by running the table broker's worklist query filtered to the
   * given study UIDs, marking rows that cannot be moved and grouping movable rows by hub.
   */
  public static MoveStudyWidgetData getMoveStudyWidgetData(Session session, Iterable<String> studies) throws IOException {
    MoveStudyWidgetData widgetData = new MoveStudyWidgetData();
    String[] displayFields = {"OHUB", "PANM", "ACCN", 
        "PAID", "MODY", "SYDT", "STAT", "NIMG"};
    Map<String, FieldInfo> fieldMap = new HashMap<String, FieldInfo>();
    List<String> allFields = new ArrayList<String>();
    for(String colid : displayFields) {
      FieldInfo info = new FieldInfo(colid);
      fieldMap.put(colid, info);
      allFields.add(colid);
      widgetData.addHeaderName(info.uiName);
    }
    // SYUI is fetched for the row ID but not shown, unlike displayFields.
    allFields.add("SYUI");
    allFields.add("DRVD");  // needed to derive 'Can't forward' marks
    
      //    get the Table Broker
    TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
    
      //  Create a new WorklistProperties
    WorklistProperties tprop = new WorklistPropertiesImpl();
      // Get the properties descriptor from the Table Broker
    TableDescriptor td = tb.getTableDescriptor("/cases/index.jsp", false, false, false, false);
      // Set any properties desired
    td.setTableProperties(tprop);
    
      // Get the Field Manager from the Table Broker
    String[] SQLtables = {EntryLayoutFactory.studyTable};
    // The field manager reads field definitions for the study table only.
    FieldManager fieldManager = tb.getIMSQLFieldManager(IMBaseFieldManagerImpl.FIELDS_TBL, 
        IMBaseFieldManagerImpl.TYPES_TBL, 
        SQLtables);
      // Store the Field Manager in the Table Descriptor
    td.setFieldManager(fieldManager);
    
    // set SYUI filter
    StringBuffer styFilter = new StringBuffer();
    // One exact-match filter per study, joined by ;, e.g. two studies give f1;f2; no studies makes
    // substring(1) throw.
    for(String study : studies) {
      styFilter.append(';').append(IMFilterStringPart.mkExactMatchingFilter(study, false));
    }
    Properties filters = new Properties();
    filters.setProperty("SYUI", styFilter.substring(1));
    

      //  Create a ListDescriptor for the Broker's current preferences
    ListDescriptor ld = tb.getListDescriptor();
    WorklistTableParams lp = tb.getWorklistTableParams( ld, session);
    lp.setDefaults("/cases/index.jsp", ld, session );
    lp.setFields(allFields.toArray(new String[allFields.size()]));
    lp.setFilters(filters);
    lp.setPageSize(-1);
    td.setTableParams( lp );
    
      // Get the SQL result from the Table Broker
    SQLResult result = tb.getSQLResult( td );
    
      // Add a Result to the Table Descriptor
    td.setResult( result );
    
    
    Map<String, List<Integer>> hubRows = new HashMap<String, List<Integer>>();
    int rowCnt = 0;
    // Rows arrive in the broker's result order; rowCnt is incremented first, so row numbers start
    // at 1.
    while ( result.next(session) ) {
      rowCnt++;
      
      StudyRecordRow srr = new StudyRecordRow();
      KeyValueList<String, String> rowMap = new KeyValueList<String, String>();
      srr.setSyui(result.getValue(session, "SYUI"));
      boolean isOrder = false;
      try {
        // A missing or non-numeric STAT leaves isOrder false.
        isOrder = (Integer.parseInt(result.getValue(session, "STAT")) < 0);
      } catch (Throwable th) { }
      if (isOrder) {
        srr.setBad(true);
      } else {
        // Orders are always bad; other rows are bad only when DRVD equals shorcut exactly.
        srr.setBad("shorcut".equals(result.getValue(session, "DRVD")));
      }
      for(String fld : displayFields) {
        FieldInfo info = fieldMap.get(fld);
        rowMap.add(info.uiName, info.type.displayText(session, result.getValue(session, fld)));
      }
      srr.setData(rowMap);
      widgetData.getStudyTable().add(srr);      
      // Only movable rows are recorded per hub, so a hub whose rows are all bad is absent from
      // hubRows.
      if(!srr.isBad()) {
        String hub = result.getValue(session, "OHUB");
        // Maps each origin hub to its row numbers, e.g. rows 1 and 3 from hub H1 with row 2 bad
        // gives {H1=[1, 3]}.
        List<Integer> rows = hubRows.computeIfAbsent(hub,  h->new LinkedList<Integer>());
        rows.add(rowCnt);
      }
    }
    
    widgetData.setHubRows(hubRows);

    // Candidate targets are the hubs that configuration lists for this device.
    List<String> targetHubs = DotcomConfig.getConfig().getHubs(DotcomConfig.selfId(), DotcomConfig.selfId());
    // When all movable rows come from one hub, that hub is dropped from the targets; with several
    // source hubs, all configured hubs stay.
    if(hubRows.size() == 1) {
      targetHubs.removeAll(hubRows.keySet());
    }
    Collections.sort(targetHubs);
    
    widgetData.setTargetHubs(targetHubs);
    
    return widgetData;
  }

  /**
   * Like getPatientNames but fills ForwardWidgetData records instead of HTML, keyed by column ID,
   * and also collects a DICOM burning entry per found study.
   */
  public static ForwardWidgetData getForwardWidgetData(Session session, String[] parGrArray, boolean showSize, boolean showUncompressedSize, Map<String, RowHighlight> highlightStudies) throws SQLException {
    ForwardWidgetData fwd = new ForwardWidgetData();
    String[] disp_field_names = DISPLAYED_FIELD_NAMES;
    if(!showSize) {
      disp_field_names = DISPLAYED_FIELD_NAMES2;
    }
    String[] disp_fields = DISPLAYED_FIELDS;
    if(!showSize) {
      disp_fields = DISPLAYED_FIELDS2;
    }
    IMType[] disp_field_types = DISPLAYED_FIELD_TYPES;
    if(!showSize) {
      disp_field_types = DISPLAYED_FIELD_TYPES2;
    }
    
    // Headers come from the field set chosen by showSize.
    fwd.setStudyHeaders(disp_field_names);
        
    
    StringBuffer logNames = new StringBuffer();
    StringBuffer logModalities = new StringBuffer();
    long totalUncompressed = 0;
    
    if (parGrArray != null ) {
      // Burning headers are added only when a study list is given.
      for (String headerColid : DicomBurningStudy.HEADER_COLID_ARRAY) {
        fwd.addDicomBurningHeader(LocalizedMessage.getLocalFieldName("FIELD_" + headerColid));
      }
      
      StringBuffer qStudy = new StringBuffer();
      // ACCNO is selected in addition to the display fields for the DICOM burning entry.
      qStudy.append("SELECT PNAME,MODALITY,ACCNO");
      for(int i=0; i < disp_fields.length; i++) {
        qStudy.append(",").append(disp_fields[i]);
      }
      qStudy.append(" FROM ").append(IMEnvBase.getEnv("STUDYTBL")).append(" WHERE STYIUID=?");
      // get the file names of all the objects of the study from the OBJECTTBL
      String qObject = "SELECT FNAME FROM " + IMEnvBase.getEnv("OBJECTTBL") + " WHERE STYIUID=?";
      PreparedStatement stStudy = IMEnv.getDB().prepareStatement(qStudy.toString());
      PreparedStatement stObject = IMEnv.getDB().prepareStatement(qObject);
      for(int j=0; j < parGrArray.length; j++) {
        String study = parGrArray[j];
        
        try {
          stStudy.setString(1, study);
          ResultSet resultStudy = stStudy.executeQuery();
          if(resultStudy.next()) {
            StudyRecordRow recordRow = new StudyRecordRow();
            recordRow.setSyui(study);

            KeyValueList<String, String> rowKeyValue = new KeyValueList<String, String>();
            String[] rowData = new String[disp_field_types.length];
            for(int i=0; i < disp_field_types.length; i++) {
              String dbValue = resultStudy.getString(disp_fields[i]);
              // Same size recomputation as in getPatientNames; the total is passed on through
              // setTotalSize.
              if ("SUMSIZE".equals(disp_fields[i]) && showUncompressedSize) {
                stObject.setString(1, study);
                ResultSet resultObject = stObject.executeQuery();
                long newSize = 0;
                String studyDir = RepositoryHandler.getLocation(Repository.DICOM, study);
                while (resultObject.next()) {
                  String fname = studyDir + "/" + resultObject.getString("FNAME");
                  
                  newSize += OperToolbox.getUncompressedSize(fname);
                }
                totalUncompressed += newSize;
                dbValue = "" + newSize;
              }
              String value = disp_field_types[i].displayFieldText(session, dbValue, null, null);
              
              if(value == null || value.equals("")) {
                value = "";
              }
              rowData[i] = value;
              // Keys are the column IDs recovered from each field's IMType.
              rowKeyValue.add(IMType.getColidForType(disp_field_types[i]), value);
            }
            recordRow.setData(rowKeyValue);
            
            String pn = IMType.getTypeFor("PN").displayText(session, resultStudy.getString("PNAME"));
            logNames.append("\\").append(pn);
            logModalities.append("\\").append(resultStudy.getString("MODALITY"));
            
            fwd.addStudyRecord(recordRow);
            String accno = resultStudy.getString("ACCNO");
            // The burning entry uses the formatted patient name and the raw accession number.
            fwd.addDicomBurningStudy(new DicomBurningStudy(study, pn, accno));
          }
          resultStudy.close();
        } catch(Throwable th) {
        }
      }
    }
    
    
    String collapsedPN = "";
    String collapsedModalities = "";
    if(logNames.length() != 0) {
      collapsedPN = IMType.getTypeFor("PN").collapse(logNames.substring(1));
      collapsedPN = Helper.replace(collapsedPN, "\\", "; ");
    }
    if(logModalities.length() != 0) {
      collapsedModalities = IMType.getTypeFor("MODY").collapse(logModalities.substring(1));
    }
    // The total includes only studies recomputed before any failure; a study that throws adds
    // nothing more and is left out of the widget.
    fwd.setTotalSize(totalUncompressed);
    return fwd;
  }

  /**
   * Converts a media size like 4.7Gb into bytes and subtracts 30 MiB, e.g. 4.7*1073741824 -
   * 31457280 = 5015129292; any parse failure becomes a RuntimeException.
   */
  public static long getMaxCapacity(String media) {
    try {
      long multiplier = 1;
      if (media.endsWith("Mb")) {
        media = media.substring(0, media.length()-2);
        // The Mb and Gb multipliers are powers of 1024, not 1000.
        multiplier = 1024*1024;
      } else if (media.endsWith("Gb")) {
        media = media.substring(0, media.length()-2);
        multiplier = 1024*1024*1024;
      } else if (media.endsWith("Tb")) {
        media = media.substring(0, media.length()-2);
        multiplier = 0;
      }
      // Double parsing allows fractional sizes; the cast drops the fraction.
      return (long)(Double.parseDouble(media)*multiplier - 30*1024*1024);
    } catch (Exception e) {
      throw new RuntimeException();
    }
  }

  
}
