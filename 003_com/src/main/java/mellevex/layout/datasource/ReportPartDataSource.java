/*
 * Read-only data source for one part of a study's report, loaded once in the constructor. The
 * processed report is parsed through a remote call, and the chosen main report, addendum or
 * external is copied into a single property set. Study columns come from a database source
 * positioned on the same study. Field reads go to that property set unless the source is database
 * or study table. Parts do not repeat, so repeat counts and pointers are fixed at zero, and moving
 * the pointer throws.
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

    public ReportPartDataSource(Session session, String sourceStudy, int index) throws Exception
    {
        m_drp = RMISubstitute.invoke(session, new ParseReportCall(ParseReportCall.Mode.PROCESSED, sourceStudy, false));
        
        // Indexes past the interpretation list map to externals as negative numbers: with 3
        // interpretations, index 3 gives -1 and index 4 gives -2.
        m_index = (index < m_drp.getInterpretations().size()) ? index : (m_drp.getInterpretations().size() - index - 1);
        m_intProps = new Properties();
        if (m_index < 0)
        {
            // -1 reads externals entry 0, and -2 reads entry 1.
            m_intProps.putAll((Map)m_drp.getExternals().get(-1 * m_index - 1));
        }
        else
        {
            if (m_index == 0)
            {
                // For the main report the results are copied first, so keys that the
                // interpretation also holds end up with the interpretation's values.
                m_intProps.putAll(m_drp.getResults());
            }
            m_intProps.putAll((Map)m_drp.getInterpretations().get(m_index));
        }
        setInterpretationInfo(ReportToolbox.processInterpretation(m_intProps));
        m_dbDataSource = EntryLayoutFactory.getDefaultDBLDS("pacsStudy", session);
        m_dbDataSource.setRowID(session, Arrays.asList(new String[]{sourceStudy}));
    }

    public String getValue_(Session session, FieldPointer field)
    {
        String source = null;
        // A field without a source, as built by isFinal, leaves source null, and the read goes to
        // the property set.
        try
        { source = field.m_source.m_stable; }
        catch (NullPointerException ne) {}
        
        // Only database and study-table sources go to the database, and a failed lookup there
        // yields null; study, report, addendum and external fields all read the single property
        // set.
        if (ReportDataSource.DB.equals(source) || ReportDataSource.STUDYTBL.equals(source))
        {
            String value = null;
            try
            {
                value = m_dbDataSource.getValue(session, field.m_sfieldID);
            }
            catch (Exception e)
            {}
            return value;
        }
        else
        {
            return m_intProps.getProperty(field.m_sfieldID);
        }
    }

    public int getRepeatCount(Session session, SourcePointer repeatType)
    {
        return 0;
    }

    public int getRepeatPointer(SourcePointer repeatType)
    {
        return 0;
    }

    public void setRepeatPointer(Session session, SourcePointer repeatType, int pointer)
    {
        throw new RuntimeException("Unimplemented method.");
    }

    public String getFormInputName(Session session, FieldPointer field)
    {
        String valNamePref = "";
        // Same naming as ReportDataSource: InterpretationNum 2 and field text give int2_text.
        String source = field.m_source.m_stable;
        if (source.equals(ReportDataSource.ADDENDUM) || ReportDataSource.INTERPRETATION.equals(source))
            valNamePref = "int" + getValue(session, new FieldPointer(ReportDataSource.ADDENDUM, "InterpretationNum"))+ "_";

        return valNamePref + field.m_sfieldID;
    }

    public boolean isEditable(Session session, FieldPointer field)
    { return false; }
    public boolean isEditable(Session session, SourcePointer field)
    { return false; }

    /**
     * The sign of the resolved index gives the part's kind: zero is the main report, positive is
     * an addendum, negative is an external.
     */
    public boolean isMain() { return m_index == 0; }
    public boolean isAddendum() { return m_index > 0; }
    public boolean isExternal() { return m_index < 0; }

    public boolean isFinal(Session session)
    {
        // The null source sends the lookup to the part's own property set.
        String statusID = getValue(session, new FieldPointer((SourcePointer) null, "statid"));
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
