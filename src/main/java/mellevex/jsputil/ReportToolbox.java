package mellevex.jsputil;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.table.TableProperties;
import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockDescriptor;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.StatEnum;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.LockException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.akac.Akac;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyUnfinalEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.MahagoniToolbox;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;
import com.calretro.rmisubstitute.RedirectCallException;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.call.singlestudy.GetReportLastModifiedCall;
import com.calretro.rmisubstitute.call.singlestudy.ParseReportCall;
import com.calretro.rmisubstitute.param.RmiLockResult;
import com.calretro.rmisubstitute.param.StudyLockMode;

import mellevex.dotcom.Dotcom;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.http.rmi.RmiSubstitutePhonebookImpl;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.LayoutPart;
import mellevex.layout.LayoutRoot;
import mellevex.layout.datasource.ReportDataSource;
import mellevex.layout.macro.complex.ReportButtonsMacro;
import mellevex.layout.macro.input.TextInputMacro;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.types.IMType;
import mellevex.types.enumeration.IMTypeISTI;
import mellevex.types.string.IMTypePN;
import mellevex.util.Button;
import mellevex.util.Helper;
import mellevex.util.IMLock;
import mellevex.util.LocalizedMessage;
import mellevex.util.LockLocal;
import mellevex.util.MessageBox;
import mellevex.util.MultipartRequest;
import mellevex.util.OnclickButton;
import mellevex.util.Report;
import mellevex.util.RunCommandResult;
import mellevex.util.StoreState;
import mellevex.util.StreamRedirecter;
import mellevex.util.Syslog;
import mellevex.util.ValTokenizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.Format;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Every member is static except ReportViewContext, so the class works as a namespace of helpers
 * and keeps only two pieces of shared state: the color constants and the checkedStudies guard.
 */
public class ReportToolbox {
  private static final String LOG_IDENTIFICATION="ReportToolbox";
  /**
   * Return codes of the two int-returning parseReport methods. The script-based one returns PR_OK
   * or PR_INVALID_VERSION, and the servlet one also returns PR_ERROR (2) when the output file is
   * empty.
   */
  public static final int PR_OK = 0;
  public static final int PR_INVALID_VERSION = 1;
  public static final int PR_ERROR = 2;

  /**
   * checkUserAgent compares a client's user agent string to this one lexicographically, and
   * anything ordered below it is rejected as out of date.
   */
  public static final String supportedViewer = "PracticeBuilder 1-2-3 Version 3.6 (Build 01.0)";
  /**
   * Bit flags that createSavePropertiesFromIS ORs together. A save that both approves and lowers a
   * status yields 1|2 = 3, which the message helpers test with bit masks and by equality.
   */
  public static final int CONFIRM_NONE = 0;
  public static final int CONFIRM_APPROVE = 1 ;
  public static final int CONFIRM_BACKWARD = 2 ;

  /**
   * These are blank finals, assigned exactly once in the static block below from the table
   * broker's color settings.
   */
  public static final String colBodyText ;
  public static final String colBodyLink ;
  public static final String colBodyVlink ;
  public static final String colMessageWindowBg ;
  public static final String colEditLeftBg ;
  public static final String colTextViewBg ;

  /**
   * passParameterFile compares this against the platform default charset to decide whether an
   * uploaded text file must be reread as text.
   */
  public static final Charset LATIN1 = Charset.forName("ISO-8859-1");

  /**
   * Initialised before the static block below runs, because static initialisers execute in textual
   * order and the block needs tb already set.
   */
  static TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
  // initialize color table
  static {
    // If the broker lookup or any getColor call throws here, class loading fails and every later
    // use of ReportToolbox gets an ExceptionInInitializerError.
    TableProperties tp = tb.getTableProperties();
    colBodyText = tp.getColor( "BodyText" ) ;
    colBodyLink = tp.getColor( "BodyLink" ) ;
    colBodyVlink = tp.getColor( "BodyVlink" ) ;
    colMessageWindowBg = tp.getColor( "StudyRowBg" ) ;
    colEditLeftBg = tp.getColor( "FieldEditRow" ) ;
    colTextViewBg = tp.getColor( "FilEditSelector" ) ;
  }

  /**
   * Shared logger behind DEBUG(String). Its facility comes from the LOG_FACILITY environment
   * setting read when the class loads.
   */
  protected static Syslog m_logger = new Syslog(LOG_IDENTIFICATION, 0, IMEnvBase.getEnv("LOG_FACILITY"));

  protected static final boolean DEBUG = true;
  /**
   * Writes msg at syslog priority 7 through m_logger, whatever the DEBUG flag is set to.
   */
  protected static void DEBUG(String msg) { m_logger.syslog(7, msg); }
 
  /**
   * Prepares sessionVariables for one report page and returns false only when no study identifier
   * is found. It stores study, sourceStudy, back, urlParam, the three rights flags, view options,
   * HasImages and proposedStudy. It also creates the study's cache and processed directories.
   * Callers must run it before the save, approve, hidden-field and message methods, which all read
   * these variables.
   */
  public static boolean initSession(Session session, HttpServletRequest request, Properties sessionVariables) {
    sessionVariables.setProperty("urlName", "reportview.jsp");

    // The study comes from cGr, or from cStudy when cGr is absent.
    String parStudy = MahagoniToolbox.getValue(request.getParameterMap(), "cGr", MahagoniToolbox.getValue(request.getParameterMap(), "cStudy"));
    String parBack = request.getParameter("cBack");

    // A cStudy already stored in the session variables wins over both request parameters.
    if( sessionVariables.containsKey("cStudy") ) {
      parStudy = sessionVariables.getProperty("cStudy");
    }
    
    // Without a study, nothing is written except urlName, so callers can detect the failure by the
    // false return.
    if( parStudy== null ) {
      return false;
    }
    String sourceStudy = parStudy;

    sessionVariables.setProperty("study", parStudy);

    // When cBack is missing, the current request URL including its query becomes the back target.
    // If that URL is also null, a history.back() JavaScript link is used.
    if (null == parBack) {
    	parBack = getFullURL(request);
    	if (null == parBack)
    		parBack = "javascript:self.history.back();" ;
    }

    sessionVariables.setProperty("back", parBack);
    // urlParam has the form "cGr=<encoded study>&cBack=<encoded back>[&RefererHost=<encoded
    // host>]&".
    StringBuilder urlParam = new StringBuilder(256);
    urlParam.append("cGr=").append(Helper.URLEncodeUTF8(parStudy));
    urlParam.append("&cBack=").append(Helper.URLEncodeUTF8(parBack));
    String referrerHost = request.getParameter("RefererHost");
    if (referrerHost != null)
      urlParam.append("&RefererHost=").append(Helper.URLEncodeUTF8(referrerHost));
    
    // The trailing "&" lets pages append further parameters directly after urlParam without adding
    // a separator.
    urlParam.append("&");

    sessionVariables.setProperty("urlParam", urlParam.toString());

    // These are the raw user rights. They are narrowed below by whether the study may be edited at
    // all.
    boolean bReportRight = session.getRights().hasRight(PacsRight.Report);
    boolean bApproveRight = session.getRights().hasRight(PacsRight.SetStatus);
    boolean bTranscriptRight = session.getRights().hasRight(PacsRight.Transcribe);
    boolean bAdminRight = session.getRights().hasAdminRight();

    boolean bStudyEditable = false;

    // If loading the store state throws for any reason, bStudyEditable stays false and sourceStudy
    // keeps the requested study. Neither failure is reported, and the sourceStudy session variable
    // is not set by this call.
    try {
      StoreState storestate = new StoreState(parStudy);
      storestate.load();
      bStudyEditable = ! "yes".equals(storestate.getAttribute("DontEdit"));
      sourceStudy = storestate.getSourceStudy(true);
      sessionVariables.setProperty("sourceStudy", sourceStudy);
    } catch(Throwable e) {
    }

    String parOper = request.getParameter("cOp");
  	sessionVariables.setProperty("bEdit", "Edit".equals(parOper)?"true":"false");

    // The session flag named bReportRight actually holds the transcribe right, and bApproveRight
    // holds the Report right. The SetStatus value read above is overwritten here. All three flags
    // are false when the study is marked DontEdit.
    boolean reportEditRight = bTranscriptRight && bStudyEditable ;
  	bApproveRight = bReportRight && bStudyEditable ;
  	bAdminRight = bAdminRight  && bStudyEditable ;

  	sessionVariables.setProperty("bReportRight", "" + reportEditRight);
  	sessionVariables.setProperty("bApproveRight", "" + bApproveRight);
  	sessionVariables.setProperty("bAdminRight", "" + bAdminRight);

    // imageSize and showDose are set only when their parameters are present, so values from an
    // earlier request stay in place otherwise.
    String parSize = request.getParameter("cSize");
    if( parSize != null ) {
      sessionVariables.setProperty("imageSize", parSize);
    }

    // A missing cPrintFriendly is stored as the text "null", which printPageHeader treats as not
    // print-friendly because only "true" counts.
    sessionVariables.setProperty("cPrintFriendly", ""+request.getParameter("cPrintFriendly"));
    String parDose = request.getParameter("cDose");
    if( parDose != null ) {
      sessionVariables.setProperty("showDose", parDose);
    }
    // Clears any message left from the previous request, so checkAndPrintMessageWindow shows
    // nothing unless a later call sets a new one.
    sessionVariables.remove("messageType");

    // Reads the image count and proposed study for the study row. HasImages is only ever set to
    // "true" here, never cleared, and an SQL failure goes to the default handler and leaves both
    // untouched.
    try(SmartPreparedStatement sps=EPDBConnector.getCachedSpsWithParams("select NUMOFIMG,PSTYIUID from "
      +IMEnvBase.getEnv("STUDYTBL")+" where STYIUID=?",parStudy);
      ResultSet rs=sps.executeQuery();) {
      if( rs.next() ) {
        if( rs.getInt("NUMOFIMG") > 0 ) {
          sessionVariables.setProperty("HasImages", "true");
        }
        String proposedStudy = rs.getString("PSTYIUID");
        if(proposedStudy != null && ! "".equals(proposedStudy)) {
          sessionVariables.setProperty("proposedStudy", proposedStudy);
        }
      }
    } catch(SQLException sqlEx) {
      Helper.defaultCatch(sqlEx);
    }

    // Creates the working directories for the resolved source study, which can differ from the
    // requested study after the store state lookup above.
    StudyRepositoryWrapper.createDirectory(Repository.CACHE, sourceStudy, false);
    StudyRepositoryWrapper.createDirectory(Repository.PROCESSED, sourceStudy, false);
    return true;
  }

  /**
   * For multipart requests, the parameter holds the path of an uploaded file and the file's text
   * is returned. Otherwise the parameter value itself is returned, so null means the field was not
   * sent.
   */
  public static String getParFileContent(MultipartRequest mp, String parName) {
    if(mp.isMultiPart()) {
      String fileName = mp.getParameter(parName);
      return Helper.readTextFile(fileName);
    }
    return mp.getParameter(parName);
  }
  /**
   * Stores report content as a file and records its path under prpName, returning false when
   * nothing was stored. Content comes from value when given, otherwise from the request parameter.
   * Names ending in "sound" are decoded into a .snd temporary file. All other content goes into a
   * .txt temporary file written with the given mode. The uploaded multipart file is either reused
   * as is or deleted once its content has been taken over.
   */
  public static boolean passParameterFile(MultipartRequest mp, 
                                          Properties prp, 
        				  String prpName, 
        				  String parName, 	
        				  String value,
        				  int mode) {
    // The sound check uses the request parameter name, so "int0_sound" takes the decode path,
    // while "int0_text" and "int0_note" take the text path.
    boolean isSound = parName != null && parName.endsWith("sound");
    if(mp.isMultiPart()) {
      String fileName = mp.getParameter(parName);
      // When no value is given and the platform default charset is not the LATIN1 constant object,
      // the upload is read as text so that it is rewritten below in the ISO format.
      if ( !isSound && value == null && LATIN1 != Charset.defaultCharset()) {
          value = Helper.readTextFile(fileName) ;
      }
      // With no value left, the uploaded file itself becomes the property value without being
      // copied, and it returns false only when there was no upload at all.
      if (value == null) {
        	if (fileName == null)
        		return false;
        	prp.setProperty(prpName, fileName);
        	return true;
      }
      // The content now lives in value and is rewritten to a new temporary file below, so the
      // upload is removed to avoid leaving it behind.
      if ( fileName != null ) {
          new File(fileName).delete() ;
      }
    }
    // An explicit value overrides the request parameter. For multipart requests the parameter is
    // the upload path, but that path is only reached when value is already non-null.
    String fileContent = (value == null) ? mp.getParameter(parName) : value ;
    String fileName = null;
    if(fileContent == null) {
      return false;
    }
    try {
      // Sound content must be non-empty. Any failure while creating or decoding the file is
      // swallowed, leaving fileName null so the method returns false.
      if (isSound) {
 	       // Store sound file
          // - buffering done inside decodeSound
        if (fileContent.length() == 0)
          return false;
        try {
          File tmpSoundFile = File.createTempFile("report",".snd" , new File(IMEnvBase.getEnv("TMP")));
          try (FileOutputStream soundStream = new FileOutputStream(tmpSoundFile);) {
            Report.decodeSound(fileContent, soundStream);             // store in file
          }
          fileName = tmpSoundFile.getPath();
        } catch( Throwable e) { }
      } else {
        // The temporary file goes into the TMP directory, and the caller's mode is passed
        // unchanged to the writer (callers use -1 for text and 0 for notes).
        File tmpFile = File.createTempFile("report",".txt" , new File(IMEnvBase.getEnv("TMP")));
        fileName = tmpFile.getPath();
        Helper.writeTextFileISO(fileName, fileContent, mode) ;
      }
    } catch(IOException e) {
    }
    if(fileName == null) {
      return false;
    }
    prp.setProperty(prpName, fileName);
    return true;
  }
  /**
   * Convenience form that always takes the content from the request parameter or upload.
   */
  public static boolean passParameterFile(MultipartRequest mp, 
                                          Properties prp, 
					  String prpName, 
					  String parName,
					  int mode) {
	  return passParameterFile(mp, prp, prpName, parName, null, mode) ;
  }

  /**
   * Removes the uploaded file for a parameter that is not going to be stored, such as an HTML
   * variant without matching entries in the form content. Non-multipart requests have no files, so
   * nothing happens.
   */
  public static void deleteTempFile(MultipartRequest mp, String parName) {
    if(mp.isMultiPart()) {
      String fileName = mp.getParameter(parName);
      if(fileName != null)
        new File(fileName).delete();
    }
  }
  /**
   * Copies one value into prp under prpName, preferring the parsed form-content map over the raw
   * request parameter, and returns false when neither has it. An author value that differs from
   * its "qo_" original also sets the matching OVERRIDE_RECORDED flag.
   */
  public static boolean passParameterValue(MultipartRequest mp, Properties prp, Map<String, String> xmlContent, 
                                           String prpName, 
					   String parName) {
    if (xmlContent.containsKey(parName)) {
    	String val = xmlContent.get(parName) ;
    	// Example: parName "int0_author" with qo_int0_author "A" and a new value "B", and prpName
    	// "INT0_AUTHOR". Stripping the seven characters "_AUTHOR" gives "INT0", so
    	// INT0_OVERRIDE_RECORDED becomes "true".
    	if (parName.endsWith("_author")) {
    		String origVal = xmlContent.get("qo_" + parName) ;
    		if (origVal != null  &&  ! origVal.equals(val)) {
    			String pref = prpName.substring(0, prpName.length() - 7) ;
    			prp.setProperty(pref + "_OVERRIDE_RECORDED", "true") ;
    		}
    	}
      prp.setProperty(prpName, val);
      return true;
    }
    // Only reached when the form content lacks the key. Note that an entry present in the map with
    // a null value is still stored from the map branch above.
    String value = mp.getParameter(parName);
    if(value == null) {
      return false;
    }
    prp.setProperty(prpName, value);
    return true;
  }

    // transfer the properties from request into prp
    //
    public static Properties createPrpFromParams(Session is,
                                                 MultipartRequest mp,
                                                 HttpServletRequest request,
                                                 Properties sessionVariables) {
      // Builds the property set for a report save from a multipart request. It merges the
      // URL-encoded reportformcontent field with individual request parameters, renumbering the
      // form entries so their int<i>_ indexes match the request. Text bodies are written to
      // temporary files through passParameterFile, and the interpretation count is the number of
      // consecutive int<i>_typeid parameters.
      Properties prp = new Properties();
      Map<String, String> xmlContent = new HashMap<String, String>() ;
      // reportformcontent is a "&"-separated list of name=value pairs. A pair without "=" is
      // logged and skipped, and a repeated name keeps its last value.
      String reportformcontent = mp.getParameter("reportformcontent") ;
      if (reportformcontent != null) {
	 StringTokenizer pairs = new StringTokenizer(reportformcontent, "&") ;
	 while (pairs.hasMoreTokens()) {
	    String pair = pairs.nextToken() ;
	    int p = pair.indexOf("=") ;
	    if (p < 0) {
	      Helper.DEBUG("bad contentPart in reportformcontent: " + pair) ;
	      continue ;
	    }
      String prpName = Helper.unescape(pair.substring(0,p), 0) ;
	    // Names ending in "_html" are unescaped in mode 1 and all other values in mode 0, so HTML
	    // bodies are decoded differently from plain text.
	    xmlContent.put(prpName, Helper.unescape(pair.substring(p+1), prpName.endsWith("_html")?1:0)) ;
	 }
      }
      // map sopiuid to xmlContentIndex
      Map<String, String> sopiuid2XmlIndex = new HashMap<String, String>() ;
      // Records which form-content index holds each SOP instance UID, scanning int0, int1, and so
      // on until the first index without a sopiuid.
      for(int i=0; xmlContent.get("int" + i + "_sopiuid") != null; i++)
    	  	sopiuid2XmlIndex.put(xmlContent.get("int" + i + "_sopiuid"), ""+i) ;
      Helper.DEBUG("reportformcontent before: " + Helper.toString(xmlContent)) ;

      // shift xml content to new index
      Map<String, String> transXmlContent = new HashMap<String, String>() ;
      // Example: request entry int0 has sopiuid X, but the form content has int2_sopiuid=X. Then k
      // is "2", and every int2_<field> key is moved to int0_<field>. Entries are collected in
      // transXmlContent first, so moved keys are not picked up again by later request indexes.
      for(int i=0; mp.getParameter("int" + i + "_typeid") != null; i++) {
    	  String sopiuid = mp.getParameter("int" + i + "_sopiuid") ;
    	  String k = null ;
    	  // A request entry without a SOP instance UID takes the last form-content index that also
    	  // lacks one. The loop keeps overwriting k, so the highest such index wins.
    	  if (sopiuid == null) {
    		  // new interpretation: use the entry without SOPIUID in reportformcontent
    		  int j ;
    		  for(j=0; xmlContent.get("int" + j + "_typeid") != null; j++) {
    			  if (xmlContent.get("int" + j + "_sopiuid") == null)
    				  k = "" + j ;
    		  }
    	  } else {  // interpretation with SOPIUID (original interpretation)
    		  if (sopiuid2XmlIndex.containsKey(sopiuid))
    			  k = sopiuid2XmlIndex.get(sopiuid) ;
    	  }
    	  if (k != null) {
    		  Helper.DEBUG("int" + i + " -> int" + k) ;
    		  // shift data to new index
    		  Set<String> origKeySet = new HashSet<String>(xmlContent.keySet()) ;
    		  for(String key: origKeySet) {
    			  if (key.startsWith("int" + k + "_")) {
    				  // The substring skips "int", the index digits and the underscore. For k =
    				  // "12" that is 2 + 4 = 6 characters, so "int12_text" yields "text".
    				  transXmlContent.put("int" + i + "_" + key.substring(k.length() + 4), xmlContent.get(key)) ;
    				  xmlContent.remove(key) ;
    			  }
    		  }
    	  } else
    		  DEBUG("sopiuid not in reportformcontent: " + sopiuid) ;
      }
      // add shifted xml content
      xmlContent.putAll(transXmlContent) ;
      Helper.DEBUG("reportformcontent after: " + Helper.toString(xmlContent)) ;

      // Runs only after the renumbering above, so every lookup by request index finds the shifted
      // form-content values.
      passParameterValue(mp, prp, xmlContent, "STUDY", "study");
      passParameterValue(mp, prp, xmlContent, "STATUS", "status");

       // A request proposedstudy takes precedence over the one initSession stored from the study
       // table.
       String proposedStudy = mp.getParameter("proposedstudy");
       if(proposedStudy == null && sessionVariables != null) {
         proposedStudy = sessionVariables.getProperty("proposedStudy");
       }
       if(proposedStudy != null) {
         prp.put("PROPOSED_STUDY", proposedStudy);
       }
       
      passParameterValue(mp, prp, xmlContent, "RESULTS_SOPIUID", "res_sopiuid");
Helper.DEBUG("after RESULTS_SOPIUID");
      // Form content wins over the request. The HTML impression and its checksum are stored only
      // when both plain and HTML versions exist, and the checksum is computed from the plain text.
      // An HTML upload without plain text is deleted.
      if (xmlContent.containsKey("impression")) {
        String value = xmlContent.get("impression") ;
        passParameterFile(mp, prp, "RESULTS_IMPRESSION_FILE", "impression", value, -1);
	String htmlValue = xmlContent.get("impression_html") ;
	if ( htmlValue != null ) {
	   prp.put("RESULTS_IMPRESSION_CHECKSUM", TextInputMacro.createChecksum( value )) ;
	   passParameterFile(mp, prp, "RESULTS_IMPRESSION_HTML_FILE", "impression_html", htmlValue, -1);
	} else
	   deleteTempFile(mp, "impression_html");
      } else {
        // check if a parameter 'impression' is available and convert textfile to report
        String imp = Helper.convertUnicode(getParFileContent(mp, "impression"), 0);
        // The fallback reads the plain text (mode 0) and HTML (mode 1) from the request or upload,
        // and looks at the HTML variant only when the plain text exists.
        if(imp != null) {
          passParameterFile(mp, prp, "RESULTS_IMPRESSION_FILE", "impression", imp, -1);
          // html version too?
          String imp_html = Helper.convertUnicode(getParFileContent(mp, "impression_html"), 1);
          if(imp_html != null) {
            prp.put("RESULTS_IMPRESSION_CHECKSUM", TextInputMacro.createChecksum( imp )) ;
            passParameterFile(mp, prp, "RESULTS_IMPRESSION_HTML_FILE", "impression_html", imp_html, -1);
          }
        }
      }

       // pass mixed case name
       String fingerprint = mp.getParameter("cFingerprint");
       // getParameter is tried first and getParam second. The two lookups on the multipart request
       // are not interchangeable here, and either may supply the fingerprint.
       if(null == fingerprint) {
           // try with param
           fingerprint = mp.getParam("cFingerprint");
       }
       if(null != fingerprint) {
           prp.setProperty("FINGERPRINT", fingerprint);
       }

      // Loops until the first missing int<i>_typeid, so a gap ends the scan. The final counter
      // becomes NUM_OF_INTERPRETATIONS below.
      int intCounter = 0;
      for( ;mp.getParameter("int"+intCounter+"_typeid") != null;intCounter++ ) {

        String sPref = "int"+intCounter+"_";
        String bPref = "INT"+intCounter+"_";

        passParameterValue(mp, prp, xmlContent, bPref+"SOPIUID",sPref+"sopiuid");
        passParameterValue(mp, prp, xmlContent, bPref+"STATID",sPref+"statid");
        passParameterValue(mp, prp, xmlContent, bPref+"TYPEID",sPref+"typeid");
        passParameterValue(mp, prp, xmlContent, bPref+"FIGURE",sPref+"figure");
        passParameterValue(mp, prp, xmlContent, bPref+"AUTHOR",sPref+"author");
        passParameterValue(mp, prp, xmlContent, bPref+"AUTHORID",sPref+"author_authorID");
        passParameterValue(mp, prp, xmlContent, bPref+"TSCRIBER",sPref+"tscriber");
        passParameterValue(mp, prp, xmlContent, bPref+"TSCRIBERID",sPref+"tscriber_authorID");
        passParameterValue(mp, prp, xmlContent, bPref+"DATE",sPref+"recdate");
        passParameterValue(mp, prp, xmlContent, bPref+"TIME",sPref+"rectime");
        // The explicit override_recorded value is copied after AUTHOR. When both are present, this
        // value replaces the flag passParameterValue derived from an author change.
        passParameterValue(mp, prp, xmlContent, bPref+"OVERRIDE_RECORDED",sPref+"override_recorded");
        passParameterValue(mp, prp, xmlContent, bPref+"SOUND_SOPIUID",sPref+"dictuid");
        passParameterValue(mp, prp, xmlContent, bPref+"NORMALITY",sPref+"normality");
        passParameterValue(mp, prp, xmlContent, bPref+"BI_RADS",sPref+"birads");

        // Same precedence and checksum rules as for the impression above, applied per
        // interpretation with INT<i>_ property names.
        if (xmlContent.containsKey(sPref+"text")) {
        	String value = xmlContent.get(sPref+"text") ;
            passParameterFile(mp, prp, bPref+"TEXT_FILE",sPref+"text", value, -1);
            String htmlValue = xmlContent.get(sPref+"text_html") ;
            if ( htmlValue != null ) {
              prp.put(bPref+"TEXT_CHECKSUM", TextInputMacro.createChecksum(value)) ;
              passParameterFile(mp, prp, bPref+"TEXT_HTML_FILE",sPref+"text_html", htmlValue, -1);
            } else
              deleteTempFile(mp, sPref+"text_html");
        } else {
          // check if a parameter 'text' is available and convert textfile to report
          String text = Helper.convertUnicode(getParFileContent(mp, sPref+"text"), 0);
          if(text != null) {
            passParameterFile(mp, prp, bPref+"TEXT_FILE",sPref+"text", text, -1);
            // html version too?
            String text_html = Helper.convertUnicode(getParFileContent(mp, sPref+"text_html"), 1);
            if(text_html != null) {
                prp.put(bPref+"TEXT_CHECKSUM", TextInputMacro.createChecksum(text)) ;
                 passParameterFile(mp, prp, bPref+"TEXT_HTML_FILE",sPref+"text_html", text_html, -1);
            }
          }
        }
        // Sound always comes from the request or upload, never from the form content, and is
        // decoded by the sound branch of passParameterFile.
        passParameterFile(mp, prp, bPref+"SOUND_FILE", sPref+"sound",  -1);
        // Notes are written with mode 0, unlike the -1 used for text bodies.
        passParameterFile(mp, prp, bPref+"NOTE_FILE", sPref+"note",  xmlContent.get(sPref+"note"), 0);
      }
      // Counts every consecutive request interpretation, including any whose fields were all
      // absent.
      prp.put("NUM_OF_INTERPRETATIONS", ""+intCounter);
      Helper.DEBUG("prp: " + Helper.toString(prp)) ;
      return prp;
    }


    /** DB lock specified study locally. Utility function for parseReport.
     *
     * @param token lock owner along with host IP
     * @throws LockException wrapped globallock failure
     * @throws SessionException
     * @return lock result
     */
    static RmiLockResult localLock(RMIContext context,
                            RmiSubstitutePhonebookImpl.RmiToken token,
                            String study,
                            StudyLockMode lockMode)
        throws LockException, SessionException {
        // Locks, or breaks the lock of, the study through the access control service, and always
        // returns a result carrying the current lock info. A LockException is turned into a FAILED
        // status with a null lock ID instead of propagating.
        String lockId = null;
        boolean lockSucceeded = false;
        // try to lock the study
        try {
            // LOCK takes a normal lock. Every other mode breaks the existing lock, with the flag
            // true only for BREAKONLY, so for example BREAKANDLOCK passes false.
            lockId = (lockMode == StudyLockMode.LOCK)
                ? Akac.lockStudy(context, study, token, null)
                : Akac.breakStudyLock(context, study, (lockMode == StudyLockMode.BREAKONLY), token);
            lockSucceeded = true;
        } catch (LockException lockExc) {
            // a failed lock is reported through the returned result
        }
        // The lock info is fetched after the attempt, so it reflects the state after a successful
        // lock or break.
        return new RmiLockResult((lockSucceeded) ? RmiLockResult.ResultStatus.OK : RmiLockResult.ResultStatus.FAILED,
                                 lockId,
                                 Akac.getRmiLockInfo(context.getSession(), study, token));
    }
    

    /** Parse DICOM object to get PBReport and Externals. This function optionally LOCKS the study, check for LAST_MODIFIED and parses the report. It forwards the request to the proxy owner if present.
     *
     * @param processMode PROCESSED: parse the DICOM objects to produce processed object, RAW: unprocessed report
     * @param sourceStudy source study instance UID
     * @param includeAllExternals true: read and return all externals, false: return minimal information about externals
     * @param waitForModified (milliseconds) time to wait until the owner's modification is available. Negative: no lock and no wait
     * @param lockMode lock mode, null: no lock
     * @param includeDictation true: attach dictation to the raw report
     * @return exit code, parsed or raw report and optional lock status
     */
    public static ParseReportCall.Result parseReport(RMIContext context,
                                                     ParseReportCall.Mode processMode,
                                                     String sourceStudy,
                                                     boolean includeAllExternals,
                                                     int waitForModified,
                                                     StudyLockMode lockMode,
                                                     boolean includeDictation)
      throws Exception {
        // Serves a remote request for a study's report. When waitForModified is non-negative, it
        // first takes the requested lock and, if the study has a proxy owner, waits until the
        // owner's newer report has been copied here. It then either parses the report into
        // properties or returns the raw script output. A MODIFIED exit code means the wait
        // expired, and any lock taken for the caller has been released.
        Session session = context.getSession();
        ParseReportCall.Result result = new ParseReportCall.Result();
        // A negative waitForModified skips both locking and waiting, even when lockMode is set.
        if (waitForModified >= 0) {
            // Without a proxy owner the study is handled here, so the lock is taken locally
            // through the phonebook's locker.
            String owner = Dotcom.getProxyID(sourceStudy, false);
            if (owner == null) {
                if (lockMode != null)
                    result.setLockResult(RmiSubstituteStub.getPhonebook().studyLocker(context, sourceStudy, lockMode, null));
            } else {
                GetReportLastModifiedCall.Result lmResult = RMISubstitute.invokeThere(context,
                                                                        owner, new GetReportLastModifiedCall(sourceStudy, lockMode));
                // The owner reports its last-modified time and takes the lock. The loop then
                // checks every 50 ms. For example, waitForModified 200 allows sleeps at 0, 50, 100
                // and 150 ms before giving up, and the loop ends early once the local copy is no
                // longer older.
                RmiLockResult lockResult = lmResult.getLockResult();
                // wait for the modification, check in every 50 ms whether it has arrived
                for(int nElapsed=0; nElapsed<waitForModified && hasNewerReport(session, lmResult.getLastModified(), sourceStudy); nElapsed+=50) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) { }
                }

                // If the local copy is still older after waiting, the lock taken on the owner is
                // released so it is not left held for a report the caller never receives.
                if (hasNewerReport(session, lmResult.getLastModified(), sourceStudy)) {
                    // failed to load -> unlock
                    if (lockResult != null && lockResult.isOK())
                        RmiSubstituteStub.getPhonebook().studyUnlocker(context, sourceStudy, lockResult.m_lockID, false);
                    result.setExitCode(ParseReportCall.ErrorCode.MODIFIED);
                    return result;
                }
                // On success the caller receives the lock status reported by the owner, not a
                // local one.
                result.setLockResult(lockResult); // use server returned lock status
            }
        }

        // parse
        if (processMode == ParseReportCall.Mode.PROCESSED) {
            // Maps the integer codes of the script-based parser to remote error codes: PR_OK
            // becomes NONE, PR_INVALID_VERSION becomes INVALID_VERSION, and anything else becomes
            // ERROR.
            int exitCode = parseReport(context.getSession(), sourceStudy, includeAllExternals, result.getResults(), result.getInterpretations(), result.getExternals());
            if (exitCode == ReportToolbox.PR_OK)
                result.setExitCode(ParseReportCall.ErrorCode.NONE);
            else if (exitCode == ReportToolbox.PR_INVALID_VERSION)
                result.setExitCode(ParseReportCall.ErrorCode.INVALID_VERSION);
            else
                result.setExitCode(ParseReportCall.ErrorCode.ERROR);
        } else {
            // The raw path sets its own exit code and report text on result.
            readRawReport(result, session, sourceStudy, includeDictation);
        }

        return result;
    }

    /** Runs parserep.sh on the study and collects the report results, interpretations and externals.
   *
   * @param results properties to store "results" type values in
   * @param interpretations vector to append "interpretation" type properties to
   * @param externals vector to append "external" type properties to
   * @return exit code. 0 = OK. 1 = Version incompatibility.
     */
    public static int parseReport(Session session, String srcStudy, boolean includeAllExternals, Properties results, Vector<Properties> interpretations, Vector<Properties> externals)
	throws IOException, InterruptedException {
        // Runs parserep.sh for the study and sorts its key=value output lines into results,
        // interpretation properties and external properties. It returns 1 on an "INVALID VERSION"
        // line and 0 otherwise. The interpretations and externals vectors receive one Properties
        // object per announced slot, appended only after the script has finished.
        int nReturnValue = 0;
        Properties[] interpretationArray = null;
        Properties[] externalArray = null;

        // The command is "parserep.sh -S <study> -w", plus -x for all externals and "-z <zone>"
        // when the session has a time zone. It is passed as an argument array, so the study value
        // is not parsed by a shell here.
        Vector<String> parserepCmd = new Vector<>();
        parserepCmd.add(IMEnvBase.getEnv("SR_HOME") + "/parserep.sh");
        parserepCmd.add("-S");
        parserepCmd.add(srcStudy);
        parserepCmd.add("-w" );

        if (includeAllExternals)
            parserepCmd.add("-x");

        if ( session.getTimeZone() != null) {
            parserepCmd.add("-z");
            parserepCmd.add(session.getTimeZone());
        }

        // Only standard output is read below. The process is waited for after the reader closes.
        Process proc = Runtime.getRuntime().exec( parserepCmd.toArray( new String[parserepCmd.size()]) );

        // Script output is read as ISO-8859-1, and the values are then URL-decoded with urlEnc.
        try(BufferedReader br = new BufferedReader(new InputStreamReader(proc.getInputStream(), "ISO-8859-1"));) {
            // Uses the JVM file.encoding for decoding, except that a missing value or exactly
            // "UTF-8" falls back to ISO-8859-1.
            String urlEnc = null ;
            try {
             // the encoding of the incoming values is not specified, take the system file encoding
             urlEnc = System.getProperties().getProperty("file.encoding") ;
            } catch(Throwable e) {}
            // fall back to latin-1 if nothing is set or UTF-8 is set
            if ( urlEnc == null || "UTF-8".equals(urlEnc) ) {
              urlEnc = "ISO-8859-1" ;
            }

            String line = null;
            while(null != (line = br.readLine())) {
                // Reading stops at the version marker, so values already collected stay in results
                // while later lines are ignored.
                if (line.startsWith("INVALID VERSION")) {
                    nReturnValue = 1;
                    break;
                }
                // A count line allocates that many empty Properties. An unparsable count is
                // skipped, and a repeated count line replaces the array and drops entries stored
                // so far.
                if ( line.startsWith("numofinterpretations=") ) {
                    int iNum = -1 ;
                    try {
                        iNum = Integer.parseInt(line.substring("numofinterpretations=".length())) ;
                    } catch(Throwable e) {}
                    if ( iNum == -1 )
                        continue ;
                    interpretationArray = new Properties[iNum] ;
                    for(int i = 0; i < iNum; i++)
                        interpretationArray[i] = new Properties() ;

                } else if ( line.startsWith("numofexternals=") ) {
                    int iNum = -1 ;
                    try {
                        iNum = Integer.parseInt(line.substring("numofexternals=".length())) ;
                    } catch(Throwable e) {}
                    if ( iNum == -1 )
                        continue ;
                    externalArray = new Properties[iNum] ;
                    for(int i = 0; i < iNum; i++)
                        externalArray[i] = new Properties() ;
                } else if ( line.startsWith("int") ) {
                    // Example: "int1_text=a%20b" gives index 1 and name "text". A line without "_"
                    // makes substring throw, so iNum stays -1 and the line is skipped. Because any
                    // line starting with "int" is handled here, such lines never reach results.
                    int iNum = -1 ;
                    int p = line.indexOf("_") ;
                    try {
                        iNum = Integer.parseInt(line.substring("int".length(), p)) ;
                    } catch(Throwable e) {}
                    if ( iNum == -1 )
                        continue ;
                    // Entries that arrive before their count line, or whose index is at or above
                    // the count, are silently dropped.
                    if ( interpretationArray == null  || iNum >= interpretationArray.length )
                        continue ;
                    // The first "=" after the underscore separates the name from the value, so
                    // later "=" characters stay in the value. If decoding fails, the raw undecoded
                    // text is kept.
                    int q = line.indexOf("=",p) ;
                    if ( q == -1 )
                        continue ;
                    String name = line.substring(p+1,q) ;
                    String value = "" ;
                    try {
                        value = line.substring(q+1);
                        value = Helper.URLDecode(value, urlEnc) ;
                    } catch(Throwable e) {}
                    interpretationArray[iNum].setProperty(name, value) ;
                } else if ( line.startsWith("ext") ) {
                    // Same parsing as the interpretation branch, keyed by the "ext" prefix and the
                    // externals array.
                    int iNum = -1 ;
                    int p = line.indexOf("_") ;
                    try {
                        iNum = Integer.parseInt(line.substring("ext".length(), p)) ;
                    } catch(Throwable e) {}
                    if ( iNum == -1 )
                        continue ;
                    if ( externalArray == null || iNum >= externalArray.length )
                        continue ;
                    int q = line.indexOf("=",p) ;
                    if ( q == -1 )
                        continue ;
                    String name = line.substring(p+1,q) ;
                    String value = "" ;
                    try {
                        value = line.substring(q+1);
                        value = Helper.URLDecode(value, urlEnc) ;
                    } catch(Throwable e) {}
                    externalArray[iNum].setProperty(name, value) ;
                } else {
                    // Any other line with "=" goes into results. Lines without one are ignored.
                    int p = line.indexOf("=") ;
                    if ( p == -1 )
                        continue ;
                    String name = line.substring(0,p) ;
                    String value = "" ;
                    try {
                        value = line.substring(p+1);
                        value = Helper.URLDecode(value, urlEnc) ;
                    } catch(Throwable e) {}
                    results.setProperty(name, value) ;
                }
            }
        }
        // Waits for the script to exit before copying the arrays, so the vectors are only filled
        // from a finished run.
        proc.waitFor() ;
        proc.destroy() ;
        // Every allocated slot is appended in index order, including slots that received no
        // values.
        if ( interpretationArray != null )
            for(int i = 0; i < interpretationArray.length; i++)
                interpretations.add(interpretationArray[i]) ;
        if ( externalArray != null )
            for(int i = 0; i < externalArray.length; i++)
                externals.add(externalArray[i]) ;

        return nReturnValue;
    }

    /**
     * Builds the display data for one interpretation: the figure text, the number, one frame.jsp
     * link per "ID" line, one size per "clip" line, and whether it is final.
     */
    public static InterpretationInfo processInterpretation(Session is, Properties interpretation) {
        InterpretationInfo info = new InterpretationInfo();
        info.setFigure(interpretation.getProperty("figure"));
        info.setIntNum(interpretation.getProperty("InterpretationNum"));
        int keyImages = 0;
        // Only a statid of exactly "APPROVED" counts as final. A missing statid defaults to
        // "CREATED" and so is not final.
        boolean isFinal = "APPROVED".equals(interpretation.getProperty("statid", "CREATED"));

        if ( info.getFigure() != null ) {
            // The figure is split into lines on '\n'.
            ValTokenizer images = new ValTokenizer( info.getFigure(), '\n' );
            while ( images.hasMoreTokens() ) {
                String line = images.nextToken();
                // Example: "ID 1.2.3" yields "frame.jsp?f=1.2.3", because substring(3) drops "ID"
                // and the following character. A "clip" line drops six characters, "clip" plus two
                // more.
                if ( line.startsWith( "ID" ) ) {
                    keyImages += 1;
                    info.addPic( "frame.jsp?f=" + line.substring( 3 ).trim() );
                } else if ( line.startsWith( "clip" ) ) {
                    info.addPicSize(line.substring( 6 ).trim());
                }
            }
            // When no ID lines are found, the picture count keeps its default of 0.
            if (keyImages > 0) {
            	  info.setPicNum(keyImages);
            }
        }
        info.setFinal(isFinal);
        return info;
    }

    /**
     * Marks one interpretation APPROVED through setState. bUnlock and lockId are passed through to
     * Report.putrep.
     */
    public static boolean doApprove(Session session, String study, String sopiuid, String typeid, boolean bUnlock, String lockId) throws EPException {
        return setState(session, study, sopiuid, typeid, "APPROVED", bUnlock, lockId);
    }

    /**
     * Saves a status change for a single interpretation as a silent report update. The property
     * set holds STUDY, STATUS "100", one interpretation (INT0_*) with the new state, and the
     * approver's name and radiologist ID when known. The result is whatever Report.putrep returns.
     */
    private static boolean setState(Session session, String study, String sopiuid, String typeid, String newState, boolean bUnlock, String lockId) throws EPException {
        Properties savePrp = new Properties();
        savePrp.setProperty("STUDY", study);
        savePrp.setProperty("STATUS", "100");
        savePrp.setProperty("NUM_OF_INTERPRETATIONS", "1");
        savePrp.setProperty("INT0_SOPIUID", sopiuid);
        savePrp.setProperty("INT0_TYPEID", typeid);
        savePrp.setProperty("INT0_STATID", newState);
        savePrp.setProperty("SILENT", "true");

        // The approver name is added only when the user has a full name.
        String name=session.getUser().getFullName();
        if (name != null)
            savePrp.setProperty("INT0_APPROVER", name);

        // An InsufficientRightsException while looking up the user only drops APPROVERID. The
        // status change still proceeds.
        UserManagerFacade userManager = (UserManagerFacade) Connector.getInstance().get((Caller) UserManagerFacade.Caller);
        String approverId = null;
        try {
            approverId = userManager.getUserInfo(session.getEnvelope(), session.getUser().getUserId()).getRadiologistId();
        } catch (InsufficientRightsException e) {
            e.printStackTrace();
        }
        if (approverId != null) {
            savePrp.setProperty("INT0_APPROVERID", approverId);
        }

        // The save itself, releasing the given lock when bUnlock is true.
        return Report.putrep(session, savePrp, bUnlock, lockId);
    }

    /**
     * Sets the interpretation back to RECORDED through the same path as doApprove.
     */
    public static boolean doCorrect(Session is, String study, String sopiuid, String typeid, boolean bUnlock, String lockID) throws EPException {
        return setState(is, study, sopiuid, typeid, "RECORDED", bUnlock,lockID);
    }

    /**
     * Returns the display text for the stored status of one interpretation, or an empty string
     * when no row matches the SOP instance UID.
     */
    public static String getState(Session session, String sopiuid) throws SQLException {
        String query="select ISTATUS from "+IMEnvBase.getEnv("REPORTTBL")+" where INTSOPIUID=?";
        try(SmartPreparedStatement sps=EPDBConnector.getCachedSpsWithParams(query,sopiuid);
            ResultSet rs=sps.executeQuery();) {
            if (rs.next())
                return ((IMTypeISTI)IMType.getTypeForColid("ISTI")).displayText(session, rs.getString("ISTATUS"));
        }
        return "";
    }

    /**
     * Handles cOp=Approve for a user with the approve right, working on interpretation int0 only.
     * It returns true when the page must stop and show a message, and false when nothing was done
     * or the confirmed approval went through. Without the right or the operation, it returns false
     * and changes nothing.
     */
    public static boolean checkAndDoApprove(Session   session,
    					Properties sessionVariables,
    					HttpServletRequest request,
    					Properties prpLock,
                        int nWaitTime) throws IMException, SQLException {
      // The approve right comes from the session flag computed in initSession, not from the user's
      // rights directly.
      boolean bApproveRight = "true".equals(sessionVariables.getProperty("bApproveRight"));
      boolean bApprove = "Approve".equals(request.getParameter("cOp"));
      boolean bConfirm = null != request.getParameter("cConfirm");
      String sourceStudy = sessionVariables.getProperty("sourceStudy");

      String sopiuid = request.getParameter("int0_sopiuid");
      String typeid = request.getParameter("int0_typeid");

      if (bApprove && bApproveRight) {
    	  String strMessageType = null ;
          // First pass, not yet confirmed: the study is locked. If the lock succeeds or the study
          // cannot be edited, the user is asked to confirm. Otherwise the lock problem (Break or
          // Interrupted) becomes the message.
          if(!bConfirm) {
    	  	strMessageType = checkReportLock( session, sessionVariables, request, prpLock, nWaitTime);
    	  	if( strMessageType==null ) {
    		  	strMessageType = "Confirmation";
    	  	}
          }

          // Only the confirmed pass gets here. The cChangeID flag file lets a repeated submission
          // of the same confirmation through only once.
          if( strMessageType == null ) {
            if (! checkAndCreateFlagFile(request) ) {
              return true;
            }
    	      // Approves with unlock set, using the lock ID from the request. An approval of a
    	      // study not owned here sets RemoteWarning for the page. EPException is logged and
    	      // not passed on.
    	      try {
    		      if (doApprove(session, sourceStudy, sopiuid, typeid, true,
                                IMLock.getLockIDFromRequest(session,request,sourceStudy) ) )
    	          if(! Report.isOurStudy(sourceStudy) ) {
    						sessionVariables.put("RemoteWarning", "true");
    					}
    	      } catch (EPException e) {
    		      Helper.EXCEPTIONLOG(e) ;
    	      }
          }

          // confirmType "1" is CONFIRM_APPROVE, so the confirmation window shows the approve text
          // and button.
          if (strMessageType != null) {
          	sessionVariables.put("messageType", strMessageType) ;
                sessionVariables.put("confirmType", "1") ;
          }

          // Returns true on the first pass so the caller shows the message window, and false after
          // the confirmed pass.
          return ! bConfirm;
      }

      return false;
    }
    /**
     * Writes content to a new temporary file in fileDir and stores its path under prpName. On an
     * IOException, prp is left unchanged and the caller gets no signal.
     */
    private static void addAsFile(String content, Properties prp, String prpName, String fnamePref, String fnameExt, File fileDir, int mode) {
    	  try {
    	    File file = File.createTempFile(fnamePref, fnameExt, fileDir);
    	    String fileName = file.getPath();
    	    Helper.writeTextFileISO(fileName, content, mode) ;
    	    prp.setProperty(prpName, fileName);
    	  } catch (IOException e) {
    	    // do nothing, file was not created
    	  }
    }
          
    /**
     * Fills savePrp from the report form of a plain, non-multipart request. Impression and
     * interpretation bodies are written to temporary files. It returns the CONFIRM_* bits for what
     * the save would do: approving an interpretation, or lowering any status. Callers must delete
     * the files with deleteFilesFromSavePrp when they do not save.
     */
    public static int createSavePropertiesFromIS( Session   session,
    				    HttpServletRequest request,
    				    Properties sessionVariables,
    				    Properties savePrp ) {
      int confirmType = CONFIRM_NONE ;
      int num_of_interpretations = 0 ;
      // The count is the number of consecutive int<i>_statid parameters, and a gap ends it.
      while( request.getParameter( "int" + num_of_interpretations + "_statid" ) != null )
        num_of_interpretations += 1 ;

    // store impression & interpretation content in temporal files:
      File dirTemp = new File (IMEnvBase.getEnv("TMP"));
      // STUDY is the resolved source study from initSession, not the study shown on the page.
      savePrp.setProperty("STUDY", sessionVariables.getProperty("sourceStudy"));
      String proposedStudy = sessionVariables.getProperty("proposedStudy");
      if(proposedStudy != null) {
        savePrp.setProperty("PROPOSED_STUDY", proposedStudy);
      }

      // The plain impression is decoded in mode 0 and then written with mode -1.
      String impression = Helper.convertUnicode(request.getParameter("impression"), 0);
      if(impression != null)
        addAsFile(impression, savePrp, "RESULTS_IMPRESSION_FILE", "repview_imp", ".txt", dirTemp, -1);

      // create a file version of impression coded in html
      String impressionChecksum = null ;
      String impressionHtml = request.getParameter("impression_html") ;
      if(impressionHtml != null) {
        addAsFile(impressionHtml, savePrp, "RESULTS_IMPRESSION_HTML_FILE", "repview_imp", ".html", dirTemp, 1);
        // The checksum is taken from the plain impression text, and only when an HTML version
        // exists.
        if (impressionChecksum == null) impressionChecksum = TextInputMacro.createChecksum(impression) ;
      }

      if (impressionChecksum != null)
        savePrp.setProperty("RESULTS_IMPRESSION_CHECKSUM", impressionChecksum);

      // reference by SOPIUID from status line instead of impression file name
      String resultsSOPIUID = request.getParameter("results_sopiuid");
      if(resultsSOPIUID != null)
        savePrp.setProperty("RESULTS_SOPIUID", resultsSOPIUID);

      // NUM_OF_INTERPRETATIONS counts every form interpretation, including ones skipped below.
      // Stored INT<i>_ keys therefore keep their form index and can have gaps.
      savePrp.setProperty("NUM_OF_INTERPRETATIONS", ""+num_of_interpretations);
      for (int i=0; i<num_of_interpretations; i++) {
        String bPref = "INT" + i + "_" ;
        String sPref = "int" + i + "_" ;

        // All fields are read before the save decision below, and the checksum exists only when an
        // HTML body was sent.
        String sopiuid = request.getParameter(sPref + "sopiuid");
        String author = request.getParameter(sPref + "author");
        String authorId = request.getParameter(sPref + "author_authorID");
        String tscriber = request.getParameter(sPref + "tscriber");
        String tscriberId = request.getParameter(sPref + "tscriber_authorID");
        String text = Helper.convertUnicode(request.getParameter(sPref + "text"), 0) ;
        // html version available?
        String textHtml = request.getParameter(sPref + "text_html") ;
	     String textChecksum = null ;
	     if (textHtml != null)
          textChecksum = TextInputMacro.createChecksum(text) ;
        String note = request.getParameter(sPref + "note") ;
        String birads = request.getParameter(sPref + "birads") ;
        String typeID = request.getParameter(sPref + "typeid") ;
        String statid = request.getParameter(sPref + "statid") ;
        String normality = request.getParameter(sPref + "normality") ;
        String origStatid = request.getParameter(sPref + "statid_orig") ;
        // isNew is true only when the parameter is exactly "true".
        boolean isNew = "true".equals(request.getParameter(sPref + "isNew")) ;

        String recdate = null ;
        String rectime = null ;
        // The date comes from parameters named int<i>_recdate_<part>. With no such parameters,
        // both date and time stay null and no OVERRIDE_RECORDED is written.
        try {
          Properties prpRecDate = makeProp( request, sPref + "recdate_" );
          if ( prpRecDate.size() == 0 ) throw new IMException() ;

          IMType dateType = IMType.getTypeFor( "DA" );
          recdate = dateType.convertInput( prpRecDate );
          Properties prpRecTime = makeProp( request, sPref + "rectime_" );
          IMType timeType = IMType.getTypeFor( "TM" );
          rectime = timeType.convertInput( prpRecTime );
          // A four-character time gets seconds appended. For example, "1430" becomes "143000".
          if ( rectime.length()==4 ) rectime += "00";
        } catch( IMException e ) { }


      	// Missing status values default to 50. If parsing fails, the values assigned so far are
      	// kept: a bad statid leaves both at 0. New interpretations are saved when st exceeds 50,
      	// the text is non-empty or the type is REPORT. Existing ones are saved when text was sent
      	// or st differs from ost.
      	int st = 0 ;
      	int ost = 0 ;
      	try {
      		st = (statid==null)?50:Integer.parseInt(statid) ;
      		ost = (origStatid==null)?50:Integer.parseInt(origStatid) ;
   	  	} catch(Throwable e) {}

          // new interpretations are saved only if they carry a status, text or are reports; existing ones if changed
          if ( isNew ? ( st > 50 || (text != null && !"".equals(text)) || "REPORT".equals(typeID)) : (text != null || st != ost) ) {
    	  	// Only non-empty author and transcriber fields are stored, so blanks do not overwrite
    	  	// the saved values.
    	  	if ( sopiuid != null )
       	 		savePrp.setProperty(bPref + "SOPIUID", sopiuid) ;
    	  	if ( author != null && ! "".equals(author) )
      			savePrp.setProperty(bPref + "AUTHOR", author) ;
    	  	if ( authorId != null && ! "".equals(authorId) )
      			savePrp.setProperty(bPref + "AUTHORID", authorId) ;
    	  	if ( tscriber != null && ! "".equals(tscriber) )
      			savePrp.setProperty(bPref + "TSCRIBER", tscriber) ;
    	  	if (tscriberId != null && ! "".equals(tscriberId))
      			savePrp.setProperty(bPref + "TSCRIBERID", tscriberId) ;
    	  // text content in temporal files
    	  	if ( text != null )
      			addAsFile(text, savePrp, bPref + "TEXT_FILE", "repview_int"+i, ".txt", dirTemp, -1);
    	  // html content in temporal files
    	  	if ( textHtml != null )
      	  		addAsFile(textHtml, savePrp, bPref + "TEXT_HTML_FILE", "repview_int"+i, ".html", dirTemp, 1);
    	  // store note
    	  	if ( note != null )
	  			addAsFile(note, savePrp, bPref + "NOTE_FILE", "repview_int", ".note", dirTemp, 0);
    	  	if ( birads != null )
      			savePrp.setProperty(bPref + "BI_RADS", birads) ;

    		// A lower status than the original, for example st 40 from ost 60, sets
    		// CONFIRM_BACKWARD, so the caller asks for confirmation.
    		if (textChecksum != null)
      			savePrp.setProperty(bPref + "TEXT_CHECKSUM", textChecksum) ;
 		// set actual BACKWARD flag if status is decreasing
    	    if ( st < ost )
     		   confirmType |= CONFIRM_BACKWARD ;
          // STATID is stored in the converted form from IMTypeISTI, not as the raw form value.
          if ( typeID != null )
       		  savePrp.setProperty(bPref + "TYPEID", typeID) ;
    	    if(statid != null)
       		  savePrp.setProperty(bPref + "STATID", IMTypeISTI.getStatusFromPBStatus(statid)) ;
         	  if ( normality != null && ! "".equals(normality) )
            		  savePrp.setProperty(bPref + "NORMALITY", normality) ;

    		// Approval is detected only on the transition into APPROVED, so re-saving an already
    		// approved interpretation neither adds the approver again nor asks to confirm.
    		if ( "APPROVED".equals(IMTypeISTI.getStatusFromPBStatus(statid)) && ! "APPROVED".equals(IMTypeISTI.getStatusFromPBStatus(origStatid)) ) {
      			String name=session.getUser().getFullName();
      			if (name != null)
        			savePrp.setProperty(bPref + "APPROVER", name);

                // Failures looking up the radiologist ID are printed and leave APPROVERID out,
                // without stopping the save.
                String approverId = null;
                try {
                    UserManagerFacade userManager = (UserManagerFacade) Connector.getInstance().get((Caller) UserManagerFacade.Caller);
                    approverId = userManager.getUserInfo(session.getEnvelope(), session.getUser().getUserId()).getRadiologistId();
                } catch (InsufficientRightsException | SessionException | NotFoundException e) {
                    e.printStackTrace();
                }
      			if (approverId != null) {
      				savePrp.setProperty(bPref + "APPROVERID", approverId);
      			}
    	  		confirmType |= CONFIRM_APPROVE ;
    		}
    		// A user-entered date also marks the recorded time as overridden. A time without a
    		// date is ignored.
    		if ( recdate != null ) {
    	  		savePrp.setProperty(bPref + "DATE", recdate) ;
    	  		if ( rectime != null )
      				savePrp.setProperty(bPref + "TIME", rectime) ;
    	  		savePrp.setProperty(bPref + "OVERRIDE_RECORDED", "true") ;
    		}
          }
      }
      // Records which user saved the report whenever the session user has an ID.
      if ( session.getUser().getUserId()!= null ) {
    	// store the userID of the saving user
    	  	savePrp.setProperty("USERID", session.getUser().getUserId());
      }

  	return confirmType ;
    }

   /**
    * Deletes the impression files and each interpretation's text and HTML files named in savePrp.
    */
   public static void deleteFilesFromSavePrp(Properties savePrp) {
    	  if ( savePrp.getProperty("RESULTS_IMPRESSION_FILE") != null )
      		new File (savePrp.getProperty("RESULTS_IMPRESSION_FILE")).delete();
    	  if ( savePrp.getProperty("RESULTS_IMPRESSION_HTML_FILE") != null )
      			new File (savePrp.getProperty("RESULTS_IMPRESSION_HTML_FILE")).delete();

          // An unparsable or missing count leaves intCnt at 0, so only the impression files are
          // removed.
          int intCnt = 0 ;
          try { intCnt = Integer.parseInt(savePrp.getProperty("NUM_OF_INTERPRETATIONS")) ; } catch(Throwable e) {}
          for(int i=0; i<intCnt; i++) {
      	    if ( savePrp.getProperty("INT"+i+"_TEXT_FILE") != null )
          		new File (savePrp.getProperty("INT"+i+"_TEXT_FILE")).delete();
      	    if ( savePrp.getProperty("INT"+i+"_TEXT_HTML_FILE") != null )
      			new File (savePrp.getProperty("INT"+i+"_TEXT_HTML_FILE")).delete();
          }
    }

  /**
   * Study IDs with a save in progress. checkAndDoSave adds the study before working, and each exit
   * below removes it again, so a concurrent second save of the same study returns at once without
   * doing anything.
   */
  private static Set<String> checkedStudies = Collections.synchronizedSet( new HashSet<String>());
  /**
   * Saves and releases the lock afterwards.
   */
  public static String checkAndDoSave(Session session,
		    Properties sessionVariables,
		    HttpServletRequest request) {
	return checkAndDoSave(session, sessionVariables, request, true);
  }

  /**
   * Handles cOp=Save for a user with the report-edit right. It returns null when the save
   * succeeded, was not requested, was a duplicate, or needs confirmation. When it needs
   * confirmation, messageType and confirmType are set. It returns an error message text when
   * saving failed, and then sets bEdit so the page stays in edit mode.
   */
  public static String checkAndDoSave(Session session,
		    Properties sessionVariables,
		    HttpServletRequest request,
		    boolean bUnlock) {
    String study = sessionVariables.getProperty("sourceStudy");
    String proposedStudy = sessionVariables.getProperty("proposedStudy");
    // The data is saved under sourceStudy, but the remote-ownership check below uses the proposed
    // study when one exists.
    String targetStudy = (proposedStudy==null)?study:proposedStudy;


    // contains and add are separate calls, so two requests arriving together can both pass this
    // check.
    if(checkedStudies.contains(study)) {
      return null;
    }
    checkedStudies.add(study);

    DEBUG("checkAndDoSave: starting");

  	// The bReportRight session flag holds the transcribe-and-editable result from initSession.
  	boolean bReportRight = "true".equals( sessionVariables.getProperty("bReportRight") );
  	boolean bSave = "Save".equals( request.getParameter("cOp")) ;
  	boolean bConfirm = null != request.getParameter("cConfirm");

  	if ( bSave && bReportRight ) {
        int confirmType =  CONFIRM_NONE ;
        try {
    	  	Properties prpReport = new Properties() ;

    	  	// Creates the temporary files before any decision, so every path that does not save
    	  	// must delete them.
    	  	confirmType = createSavePropertiesFromIS(session, request, sessionVariables,  prpReport) ;
        DEBUG("checkAndDoSave: #1");

    	  	// Any CONFIRM bit without cConfirm stops the save. The files are dropped and the
    	  	// IMException sends control to the confirmation handler below.
    	  	if ( (confirmType != CONFIRM_NONE) && ! bConfirm ) {
        		deleteFilesFromSavePrp(prpReport) ;
        		// need for confirmation
        		checkedStudies.remove(study);
        		throw new IMException("Confirmation need");
    	  	}
        DEBUG("checkAndDoSave: #2");

  		// A cChangeID whose flag file already exists means this change was already stored, so it
  		// returns quietly.
  		if ( ! checkAndCreateFlagFile(request) ) {
     			deleteFilesFromSavePrp(prpReport) ;
     			DEBUG("checkAndDoSave: returning null: ! checkAndCreateFlagFile(is)");
     			checkedStudies.remove(study);
     			return null ;
  		}
        DEBUG("checkAndDoSave: #3");

			// SILENT is set on the save properties for Report.putrep.
			prpReport.setProperty("SILENT", "true");
    	  	// A failed save is turned into a Throwable carrying a localized message, which the
    	  	// general handler below returns to the caller.
    	  	if ( ! Report.putrep(session,
                            prpReport,
                            bUnlock,
                            IMLock.getLockIDFromRequest(session,request,study)) ) {
        		deleteFilesFromSavePrp( prpReport );
			 checkedStudies.remove(study);

        		throw new Throwable(LocalizedMessage.getSimpleMessage("EXCEPTION_ERROR_SAVING_DATA"));
    	  	}
        DEBUG("checkAndDoSave: #4");
            
			// RemoteWarning tells the page that the target study is not owned here.
			if( ! Report.isOurStudy( targetStudy ) ) {
				sessionVariables.put("RemoteWarning", "true");
			}

        DEBUG("checkAndDoSave: #5");
    	  	deleteFilesFromSavePrp( prpReport );

        DEBUG("checkAndDoSave: #6");

    	  	} catch( IMException ime ) {
    		// The confirmType set here drives checkAndGetApproveMessage,
    		// checkAndGetSetBackwardMessage and addConfirmButton when the window is printed.
    		sessionVariables.put("messageType", "Confirmation");
    		sessionVariables.put("confirmType", ""+confirmType) ;
    	} catch( Throwable th ) {
                // Logs the full stack trace at debug level before building the user-facing
                // message.
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                th.printStackTrace(printWriter);
                DEBUG("checkAndDoSave:Throwable caught! "+th.getClass()+": "+stringWriter.toString());
    		// Keeps the page in edit mode so the user's unsaved input stays on screen.
    		sessionVariables.put("bEdit", "true");
                String strSaveError = th.getMessage();
                if(strSaveError==null || "".equals(strSaveError)) {  strSaveError=LocalizedMessage.getSimpleMessage("EXCEPTION_MELLEVEX_JSPUTIL_REPORTTOOLBOX_SAVE_DATA");}

                checkedStudies.remove(study);
                return strSaveError;
    	  	}

            // Reached both after a completed save and after the confirmation handler above.
            DEBUG("checkAndDoSave:SUCCESS!");
    	  	checkedStudies.remove(study);

            // we stored the impression for a proposed study, let's change context
            if(proposedStudy != null) {
            	// 1st set parameters for the target study similar to initSession
            	sessionVariables.setProperty("study", proposedStudy);
		// Switches the page to the proposed study, rebuilding urlParam in the same form
		// initSession uses. Removing proposedStudy ends the switch, so it happens only once.
		String parBack = sessionVariables.getProperty("back");
	        StringBuilder urlParam = new StringBuilder(256) ;
	        urlParam.append("cGr=").append(Helper.URLEncodeUTF8(proposedStudy));
	        urlParam.append("&cBack=").append(Helper.URLEncodeUTF8(parBack));
                String referrerHost = request.getParameter("RefererHost");
                if (referrerHost != null)
                    urlParam.append("&RefererHost=").append(Helper.URLEncodeUTF8(referrerHost));
	        urlParam.append("&") ;
        	sessionVariables.setProperty("urlParam", urlParam.toString());

            sessionVariables.remove("proposedStudy");
            }
          return null ;
  	} else {
    		// No save was requested or the right is missing. The study entry added above is
    		// removed again.
    		DEBUG("checkAndDoSave: nothing to do:"+bSave+", "+bReportRight);
    	  	checkedStudies.remove(study);
    	  	return null ;
  	}
    }

    /**
     * Copies text, status, author, date and time for interpretation ndx from the request into
     * interpretation. Only fields present in the request are set, and a failed date or time
     * conversion leaves both out.
     */
    public static void setIntPropertiesFromRequest(Session session, HttpSession httpSession, HttpServletRequest request, Properties interpretation, int ndx) {
       String pref = "int" + ndx + "_" ;
       String text = request.getParameter(pref + "text");
       String statid =request.getParameter(pref + "statid");
       String author = request.getParameter(pref + "author");
       String recdate = null ;
       String rectime = null ;
       // Both date and time must convert. An IMException from either leaves both null.
       try {
         Properties prpRecDate = makeProp( request, pref + "recdate_" ) ;
       	 IMType dateType = IMType.getTypeFor( "DA" );
       	 recdate = dateType.convertInput( prpRecDate );

       	 Properties prpRecTime = makeProp( request, pref + "rectime_" );
       	 IMType timeType = IMType.getTypeFor( "TM" );
       	 rectime = timeType.convertInput( prpRecTime );
         if ( rectime.length()==4 ) rectime += "00";
       } catch( IMException e ) {}

       // Existing values are overwritten only by parameters that were actually sent.
       if ( text != null ) interpretation.setProperty("text", text);
       if ( statid != null ) interpretation.setProperty("statid", statid);
       if ( author != null ) interpretation.setProperty("author", author);
       if ( recdate != null ) interpretation.setProperty("recdate", recdate);
       if ( rectime != null ) interpretation.setProperty("rectime", rectime);
    }

    /**
     * Updates the parsed report with the user's pending edits before it is displayed again. Status
     * and impression come from HTTP session attributes, and each request interpretation is applied
     * either to newInt or to the parsed interpretations with the same SOP instance UID.
     */
    public static void setPropertiesFromRequest(Session session, HttpSession httpSession, HttpServletRequest request, Properties results, Vector<Properties> interpretations, Properties newInt) {
      // set updated properties
      String statID;

      // Status and impression come from HttpSession attributes, not from request parameters.
      String status = (String)httpSession.getAttribute("status");
      String impression = (String)httpSession.getAttribute("impression");

      if ( status != null ) results.setProperty("status", status);
      if ( impression != null ) results.setProperty("impression", impression);

      String sopiuid;
    	int i = 0;
    	int numInt = interpretations.size();
    	// Walks the request interpretations by index until the first missing statid. The statid
    	// value itself is only used to end the loop.
    	while( (statID = request.getParameter("int"+i+"_statid")) != null ) {
           sopiuid = request.getParameter("int"+i+"_sopiuid");
           // An interpretation without a SOP instance UID is new, so its fields go into newInt.
           // More than one such entry writes into the same object.
           if (sopiuid == null)
        	   setIntPropertiesFromRequest(session, httpSession, request, newInt, i);
           else {
           		// Every parsed interpretation with a matching SOP instance UID is updated, not
           		// only the first.
           		for( int j=0; j<numInt; j++ ) {
        	   		Properties interpretation = interpretations.elementAt( j );
        	   		String isopiuid = interpretation.getProperty("sopiuid");
        	   		if ( sopiuid.equals(isopiuid) ) {
        				setIntPropertiesFromRequest(session, httpSession, request, interpretation, i);
        			}
        		}
      		}
           i++;
      	}
    }

    /**
     * Results-level parameter names that printHiddenParameters echoes back as hidden fields.
     */
    public static String[] resultsParams = { "impression", "status", "results_sopiuid" } ;
    
    /**
     * Prints the common hidden fields with no indentation prefix.
     */
    public static void printCommonHidden(Session  session,
                                         Properties sessionVariables,
                                         HttpServletRequest request,
                                         PrintWriter out) throws IOException {
      out.println( getCommonHidden(session,sessionVariables,request,"")) ;
    }

    /**
     * Same as the five-argument form with no cOp value.
     */
    public static String getCommonHidden(Session     session,
    				    Properties sessionVariables,
    				    HttpServletRequest request,
    				    String prefix) {
        return getCommonHidden( session, sessionVariables, request, prefix, null);
    }
            
   /**
    * Builds the hidden inputs every report form posts back: the back URL, the operation, an
    * optional key, and for remote sessions the parent session and referring host. It also emits a
    * script that writes the lock ID and study through writeHidden. prefix is prepended to each
    * emitted piece, typically as indentation.
    */
   public static String getCommonHidden(Session     session,
    				    Properties sessionVariables,
    				    HttpServletRequest request,
    				    String prefix,
                        String oper)
   {
    	  String study = sessionVariables.getProperty("study") ;
    	  sessionVariables.getProperty("sourceStudy") ;
    	  String back = sessionVariables.getProperty("back") ;
    	  String lockID = null;
    	  // A lock ID stored in the session variables wins over the one in the request.
    	  if (sessionVariables.containsKey("lockId")) {
    	      lockID = sessionVariables.getProperty("lockId");
          } else {
    	      lockID = IMLock.getLockIDFromRequest(session, request, null);
          }
          String key=null;
          if(null!=request) {
              key=request.getParameter("cKey");
          }
    	  // When no lock ID exists, a freshly generated one is posted, so cIMLockID is never
    	  // written as null.
    	  if (lockID == null)
      	  lockID = LockLocal.generateID();
      StringBuilder result = new StringBuilder();
      // Remote sessions get their session ID as ParentSession, plus the RefererHost parameter when
      // one was sent.
      UserManagerFacade userManager = (UserManagerFacade) Connector.getInstance().get((Caller) UserManagerFacade.Caller);
      // add parent session as hidden parameter for remote sessions
      if(userManager.isSessionRemote(session.getSessionId())) {
         result.append(prefix+"<INPUT type=\"hidden\" name=\"ParentSession\" value=\"" + session.getSessionId() + "\">\n");
         // add RefererHost in case of rmi call
          String referringHost=request.getParameter("RefererHost");
          if(referringHost!=null) {
              result.append(prefix+"<INPUT type=\"hidden\" name=\"RefererHost\" value=\"" + Helper.htmlEncode(referringHost) + "\">\n");
          }
         
      }

      // A missing back value is written as the text "null", because of String.valueOf.
      result.append(prefix+"<INPUT type=\"hidden\" name=\"cBack\" value=\"" + Helper.htmlEncode(String.valueOf(back)) + "\">\n");
      // cOp is empty unless oper is given, so the page's submit code can fill in the operation.
      result.append(prefix+"<INPUT type=\"hidden\" name=\"cOp\""+((oper!=null)?" value=\""+oper+"\"":"")+">");
      if(key!=null) {
           result.append(prefix+"<INPUT type=\"hidden\" name=\"cKey\" value=\"" + Helper.htmlEncode(key) + "\">\n");
      }

      result.append(prefix+"<script language='javascript'>\n");

      // Values placed inside JavaScript string literals go through jsStringEncode rather than HTML
      // encoding.
      result.append(prefix+"  writeHidden('cIMLockID', '" + jsStringEncode(lockID) + "');\n");
      result.append(prefix+"  writeHidden('cGr', '" + jsStringEncode(study) + "');\n");
      result.append(prefix+"</script>\n");

      return result.toString() ;
    }
          
    private static String jsStringEncode(String value) {
      String s = String.valueOf(value);
      StringBuilder sb = new StringBuilder(s.length());
      for (int i = 0; i < s.length(); i++) {
        char c = s.charAt(i);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
            || c == '.' || c == '-' || c == '_' || c == ':' || c == ' ') {
          sb.append(c);
        } else {
          sb.append(String.format("\\u%04x", (int) c));
        }
      }
      return sb.toString();
    }

     /**
      * Reposts the whole report form as hidden fields: common fields, results values and each
      * interpretation's parameters.
      */
     public static void printHiddenParameters(Session     session,
                                             Properties sessionVariables,
                                             HttpServletRequest request,
                                             PrintWriter out)  throws IOException {
       printCommonHidden(session,sessionVariables,request, out);
       
       // Only results parameters present in the request are written, each value HTML-encoded.
       for(int i=0; i<resultsParams.length; i++) {
          String v=request.getParameter(resultsParams[i]);
    	  if (v != null)
       		out.println("<INPUT type=\"hidden\" name=\"" + resultsParams[i] + "\" value=\""+Helper.htmlEncode(v)+"\">") ;
       }
    	      
    	  // Interpretations are found by consecutive int<i>_statid. Because the prefix includes
    	  // the underscore, "int1_" does not match "int10_" parameters.
    	  int intCounter = 0;
    	  while( request.getParameter("int" + intCounter + "_statid") != null) {
    		printHiddenParameters(session, sessionVariables, request, out, "int" + intCounter + "_");
        	intCounter += 1;
    	  }
    }

    /**
     * Returns the approve confirmation text when the confirmType session variable has the
     * CONFIRM_APPROVE bit, and an empty string otherwise.
     */
    public static String checkAndGetApproveMessage( Properties sessionVariables )
    {
    	int confirmType = -1 ;
        try {
    	  String strConfirmType = sessionVariables.getProperty("confirmType") ;
    	  confirmType = Integer.parseInt(strConfirmType);
    	} catch( Throwable th ) {}
    	
    	// A missing or unparsable confirmType leaves -1 and yields no text.
    	if ( confirmType == -1 )
    		return "" ;

    	if ( (confirmType & CONFIRM_APPROVE) != CONFIRM_APPROVE )
    		return "" ;
    	
    	// A mask of exactly 1 gives the approve-only message. Any other mask with the approve bit,
    	// such as 3 (approve plus backward), gives the combined message.
    	if ( confirmType == CONFIRM_APPROVE )
    	  	return LocalizedMessage.getSimpleMessage("MELLEVEX_JSPUTIL_REPORTTOOLBOX_CONFIRM_APPROVE_MSG");
        else
    	  	return LocalizedMessage.getSimpleMessage("MELLEVEX_JSPUTIL_REPORTTOOLBOX_COMBINED_CONFIRM_MSG");
    }
    
    /**
     * Returns the status-lowering warning in red when confirmType has the CONFIRM_BACKWARD bit,
     * and an empty string otherwise.
     */
    public static String checkAndGetSetBackwardMessage( Properties sessionVariables )
    {
    	int confirmType = -1 ;
        try {
    	  String strConfirmType = sessionVariables.getProperty("confirmType") ;
    	  confirmType = Integer.parseInt(strConfirmType) ;
    	} catch( Throwable th ) {}
    	
    	if ( confirmType == -1 )
    		return "" ;

    	// For a mask of 1 this returns an empty string. For 2 or 3 the warning is added.
    	if ( (confirmType & CONFIRM_BACKWARD) != CONFIRM_BACKWARD )
    		return "" ;
    	
    return "<font color=\"#ff0000\">"
      + LocalizedMessage.getSimpleMessage("MELLEVEX_JSPUTIL_REPORTTOOLBOX_SET_BACKWARD_MSG") + "</font>";
    }
    
    /**
     * Adds the OK and Cancel buttons to the confirmation box. OK resubmits confirmForm with the
     * chosen operation, and Cancel goes back in the browser history. Without a valid confirmType,
     * no buttons are added.
     */
    public static void addConfirmButton(Session session, Properties sessionVariables, HttpServletRequest request, MessageBox messageBox)
    {
    	int confirmType = -1 ;
        try {
    	  String strConfirmType = sessionVariables.getProperty("confirmType") ;
    	  confirmType = Integer.parseInt(strConfirmType) ;
    	} catch( Throwable th ) {}
    	
    	// Without a stored confirmType no buttons are added, so the box is shown without actions.
    	if ( confirmType == -1 )
    		return ;

    	
    	boolean bApprove = "Approve".equals( request.getParameter("cOp") ) ;
    	  String submitAction = LocalizedMessage.getSimpleMessage("ALT_TEXT_SAVE");
	String okAltText = LocalizedMessage.getSimpleMessage("ALT_TEXT_SAVE_REPORT");
    	String okGif = "BUTTON_OK" ;

    	// Approval alone resubmits with Approve or Save, matching the operation that asked for
    	// confirmation. Lowering alone only changes the alt text. The combined mask 3 keeps the
    	// default save button and texts.
    	if ( confirmType == CONFIRM_APPROVE ) {
    		submitAction = (bApprove)?"Approve":"Save" ;
                okAltText = "ALT_TEXT_YES_APPROVE" ;
              	okGif = "BUTTON_APPROVE";
    	} else if ( confirmType == CONFIRM_BACKWARD ) {
          	okAltText = "ALT_TEXT_YES_SET_STATUS_BACKWARDS" ;
    	}
    	
    	messageBox.addButton( new OnclickButton("doSubmit(self.document.confirmForm,'" + submitAction + "');", okGif, okAltText)) ;
    	messageBox.addButton( new OnclickButton("self.history.back();", "BUTTON_CANCEL", "BUTTON_CANCEL")) ;
    }

    /**
     * Message window kinds. Their names are stored in the messageType session variable and parsed
     * back with valueOf, so renaming a constant breaks stored values.
     */
    public enum ReportMessageType {
        Modified,
        Interrupted,
        Break,
        Confirmation
    }
    /**
     * Prints the message window for the messageType left in the session variables, and returns
     * true once it has written a window and closed the page. It returns false and prints nothing
     * when no type is stored or the type is unknown.
     */
    public static boolean checkAndPrintMessageWindow( Session session,
                                                      Properties sessionVariables,
                                                      HttpServletRequest request,
                                                      PrintWriter out,
                                                      Properties prpLock ) throws IOException {
        ReportMessageType rmt;
        try {
            // A missing messageType makes valueOf throw NullPointerException, which here simply
            // means there is no message.
            rmt = ReportMessageType.valueOf(sessionVariables.getProperty("messageType"));
        } catch(NullPointerException e) {
            return false;
        } catch(IllegalArgumentException iae) {
            Helper.ERRORLOG("Invalid Report Message Type: \""+sessionVariables.getProperty("messageType")+"\"");
            return false;
        }

       String urlName = sessionVariables.getProperty("urlName");
       String urlParam = sessionVariables.getProperty("urlParam");
       boolean bApprove = "Approve".equals( request.getParameter("cOp") ) ;
       MessageBox messageBox = null;
       // Modified and Interrupted offer only a Back button, which reloads the page from urlName
       // and urlParam.
       if (rmt == ReportMessageType.Modified) {
          messageBox = new MessageBox(LocalizedMessage.getSimpleMessage("GENERIC_MODIFIED"),"60%") ;
          messageBox.setMessage("<H2><BR>"+LocalizedMessage.getSimpleMessage("EXCEPTION_MELLEVEX_JSPUTIL_REPORTTOOLBOX_MODIFIED_MSG")+"<BR><BR></H2>") ;
    	  messageBox.addButton( new Button(urlName + "?" + urlParam, "BUTTON_BACK", "ALT_TEXT_BACK")) ;
      } else if( rmt==ReportMessageType.Interrupted ) {
            messageBox = new MessageBox( LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_LOCK_UNAVAILABLE"), "60%" );
            messageBox.setMessage( "<H2><BR>"+LocalizedMessage.getSimpleMessage("EXCEPTION_MELLEVEX_JSPUTIL_REPORTTOOLBOX_CANT_LOCK_MSG")+"<BR><BR></H2>" );
            messageBox.addButton( new Button(urlName+"?"+urlParam,"BUTTON_BACK","ALT_TEXT_BACK") );
      } else if( rmt==ReportMessageType.Break ) {
                // Uses the lock owner's formatted name, or a generic "another user" text when no
                // owner is known. The lock age becomes a readable duration through
                // getLockAgeMessage.
                String lockerName = prpLock.getProperty("IMLockOwner");
                String lockAge = prpLock.getProperty("IMLockAge");
          lockerName=(null==lockerName)
                         ? LocalizedMessage.getSimpleMessage("GENERIC_ANOTHER_USER")
                         : IMTypePN.displayOrdinaryText(session, lockerName);

                messageBox = new MessageBox( LocalizedMessage.getSimpleMessage("GENERIC_LOCKED"), "60%" );
                String lockMessage;
                // The message wording depends on whether the lock may be broken by this user. The
                // Break button additionally requires the admin right.
                if(LockDescriptor.canBreakLock( session.getRights(), lockerName )) {
                  lockMessage = "STUDY_LOCK_LOCKED_BY";
                } else {
                    lockMessage = "STUDY_LOCK_LOCKED_BY_NO_BREAK";
                }
                messageBox.setMessage("<H2><BR>"+ LocalizedMessage.getCompoundMessage( lockMessage,
                                                                                       new Format[] { null, null },
                                                                                       new Object[] { lockerName,
                                                                                                      ReportToolbox.getLockAgeMessage(lockAge) },
                                                                                       true ) + "<BR><BR></H2>");

                if(session.getRights().hasAdminRight() && LockDescriptor.canBreakLock( session.getRights(), lockerName )) {
          messageBox.addButton( new Button("javascript:doSubmit(self.document.breakForm,'"+(bApprove ? "Approve" : "Edit")+"');","BUTTON_BREAK", "BUTTON_BREAK_TITLE" ));
                }
                messageBox.addButton( new Button(urlName+"?"+urlParam,"BUTTON_CANCEL","BUTTON_CANCEL") );
                // form which sends the request when break button is pressed
                out.println( "<FORM action=\""+urlName+"\" method=post name=\"breakForm\">" );
                // Break resubmits the original form with cBreak=true, so checkReportLock then
                // breaks the lock and retries the same operation.
                out.println( "<INPUT type=\"hidden\" name=\"cBreak\" value=\"true\">" );
                printHiddenParameters(session, sessionVariables, request, out);
                out.println( "</FORM>" );
    } else if ( rmt == ReportMessageType.Confirmation ) {
    	// The message combines the approve and backward texts for the stored confirmType.
    	messageBox = new MessageBox(LocalizedMessage.getSimpleMessage("CONFIRMATION"),"60%") ;
    	messageBox.setMessage("<table border=0 cellpadding=0 cellspacing=0><tr><td><h3>" +
    						  checkAndGetApproveMessage(sessionVariables) + checkAndGetSetBackwardMessage(sessionVariables) +
    						  "</H3></td></tr></table>") ;
	      addConfirmButton( session, sessionVariables, request, messageBox ) ;
    	  // The form reposts every report field with cConfirm=true and a new cChangeID built from
    	  // the time and a counter. The flag file check lets each such ID be saved only once.
    	  out.println( "<FORM action=\""+urlName+"\" method=post name=\"confirmForm\">" );
	    out.println( "<INPUT type=\"hidden\" name=\"cConfirm\" value=\"true\">" );
    	  printHiddenParameters( session, sessionVariables, request, out );
    	// unique cChangeID, to avoid saving the same change twice
	     out.println( "<INPUT type=\"hidden\" name=\"cChangeID\" value=\"" + System.currentTimeMillis() + "." + Helper.getCounter() +"\">" );
       	  out.println( "</FORM>" );
    	
      } 
      if(messageBox!=null) {
          messageBox.print(out);
      }
      // Closes the page markup, so after a true return the caller must not print the normal page
      // body.
      out.println("</center></body></html>");
      
      return true;
    }

    /**
     * Returns false and writes an out-of-date text response when a viewer client whose user agent
     * starts with the viewer prefix is older than supportedViewer. Every other client, including a
     * null user agent, is accepted.
     */
    public static boolean checkUserAgent( String userAgent, HttpServletResponse response )
      throws IOException {
    if ( null != userAgent &&
          userAgent.startsWith( "PracticeBuilder 1-2-3 Version" ) ) {
            // The comparison is a plain string comparison, so "Version 3.5 ..." orders below the
            // supported "Version 3.6 ..." and is rejected.
            if ( userAgent.compareTo( supportedViewer ) < 0 ) {
                String msg = "text="+Helper.URLEncodeUTF8("\n\n     *******************************************************************************\n      "
                                                                +LocalizedMessage.getSimpleMessage("MELLEVEX_JSPUTIL_REPORTTOOLBOX_VERSION_OUT_OF_DATE_MSG")
                                                                +"     ******************************************************************************* \n");

                // The viewer receives an IMLock NORIGHT header and a plain-text body of the form
                // "text=<encoded message>".
                response.setHeader("IMLock","NORIGHT");
                response.setContentType("text/plain");
                response.setContentLength(msg.length()+1);
                response.getOutputStream().println(msg);
                return false;
            }
            return true;
        } else { // for other clients
            return true ;
          }
    }
    
    
    /** Get raw PBReport
     *
     * @param result Object to store return values: exit code, unprocessed report and optional lock result
     * @param session session object
     * @param study study id
     * @param includeDictation true: read and attach dictation, false: no dictation is needed
    */
    static void readRawReport(ParseReportCall.Result result, Session session, String study, boolean includeDictation) {
       
        // Runs parserep.sh and returns its output unchanged in result as the unprocessed report.
        // -e includes the dictation and -w leaves it out. The exit code is INVALID_VERSION on the
        // version marker, ERROR when the run fails or exits non-zero, and NONE otherwise.
        int exitCode = 1;
        StringWriter out = new StringWriter(4096);
        Vector<String> cmd = new Vector<>();
        cmd.add(IMEnvBase.getEnv("SR_HOME") + "/parserep.sh");
        cmd.add("-S");
        cmd.add(study);
        // The dictation flag replaces -w rather than being added to it.
        if (includeDictation)
            cmd.add("-e");
        else 
            cmd.add("-w");

        if ( session.getTimeZone() != null) {
            cmd.add("-z");
            cmd.add(session.getTimeZone());
        }

        Process proc;
        try {
            proc = Runtime.getRuntime().exec( cmd.toArray( new String[cmd.size()]) );

            try(BufferedReader br = new BufferedReader(new InputStreamReader(proc.getInputStream(), "ISO-8859-1"));) {
                // Standard error is drained in another thread while standard output is read here.
                StreamRedirecter errorStremRedirecter = new StreamRedirecter(proc.getErrorStream(), null);
                errorStremRedirecter.start(); // run in another thread

                String line = null;
                while(null != (line = br.readLine())) {
                    // Returns as soon as the marker appears, without waiting for the process and
                    // without setting any report text.
                    if (line.startsWith("INVALID VERSION")) {
                        result.setExitCode(ParseReportCall.ErrorCode.INVALID_VERSION);
                        return;
                    }
                    out.write( line );
                    out.write( '\n' );
                }
            }
            // exitCode starts at 1, so it is the process result that must be 0 for success.
            exitCode = proc.waitFor();
            proc.destroy();
        } catch (Exception e) {
            Helper.ERRORLOG("parseReport", "Error while executing "+cmd.toString()+": "+e.getClass().getName()+": "+e.getMessage());
            result.setExitCode(ParseReportCall.ErrorCode.ERROR);
            return;
        }
        // Any non-zero script exit is logged with the command and reported as ERROR, even when
        // output was read.
        if(exitCode != 0) {
            Helper.ERRORLOG("parseReport", "Executing "+cmd.toString()+" returned "+exitCode);
            result.setExitCode(ParseReportCall.ErrorCode.ERROR);
            return;
        }

        result.setExitCode(ParseReportCall.ErrorCode.NONE);
        result.setUnprocessedReport(out.toString());
    }


    /**
     * Streams a parsed report straight into the HTTP response as plain text. The script writes to
     * a temporary file that is copied out. It returns 0 after copying, or when the script produced
     * no file. It returns 1 on the version marker without writing a body, and 2 for an empty
     * output file, with content length 0.
     */
    public static int parseReport(Session session, HttpServletRequest req, HttpServletResponse resp, String studyIUID) throws IOException {
      PrintWriter out = resp.getWriter();
      boolean isEmbeddedSound = "true".equals(req.getParameter("embedded_sound"));
     

      // A unique temporary name under TMP, built from the current time in milliseconds and a
      // counter.
      String outFileName = IMEnvBase.getEnv("TMP") + "/getrep." + System.currentTimeMillis() + "."+ Helper.getCounter();
      Vector<String> cmd = new Vector<>();
      cmd.add(IMEnvBase.getEnv("SR_HOME") + "/parserep.sh");
      cmd.add("-S");
      cmd.add(studyIUID);
      cmd.add("-o");
      cmd.add(outFileName);

      if(isEmbeddedSound)
        cmd.add("-e");
      else 
        cmd.add("-w");

     if ( session.getTimeZone() != null) {
       cmd.add("-z");
       cmd.add(session.getTimeZone());
     }

      // The script's own result is not checked. Success is judged from the output file alone.
      Helper.runCommand(cmd.toArray(new String[cmd.size()]), null);
      File outFile = new File(outFileName);

      // When the script wrote no file, nothing is sent and 0 is returned.
      if ( outFile.exists() ) {
        try(BufferedReader br = new BufferedReader(new FileReader(outFileName));) {
          String line = br.readLine();
          // An empty file sends an empty text/plain response and returns PR_ERROR (2).
          if (line == null) {
            resp.setContentType("text/plain");
            resp.setContentLength(0);
            return 2;
          }
          // On the version marker, no content type or body is set, leaving the response to the
          // caller.
          if (line.startsWith("INVALID VERSION")) {
            return 1;
          }
          resp.setContentType("text/plain");
          // The declared length is the file size in bytes, set before the first line and then the
          // rest of the file are written through the writer.
          resp.setContentLength((int)outFile.length());
          out.println( line );

          char[] buffer = new char[4096];
          int nRead = 0;
          while(-1!=(nRead=br.read(buffer)))
            out.write(buffer,0,nRead);
        }
        outFile.delete();
      }
      return 0;
    }

  /**
   * Moves a report file named <PBREPORT_SOPCLASSPREFIX>.<study> from the IMAGE_DATA directory into
   * the study directory, creating that directory first. Nothing happens when the file does not
   * exist, and errors are ignored.
   */
  public static void moveOldReportToDicomData(String studyDirName, String study) {
    File dirStudy = new File(studyDirName);
    String filenameReport = IMEnvBase.getEnv("PBREPORT_SOPCLASSPREFIX")+"."+study;
    File fileReport = new File(dirStudy, filenameReport);
    try {
      // Only the old location is checked. An existing file in the study directory is handled by
      // the rename helper, not here.
      File fileOldReport = new File(IMEnvBase.getEnv("IMAGE_DATA")+"/"+filenameReport);
      if (fileOldReport.exists()) {
        if (!dirStudy.exists()) {
          // mkdir creates only the last directory level, so the parent must already exist.
          dirStudy.mkdir();
        }
        Helper.renameToNotThrowsException(fileOldReport,fileReport);
      }
    }catch(Throwable e) { }
  }


/**
 * Parses a millisecond age and formats it. A null or non-numeric input is passed to the default
 * handler and gives an empty string.
 */
public static String getLockAge(String age) {
	try {
        return getLockAge( Long.parseLong( age ) ) ;
	} catch( Throwable th ) {
        Helper.defaultCatch( th ) ;
		return "" ;
	}
}

/**
 * Formats a lock age in milliseconds as localized days, hours and minutes, or as seconds when
 * under a minute. Zero or any error gives an empty string.
 */
public static String getLockAge(long lAge) {
    String returnMsg="";

    try {
	// An age of 0 is treated as unknown and produces an empty string through the catch below.
	if ( lAge == 0 )
		throw new Throwable();
    // Example: 3,725,000 ms is 62 minutes, giving time = {2, 1, 0} and n = 2. The output is " 1
    // <hours> <and>  2 <minutes> ". The "and" goes before the last of the non-zero units, because
    // it is added only when the running count equals 2.
    if(lAge>=60*1000) {
      long t = (long)(lAge/60000);
      String txts[] = {LocalizedMessage.getSimpleMessage("MELLEVEX_JSPUTIL_REPORTTOOLBOX_MINUTES"),
                       LocalizedMessage.getSimpleMessage("MELLEVEX_JSPUTIL_REPORTTOOLBOX_HOURS"),
                       LocalizedMessage.getSimpleMessage("MELLEVEX_JSPUTIL_REPORTTOOLBOX_DAYS")};
      long time[] = new long[3];
      time[0] = t%60; t = t/60;
      time[1] = t%24; t = t/24;
      time[2] = t;
      int n = 0;
      int i;
      for(i = 0; i < 3; i++) if(time[i]>0) n++;
      // Units are written from days down to minutes, and zero units are skipped. Seconds are
      // dropped once the age reaches a minute.
      for(i = 2; i >= 0; i--) {
        if(time[i]>0) {
          returnMsg+=" "+time[i]+" "+ txts[i]+" "+(((n--)==2)?LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTER_AND")+" ":"");
        }
      }
    } else {
      // Example: 45,000 ms gives "45 <seconds>".
      returnMsg= (lAge/1000)+ " "+LocalizedMessage.getSimpleMessage("MELLEVEX_JSPUTIL_REPORTTOOLBOX_SECONDS");
    }
	} catch( Throwable th ) {
		returnMsg = "" ;
	}
    return returnMsg;
}
        /**
         * Prefixes a non-empty lock age with a line break and the localized "locked for" text, and
         * returns an empty string unchanged.
         */
        public static String getLockAgeMessage(String age) {
            String returnMsg = getLockAge(age);
            if(null!=returnMsg && !"".equals(returnMsg)) {
                returnMsg = "<br>"+LocalizedMessage.getSimpleMessage("STUDY_LOCK_FOR")+" "+returnMsg;
            }
            return returnMsg;
        }

    /**
     * Reports whether LastModifiedDateTime in prpTimes is later than the local report's time. The
     * comparison is lexicographic, so both timestamps must share the same fixed-width layout. A
     * null map or a missing entry (compared as "") returns false.
     */
    public static boolean hasNewerReport(Session session, Properties prpTimes, String study) {
        if (prpTimes != null) {
            String ownerDateTime = prpTimes.getProperty("LastModifiedDateTime", "");
            String ourDateTime = Report.getLastModified( session, study );
             if (ownerDateTime.compareTo(ourDateTime)> 0) {
                 return true;
             }
        }
        return false;
    }
    
    /**
     * Same comparison for a single owner timestamp, and a null owner time means nothing is newer.
     */
    public static boolean hasNewerReport(Session session, String ownerDateTime, String study) {
    	if (ownerDateTime == null)
    		return false ;
   		String ourDateTime = Report.getLastModified(session, study) ;
   		return ownerDateTime.compareTo(ourDateTime) > 0 ;
    }

    /**
     * Locks the source study for editing, breaking an existing lock when the request has
     * cBreak=true. It records the outcome in prpLock under IMLock and IMLockID. It returns null
     * when editing may go on (OK with a lock ID, or UNEDITABLE), otherwise the ReportMessageType
     * name to show.
     */
    public static String checkReportLock( Session session,
                                          Properties sessionVariables,
                                          HttpServletRequest request,
                                          Properties prpLock, 
                                          int nWaitTime )
        throws IMException, SQLException {
        String study = sessionVariables.getProperty("sourceStudy");
        boolean bBreak = "true".equals(request.getParameter("cBreak"));

        GetReportLastModifiedCall.Result result=null;
        try {
           StudyLockMode lockMode = null;
           // cBreak turns a normal lock into break-and-lock, so the retry after the Break window
           // takes over the lock.
           if(bBreak) {
           	lockMode = StudyLockMode.BREAKANDLOCK;
          } else {
             lockMode = StudyLockMode.LOCK;
          }
          // The call is sent without an explicit target. Any failure is logged and treated like a
          // missing result.
          result = RMISubstitute.invokeThere(RMISubstitute.createContext(session), null, new GetReportLastModifiedCall(study, lockMode));
        } catch(Throwable th) {
        	Helper.defaultCatch(th);
        }
        // No lock result at all, whether from an exception or an empty reply, is shown as
        // Interrupted.
        RmiLockResult rlr = result==null?null:result.getLockResult();

        if(rlr==null) {
            return ReportMessageType.Interrupted.toString();
        } else if(rlr.m_rs == RmiLockResult.ResultStatus.UNEDITABLE) {
            // An uneditable study is not an error. The caller goes on, and prpLock records the
            // state.
            prpLock.setProperty("IMLock", RmiLockResult.ResultStatus.UNEDITABLE.toString());
            return null;
        } else if(rlr.m_rs == RmiLockResult.ResultStatus.OK && rlr.m_lockID != null ) {
            // An OK status without a lock ID falls through to the failed case below.
            prpLock.setProperty("IMLock", RmiLockResult.ResultStatus.OK.toString());
            prpLock.setProperty("IMLockID", rlr.m_lockID);
            return null;
        } 

        // A failed normal lock offers to break it. A failed break cannot be retried and is shown
        // as Interrupted.
        prpLock.setProperty("IMLock", RmiLockResult.ResultStatus.FAILED.toString());
        return (bBreak) ? ReportMessageType.Interrupted.toString()
                        : ReportMessageType.Break.toString();
    }

    /**
     * Lets each cChangeID through once. The first request creates TMP/<cChangeID> and returns
     * true, and later ones find the file and return false. Being synchronized makes the
     * exists-then-create pair atomic among threads in this JVM. A missing ID, or one containing
     * "/", "\" or "..", is refused.
     */
    private static synchronized boolean checkAndCreateFlagFile( HttpServletRequest request ) {
	String changeID = request.getParameter("cChangeID");
	if (changeID == null)
		return false;
	// the change ID must name a file directly inside TMP
	if (changeID.contains("/") || changeID.contains("\\") || changeID.contains(".."))
		return false;
	// flag file already exists, the change was already stored
    File changeFlag = new File(IMEnvBase.getEnv("TMP") + "/" + changeID) ;
	// The flag file is never removed here, so the ID stays used for as long as the file exists.
	if (changeFlag.exists())
		return false ;
	// changeID is OK, create file
        Helper.writeTextFile(IMEnvBase.getEnv("TMP") + "/" + changeID, "ON") ;   
        
	return true;
    }
      
   /**
    * Collects every request parameter starting with pref into a new Properties with the prefix
    * removed. For example, with pref "int0_recdate_", a parameter "int0_recdate_X" becomes key
    * "X".
    */
   public static Properties makeProp(HttpServletRequest request, String pref) {
      Properties prp = new Properties();
      int l = pref.length();

      Enumeration<?> e = request.getParameterNames();
      while (e.hasMoreElements()) {
        String pname = (String)e.nextElement();
        if ( pname.startsWith(pref) ) {
          prp.setProperty(pname.substring(l), request.getParameter(pname));
        }
      }
      return prp;
    }

  /**
   * Returns the study row joined with its object row as column-name properties, filling defaults
   * for NAMEOFPHREAD, NOOFFRAMES and MAINST. Columns with null values are left out, and an SQL
   * error only leaves the properties empty.
   */
  public static Properties getDBProperties(String studyIUID) {
    // Must run before the query, which reads the object table name from ObjectDB.MAPPEDOBJTABLE.
    ObjectDB.mapObjectTable(studyIUID);

    Properties prp = new Properties();
    // The join picks the object whose SOP instance UID equals the study's MINSOPIUID, and only the
    // first matching row is read.
    String query = "select * from "+IMEnvBase.getEnv("STUDYTBL")+" as s, "+ObjectDB.MAPPEDOBJTABLE+" as o where s.STYIUID=? and s.STYIUID=o.STYIUID and s.MINSOPIUID=o.SOPIUID";
    try(SmartPreparedStatement sps=EPDBConnector.getCachedSpsWithParams(query,studyIUID);
      ResultSet rs=sps.executeQuery();) {
        ResultSetMetaData md = rs.getMetaData();
        int colCnt = md.getColumnCount();
        // Column names are used exactly as the driver reports them, so the keys match the database
        // column names.
        if(rs.next()) {
          for(int i=1;i<=colCnt;i++) {
            String name = md.getColumnName(i);
            String value = rs.getString(i);
            if(name!=null && value!=null) {
              prp.setProperty(name,value);
            }
          }
        }
      } catch(SQLException sqlEx) {
        Helper.defaultCatch(sqlEx);
      }
      // defaults for entries missing from the database
      if(prp.getProperty("NAMEOFPHREAD") == null) {
        prp.setProperty("NAMEOFPHREAD", "");
      }
    // NOOFFRAMES becomes "1" both when missing and when the stored value is "----".
    if(prp.getProperty("NOOFFRAMES","----").equals("----")) {
      prp.setProperty("NOOFFRAMES", "1");
    }
    if(prp.getProperty("MAINST") == null) {
      prp.setProperty("MAINST", "0");
    }

    return prp;
  }

    /**
     * Session-based form of the flag check, taking the change ID from the cChangeID session
     * attribute. It uses the same TMP flag files, so an ID used through either form counts as used
     * for both.
     */
    private static synchronized boolean checkAndCreateFlagFile( HttpSession httpSession )
    {
        String changeID = (String)httpSession.getAttribute("cChangeID");
        if (changeID == null)
            return false;
        // flag file already exists, the change was already stored
        File changeFlag = new File(IMEnvBase.getEnv("TMP") + "/" + changeID) ;
        if (changeFlag.exists())
            return false ;
        // changeID is OK, create file
        Helper.writeTextFile(IMEnvBase.getEnv("TMP") + "/" + changeID, "ON") ;

        return true;
    }
    
    /**
     * Writes every request parameter whose name starts with prefix as an HTML-encoded hidden
     * input. An empty prefix reposts all parameters.
     */
    public static void printHiddenParameters(Session     session,
                                             Properties sessionVariables,
                                             HttpServletRequest request,
                                             PrintWriter out,
                                             String prefix)  throws IOException
    {

       Enumeration<?> e = request.getParameterNames();
       while (e.hasMoreElements()) {
          String n = (String)e.nextElement();

           // Parameters with several values are written once, with the first value as returned by
           // getParameter.
           if ( n.startsWith(prefix) ) {
             String v = request.getParameter(n);
             out.println("<INPUT type=\"hidden\" name=\"" + n + "\" value=\""+Helper.htmlEncode(v)+"\">") ;
           }
       }
    }

  /**
   * Runs unfinal.sh for the study and file, logs the output of a failed run, and always sends a
   * success or failure unfinal event with the reason and user. It returns true only when the
   * script exited with 0.
   */
  public static boolean unfinalReport(Session session, String study, String fileName, String reason,String user) {
    boolean isSucceeded = false;

    String cmd[] = {IMEnvBase.getEnv("TOOLS_HOME") + "/unfinal.sh", study, fileName};
    RunCommandResult rcr = Helper.runCommandEx(cmd);

    // A non-zero exit is logged with the command, the exit code, standard output and standard
    // error.
    if (rcr.getExitCode() == 0) {
      isSucceeded = true;
    } else {
      String output = rcr.getOutput();
      String error = rcr.getError();
      Helper.ERRORLOG("unfinal.jsp", "unfinal.sh call ("+Helper.array2String(cmd)+") returned "+rcr.getExitCode()+" ("+output+") ("+error+")");
    }

    // The event carries the study's log info with the affected file name set.
    StudyLogInfo studyInfo = LogToolbox.loadStudyLogInfo( session, study);
    studyInfo.setFilename(fileName);

    StudyUnfinalEvent event = null;
      // The event kind follows the script's exit code, and it is sent even when the unfinal
      // failed.
      if (isSucceeded) {
        event = StudyUnfinalEvent.createSuccessfulUnfinalEvent("ReportToolbox", user, session.getSessionId(), studyInfo, reason);
      } else {
          event = StudyUnfinalEvent.createFailedUnfinalEvent("ReportToolbox", user, session.getSessionId(), studyInfo, reason);
      }

      LogToolbox.sendEvent(event);

    return isSucceeded;
  }

  /**
   * Unfinalizes locally when this device owns the study, and otherwise forwards the same arguments
   * to the owner device and returns its answer. It throws IMException when the owner cannot be
   * determined.
   */
  public static Boolean rmiUnfinalReport(RMIContext rmiContext, String study, String fileName, String reason, String user) throws IMException, SQLException, IOException, ClassNotFoundException, RMIException {
    StoreState storestate = new StoreState(study);
    storestate.load();

    // Ownership comes from the loaded store state. Non-owners never run the script themselves.
    if(storestate.isStudyOwner()) {
      return unfinalReport(rmiContext.getSession(), study, fileName, reason,user);
    } else {
      String ownerDevice = storestate.getOwnerDevice();

      if(null==ownerDevice) {
        throw new IMException("Ownerdevice could not be detected for study "+study);
      }
      // Arguments are passed in the order study, fileName, reason, user, which the receiving side
      // must expect.
      return (Boolean)RMISubstitute.redirectCall(rmiContext, ownerDevice, new Object[]{study,fileName,reason,user});
    }
  }

  /**
   * Returns the request URL with "?" and the query string when one exists.
   */
  private static String getFullURL(HttpServletRequest request) {
    StringBuffer requestURL = request.getRequestURL();
    String queryString = request.getQueryString();
    if (queryString == null) {
      return requestURL.toString();
    }
    return requestURL.append('?').append(queryString).toString();
  }

  /**
   * Display data for one interpretation built by processInterpretation. pics and picSizes are
   * filled in figure order, one entry per ID or clip line, so their lengths can differ.
   */
  public static class InterpretationInfo {
    private String figure;
    private String intNum;
    private int keyImages;
    /**
     * The getters return these live lists, so callers share and can change the stored contents.
     */
    private List<String> pics = new ArrayList<>();
    private List<String> picSizes = new ArrayList<>();
    private boolean isFinal;

    public String getFigure() {
      return figure;
    }

    public void setFigure( String figure ) {
      this.figure = figure;
    }

    public String getIntNum() {
      return intNum;
    }

    public void setIntNum( String intNum ) {
      this.intNum = intNum;
    }

    public List<String> getPics() {
      return pics;
    }

    public void addPic(String pic) {
      this.pics.add(pic);
    }

    public List<String> getPicSizes() {
      return picSizes;
    }
    public void addPicSize(String picSize) {
      this.picSizes.add(picSize);
    }

    public boolean isFinal() {
      return isFinal;
    }

    public void setFinal( boolean aFinal ) {
      this.isFinal = aFinal;
    }

    /**
     * The number of ID lines in the figure, or 0 when none were found.
     */
    public int getPicNum() {
      return keyImages;
    }

    public void setPicNum(int keyImages) {
      this.keyImages = keyImages;
    }
  }

  /**
   * Holder for report page settings. Because it is a non-static inner class, creating one needs an
   * enclosing ReportToolbox instance.
   */
  public class ReportViewContext {
    private String study;
    private String sourceStudy;
    private String cSize;
    private String imageSize;
    private boolean showDose;
    private boolean hasImages;
    private String proposedStudy;
    private boolean studyEditable;

    public ReportViewContext( String study ) {
      this.study = study;
    }

    public String getStudy() {
      return study;
    }

    public void setStudy( String study ) {
      this.study = study;
    }

    public String getSourceStudy() {
      return sourceStudy;
    }

    public void setSourceStudy( String sourceStudy ) {
      this.sourceStudy = sourceStudy;
    }

    public String getcSize() {
      return cSize;
    }

    public void setcSize( String cSize ) {
      this.cSize = cSize;
    }

    public String getImageSize() {
      return imageSize;
    }

    public void setImageSize( String imageSize ) {
      this.imageSize = imageSize;
    }

    public boolean isShowDose() {
      return showDose;
    }

    public void setShowDose( boolean showDose ) {
      this.showDose = showDose;
    }

    public boolean isHasImages() {
      return hasImages;
    }

    public void setHasImages( boolean hasImages ) {
      this.hasImages = hasImages;
    }

    public String getProposedStudy() {
      return proposedStudy;
    }

    public void setProposedStudy( String proposedStudy ) {
      this.proposedStudy = proposedStudy;
    }

    public boolean isStudyEditable() {
      return studyEditable;
    }

    public void setStudyEditable( boolean studyEditable ) {
      this.studyEditable = studyEditable;
    }
  }

    /**
     * Same figure parsing and final check as the session-taking overload, without a session
     * argument.
     */
    public static InterpretationInfo processInterpretation(Properties interpretation) {
    InterpretationInfo info = new InterpretationInfo();
    info.setFigure(interpretation.getProperty("figure"));
    info.setIntNum(interpretation.getProperty("InterpretationNum"));
    int keyImages = 0;
    boolean isFinal = "APPROVED".equals(interpretation.getProperty("statid", "CREATED"));

    if ( info.getFigure() != null ) {
      ValTokenizer images = new ValTokenizer( info.getFigure(), '\n' );
      while ( images.hasMoreTokens() ) {
        String line = images.nextToken();
        if ( line.startsWith( "ID" ) ) {
          keyImages += 1;
          info.addPic( "frame.jsp?f=" + line.substring( 3 ).trim() );
        } else if ( line.startsWith( "clip" ) ) {
          info.addPicSize(line.substring( 6 ).trim());
        }
      }
      if (keyImages > 0) {
        info.setPicNum(keyImages);
      }
    }
    info.setFinal(isFinal);
    return info;
  }

    /**
     * Prints one table row with three cells: the institution, the "<reportType> Report" title and
     * the button area. Buttons are shown only outside print-friendly and web viewer mode.
     */
    public static void printPageHeader(Session session, Properties sessionVariables, HttpServletRequest request, PrintWriter out, String reportType)
            throws IOException {
        boolean bEdit = "true".equals(sessionVariables.getProperty("bEdit"));
        boolean bReportRight = "true".equals(sessionVariables.getProperty("bReportRight"));
        boolean isWebViewer = "true".equals(request.getParameter("isWebViewer"));
        boolean bPrintFriendly = "true".equals(sessionVariables.getProperty("cPrintFriendly"));
        // Edit mode needs both the bEdit flag and the report-edit right, and it only narrows the
        // button column.
        boolean isEdit = bEdit && bReportRight;

     // styles
     String bgClass;
     if(bPrintFriendly) {
       bgClass="BgLight";
     } else {
       bgClass="BgShadow";
     }
        String pcTitle, pcInst, pcButtons;
    // Title and institution widths are the same in both modes. Only the button column changes, 21%
    // when editing and 33% otherwise.
    pcTitle = isEdit ? "34%" : "34%";
    pcInst = isEdit ? "33%" : "33%";
    pcButtons = isEdit ? "21%" : "33%";

    // get institution
    String institution = Helper.readTextFile(IMEnvBase.getEnv("CONF") + "/institution");
          // The instname session variable is appended on a new line after the institution file
          // text, or used alone when the file is empty.
          String instName = sessionVariables.getProperty("instname");
          if (instName != null) {
            if ( null!=institution && !"".equals(institution) ) institution += "\n";
            else institution = "";
            institution += instName;
          }
        // The institution text is HTML-encoded before output, and an empty institution prints as a
        // non-breaking space so the cell keeps its height.
        if ( null!=institution && !"".equals(institution) ) {
            institution = Helper.htmlEncode(institution, false, true);
        } else institution = "&nbsp";

        out.println("<TR>");
        // print institution
        out.println("<TD class='instname " + bgClass + "' width=\"" + pcInst + "\">");
        out.println(institution);
        out.println("</td>");

        // job title
        out.print("<TD align=center class='rtitle " + bgClass + "' width=\"");
        out.println(pcTitle+"\">");
    out.println(reportType + "&nbsp;Report");
    out.println("</TD>");

    // buttons
    out.println("<TD align=\"center\" width=\"" + pcButtons + "\" CLASS=deftd>");
    // Print-friendly comes from the session variable, while web viewer mode comes from the request
    // parameter. Either one replaces the buttons with a blank cell.
    if (!bPrintFriendly && !isWebViewer)
        printButtons(session, sessionVariables, request, out);
    else
    	out.println("&nbsp;<BR>") ;
    out.println("</TD></TR>");
	}

    /**
     * Prints the report buttons through the report layout's button macro, unless the isWebViewer
     * session variable is "true".
     */
    public static void printButtons(Session session,
                                         Properties sessionVariables,
                                         HttpServletRequest request,
                                         PrintWriter out) throws IOException {
       // don't print buttons in webviewer page
     if("true".equals(sessionVariables.getProperty("isWebViewer"))) {
       return;
     }

     // render the report buttons through the layout macro
     JspSession js = new JspSession(session, request);
     // The layout macro reads the page state from the JSP session wrapper, so the session
     // variables must be attached before rendering.
     js.setSessionVariables(sessionVariables);
     ReportButtonsMacro rbm = new ReportButtonsMacro(LayoutRoot.createLayoutRoot("report"));
     out.println(rbm.getHtml(js, "", LayoutPart.VIEWING, new ReportDataSource(session, null, null, null), null));
    }

    /**
     * Returns the local report's last-modified time, after taking the requested lock when lockMode
     * is set. A study with a proxy owner raises RedirectCallException naming that owner, so the
     * call is repeated there. A null study is logged and gives null. The returned Result is the
     * type parseReport and checkReportLock receive.
     */
    public static GetReportLastModifiedCall.Result getReportLastModified(RMIContext context, String study, StudyLockMode lockMode) throws Exception {
        Helper.DEBUG("getReportLastModified study:"+study+" lockOper:"+lockMode);
        if(null == study) {
            Helper.ERRORLOG("getReportLastModified Study is null");
            return null;
        }

        // forward to proxy ID if present
        String proxyID = Dotcom.getProxyID(study, false);
        // Forwarding happens before any lock is taken, so a redirected call leaves no local lock.
        if (proxyID != null)
            throw new RedirectCallException(proxyID);

        // get lock info
        RmiLockResult lockResult = null;
        // The lock result stays null when no lock mode is given.
        if (lockMode != null)
            lockResult = RmiSubstituteStub.getPhonebook().studyLocker(context, study, lockMode, null);

        // execute get last modified
        String lastModified = Report.getLastModified(context.getSession(), study);
        return new GetReportLastModifiedCall.Result(lastModified, lockResult);
    }

  /**
   * Returns true only for a numeric status at or above the COMPLETED value. Null and non-numeric
   * statuses are logged and return false.
   */
  public static boolean canAddReport(String studyUID, String status) {

      if (status == null) {
          Helper.ERRORLOG("ReportToolbox", "Status of "+studyUID+" ("+status+") is null!");
          return false;
      }

      boolean result = true;
      try {
          // Values below COMPLETED, such as a study still in progress, refuse a new report.
          int statNum = Integer.valueOf(status);
          if (statNum < StatEnum.COMPLETED.getValue()) {
              result = false;
          }
      } catch (NumberFormatException nfe) {
          Helper.ERRORLOG("ReportToolbox", "Status of "+studyUID+" ("+status+") is not a number!");
          result = false;
      }
      return result;
  }
}
