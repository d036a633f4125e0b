/*
 * DICOM-backed data source for the ReportEdit entry that can join a study data source and keeps
 * the PSYU field read-only, leaving other fields to the superclass rule.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.layout.datasource.pointer.FieldPointer;

public class ReportPartDcmDataSource extends DicomLayoutDataSource
{
    public ReportPartDcmDataSource(String layoutType)
    {
        super(null, "ReportEdit", null, layoutType);
    }

    public void addJoinStudyTable()
    {
        // Joins a study data source built with no layout type.
        super.addJoinTable(new SingleStudyDataSource(null));
    }

    public boolean isEditable(Session session, FieldPointer field)
    {
        if ("PSYU".equals(field.m_sfieldID))
            return false;

        return super.isEditable(session, field);
    }
}
