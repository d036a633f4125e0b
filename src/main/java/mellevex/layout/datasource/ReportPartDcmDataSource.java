/*
 * Dicom layout source for report editing bound to "ReportEdit". It can join a single-study source,
 * and it blocks editing of the PSYU field.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.layout.datasource.pointer.FieldPointer;

public class ReportPartDcmDataSource extends DicomLayoutDataSource
{

    public ReportPartDcmDataSource(Session session, String layoutType)
    {
        super(session, null, "ReportEdit", null, layoutType);
    }

    public void addJoinStudyTable()
    {
        super.addJoinTable(new SingleStudyDataSource(m_session, null));
    }

    public boolean isEditable(Session session, FieldPointer field)
    {
        if ("PSYU".equals(field.m_sfieldID))
        {
            return false;
        }
        // Every field other than PSYU follows the parent's editing rule.
        return super.isEditable(session, field);
    }
}
