/*
 * Adapts a row-wise result to the layout data source interface. Field values come from the
 * result's current row, the repeat count is its total row count, and the repeat pointer is its row
 * number. It offers no form input names and nothing is editable.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.SourcePointer;

public class ResultDataSource extends LayoutDataSource
{
    private final Result m_result;

    public ResultDataSource(Session session, Result result)
    {
        super(session);
        m_result = result;
        // Places the result on row 0, resetting it if it has already moved past that row.
        setRepeatPointer(null, 0);
    }

    public String getValue_(FieldPointer field)
    {
        return m_result.getValue(m_session, field.m_sfieldID);
    }
    
    public String getValue(Session session, String colid)
    {
        return m_result.getValue(session, colid);
    }

    public int getRepeatCount(SourcePointer repeatType)
    {
        return m_result.countAll(m_session);
    }

    public int getRepeatPointer(SourcePointer repeatType)
    {
        return (int) m_result.getRowNum();
    }

    /**
     * Moving backward resets to the start and then steps forward with next. From row 5 to pointer
     * 2, it resets and then advances to row 2. Forward moves only advance, and they stop early if
     * next returns false.
     */
    public void setRepeatPointer(SourcePointer repeatType, int pointer)
    {
        if (pointer < m_result.getRowNum())
            m_result.reset();
        while (pointer > m_result.getRowNum() && m_result.next(m_session))
            ;
    }

    public String getFormInputName(Session session, FieldPointer field)
    {
        return null;
    }

    public boolean isEditable(Session session, FieldPointer field)
    {
        return false;
    }
    
    public boolean isEditable(SourcePointer field)
    {
        return false;
    }
}
