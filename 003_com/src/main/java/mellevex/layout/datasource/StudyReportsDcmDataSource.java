/*
 * DICOM layout data source over the "StudyEdit" table; addJoinReportTable joins report part data
 * to it.
 */
package mellevex.layout.datasource;

public class StudyReportsDcmDataSource extends DicomLayoutDataSource {
  public StudyReportsDcmDataSource(String layoutType) {
    super(null,"StudyEdit",null, layoutType);
  }

  public void addJoinReportTable() {
    super.addJoinTable(new ReportPartDcmDataSource(null));
  }
}
