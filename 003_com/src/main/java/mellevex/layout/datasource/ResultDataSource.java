/*
 * Adapts a row cursor to the layout data source interface: field reads return the current row's
 * column, the repeat count is the cursor's total and the repeat pointer is its row number. Nothing
 * is editable and no form names are given.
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
        m_result = result;
        // Moves the cursor to row 0 at construction.
        setRepeatPointer(session, null, 0);
    }

    public String getValue_(Session session, FieldPointer field)
    { return m_result.getValue(session, field.m_sfieldID); }

    public String getValue(Session session, String colid)
    { return m_result.getValue(session, colid); }

    public int getRepeatCount(Session session, SourcePointer repeatType)
    { return m_result.countAll(session); }

    public int getRepeatPointer(SourcePointer repeatType)
    { return (int)m_result.getRowNum(); }

    public void setRepeatPointer(Session session, SourcePointer repeatType, int pointer)
    {
        // Moving backwards resets first, then next is called until the row number reaches the
        // target or no rows remain; the repeat type is ignored.
        if (pointer < m_result.getRowNum())
            m_result.reset();
        while (pointer > m_result.getRowNum())
            if (m_result.next(session) == false)
                break;
    }

    public String getFormInputName(Session session, FieldPointer field)
    { return null; }

    public boolean isEditable(Session session, FieldPointer field)
    { return false; }

    public boolean isEditable(Session session, SourcePointer field)
    { return false; }
}
