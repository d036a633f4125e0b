/*
 * Matches incoming study attributes against a study table, either finding orders (rows with MAINST
 * below zero) for a study or finding the one existing study (MAINST at or above zero) for a set of
 * per-image attribute sets. Both public matchers first try direct UID links, a proposed study UID
 * (PSTYIUID) and then a swap between two fixed UID prefixes, and use configured field groups only
 * when those links find nothing. Each non-empty line of the main config file is a group of columns
 * that must all match, and the groups are alternatives; the second file adds groups used only by
 * getAlmostMatchingStudies. checkConfig reparses either file when its modification time grows, and
 * m_debug collects query text until getDebug drains it.
 */
package mellevex.dcprocessing;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.Syslog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class Matching {
	  File m_configFile;
	  /**
	   * Modification time seen at the last parse; 0 with a null group array forces a parse on the
	   * next checkConfig.
	   */
	  long m_configFileTime;
	  /**
	   * One array of column names per non-empty config line; null when the file is absent,
	   * unreadable or has no usable lines.
	   */
	  String[][] m_queryFields;
	  File m_almostConfigFile;
	  long m_almostConfigFileTime;
	  String[][] m_almostQueryFields;
	  /**
	   * Shared by every getAlmostMatchingStudies call and only emptied by getDebug, so it grows
	   * until the caller drains it.
	   */
	  StringBuilder m_debug;

	  static final String MWL_UID_PREFIX = "1.2.826.0.1.3680043.2.93.3";
	  static final String STUDY_UID_PREFIX = "1.2.826.0.1.3680043.2.93.2";

	  public static final String[] FIELDS = new String[] {
	    "PID", "PNAME", "PBDATE", "PSEX", "THEDATETIME", "ACCNO", "MODALITY", "PRIORITY", "REFPHNAME", "NAMEOFPHREAD", "PERFPHNAME", "NAMEOFPHREC"
	  };
	  /**
	   * Built once on first request and never rebuilt, even when checkConfig later reloads changed
	   * config files.
	   */
	  private Set<String> m_dependingDBFields;

	  /**
	   * Only THEDATETIME is compared by its date part; all other fields use exact string equality.
	   */
	  static boolean isDateTimeField(String fld) {
	    return "THEDATETIME".equals(fld);
	  }

    private void initMatching(String configFile, String almostConfigFile) {
      m_configFile = null;
      m_configFileTime = 0L;
      m_queryFields = null;

      m_almostConfigFile = null;
      m_almostConfigFileTime = 0L;
      m_almostQueryFields = null;
      
      if(null != configFile)
        m_configFile = new File(configFile);
      if(null != almostConfigFile)
        m_almostConfigFile = new File(almostConfigFile);
      
      m_debug = new StringBuilder();
    }

    public Matching(String configFile) {
      initMatching(configFile, null);
    }
    public Matching(String configFile, String almostConfigFile) {
      initMatching(configFile, almostConfigFile);
    }

	  public Matching() {
		String conf = IMEnvBase.getEnv("CONF");
		initMatching(conf + "/matching.cfg", conf + "/matching2.cfg");
	}
	  
	  /**
	   * StringTokenizer drops empty tokens, so "PID,,ACCNO" yields two fields and a line of only
	   * commas is skipped; tokens are not trimmed, so "PID, ACCNO" keeps the space in " ACCNO".
	   * Read errors are ignored and give null, as does a file without usable lines.
	   */
	  private String[][] parseConfigFile(File configFile) {
		  String[][] queryFields = null;
		    try(BufferedReader br = new BufferedReader(new FileReader(configFile))) {
		      String line = null;
		      Vector<String[]> v = new Vector<String[]>();
		      while(null != (line = br.readLine())) {
		        // line contains: field name, field name, ...
		        StringTokenizer st = new StringTokenizer(line, ",");
		        int n = st.countTokens();
		        if(n > 0) {
		          // skip empty lines
		          int i = 0;
		          String[] lineFields = new String[n];
		          while(st.hasMoreTokens())
		            lineFields[i++] = st.nextToken();
		          v.add(lineFields);
		        }
		      }
		      if(!v.isEmpty()) {
		    	  queryFields = v.toArray(new String[0][]);
		      }
		    } catch(IOException exception) {
		      // ignore
		    }
		    return queryFields;
	  }
	  
	  /**
	   * A file is reparsed when it is set and either has no parsed groups yet or was modified
	   * after the recorded time. A failed parse leaves the groups null, so the next call tries
	   * again. The result reflects only the main file; the second file may load or fail without
	   * changing it.
	   */
	  private boolean checkConfig() {
	    boolean bNeedParse = m_configFile != null;
	    if(m_queryFields != null && bNeedParse) {
	      if(m_configFile.lastModified() <= m_configFileTime)
	        bNeedParse = false;
	    }
	    if(bNeedParse) {
		  m_queryFields = parseConfigFile(m_configFile);
	      m_configFileTime = m_configFile.lastModified();
	    }

	    // parse the 'almost' config file as well
	    bNeedParse = m_almostConfigFile != null;
	    if(m_almostQueryFields != null && bNeedParse) {
	      if(m_almostConfigFile.lastModified() <= m_almostConfigFileTime)
	    	  bNeedParse = false;
	    }
	    if(bNeedParse) {
		  m_almostQueryFields = parseConfigFile(m_almostConfigFile);
	      m_almostConfigFileTime = m_almostConfigFile.lastModified();
	    }
	    
	    return m_queryFields != null;
	  }
	  
	  /**
	   * @return database attribute set which could be used in the query
	   */
	  public Set<String> getDependingDBFields() {
	    if(m_dependingDBFields == null) {
		      checkConfig();
	      Set<String> mddf = new HashSet<String>();
	      if(m_almostQueryFields != null) {
	        for(String[] dbFields: m_almostQueryFields) {
	          mddf.addAll(Arrays.asList(dbFields));
	        }
	      }
	      if(m_queryFields != null) {
	        for(String[] dbFields: m_queryFields) {
	          mddf.addAll(Arrays.asList(dbFields));
	        }
	      }
	      m_dependingDBFields = Collections.unmodifiableSet(mddf);
	    }
	    return m_dependingDBFields;
	  }
	  
	  /**
	   * Every term gets a leading " AND ", so callers either strip the first five characters or
	   * append the clause after an existing condition. For fields {PID, ACCNO} with PID=123 and
	   * ACCNO=A7 the result is " AND PID='123' AND ACCNO='A7'".
	   */
	  private String createAndClause(String[] fields, Properties attributes) {
	    StringBuilder andClause = new StringBuilder(256);
	    for(int i = 0; i < fields.length; i++) {
	      String val = attributes.getProperty(fields[i]);
	      // A single missing or empty value discards the whole group, so a partly filled group
	      // never matches.
	      if(val == null || "".equals(val)) {
	        andClause.setLength(0); // reset Clause
	        break;
	      }
	      andClause.append(" AND ");
	      if(isDateTimeField(fields[i])) {
	        andClause.append("DATE(").append(fields[i]).append(")=DATE('").
	          append(Helper.sqlEncode(val)).append("')");
	      }
	      else {
	        andClause.append(fields[i]).append("='").
	          append(Helper.sqlEncode(val)).append("'");
	      }
	    }
	    return andClause.toString();
	  }

    /**
     * Joins each complete group into an OR of AND groups. With groups {PID} and {PID, ACCNO} and
     * both values present, the clause becomes " OR (PID='123') OR (PID='123' AND ACCNO='A7')", and
     * substring(4) drops the leading " OR ". isOrder true searches rows with MAINST>=0, false
     * searches rows with MAINST<0.
     */
    private String createQuery(Properties studyAttributes, String tableName, String [][] queryFields, boolean isOrder)
    {
      if(queryFields == null)
        return null;

	    try {
	      StringBuilder orClause = new StringBuilder(256);
	      for(int i = 0; i < queryFields.length; i++) {
	        String andClause = createAndClause(queryFields[i], studyAttributes);
	        if(!"".equals(andClause))
	          orClause.append(" OR (").append(andClause.substring(5)).append(")");
	      }
	      // No group had all its values, so there is nothing to search for.
	      if(orClause.length() == 0)
	        return null;
	      String stclause = isOrder ? "MAINST>=0" : "MAINST<0";
	      String query = "select STYIUID from " + tableName + " where " + stclause +
	        " AND (" + orClause.substring(4) + ") AND Dcstudy_D='no'";

	      return query;
	    }
	    catch(Throwable __ignore) {
        return null;
	    }
    }

	  /**
	   * Uses one group only, appended straight after "Dcstudy_D='no' " so its own leading " AND "
	   * joins it, and always searches MAINST>=0 rows.
	   */
	  private String createAlmostQuery(Properties studyAttributes, String tableName, String [] fields) {
	    if(fields == null)
	      return null;
	    try {
	      String andClause = createAndClause(fields, studyAttributes);
	      if("".equals(andClause))
	    	  return null;

	      String query = "select STYIUID from " + tableName + " where " +
	        "MAINST>=0 AND Dcstudy_D='no' " + andClause;
	      return query;
	    }
	    catch(Throwable __ignore) {
	      return null;
	    }
	  }

	  /**
	   * Collects the orders (MAINST<0) whose proposed study UID equals the given UID; null when
	   * none exist.
	   */
	  private String[] getOrdersForPStudyUid(String pstudyuid) throws SQLException
	  {
		  if (pstudyuid == null)
			  return null;
		  Vector<String> v = new Vector<String>();
		  try (ResultSet rs = IMEnv.getDB().prepareStatement("select STYIUID from " + IMEnvBase.getEnv("STUDYTBL") +
					" where PSTYIUID='" + Helper.sqlEncode(pstudyuid) + " ' AND MAINST < 0 AND Dcstudy_D='no'").executeQuery())
		  {
			  while (rs.next())
				  v.add (rs.getString("STYIUID"));
		  }
		  if (!v.isEmpty()) {
			  return v.toArray(new String[0]);
		  }
		  return null;
	  }

	  private boolean checkStudyUid(String uid) throws SQLException {
		  if (uid == null)
			  return false;
		  try (ResultSet rs = IMEnv.getDB().prepareStatement("select STYIUID from " + IMEnvBase.getEnv("STUDYTBL") +
		    		" where STYIUID='" + Helper.sqlEncode(uid) + " ' AND MAINST >= 0 AND Dcstudy_D='no'").executeQuery())
		  {
			  return rs.next();
		  }
	  }

	  /**
	   * Swaps MWL_UID_PREFIX for STUDY_UID_PREFIX and keeps the rest, so MWL_UID_PREFIX + ".5"
	   * becomes STUDY_UID_PREFIX + ".5". The length check requires a non-empty remainder, and the
	   * new UID is returned only when an order row carries it.
	   */
	  private String getOrderForMwlUid(String studyuid) throws SQLException {
		  if (studyuid == null || !studyuid.startsWith(MWL_UID_PREFIX) ||
				  studyuid.length() <= MWL_UID_PREFIX.length())
			  return null;

		  String orderuid = STUDY_UID_PREFIX +
				  studyuid.substring(MWL_UID_PREFIX.length());
		  try (ResultSet rs = IMEnv.getDB().prepareStatement("select STYIUID from " + IMEnvBase.getEnv("STUDYTBL") +
				  " where STYIUID='" + Helper.sqlEncode(orderuid) + " ' AND MAINST < 0 AND Dcstudy_D='no'").executeQuery()) {
			  if (!rs.next())
				  orderuid = null;
		  }
		  return orderuid;
	  }

	  /**
	   * Reverse of getOrderForMwlUid, swapping STUDY_UID_PREFIX for MWL_UID_PREFIX; the rewritten
	   * UID must likewise exist as a row with MAINST<0.
	   */
	  private String getMwlUidForOrder(String studyuid) throws SQLException {
		  if (studyuid == null || !studyuid.startsWith(STUDY_UID_PREFIX) ||
				  studyuid.length() <= STUDY_UID_PREFIX.length())
			  return null;

		  String orderuid = MWL_UID_PREFIX +
				  studyuid.substring(STUDY_UID_PREFIX.length());
		  try (ResultSet rs = IMEnv.getDB().prepareStatement("select STYIUID from " + IMEnvBase.getEnv("STUDYTBL") +
				  " where STYIUID='" + Helper.sqlEncode(orderuid) + " ' AND MAINST < 0 AND Dcstudy_D='no'").executeQuery()) {
			  if (!rs.next())
				  orderuid = null;
		  }
		  return orderuid;
	  }

		
    /**
     * Tries, in order, orders linked through PSTYIUID, the prefix-swapped order, and finally the
     * configured field groups against tableName. Returns null rather than an empty array when
     * nothing qualifies.
     */
    public String[] getMatchingOrders(Properties attributes, String tableName, Syslog logger) {
		
    	try {
    		String uid = attributes.getProperty("STYIUID");
    		String[] studies = getOrdersForPStudyUid(uid);
    		if (studies != null)
    			return studies;
    		
    		String study = getOrderForMwlUid(uid);
    		if (study != null) {
    			logger.syslog(6, "Order found for " + uid + " by prefix matching: " + study);
    			String[] rstudy = new String[1];
    			rstudy[0] = study;
    			return rstudy;
    		}
    	}
    	catch(SQLException sqlEx) {
    		logger.syslog(3,

    		  "SQLException in prefix matching: " + sqlEx.getMessage());
    		// An SQL error in the UID lookups ends matching here; the configured groups are not
    		// tried.
    		return null; 
    	}
		
	    if(!checkConfig()) {
	    	logger.syslog(3, "getMatchingOrders checkConfig failed");
	    	return null;
	    }
	    Vector<String> v = new Vector<String>();

    	String query = createQuery(attributes, tableName, m_queryFields, false);
    	logger.syslog(7, "getMatchingOrders query:" + query);
		if (null == query)
			return null;
		
		try {
			PreparedStatement ps = IMEnv.getDB().prepareStatement(query);
			try (ResultSet rs = ps.executeQuery())  {
				while (rs.next()) {
					v.add(rs.getString("STYIUID"));
					logger.syslog(7, "getMatchingOrders result:" + rs.getString("STYIUID") + " [" + v.size() + "]");
				}
			}
			if(!v.isEmpty()) {
				StringBuilder studylist = new StringBuilder();
				for(int i = 0; i < v.size(); i++) {
					studylist.append(",?");
				}
				// Bind placeholders are built one per matched order, as in "?,?,?" for three
				// orders, to count their distinct proposed study UIDs.
				String pquery = "select distinct PSTYIUID from " + IMEnvBase.getEnv("STUDYTBL") + " where " +
			  "STYIUID IN (" + studylist.substring(1) + ") AND Dcstudy_D='no'";
				int cnt = 0;
				PreparedStatement pps = IMEnv.getDB().prepareStatement(pquery);
				for(int i = 0; i < v.size(); i++) {
					pps.setString(i + 1, v.elementAt(i));
				}
				try (ResultSet rs1 = pps.executeQuery()) {
					while ( rs1.next() )
						cnt++;
				}
								
				// Orders are accepted only when all of them point to exactly one proposed study
				// value; two different values reject every match.
				if(cnt != 1)
				  v.clear(); // no matching due to different proposed studies
			}
		}
		catch(SQLException sqlEx) {
			logger.syslog(3, "getMatchingOrders check exception:" + Helper.throwable2String(sqlEx));
			v.clear(); // on error: no matching
		}
		
		logger.syslog(6, "getMatchingOrders returns " + v.size() + " orders");
		
		if(!v.isEmpty()) {
			return v.toArray(new String[0]);
		}
		return null;
	}
	  
	  /**
	   * Each array element holds one image's attributes; all images must agree on a single study
	   * or the result is null.
	   */
	  public String getMatchingStudy(Properties [] attributes, String tableName, Syslog logger) {
		    String study = null;

		    if(attributes == null || attributes.length == 0)
		      return null;

		    try {
		    	HashSet<String> pstudySet = new HashSet<String>();

		    	for(int i = 0; i < attributes.length; i++) {
		    		if(attributes[i] == null)
		    			return null; // error

		    		// A missing PSTYIUID counts as "", so images with and without it form two
		    		// values and fail the check below.
		    		pstudySet.add(attributes[i].getProperty("PSTYIUID", ""));
		    	}

		    	if (pstudySet.size() != 1)
		    	  return null;  // different proposed studies
		    	  
		    	String pStudyUid = pstudySet.iterator().next();
		    	// A shared proposed study UID wins immediately if it exists as a study row
		    	// (MAINST>=0).
		    	if (!("".equals(pStudyUid)) && checkStudyUid(pStudyUid)) {
  	    			logger.syslog(6, "Proposed Study found for " +
  	    					pStudyUid);
		    		return pStudyUid;
		    	}
		    	
		    	// The prefix fallback is tried only for a single image.
		    	if (attributes.length == 1) {
		    		String uid = attributes[0].getProperty("STYIUID");
		    		String mstudy = getMwlUidForOrder(uid);
		    		if (mstudy != null) {
		    			logger.syslog(6, "Study found for " + uid + " by prefix matching: " + mstudy);
		    			return mstudy;
		    		}
		    	}
		    }
		    catch(SQLException sqlEx) {
	    		logger.syslog(3,
	    		  "SQLException in prefix matching: " + sqlEx.getMessage());
	    		return null;
		    }

		    if(!checkConfig()) {
		      logger.syslog(3, "getMatchingStudy checkConfig failed");
		      return null;
		    }

	    	HashSet<String> studies = new HashSet<String>();

		    // Each image's query must return exactly one row; a missing complete group or zero or
		    // several rows make the whole result null.
		    for(int i = 0; i < attributes.length; i++) { // check each image
			    
		    	String query = createQuery(attributes[i], tableName, m_queryFields, true);
			    logger.syslog(7, "getMatchingStudy query:" + query);
			    
			    if(null == query) {
			      return null;
			    }
			    
		    	// get the number of matching studies
			    int nCounter = 0;
				try (ResultSet rs = IMEnv.getDB().prepareStatement(query).executeQuery()) {
					while (rs.next()) {
						studies.add (rs.getString("STYIUID"));
						logger.syslog(7, "getMatchingStudy result:" + rs.getString("STYIUID") + " [" + studies.size() + "]");
						++nCounter;
					}
					if(nCounter != 1) {
						// no match unless exactly one matching study per image
					    return null;
					}
				}
				catch(SQLException sqlEx) {
					// An SQL error is logged and the loop goes on, so that image adds nothing and
					// is not counted as a failure.
					logger.syslog(3, "SQLException during study count. Query:" + query +
							" Error message:" + sqlEx.getMessage());
				}		    	
		    }
	    	
		    // The images may each match one study yet disagree; two images matching different
		    // studies give a set of size two and a null result.
		    if (studies.size() == 1) {
		    	study = studies.iterator().next();
		    	logger.syslog(6, "getMatchingStudy returns: " + study);
		    }
		    else {
		    	logger.syslog(6, "getMatchingStudy returns: null");
		    }
	    	return study;
	  }

	  /**
	   * Keeps first-seen order, skips null UIDs and UIDs already in the vector; SQL errors are
	   * written to m_debug rather than thrown.
	   */
	  private void addQueryResultToVector(String query, Vector<String> vector)
	  {
		  try (ResultSet rs = IMEnv.getDB().prepareStatement(query).executeQuery()) {
			  while (rs.next()) {
				  String tmpStudy =  rs.getString("STYIUID");
				  m_debug.append(tmpStudy).append("\n");
				  // skip 'NULL' values
				  if(tmpStudy != null) {
					  // check if it is not already in the Vector
					  if(!vector.contains(tmpStudy)) {
						  // add study to vector
						  vector.add(tmpStudy);
					  }
				  }
			  }
		  }
		  catch(SQLException sqlEx) {
			  Helper.defaultCatch(sqlEx);
			  m_debug.append(sqlEx.toString()).append("\n");
		  }
	  }

	  /**
	   * Runs each group from both config files as its own query rather than OR-ing them, so a
	   * study matching any one complete group is returned. Returns null when the main config is
	   * unavailable, even if the second file loaded, and also when nothing matches.
	   */
	  public String[] getAlmostMatchingStudies(Properties studyAttributes, String tableName) {
	    if(!checkConfig())
	      return null;
	    
	    String[] studies = null;
	    Vector<String> vector = new Vector<String>();

	    if(m_queryFields != null) {
	      for(int i = 0; i < m_queryFields.length; i++) {
	        // create query
	    	String query = createAlmostQuery(studyAttributes, tableName, m_queryFields[i]);
	        // A null query is appended as the text "null", so skipped groups still show in the
	        // debug output.
	        m_debug.append(query).append("\n");
	        if(query == null)
	          continue; // Skip

	        addQueryResultToVector(query, vector);
	      }
	    }
	    if(m_almostQueryFields != null) {
	      for(int i = 0; i < m_almostQueryFields.length; i++) {
	        // create query
	    	String query = createAlmostQuery(studyAttributes, tableName, m_almostQueryFields[i]);
	        m_debug.append(query).append("\n");
	        if(query == null)
	          continue; // Skip

	        addQueryResultToVector(query, vector);
	      }
	    }
	    if(!vector.isEmpty()) {
	      studies = vector.toArray(new String[0]);
	    }
	    return studies;
	  }

	  /**
	   * Returns the collected text and clears the buffer, so each call sees only output since the
	   * previous one.
	   */
	  public String getDebug() {
	    String retval = m_debug.toString();
	    m_debug.setLength(0);
	    return retval;
	  }
}
