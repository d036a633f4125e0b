/*
 * Order variant of PbRDicomFile that reads MAINST directly from private element (f215,1002),
 * passing "0" as fallback.
 */
package mellevex.dicom;

public class OrderDicomFile extends PbRDicomFile {

    protected OrderDicomFile(DicomParser parser) {
        super(parser);
    }
	public String getValueForDbNameOnly(String dbname) {
		if ("MAINST".equals(dbname)) {
			return m_parser.getDataset().getElementValue(0xf215, 0x1002, "0");
		} else {
			return super.getValueForDbNameOnly(dbname);
		}
	}
}
