package mellevex.dicom;

/**
 * These are (now) used DICOM tags from tag list.
 * They are here so code referencing them is less ugly.
 **/
public class DicomTags {


	/**
	 * These numbers are given in decimal, so for example 22 is element 0x16 and 32 is group 0x20.
	 */
	public static final DicomTag SopClassUID = new DicomTag(8, 22);
	public static final DicomTag SopInstanceUID = new DicomTag(8, 24);
	public static final DicomTag StudyUID = new DicomTag(32, 13);
	public static final DicomTag SeriesInstanceUID = new DicomTag(32, 14);
	public static final DicomTag NumberOfFrames = new DicomTag(40, 8);
	public static final DicomTag Rows = new DicomTag(40, 16);
	public static final DicomTag Columns = new DicomTag(40, 17);

	public static final DicomTag Priority = new DicomTag(50, 12);

	// private
	public static final DicomTag PBStatus = new DicomTag(0xf215, 0x1002); // f215,1002     "PB status"
    public static final DicomTag PBDataStructuresVersion = new DicomTag(0xf215, 0x1010);
    public static final DicomTag PBObsolescenceInfo = new DicomTag(0xf215, 0x1045);
    public static final DicomTag DeviceOrigin = new DicomTag(0xf215, 0x10a5);
    public static final DicomTag RouterUID = new DicomTag(0xf215, 0x10a6);
    public static final DicomTag DicomStorePath = new DicomTag(0xf215, 0x10a7);
}
