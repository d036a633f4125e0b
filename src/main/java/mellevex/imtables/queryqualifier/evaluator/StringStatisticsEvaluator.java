package mellevex.imtables.queryqualifier.evaluator;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedFilterStringPart;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.store.SpsTools;

import mellevex.filters.IMFilterPNString;
import mellevex.filters.IMFilterString;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.imtables.queryqualifier.FloatRes;
import mellevex.runperiodically.QueryDataCollector;
import mellevex.util.Helper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * Evaluates filter results against the statistics given by a <tt>StringStat</tt> object.
 */
public class StringStatisticsEvaluator extends IndexedFieldEvaluator
{
    private static final long serialVersionUID = 1L;
    private final String m_colid;
    private final String m_vr;

    /**
     * Volatile so that a reload by one thread is seen by others; the three fields are still
     * replaced one at a time, not as a unit.
     */
    private volatile StringStat m_statistics;
    private volatile long m_statTimestamp = -1;
    private volatile File m_statFile;

    // collation map: colid --> collation for table of colid
    private static Properties COLLATION_MAP = new Properties();
    // map colid --> character set for table of colid
    private static Properties CHARSET_MAP = new Properties();

    /**
     * Prints its message to stdout as soon as it is built, so the text shows even if a caller
     * swallows the exception.
     */
    private static class printedRTE extends RuntimeException
    {
        private static final long serialVersionUID = 1L;

        public printedRTE(String msg)
        {
            super(msg);
            System.out.println(msg);
        }
        
    }

    private static String getCollation(String colid)
    {
        // Results are cached per colid in static maps; the first call for a colid runs the
        // information_schema query, later calls only read the map.
        if (!COLLATION_MAP.containsKey(colid))
        {
            Set<String> tables = tb.getTableNames(colid);
            if (tables == null || tables.isEmpty())
                throw new printedRTE("Table for colid " + colid + " could not be determined.");
            
            String dbname = tb.getDbName(colid);
            // A dbname such as "a,b" becomes "a"; only that column's collation and character set
            // are looked up.
            int p = dbname.indexOf(",");
            // only the first of several comma separated column names is used
            if (p > -1)
                dbname = dbname.substring(0, p);

            // database query to get the collation for the table containing colid
            String query = "select CHARACTER_SET_NAME,COLLATION_NAME from information_schema.columns where TABLE_SCHEMA = 'imagemedical' and TABLE_NAME in "
                    + SpsTools.createInClause(tables.size()) + " and COLUMN_NAME = ?";
            
            List<String> queryParams = new Vector<String>();
            queryParams.addAll(tables);
            queryParams.add(dbname);
            
            try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, queryParams);
                 ResultSet rs = sps.executeQuery())
            {
                if (!rs.next())
                    throw new printedRTE("The query " + query + " (generated for " + colid
                                         + ") did not return a result");

                // Both maps are filled together, so after getCollation returns for a colid,
                // CHARSET_MAP also has that colid.
                COLLATION_MAP.setProperty(colid, rs.getString("COLLATION_NAME"));
                CHARSET_MAP.setProperty(colid, rs.getString("CHARACTER_SET_NAME"));
            } catch (SQLException se)
            {
                throw new printedRTE("The query " + query + " (generated for " + colid + ") caused: "
                    + Helper.toString(se));
            }
        }
        return COLLATION_MAP.getProperty(colid);
    }

    /**
     * Gets the collation and returns the pattern transformed into a collation dependent collation key 
     */
    private static int[] normalizePattern(String colid, String pattern)
    {
        String collation = getCollation(colid);
        
        return normalizePattern(colid, CHARSET_MAP.getProperty(colid), collation, pattern); 
    }

    /**
     * Query to compute weight_string for the given pattern (which might be a filter prefix)
     */
    public static int[] normalizePattern(String colid, String charset, String collation, String pattern)
    {
        // An empty pattern yields an empty key without a database round trip, e.g. when a filter
        // part has no strict prefix.
        if (pattern.length() == 0)
            return new int[0];
        
        StringBuilder byteJoiner = new StringBuilder("");
        byte[] bytes = null;
        try
        {
            bytes = pattern.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException("UTF-8 encoding not supported.");
        }
        for (byte b : bytes) 
        {
            // The pattern is sent as unsigned UTF-8 byte values, not as a quoted string. For
            // example "Ä" becomes "195,132".
            byteJoiner.append("," + (b & 0xFF));
        }
        
        // The database computes the weight string so the key matches the column's charset and
        // collation ordering used by the statistics.
        String query = "select WEIGHT_STRING( CAST( CHAR( " + byteJoiner.substring(1) + " USING utf8 ) as CHAR CHARACTER SET "
                + charset + " ) COLLATE " + collation + " )";

        try (SmartPreparedStatement sps = EPDBConnector.getNonCachedSps(query);
             ResultSet rs = sps.executeQuery())
        {
            if (!rs.next())
                throw new RuntimeException("The query " + query + " (generated for " + colid
                        + ") did not return a result");
            
            byte[] bArr = rs.getBytes(1);
            int[] res = new int[bArr.length];
            for (int i = 0; i < bArr.length; i++) {
                // Bytes are widened to 0..255 so the key compares the way the database sorts it,
                // not as signed Java bytes.
                res[i] = (bArr[i] & 0xFF);
            }
            return res;
        } catch (SQLException se)
        {
            throw new RuntimeException("The query " + query + " (generated for " + colid + ") caused: "
                + Helper.toString(se));
        }
    }

    /**
     * Gets the file name for the statistics file for the given combination of vr or colid and collation.
     */
    public static final String getStatFileName(String colidOrVR, String collation)
    {
        // For example colid "PN" with collation "utf8_general_ci" gives
        // "fieldStatistics_PN_utf8_general_ci.dat".
        return "fieldStatistics_" + colidOrVR + "_" + collation + ".dat";
    }

    private static TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

    public static StatFile getStatFile(String colid)
    {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

        return getStatFile(colid, tb.getVR(colid));
    }
    
    public static class StatFile extends File 
    {
        private static final long serialVersionUID = 1L;
        public final boolean m_isBuiltin;
        public final boolean m_isVr;
        
        public StatFile(String parent, String fname, boolean isBuiltin, boolean isVr)
        {
            super(parent, fname);
            m_isBuiltin = isBuiltin;
            m_isVr = isVr;
        }
    }
    
    /**
     * Gets the statistics file for the given combination of colid and vr.
     * <p>
     * The property "use_vr_stat" of QueryDataCollector.SLOWQUERY_CFG (default "true") determines whether a file for the vr
     * may be used when no file for the specific field exists.
     * 
     * @param colid The colid of the field to query
     * @param vr The VR of the field to query
     * @return The file that should be used for filter evaluation for the given field/collation.
     */
    public static StatFile getStatFile(String colid, String vr)
    {
        // Only character columns have string statistics; for any other column no file is returned.
        if (!tb.isChar(colid))
            return null;

        // Lookup order is field file in ENV_CONF, then the builtin field file, then the same two
        // for the VR. The first file that exists is used.
        String collation = getCollation(colid);
        
        // file for field given ?
        StatFile res = new StatFile(IMEnv.ENV_CONF, getStatFileName(colid, collation), false, false);
        if (res.exists())
            return res;
        
        // builtin file for field given in CASES_HOME/cfg ?
        res = new StatFile(IMEnvBase.getEnv("CASES_HOME") + "/cfg", getStatFileName(colid, collation), true, false);
        if (res.exists())
            return res;

        // VR might be allowed
        if ("true".equals(QueryDataCollector.SLOWQUERY_CFG.getProperty("use_vr_stat", "true")))
        {
            // file for VR given ?
            res = new StatFile(IMEnv.ENV_CONF, getStatFileName(vr, collation), false, true);
            if (res.exists())
                return res;

            // builtin file for VR in CASES_HOME/cfg ?
            res = new StatFile(IMEnvBase.getEnv("CASES_HOME") + "/cfg", getStatFileName(vr, collation), true, true);
            if (res.exists())
                return res;
        }
        return null;
    }

    /**
     * @param indexName Name of index for which statistics are to be used
     * @param colid The column id of the field, statistics are for
     */
    public StringStatisticsEvaluator(String indexName, String colid)
    {
        super(indexName);
        m_colid = colid;
        m_vr = tb.getVR(colid);
    }
    
    
    
    /**
     * (Re)loads the statistics if none are loaded yet or the statistics file has changed.
     */
    private void checkAndLoadStatistics()
    {
        // The file is reloaded when its modification time changes. The lookup is also repeated, so
        // a newly added, more specific file can take over.
        if (m_statFile == null || m_statistics == null ||  m_statTimestamp != m_statFile.lastModified())
        {
            m_statFile = getStatFile(m_colid, m_vr);
            if (m_statFile == null)
            {
                String msg = "Could not find stat file for " + m_colid + "/"
                        + m_vr;
                Helper.ERRORLOG(msg);
                throw new RuntimeException(msg);
            }
            // The timestamp is recorded before reading. If read fails, the half-read statistics
            // stay installed and the next call does not retry until the file changes.
            m_statistics = new StringStat();

            m_statTimestamp = m_statFile.lastModified();
            try
            {
                m_statistics.read(m_statFile.getAbsolutePath());
            } catch (IOException ioe)
            {
                throw new RuntimeException(Helper.toString(ioe));
            }
        }
    }

    /*
     * This implementation only works for filters that match a string prefix. Everything else returns probability 1.
     */
    @Override
    public FloatRes measureFilter(Session session, String colid, String filterStr, boolean longTerm, boolean needHelp)
    {
        checkAndLoadStatistics();

        try
        {
            // handle querystring with propername index
            if (IMFilterPNString.isFilterPNStyle(filterStr))
            {
                IMFilterPNString fs = new IMFilterPNString();
                fs.parseFilterString(filterStr);

                List<String> hints = new Vector<String>();
                hints.add("QQ_LAST_NAME");
                hints.add("QQ_IS_STARTSWITH_MODE");
                hints.add("QQ_NO_WILDCARD");
                hints.add("QQ_NO_NEGATED");

                // not a restrictive, non negated prefix filter ?
                if (!fs.isRestrictive(0) || fs.isNegated()
                    || fs.getStrictness() == 2)
                {
                    return new FloatRes(1.0, hints);
                }

                SharedFilterStringPart[] parts = fs.getFilterStringParts(0);

                double res = 0.0;
                for (int i = 0; i < parts.length; i++)
                {
                    if (parts[i].isRestrictive())
                    {
                        if (parts[i].isNegated() || parts[i].containsWildcard())
                            return new FloatRes(1.0, hints);

                        // Probabilities of restrictive parts are summed, so the result can exceed
                        // 1 when there are several parts.
                        res += m_statistics.probPrefix(normalizePattern(colid, parts[i].getStrictPrefix()));
                    }
                }

                return new FloatRes(res, hints);
            } else // filterString
            {
                IMFilterString fs = new IMFilterString();
                fs.parseFilterString(filterStr);

                boolean containsWildcard = false;

                for (SharedFilterStringPart fsp: fs.getFilterStringParts())
                    containsWildcard |= fsp.containsWildcard();

                List<String> hints = new Vector<String>();

                // A negated filter can match almost everything, so no selectivity estimate is
                // made.
                if (fs.isNegated())
                {
                    hints.add("QQ_NO_NEGATED");
                    return new FloatRes(1.0, hints);
                }

                double res = 0.0;

                for (com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedFilterStringPart fsp : fs
                        .getFilterStringParts())
                {
                    if (fsp.isNegated())
                    {
                        hints.add("QQ_NO_NEGATED");
                        return new FloatRes(1.0, hints);
                    }

                    // Strictness 2 without a wildcard is not estimated here; probability 1 is
                    // returned.
                    if (fs.getStrictness() == 2
                            && !fsp.containsWildcard())
                    {
                        hints.add("QQ_IS_STARTSWITH_MODE");
                        return new FloatRes(1.0, hints);
                    }

                    res += m_statistics.probPrefix(normalizePattern(colid, fsp.getStrictPrefix()));
                }

                hints.add(containsWildcard ? "QQ_MORE_BEFORE" : "QQ_MORE_CHARS");
                return new FloatRes(res, hints);
            }
        } catch (EPException ime)
        {
            Helper.ERRORLOG(Helper.toString(ime));

            // On a parse error the default FloatRes is returned and the error is logged instead of
            // thrown.
            return new FloatRes();
        }
    }

} // class StringStatisticsEvaluator
