/*
 * Study edit data source for a given layout type; addJoinReportTable joins a report-part data
 * source under the same session.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.services.usermanager.client.Session;

public class StudyReportsDcmDataSource extends DicomLayoutDataSource {
    public StudyReportsDcmDataSource(Session session,String layoutType) {
        super(session, null, "StudyEdit", null,layoutType);
    }

    public void addJoinReportTable() {
        super.addJoinTable(new ReportPartDcmDataSource(m_session,null));
    }
}
