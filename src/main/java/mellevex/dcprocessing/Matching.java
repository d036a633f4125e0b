/*
 * Finds which database rows belong together: for a study it finds matching orders, for one or more
 * orders it finds the single matching study, and it lists looser candidate studies. Each public
 * lookup first tries direct links, namely the PSTYIUID column and swapping one UID prefix for the
 * other, and only then falls back to SQL built from the config files. Each non-empty config line
 * is a comma-separated list of columns whose values must all be equal; the lines of a file are
 * alternatives. checkConfig reloads the files when they change, and m_debug collects query text
 * and results until getDebug drains it.
 */
package mellevex.dcprocessing;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.util.ServerCfg;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.Syslog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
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
    
    /**
     * Main rule file; when null there are no main rules, so checkConfig returns false and
     * rule-based matching is skipped.
     */
    File m_configFile;  
    /**
     * lastModified of m_configFile at its last parse; 0 forces the first parse.
     */
    long m_configFileTime;
    /**
     * Parsed main rules, one row per config line, each row the column names to AND together; null
     * until parsed, or when the file is missing, unreadable or empty.
     */
    String[ ][ ] m_queryFields;
    File m_almostConfigFile;  
    long m_almostConfigFileTime;
    /**
     * Parsed rules from the second file, used only by getAlmostMatchingStudies and
     * getDependingDBFields.
     */
    String[ ][ ] m_almostQueryFields; 
    /**
     * Accumulates query text, returned UIDs and SQL errors from the almost-matching path until
     * getDebug empties it.
     */
    StringBuilder m_debug;  
    final static String MWL_UID_PREFIX="1.2.826.0.1.3680043.2.93.3";
    final static String STUDY_UID_PREFIX="1.2.826.0.1.3680043.2.93.2";
    public static final String [] FIELDS = {
    		"PID", "PNAME", "PBDATE", "PSEX", "THEDATETIME", "ACCNO", "MODALITY", "PRIORITY",
    		"REFPHNAME", "NAMEOFPHREAD", "PERFPHNAME", "NAMEOFPHREC"
    };
    
    /**
     * Columns accepted here are compared by calendar date in createAndClause; every other column
     * is compared as an exact string.
     */
    static boolean isDateTimeField(String fld) {
    	return "THEDATETIME".equals(fld); 
    }

    /**
     * Union of the columns in both rule sets, built on the first call of getDependingDBFields and
     * then kept, so later config reloads do not update it.
     */
    private Set<String> m_dependingDBFields;

    
    /** Initializes the state of a new Matching instance */
    private void initMatching(String configFile, String almostConfigFile) {
        // Resetting times to 0 and rules to null makes the first checkConfig parse every file that
        // has a path.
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
    
    /**
     * Both paths come from the server configuration; ServerCfg.MATCHING2 supplies the second,
     * almost-matching file.
     */
    public Matching() {
        initMatching( ServerCfg.MATCHING.pathString(),
        		      ServerCfg.MATCHING2.pathString());
    }

    /**
     * Reads one rule row per line, splitting on commas. StringTokenizer skips empty tokens, so
     * blank lines and runs of commas add nothing, and tokens are not trimmed. Example: the line
     * PID,ACCNO yields the row {PID, ACCNO}. Returns null when the file yields no rows or reading
     * fails, since the IOException is swallowed.
     */
    private String[][]parseConfigFile(File configFile) {
    	String[][]queryFields=null;
	try (BufferedReader br = new BufferedReader(new FileReader(configFile))) {
	    String line=null;
	    Vector<String[]>v = new Vector<>();
	    while( (null != (line = br.readLine()))) {                    
	        StringTokenizer st = new StringTokenizer(line, ",");
	        int n = st.countTokens();
	        if (n > 0) {
	            int i = 0;
	            String[] lineFields = new String[n];
	            while(st.hasMoreTokens()) {
	                lineFields[i++] = st.nextToken();
	            }
	            v.add(lineFields);
	        }
	    }
            if(!v.isEmpty())
                queryFields = v.toArray(new String[0][]);
       } catch(IOException e) {
       }
       return queryFields;
    }
    
    /**
     * Reparses each file that has a path when it has no rules yet or its lastModified is newer
     * than the stored time. A file that failed to parse is therefore retried on every call.
     * Example: parsed at time 100, file touched at 150, so the next call reparses and stores 150.
     * Only the main rules decide the result; the second rule set may stay null without failing.
     */
    private boolean checkConfig() {
        boolean bNeedParse = (m_configFile != null);
        if(m_queryFields != null) {
            if(bNeedParse && m_configFile.lastModified() <= m_configFileTime) {
                bNeedParse = false;
            }
        }
        if(bNeedParse) {
            m_queryFields = parseConfigFile(m_configFile);
            m_configFileTime = m_configFile.lastModified();
        }
        
        bNeedParse = (m_almostConfigFile != null);
        if(m_almostQueryFields != null) {
            if(bNeedParse && m_almostConfigFile.lastModified() <= m_almostConfigFileTime) {
                bNeedParse = false;
            }
        }
        if(bNeedParse) {
            m_almostQueryFields = parseConfigFile(m_almostConfigFile);
            m_almostConfigFileTime = m_almostConfigFile.lastModified();
        }        
        return(m_queryFields != null);
    }

    /**
     * Loads the config once, then returns the cached unmodifiable set on every later call.
     */
    public Set<String> getDependingDBFields() {
	if(m_dependingDBFields == null) {
	    checkConfig();
	    Set<String> mddf = new HashSet<>();
	    if(m_almostQueryFields != null) {
		for(String[] dbFields : m_almostQueryFields) {
		    mddf.addAll(Arrays.asList(dbFields));
		}
	    }
	    if(m_queryFields != null) {        
		for(String[] dbFields : m_queryFields) {
		    mddf.addAll(Arrays.asList(dbFields));
		}
	    }
	    m_dependingDBFields = Collections.unmodifiableSet(mddf);
	}
	return m_dependingDBFields;
    }
    
    /**
     * Builds the AND part for one rule row; each term is prefixed by ' AND ' and each value passes
     * through Helper.sqlEncode. If any column in the row has no value or an empty one, the whole
     * row is dropped and an empty string is returned, so a rule applies only when every column is
     * known. Example: row {PID, ACCNO} with PID=P1 and ACCNO=A7 gives " AND PID='P1' AND
     * ACCNO='A7'".
     */
    private String createAndClause(String[] fields, Properties attributes) {
         StringBuilder andClause = new StringBuilder(256);
         for(int i=0; i < fields.length; i++) {             
             String val = attributes.getProperty(fields[i]);
             if(val == null || "".equals(val)) {
                 andClause.setLength(0);
                 break;
             }
             else {
	             andClause.append(" AND ");
	             if(isDateTimeField(fields[i])) {
	            	 // compare by calendar date only
	            	 andClause.append("DATE(").append(fields[i]).append(")=DATE('").append(
	            			 Helper.sqlEncode(val)).append("')");
	             }
	             else {
	            	 andClause.append(fields[i]).append("='").append(Helper.sqlEncode(val)).append("'");
	             }
            }
         }
         return andClause.toString();
    }
    
    /**
     * ORs together the AND clauses of every row that produced one and skips rows with missing
     * values. substring(5) strips each clause's leading ' AND ', and substring(4) strips the first
     * ' OR '. Example: rows {PID} and {ACCNO} with both values set give (PID='P1') OR
     * (ACCNO='A7'). isOrder true selects MAINST>=0 rows and false selects MAINST<0 rows. Returns
     * null when no row applies or anything throws.
     */
    private String createQuery(Properties studyAttributes, String tableName, String[][] queryFields, boolean isOrder) {         
         if(queryFields == null)
             return null;
         try {
             StringBuilder orClause = new StringBuilder(256);
             for(int i=0; i < queryFields.length; i++) {
                 String andClause = createAndClause(queryFields[i], studyAttributes);
                 if(!"".equals(andClause)) {
                      orClause.append(" OR (").append(andClause.substring(5)).append(")");
                 }
             }
             if(orClause.length() == 0)
                 return null;
             String stclause = isOrder ? "MAINST>=0" : "MAINST<0";
             return "select STYIUID from "+tableName+" where "+stclause+" AND ("+
                 orClause.substring(4)+") AND Dcstudy_D='no'"; 
         } catch (Throwable e) {
         }
         return null;
    }
    
    /**
     * Works like one row of createQuery but always over MAINST>=0 rows; the clause keeps its
     * leading ' AND ', which joins it to the fixed conditions.
     */
    private String createAlmostQuery(Properties studyAttributes, String tableName, String[] fields) {
         if(fields == null)
             return null;
         try {             
             String andClause = createAndClause(fields, studyAttributes);
             if("".equals(andClause)) {
                  return null;
             } else {
                  return "select STYIUID from "+tableName+" where MAINST>=0 AND Dcstudy_D='no' "+andClause;                 
             }             
         }catch(Throwable e) {
         }         
         return null;
    }
    
    /**
     * Lists MAINST<0 rows whose PSTYIUID is the given UID; returns null rather than an empty array
     * when none exist.
     */
    private String[] getOrdersForPStudyUid(final String pstudyuid) throws SQLException {
        if (pstudyuid == null)
            return null;
        String[] orders = null;
        Vector<String>v = new Vector<>();
        try (SmartPreparedStatement sps =EPDBConnector.getCachedSpsWithParams( 
                "select STYIUID from "+IMEnvBase.getEnv("STUDYTBL")+
                    " where PSTYIUID=? AND MAINST < 0 AND Dcstudy_D='no'", pstudyuid);) {
            try (ResultSet rs = sps.executeQuery()) {
                while (rs.next()) {
                    v.add(rs.getString("STYIUID"));
                }
            }
        }
        if(!v.isEmpty())
            orders = v.toArray(new String[0]);
        return orders;
    }
    
    /**
     * True only if the UID exists as a MAINST>=0 row with Dcstudy_D='no'.
     */
    private boolean checkStudyUid(final String uid) throws SQLException {
        if (uid == null)
            return false;
        try (SmartPreparedStatement sps =EPDBConnector.getCachedSpsWithParams( 
                "select STYIUID from "+IMEnvBase.getEnv("STUDYTBL")+
                    " where STYIUID=? AND MAINST >= 0 AND Dcstudy_D='no'", uid);) {
            try (ResultSet rs = sps.executeQuery()) {
                return rs.next();
            }
        }
    }
    
    /**
     * Moves the suffix of a UID under MWL_UID_PREFIX to STUDY_UID_PREFIX and returns the result
     * only if it exists as a MAINST<0 row. The length check demands a non-empty suffix, so
     * MWL_UID_PREFIX+".5" becomes STUDY_UID_PREFIX+".5".
     */
    private String getOrderForMwlUid(final String studyuid) throws SQLException {
        if(studyuid == null || !studyuid.startsWith(MWL_UID_PREFIX) ||
                studyuid.length() <= MWL_UID_PREFIX.length())
            return null;
        String orderuid = STUDY_UID_PREFIX+studyuid.substring(MWL_UID_PREFIX.length());
        try (SmartPreparedStatement sps =EPDBConnector.getCachedSpsWithParams( 
            "select STYIUID from "+IMEnvBase.getEnv("STUDYTBL")+
                " where STYIUID=? AND MAINST < 0 AND Dcstudy_D='no'", 
                    orderuid )) {
            try (ResultSet rs = sps.executeQuery()) {
                if (!rs.next())
                    orderuid = null;
            }
        }
        return orderuid;
    }
    
    /**
     * Reverse mapping: the suffix under STUDY_UID_PREFIX is moved under MWL_UID_PREFIX and
     * returned only if a MAINST<0 row with that UID exists.
     */
    private String getMwlUidForOrder(final String studyuid) throws SQLException {
    	if(studyuid == null || !studyuid.startsWith(STUDY_UID_PREFIX) ||
    			studyuid.length() <= STUDY_UID_PREFIX.length())
    		return null;
    	String orderuid = MWL_UID_PREFIX+studyuid.substring(STUDY_UID_PREFIX.length());
    	try (SmartPreparedStatement sps =EPDBConnector.getCachedSpsWithParams( 
                "select STYIUID from "+IMEnvBase.getEnv("STUDYTBL")+
                    " where STYIUID=? AND MAINST < 0 AND Dcstudy_D='no'", 
                        orderuid )) {
    		try (ResultSet rs = sps.executeQuery()) {
    			if (!rs.next())
    				orderuid = null;
    		}
    	}
    	return orderuid;
    }                	

    /**
     * Finds MAINST<0 rows for the study in attributes. It tries rows whose PSTYIUID is the study
     * UID first, then the prefix-mapped UID, then the main rules. An SQLException in the first two
     * steps ends the lookup with null. Returns null when nothing matches.
     */
    public String[] getMatchingOrders(Properties attributes, String tableName, Syslog logger) {
        String [] rstudy = null;
        try {
            String uid = attributes.getProperty("STYIUID");
            //try with prefix
            String[]studies = getOrdersForPStudyUid(uid);
            if(studies != null)
                return studies;
            String study = getOrderForMwlUid(uid);
            if(study != null) {
                logger.syslog(6, "Order found for "+uid+" by prefix matching: "+study);
                rstudy = new String[1];
                rstudy[0] = study;
                return rstudy;
            }
        } catch (SQLException sqlEx) {
            logger.syslog(3, "SQLException in prefix matching: "+sqlEx.getMessage());
            return null;
        }
        if(!checkConfig()) {
            logger.syslog(3, "getMatchingOrders checkConfig failed");
            return null;
        }
        Vector<String> v = new Vector<>();
        // false restricts the rule query to MAINST<0 rows.
        String query =createQuery(attributes, tableName, m_queryFields, false);
        logger.syslog(7, "getMatchingOrders query:"+query);
        if(null == query)
            return null;
        try {
	        try (SmartPreparedStatement sps =EPDBConnector.getCachedSps(query);) {
	        	try (ResultSet rs = sps.executeQuery()) {
	        		while(rs.next()) {
	        			v.add(rs.getString("STYIUID"));
	        			logger.syslog(7, "getMatchingOrders result:"+rs.getString("STYIUID")+" ["+v.size()+"]");
	        		}          
	        	}
	        }
	        // One ? per matched UID lets the UIDs bind as parameters; for example, three hits give
	        // IN (?,?,?).
	        if(!v.isEmpty()) {
	        	String[] qMarkArray = new String[v.size()];
	        	Arrays.fill(qMarkArray, "?");
	        	String studylist = String.join(",", qMarkArray);

	        	// cnt ends as the number of distinct PSTYIUID values over the hits; rows not
	        	// marked Dcstudy_D='no' are not counted, so a count of zero also clears the hits.
	        	int cnt = 0;
	    		String pquery = "select distinct PSTYIUID from "
	    				+ IMEnvBase.getEnv("STUDYTBL")+" where STYIUID IN ("
	    				+studylist+") AND Dcstudy_D='no'";
	    		try (SmartPreparedStatement sps =EPDBConnector.getCachedSpsWithParams( pquery, v.toArray())) {
	    			try (ResultSet rs = sps.executeQuery()) {
	    				while(rs.next()) {
	    					cnt++;
	    				}
	    			}
	    		}
	    		// matching orders must all share a single proposed study
	    		if(cnt != 1)
	    			v.clear();
	        }
        }catch (SQLException sqlEx) {
        	// A failure in either query clears the hits, so the method returns null.
        	logger.syslog(3, "getMatchingOrders check exception:"+Helper.throwable2String(sqlEx));
        	v.clear();
        }
        logger.syslog(6, "getMatchingOrders returns "+v.size()+" orders");
        if(!v.isEmpty())
            rstudy = v.toArray(new String[0]);
        return rstudy;
    } 
    
    /**
     * Finds the one MAINST>=0 study for a group of orders, or returns null. Every order must carry
     * the same PSTYIUID, with a missing value counted as empty; a null entry or differing values
     * end with null. If that shared UID exists as a study it wins. Otherwise a lone order tries
     * prefix mapping, and after that the main rules run for each order.
     */
    public String getMatchingStudy(Properties[] attributes, String tableName, Syslog logger) {
        if(attributes == null || attributes.length == 0)
            return null; 
        try {
            HashSet<String> pstudySet = new HashSet<>();
            for(int i=0; i < attributes.length; i++) {
                if(attributes[i] == null)
                    return null;
                pstudySet.add(attributes[i].getProperty("PSTYIUID", ""));
            }
            if(pstudySet.size() != 1)
                return null;
            String pStudyUid = pstudySet.iterator().next();
            if(!"".equals(pStudyUid) && checkStudyUid(pStudyUid)) {
            	logger.syslog(6, "Proposed Study found for "+pStudyUid);
                return pStudyUid;
            }
            else if (attributes.length == 1){
                String uid = attributes[0].getProperty("STYIUID");
                String study = getMwlUidForOrder(uid);
                if(study != null) {
                    logger.syslog(6, "Study found for "+uid+" by prefix matching: "+study);
                    return study;
                }
            }
        } catch (SQLException sqlEx) {
            logger.syslog(3, "SQLException in prefix matching: "+sqlEx.getMessage());
            return null;
        }
        if(!checkConfig()) {
            logger.syslog(3, "getMatchingStudy checkConfig failed");
            return null;
        }
        // Each order's rule query must return exactly one row, otherwise the method returns null
        // at once; the union over all orders must then hold one UID. Example: two orders that each
        // hit study S give {S} and return S, while hits S and T give two UIDs and null. A failing
        // query is only logged, so that order adds nothing and the loop goes on.
        HashSet<String> studies = new HashSet<>();
        for(int i=0; i < attributes.length; i++) {
            String query = createQuery(attributes[i],tableName,
                    m_queryFields, true);
            logger.syslog(7, "getMatchingStudy query:"+query);
            if(null == query)
                return null;
            int nCounter = 0;               
            try {
                try (SmartPreparedStatement sps =EPDBConnector.getCachedSps(query);) {
                    try(ResultSet rs = sps.executeQuery()) {
                        while(rs.next()) {
                            studies.add(rs.getString("STYIUID"));
                            logger.syslog(7, "getMatchingStudy result:"+rs.getString("STYIUID")+
                                    " ["+studies.size()+"]");
                            nCounter++;
                        }
                        if(nCounter != 1)
                            return null;
                    }
                }
            } catch (SQLException sqlEx) {
                logger.syslog(3,"SQLException during study count. Query:"+query+
                        " Error message:"+sqlEx.getMessage());
            }            
        }
        if(studies.size() == 1) {
            String study = studies.iterator().next();
            logger.syslog(6, "getMatchingStudy returns: "+study);
            return study;
        } else {
            logger.syslog(6, "getMatchingStudy returns: null");
            return null;
        }            
    }
    
    /**
     * Appends each returned UID to vector unless it is null or already present, keeping first-seen
     * order. Every row and any SQLException also go to m_debug, and an error does not stop the
     * caller's other queries.
     */
    private void addQueryResultToVector(String query, Vector<String> vector) {
        try {
            try (SmartPreparedStatement sps =EPDBConnector.getCachedSps(query);) {
                try(ResultSet rs = sps.executeQuery()) {
                    while(rs.next()) {                
                        final String tmpStudy = rs.getString("STYIUID");
                        m_debug.append(tmpStudy).append("\n");
                        if( tmpStudy != null && !vector.contains(tmpStudy) ) {
                            vector.add(tmpStudy);
                        }
                    }
                }
            }
        }catch(SQLException sqlEx) {
            Helper.defaultCatch(sqlEx);
            m_debug.append(sqlEx.toString()).append("\n");
        }
    }
    
    /**
     * Runs each row of both rule sets as its own AND query over MAINST>=0 rows and returns the
     * union, so a study matching any single row is included. The main rules must load even when
     * only the second set has rows. Returns null when nothing matches.
     */
    public String[] getAlmostMatchingStudies(Properties studyAttributes, String tableName) {        
         if(!checkConfig()) {
             return null;
         }
         String[] studies = null;         
         Vector<String> vector = new Vector<>();        
         if(m_queryFields != null) {
	         for(int i=0; i < m_queryFields.length; i++) {
	             String query = createAlmostQuery(studyAttributes,tableName, m_queryFields[i]);
	             // A row with missing values appends the text null here.
	             m_debug.append(query).append("\n");
	             if(query != null) {
	                 addQueryResultToVector(query, vector);
	             }
	         }
         }
         if(m_almostQueryFields != null) {
	         for(int i=0; i < m_almostQueryFields.length; i++) {
	              String query = createAlmostQuery(studyAttributes, tableName, m_almostQueryFields[i]);
	              m_debug.append(query).append("\n");
	              if(query != null) {
	                  addQueryResultToVector(query, vector);
	              }
	         }        
         }            
         if(!vector.isEmpty())
             studies = vector.toArray(new String[0]);                 
         return studies;
    }
    
    /**
     * Returns the collected debug text and clears it, so each call sees only what happened since
     * the previous call.
     */
    public String getDebug() {
        String retval = m_debug.toString();
        m_debug.setLength(0);
        return retval;
    }
}
