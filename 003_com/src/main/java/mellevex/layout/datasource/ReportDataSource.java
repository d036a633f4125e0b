/*
 * Serves layout field values for a report from property sets held in memory, plus study columns
 * fetched through a database data source. The interpretation list holds the main report at entry 0
 * and addenda from entry 1 on, and a separate list holds external reports. The field source picks
 * the set: report reads entry 0, addendum and interpretation read the entry chosen by the addendum
 * repeat pointer, and external reads the entry chosen by the external pointer. Study, database and
 * study-table sources go to the database. Callers iterate addenda or externals by calling
 * setRepeatPointer before reading fields, and editability follows the approval status of the set
 * being read.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.SourcePointer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class ReportDataSource extends LayoutDataSource implements LayoutDataSource.InterpretationDataSource
{
    public static final String STUDY = "study";
    public static final String DB = "database";
    public static final String STUDYTBL = EntryLayoutFactory.studyTable;
    public static final String REPORT = "report";
    public static final String ADDENDUM = "addendum";
    public static final String INTERPRETATION = "interpretation";
    public static final String EXTERNAL = "external";

    /**
     * Interpretation property sets; entry 0 is the main report, and entries from 1 on are the
     * addenda counted by getRepeatCount.
     */
    Vector<Properties> m_interpretations;
    Vector<Properties> m_externals;
    /**
     * Null when the constructor got no study id; study, database and study-table fields then read
     * as null.
     */
    DBLayoutDataSource m_dbDataSource;
    /**
     * Index into m_interpretations for addendum fields, stored as the repeat pointer plus one; it
     * starts at 0, so before any setRepeatPointer call addendum fields read the main report.
     */
    private int m_iaddendumNum;
    /**
     * Index into m_externals, stored equal to the external repeat pointer.
     */
    private int m_iexternalNum;

    public ReportDataSource(Session session, Vector<Properties> interpretations, Vector<Properties> externals, String study)
    {
        m_interpretations = interpretations;
        m_externals = externals;
        if (study != null)
        {
            m_dbDataSource = EntryLayoutFactory.getDefaultDBLDS("pacsStudy", session);
            // Positions the database source on the one row for the given study id.
            m_dbDataSource.setRowID(session, Arrays.asList(new String[]{study}));
        }
        m_iaddendumNum = 0;
        m_iexternalNum = 0;
    }

    /**
     *  interpretationNum   > 0 - addendum
     *                      = 0 - interpretation
     *                      < 0 - external (index |interpretationNum| - 1)
     */
    protected static Properties getInterpretation(int interpretationNum, Vector<Properties> interpretations, Vector<Properties> externals)
    { return getInterpretation(interpretationNum, false, interpretations, externals); }
    /**
     *  interpretationNum   > 0 - addendum
     *                      = 0 - interpretation
     *                      < 0 - external (index |interpretationNum| - 1)
     */
    protected static Properties getInterpretation(int interpretationNum, boolean isReport, Vector<Properties> interpretations, Vector<Properties> externals)
    {
        // The report flag overrides interpretationNum and returns the main report.
        if (isReport)
            return interpretations.get(0);

        Properties props = null;
        // Negative numbers map to externals: -1 reads externals entry 0 and -3 reads entry 2.
        if (interpretationNum > -1)
            props = interpretations.get(interpretationNum);
        else
            props = externals.get(-1 * interpretationNum - 1);
        return props;
    }

    public String getValue_(Session session, FieldPointer field)
    {
        String source = field.m_source.m_stable;
        String value = null;
        if (source.equals(ADDENDUM) || INTERPRETATION.equals(source) || source.equals(REPORT) || source.equals(EXTERNAL))
        {
            Properties props = null;
            // Report reads entry 0, and addendum and interpretation read entry m_iaddendumNum;
            // external passes -m_iexternalNum - 1, so external pointer 1 becomes -2, which reads
            // externals entry 1.
            if (source.equals(REPORT))
                props = getInterpretation(0, m_interpretations, m_externals);
            else if (source.equals(ADDENDUM) || INTERPRETATION.equals(source))
                props = getInterpretation(m_iaddendumNum, m_interpretations, m_externals);
            else if (source.equals(EXTERNAL))
                props = getInterpretation(-1 * m_iexternalNum - 1, m_interpretations, m_externals);
            else
                throw new RuntimeException("invalid field: " + field);

            // A field id missing from the chosen set yields null.
            value = props.getProperty(field.m_sfieldID);
        }
        // A source matching neither group falls through and returns null.
        if (source.equals(STUDY) || DB.equals(source) || STUDYTBL.equals(source))
        {
            if (m_dbDataSource == null)
                return null;
            try
            {
                // Any exception from the database lookup is caught and leaves the value null.
                value = m_dbDataSource.getValue(session, field.m_sfieldID);
            }
            catch (Exception e)
            { }
        }
        return value;
    }

    public int getRepeatCount(Session session, SourcePointer repeatType)
    {
        // Addenda exclude the main report, so three interpretations give a count of 2; a null list
        // falls through to -1.
        if (ADDENDUM.equals(repeatType.m_stable) && m_interpretations != null)
            return m_interpretations.size() - 1;
        if (EXTERNAL.equals(repeatType.m_stable))
        {
            if (m_externals != null)
                return m_externals.size();
            return 0;
        }
        // -1 marks a source that does not repeat.
        return -1;
    }

    public int getRepeatPointer(SourcePointer repeatType)
    {
        if (ADDENDUM.equals(repeatType.m_stable))
        {
            // Undoes the plus-one offset from setRepeatPointer, so the main-report position reads
            // as -1.
            if (m_interpretations != null)
                return m_iaddendumNum - 1;
            return 0;
        }
        if (EXTERNAL.equals(repeatType.m_stable))
        {
            if (m_externals != null)
                return m_iexternalNum;
            return 0;
        }
        return -1;
    }

    public void setRepeatPointer(Session session, SourcePointer repeatType, int pointer)
    {
        if (ADDENDUM.equals(repeatType.m_stable))
            m_iaddendumNum = pointer + 1;
        if (EXTERNAL.equals(repeatType.m_stable))
            m_iexternalNum = pointer;
    }

    public boolean isFinal(Session session)
    {
        // Reads the status of the interpretation that the addendum pointer currently selects,
        // through the inherited getValue.
        String statusID = getValue(session, new FieldPointer(ADDENDUM, "statid"));
        return "APPROVED".equals(statusID);
    }

    public boolean isReportFinal(Session session)
    {
        String statusID = getValue(session, new FieldPointer(REPORT, "statid"));
        return "APPROVED".equals(statusID);
    }

    public String getFormInputName(Session session, FieldPointer field)
    {
        String valNamePref = "";
        String source = field.m_source.m_stable;
        if (source.equals(ADDENDUM) || INTERPRETATION.equals(source))
            valNamePref = "int" + getValue(session, new FieldPointer(ADDENDUM, "InterpretationNum"))+ "_";

        return valNamePref + field.m_sfieldID;
    }

    public boolean isEditable(Session session, FieldPointer field)
    { return isEditable(session, field.m_source); }

    public boolean isEditable(Session session, SourcePointer src)
    {
        String source = src.m_stable;
        // External and study-side sources are read-only; report fields lock once the main report
        // is approved, and any other source locks once the currently selected addendum is
        // approved.
        if (source.equals(EXTERNAL) || source.equals(STUDY) || DB.equals(source) || STUDYTBL.equals(source))
            return false;
        if (source.equals(REPORT))
            return !isReportFinal(session);
        return !isFinal(session);
    }

    //
    // access to html formatted values
    private static final Map<FieldPointer, FieldPointer> HTML_MAP = new HashMap<FieldPointer, FieldPointer> ();
    /**
     * Pairs each plain-text field with the field holding its HTML form; only these three are
     * mapped.
     */
    static
    {
        HTML_MAP.put(new FieldPointer(ADDENDUM, "text"), new FieldPointer(ADDENDUM, "text_html"));
        HTML_MAP.put(new FieldPointer(REPORT, "impression"), new FieldPointer(REPORT, "impression_html"));
        HTML_MAP.put(new FieldPointer(EXTERNAL, "text"), new FieldPointer(EXTERNAL, "text_html"));
    }

    public String getHtmlValue(Session session, FieldPointer field)
    {
        // Unmapped fields return null rather than falling back to the plain value.
        FieldPointer fp2 = HTML_MAP.get(field);
        if (fp2 != null)
            return getValue(session, fp2);
        return null;
    }

}
