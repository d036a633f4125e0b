package mellevex.dicom;

public class PbDDicomFile extends DicomFile {
    protected PbDDicomFile(DicomParser parser) {
        super(parser);
    }
	public String getValueForDbNameOnly(String dbname) {
		if ("MINSOPIUID".equals(dbname)) {
			// this forces all new entries to the bottom of the aggregate study.
			return "ZZZZZZZ";
		} else if ("RCVDATETIME".equals(dbname)) {
			return "";
		} else {
			return super.getValueForDbNameOnly(dbname);
		}
	}
}
