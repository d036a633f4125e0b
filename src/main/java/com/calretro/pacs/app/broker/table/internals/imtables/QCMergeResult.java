/*
 * Worklist result over the study table used for QC merging. Depending on the constructor flag, it
 * selects either studies with MAINST at least zero, or studies with negative MAINST whose
 * THEDATETIME is empty or not later than today. For the current row it gathers the database fields
 * the Matching object depends on, maps them to column ids, splits combined date and time values,
 * and asks Matching for nearly matching studies. getStudyPrp loads one study by UID and returns
 * the requested column ids' values, joining multi-column fields with underscores. Lookups from
 * database names to column ids are cached in a static map shared by all instances.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.types.QueryPart;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;

import mellevex.dcprocessing.Matching;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.util.Helper;
import mellevex.util.Syslog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Class supporting functionality of QCMergeTable.
 *
 */
public class QCMergeResult extends WorklistResultImpl {

	protected final static boolean DEBUG=false;
	protected static Syslog m_logger=new Syslog("QCMergeResult",0,IMEnvBase.getEnv("LOG_FACILITY"));

    /**
     * The database fields this object depends on decide both the required result fields and the
     * values taken from each row.
     */
    Matching m_matching = new Matching();

    protected void debug(String msg) {
    }

    boolean m_listStudies;

	public QCMergeResult(Session session, TableDescriptor tableDescriptor, boolean listStudies) {
	    super(session, tableDescriptor);

        m_listStudies = listStudies;

        if (listStudies)
            addToWhereClause(new QueryPart(" AND MAINST>=0"));
        else
            addToWhereClause(new QueryPart(" AND MAINST<0"
                    + " AND (THEDATETIME IS NULL OR THEDATETIME < DATE_ADD(CURDATE(), INTERVAL 1 DAY))"
                    ));

        //set up the fields which must be present in the result, so the descendants can retrieve the data
        setRequiredFields(db2Colid(m_matching.getDependingDBFields()).toArray(new String[0]));
        // The same table is used by the near-match search and by the single-study query in
        // getStudyPrp.
        m_sqlTable = EntryLayoutFactory.studyTable;

	}

    /**
     * Maps database names to column ids; it is filled lazily and never cleared.
     */
    private static Properties DB2COLIDCACHE=new Properties();
    /**
     * Takes the first column id for the database name that belongs to the study table. If there is
     * none it throws, and because failures are not cached, a later call tries again.
     */
    private static String db2Colid(String dbField) {
        if (!DB2COLIDCACHE.containsKey(dbField)) {
            Set<String> studyColids=IMBaseFieldManagerImpl.getColidSet(EntryLayoutFactory.studyTable);
            for(String colid: IMBaseFieldManagerImpl.getColidsForDBName(dbField)) {
                if (studyColids.contains(colid)) {
                    DB2COLIDCACHE.setProperty(dbField, colid);
                    break;
                }
            }
            if (!DB2COLIDCACHE.containsKey(dbField)) {
                throw new RuntimeException("Could not identify COLID for DBName "+dbField);
            }
        }
        return DB2COLIDCACHE.getProperty(dbField);
    }

    /**
     * Several database names that map to the same column id collapse into one entry.
     */
    private static Set<String> db2Colid(Set<String> dbFields) {
        final Set<String> res=new HashSet<String>();
        for(String dbField : dbFields) {
            res.add(db2Colid(dbField));
        }
        return res;
    }

    private Properties getCurrentRowAsPrp() {
        Properties prpRow = new Properties();
        for(String dbField: m_matching.getDependingDBFields()) {
            String colid=db2Colid(dbField);
            String value=getValue(session, colid);
            // combined date/time values are stored as "date_time"
            if ("DA_TM".equals(IMBaseFieldManagerImpl.staticGetVR(colid))) {
                // Combined values look like d_t: the date part goes to the field that the column's
                // database name starts with, and the time part to the other field. Without an
                // underscore, the date field gets the whole value and the time field gets an empty
                // string.
                int p=value.indexOf("_");
                if (IMBaseFieldManagerImpl.staticGetDbName(colid).startsWith(dbField)) {
                    value=p==-1 ? value : value.substring(0, p);
                } else {
                    value=p==-1 ? "" : value.substring(p+1);
                }
            }
            prpRow.setProperty(dbField, value);
        }
        return prpRow;
    }

    /**
     * Returns null when there is no open result set, or when reading the row or matching fails,
     * because those errors are swallowed.
     */
    public String[] getMatchingStudies() {
        if (m_rs == null) return null;
        String[] matchingStudies=null;
	    try {

            Properties prpStudy = getCurrentRowAsPrp();
            matchingStudies = m_matching.getAlmostMatchingStudies(prpStudy, m_sqlTable);
            DEBUG(m_matching.getDebug());

            Enumeration<?> e = prpStudy.propertyNames();
            for (;e.hasMoreElements();) {
                String n = (String)e.nextElement();
                String v = (String)prpStudy.getProperty(n);
                DEBUG(n + " := " + v);

            }

	    } catch (Throwable th) {
	        DEBUG(th.toString());
	    }

        if (null==matchingStudies) {
            DEBUG("matchingStudies is NULL");
        } else {
            DEBUG("matchingStudies length is"+matchingStudies.length);
        }
        return matchingStudies;
	}

    /**
     * Returns null for null arguments or when no row has the UID; otherwise only fields with a
     * non-empty value are set.
     */
    public Properties getStudyPrp(String study, String[] fields) {

        if (study == null || fields == null) {
            DEBUG("getStudyPrp returns null");
            return null;
        }

        Properties prpStudy = null;
        DEBUG("getStudyPrp " + study);

        DEBUG("select * from " + m_sqlTable + " where STYIUID='" + study + "'");

        try {
            // The UID is bound as a parameter, while the table name is joined into the SQL text.
            PreparedStatement ps = EPDBConnector.tl_instance().getDB().prepareStatement("select * from " + m_sqlTable
                    + " where STYIUID=?");
            ps.setString(1, study);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                DEBUG("getStudyPrp next");
                prpStudy = new Properties();
                for(int i = 0; i < fields.length; i++){
                    // A field may map to several columns listed with commas, and each one adds an
                    // underscore and its value.
                    String dbnames =  m_sqlFilter.getDbName(fields[i]);
                    if(null != dbnames) {
                        StringTokenizer vDbCols = new StringTokenizer(dbnames, ",");
                        String value = "";
                        while (vDbCols.hasMoreTokens()) {
                            String db = vDbCols.nextToken();
                            String v = rs.getString(db);
                            if(null == v) v = "" ;
                            value += "_" + v;
                        }
                        // The first underscore is dropped and null columns count as empty, so
                        // columns x and null give "x_". Only a single column that is null produces
                        // an empty value that gets skipped.
                        if (value.length() > 0) value = value.substring(1);
                        if (!"".equals(value)) {
                            DEBUG("getStudyPrp add " + fields[i] + " := " + value);
                            prpStudy.setProperty(fields[i], value);
                        }
                    }
                }
            }
            rs.close();
        } catch (SQLException sqlEx) {
            // SQL errors are passed to Helper.defaultCatch, and the properties gathered so far, or
            // null, are returned.
            Helper.defaultCatch(sqlEx);
        }
        return prpStudy;
    }

    @Override
    public String getDebug() {
        return super.getDebug()+"["+m_selectQuery+"]";
	}

    @Override
    public String[] getIDFields() {
        // Rows are identified by the SYUI column.
        return new String[]{"SYUI"};
    }

}
