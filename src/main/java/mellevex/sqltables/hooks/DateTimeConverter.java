/*
 * Builds a DATETIME column from a legacy pair of CHAR date and time columns. prepare must run
 * first: it records the target name and the two source names from the parameter string, and
 * decides whether the legacy pair exists. requiresCreateSelectConversion then reports that
 * decision, and getSqlClause supplies the select expression that merges the pair. initialize does
 * extra work only when the target column is REPDATETIME.
 */
package mellevex.sqltables.hooks;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;
import mellevex.sqltables.ActualColumnDefinition;
import mellevex.sqltables.ColumnInitializer;
import mellevex.sqltables.DcColumnDefinition;

import java.sql.SQLException;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Can be used on datetime fields to initiate conversion of 
 * obsolete CHAR date and time field pairs to 
 * a MySQL datetime field.
 * 
 */ 
public class DateTimeConverter implements ColumnInitializer {
    
    String m_dateTimeName = null;
    String m_dateName = null;
    String m_timeName = null;
    /**
     * Set by prepare; true only when both legacy columns were found with the expected CHAR types
     * and lengths.
     */
    boolean m_legacyFieldsExist = false;
    
    @Override
    public boolean prepare(DcColumnDefinition dc, Map<String,ActualColumnDefinition> curTable, String parameters) {
        m_dateTimeName = dc.getName();
        if (m_dateTimeName == null)
            return false;
        if (parameters == null)
            return false;
        // parameters must hold exactly two comma-separated names, date first then time, as in
        // "a,b". One token, or three or more, make prepare fail.
        StringTokenizer st = new StringTokenizer(parameters, ",");
        if (!st.hasMoreTokens())
            return false;
        m_dateName = st.nextToken();
        if (!st.hasMoreTokens())
            return false;
        m_timeName = st.nextToken();
        if (st.hasMoreTokens())
            return false;
        ActualColumnDefinition dateDef = curTable.get(m_dateName);
        ActualColumnDefinition timeDef = curTable.get(m_timeName);
        // Neither legacy column exists, so there is nothing to convert: prepare succeeds with
        // m_legacyFieldsExist false.
        if (dateDef == null &&  timeDef == null) {
            m_legacyFieldsExist = false;
            return true;
        }
        // Both columns must be CHAR of length 10 (date) and 16 (time). A different type or length,
        // or only one of the two columns present, makes prepare return false.
        if (dateDef != null &&  timeDef != null) {
            if ("CHAR".equalsIgnoreCase(dateDef.getType()) && dateDef.getLength() == 10) {
                if ("CHAR".equalsIgnoreCase(timeDef.getType()) && timeDef.getLength() == 16) {
                    m_legacyFieldsExist = true;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean requiresCreateSelectConversion() {
        return m_legacyFieldsExist;
    }

    @Override
    public String[] getCreateSelectJoinTables() {
        return null;
    }

    @Override
    public String getSqlClause() {
        // Concatenates the date text and time text and parses the result with %Y%m%d%H%i%S. Eight
        // date digits followed by six time digits become one datetime value, aliased to the target
        // column name.
        return "str_to_date(concat(" + m_dateName + "," + m_timeName + "),'%Y%m%d%H%i%S') as " + m_dateTimeName;
    }

    @Override
    public boolean initialize(SmartPreparedStatement.DbType type) {
        // Only REPDATETIME needs data afterwards: it is copied from IRECDATETIME through a natural
        // join of the study and report tables on their same-named columns. Any other column
        // returns true with no work.
        if ("REPDATETIME".equalsIgnoreCase(m_dateTimeName)) {
            String query = "UPDATE " + IMEnvBase.getEnv("STUDYTBL") + " NATURAL JOIN " + IMEnvBase.getEnv("REPORTTBL") + " SET REPDATETIME=IRECDATETIME";
            System.out.println("I: Initializing report dates in the study table");
            try {
                EPDBConnector.executeCachedUpdate(query, type);
            } catch (SQLException sqlEx) {
                System.err.println(sqlEx.getMessage());   
                sqlEx.printStackTrace();
                // SQL errors are printed and reported as false instead of propagating.
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isBatchable() {
        return false;
    }
}
