/*
 * Loads one part of a parsed report into a single property set and answers layout field lookups
 * from it. The part is the main report, an addendum or an external. Database and study-table
 * fields are read from the study's database source instead. The constructor runs a processed
 * report-parse call for the study, picks the part by index and flattens it. Every editing query
 * returns false, and the repeat cursor stays at zero.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.call.singlestudy.ParseReportCall;

import mellevex.http.rmi.RMISubstitute;
import mellevex.jsputil.ReportToolbox;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.SourcePointer;

import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

public class ReportPartDataSource extends LayoutDataSource implements LayoutDataSource.InterpretationDataSource
{
    private final ParseReportCall.Result m_drp;
    private final int m_index;
    private final Properties m_intProps;
    private final DBLayoutDataSource m_dbDataSource;
    private ReportToolbox.InterpretationInfo interpretationInfo;

    public ReportPartDataSource(Session session, String sourceStudy, final int index) throws Exception
    {
        super(session);
        m_drp = RMISubstitute.invoke(session, new ParseReportCall(ParseReportCall.Mode.PROCESSED, sourceStudy, false));
        // An index past the interpretations becomes negative and addresses the externals. With 3
        // interpretations, index 3 gives -1, which is externals 0, and index 4 gives -2, which is
        // externals 1.
        m_index = index < m_drp.getInterpretations().size() ? index : m_drp.getInterpretations().size() - index - 1;

        m_intProps = new Properties();
        // A negative index is decoded as externals position -m_index - 1.
        if (m_index < 0) {
            m_intProps.putAll((Map) m_drp.getExternals().get(-1 * m_index - 1));
        } else {
            // For the main part, the parse results go in first, so the interpretation's own
            // properties overwrite any keys they share.
            if (m_index  == 0) {
                m_intProps.putAll(m_drp.getResults());
            }
            m_intProps.putAll((Map) m_drp.getInterpretations().get(m_index));
        }
        setInterpretationInfo(ReportToolbox.processInterpretation(m_intProps));
        m_dbDataSource = EntryLayoutFactory.getDefaultDBLDS("pacsStudy", session);
        m_dbDataSource.setRowID(Arrays.asList(sourceStudy));
    }

    public String getValue_(FieldPointer field)
    {
        // A field without a source pointer leaves source null and is answered from the part's
        // property set.
        String source = null;
        try {
            source = field.m_source.m_stable;
        } catch (NullPointerException ex) {
            // do nothing
        }
        if (ReportDataSource.DB.equals(source) || ReportDataSource.STUDYTBL.equals(source)) {

            String value = null;
            try
            {
                value = m_dbDataSource.getValue(m_session, field.m_sfieldID);
            } catch (Exception ex) {
                // do nothing
            }
            // Lookup failures are swallowed and give null.
            return value;
        } else {
            return m_intProps.getProperty(field.m_sfieldID);
        }
    }

    public int getRepeatCount(SourcePointer repeatType)
    {
        return 0;
    }

    public int getRepeatPointer(SourcePointer repeatType)
    {
        return 0;
    }

    public void setRepeatPointer(SourcePointer repeatType, int pointer)
    {
        // This source has no movable cursor, so any call here throws.
        throw new RuntimeException("Unimplemented method.");
    }

    public String getFormInputName(Session session, FieldPointer field)
    {
        String valNamePref = "";
        String source = field.m_source.m_stable;
        if (source.equals(ReportDataSource.ADDENDUM) || ReportDataSource.INTERPRETATION.equals(source))
            valNamePref = "int" + getValue(new FieldPointer(ReportDataSource.ADDENDUM, "InterpretationNum")) + "_";
        return valNamePref + field.m_sfieldID;
    }

    @Override
    public boolean isEditable(Session session, FieldPointer field)
    {
        return false;
    }

    @Override
    public boolean isEditable(SourcePointer field)
    {
        return false;
    }

    public boolean isMain()
    {
        return m_index == 0;
    }

    public boolean isAddendum()
    {
        return m_index > 0;
    }

    public boolean isExternal()
    {
        return m_index < 0;
    }

    public boolean isFinal(Session session)
    {
        // The null source routes statid to the part's property set in getValue_.
        String statusID = getValue(new FieldPointer((SourcePointer)null, "statid"));
        return "APPROVED".equals(statusID);
    }

    public ReportToolbox.InterpretationInfo getInterpretationInfo()
    {
        return interpretationInfo;
    }

    public void setInterpretationInfo(ReportToolbox.InterpretationInfo interpretationInfo)
    {
        this.interpretationInfo = interpretationInfo;
    }
}
