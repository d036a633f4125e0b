/*
 * Serves layout field values for a report. Fields whose source is report, addendum, interpretation
 * or external are read from property sets held in two vectors. Study, database and study-table
 * fields are read through a database data source keyed on the study UID. Two cursors pick which
 * property set is read: one for addenda and one for externals. setRepeatPointer moves the cursors
 * and getRepeatCount gives their range. Editability follows the approval status of the report or
 * of the current addendum, and a few plain-text fields map to HTML counterparts.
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
     * Element 0 holds the main report and the later elements hold the addenda.
     */
    Vector<Properties> m_interpretations;
    Vector<Properties> m_externals;
    DBLayoutDataSource m_dbDataSource;

    /**
     * Index straight into m_interpretations, stored as pointer + 1 by setRepeatPointer so that
     * addendum 0 is element 1. It starts at 0, so until a pointer is set, addendum fields read the
     * main report entry.
     */
    private int m_iaddendumNum;
    /**
     * Zero-based index into m_externals, encoded as a negative number before it is passed to
     * getInterpretation.
     */
    private int m_iexternalNum;

    public ReportDataSource(Session session, Vector<Properties> interpretations, Vector<Properties> externals, String study)
    {
        super(session);
        m_interpretations = interpretations;
        m_externals = externals;

        // Without a study no database source exists, and getValue_ then returns null for study,
        // database and study-table fields.
        if (study != null) {
            m_dbDataSource = EntryLayoutFactory.getDefaultDBLDS(
                "pacsStudy", session);
            m_dbDataSource.setRowID(Arrays.asList(study));
        }

        m_iaddendumNum = 0;
        m_iexternalNum = 0;
    }

    protected static Properties getInterpretation(int interpretationNum,
        Vector<Properties> interpretations, Vector<Properties> externals)
    {
        return getInterpretation(interpretationNum, false, interpretations, externals);
    }

    /**
     * A non-negative number indexes interpretations, and a negative number n indexes externals at
     * -n - 1, so -1 reads externals 0 and -3 reads externals 2. When isReport is true, element 0
     * is returned whatever the number.
     */
    protected static Properties getInterpretation(int interpretationNum, boolean isReport,
        Vector<Properties> interpretations, Vector<Properties> externals)
    {
        if (isReport) {
            return (Properties) interpretations.get(0);
        }

        Properties props = null;
        if (interpretationNum > -1)
            props = (Properties) interpretations.get(interpretationNum);
        else
            props = (Properties) externals.get(-1 * interpretationNum - 1);

        return props;
    }

    public String getValue_(FieldPointer field)
    {
        String source = field.m_source.m_stable;
        String value = null;

        if (source.equals(ADDENDUM) || INTERPRETATION.equals(source) || source.equals(REPORT) || source.equals(EXTERNAL)) {
            Properties props = null;
            if (source.equals(REPORT)) {
                props = getInterpretation(0, m_interpretations, m_externals);
            }else if (source.equals(ADDENDUM) || INTERPRETATION.equals(source)) {
                props = getInterpretation(m_iaddendumNum, m_interpretations, m_externals);
            } else if (source.equals(EXTERNAL)) {
                // External pointer 2 is encoded as -3, and getInterpretation decodes it back to
                // externals index 2.
                props = getInterpretation(-1 * m_iexternalNum - 1, m_interpretations, m_externals);
            } else {
                throw new RuntimeException("invalid field: " + field);
            }
            // A key missing from the property set yields null.
            value = props.getProperty(field.m_sfieldID);
        }

        // An exception from the database lookup is swallowed, so a failed read leaves value null.
        if (source.equals(STUDY) || DB.equals(source) || STUDYTBL.equals(source)) {
            if (m_dbDataSource == null)
                return null;
            try
            {
                value = m_dbDataSource.getValue(m_session, field.m_sfieldID);
            } catch (Exception ex) {
                // do nothing
            }
        }
        return value;
    }

    /**
     * The addendum count is size - 1 because element 0 is the report; three interpretations give 2
     * addenda. Unknown sources, and addenda when the vector is null, give -1.
     */
    public int getRepeatCount(SourcePointer repeatType)
    {
        if (ADDENDUM.equals(repeatType.m_stable)) {
            if (m_interpretations != null)
                return m_interpretations.size() - 1;
        } else if (EXTERNAL.equals(repeatType.m_stable)) {
            if (m_externals != null)
                return m_externals.size();
            return 0;
        }
        return -1;
    }

    /**
     * This inverts setRepeatPointer: storing pointer 1 for addenda keeps 2, and 2 - 1 returns 1.
     * Before any pointer is set, addenda report -1.
     */
    public int getRepeatPointer(SourcePointer repeatType)
    {
        if (ADDENDUM.equals(repeatType.m_stable)) {
            if (m_interpretations != null)
            {
                return m_iaddendumNum - 1;
            }
            return 0;
        } else if (EXTERNAL.equals(repeatType.m_stable)) {
            if (m_externals != null)
            {
                return m_iexternalNum;
            }
            return 0;
        } else {
            return -1;
        }
    }

    public void setRepeatPointer(SourcePointer repeatType, int pointer)
    {
        if (ADDENDUM.equals(repeatType.m_stable))
            m_iaddendumNum = pointer + 1;
        if (EXTERNAL.equals(repeatType.m_stable))
            m_iexternalNum = pointer;
    }


    /**
     * Reads statid from the addendum selected by the current cursor, not from the main report.
     */
    public boolean isFinal(Session session)
    {
        String statusID = getValue(new FieldPointer(ADDENDUM, "statid"));
        return "APPROVED".equals(statusID);
    }

    public boolean isReportFinal(Session session)
    {
        String statusID = getValue(new FieldPointer(REPORT, "statid"));
        return "APPROVED".equals(statusID);
    }

    /**
     * Addendum fields get a prefix so that inputs from different addenda do not share a name. With
     * InterpretationNum 2 and field text, the name is "int2_text"; a missing number gives
     * "intnull_text".
     */
    public String getFormInputName(Session session, FieldPointer field)
    {
        String valNamePref = "";
        String source = field.m_source.m_stable;
        if (source.equals(ADDENDUM) || INTERPRETATION.equals(source))
        {
            valNamePref = "int" + getValue(new FieldPointer(ADDENDUM, "InterpretationNum")) + "_";
        }
        return valNamePref + field.m_sfieldID;
    }

    @Override
    public boolean isEditable(Session session, FieldPointer field)
    {
        return isEditable(field.m_source);
    }
    
    /**
     * External and database sources are never editable. The report is editable until it is
     * approved, and every other source follows the current addendum's status.
     */
    public boolean isEditable(SourcePointer src)
    {
        String source = src.m_stable;
        if (source.equals(EXTERNAL) || source.equals(STUDY) || source.equals(DB) ||source.equals(STUDYTBL))
        {
            return false;
        }
        else if (source.equals(REPORT))
        {
            return !isReportFinal(m_session);
        }
        else
        {
            return !isFinal(m_session);
        }
    }
    // Interpretation Data Source

    private static final Map<FieldPointer, FieldPointer> HTML_MAP = new HashMap<FieldPointer, FieldPointer>();

    static
    {
        HTML_MAP.put(new FieldPointer(ADDENDUM, "text"), new FieldPointer(ADDENDUM, "text_html"));
        HTML_MAP.put(new FieldPointer(REPORT, "impression"), new FieldPointer(REPORT, "impression_html"));
        HTML_MAP.put(new FieldPointer(EXTERNAL, "text"), new FieldPointer(EXTERNAL, "text_html"));

    }

    /**
     * Returns null for fields that have no HTML counterpart.
     */
    public String getHtmlValue(Session session, FieldPointer field)
    {
        FieldPointer htmlField = HTML_MAP.get(field);
        if (htmlField != null)
            return getValue(htmlField);
        return null;
    }
}
