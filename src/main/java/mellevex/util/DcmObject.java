/*
 * Holds the identifiers of one stored DICOM object: study, series, SOP class and instance, file
 * name, a DcmObjectType and a presentation-state subdirectory. Two objects are equal when they
 * share study and file name, or study and SOP instance when the file name is null.
 */
package mellevex.util;

public class DcmObject
{
    String study;
    String sopClass;
    String series;
    String sopInstance;
    String fileName;
    DcmObjectType type;
    String psSubDir;

    /**
     * Creates a REGULAR object with no series or SOP instance.
     */
    public DcmObject(String study, String fileName, String sopClass)
    {
        this.study = study;
        this.fileName = fileName;
        this.sopClass = sopClass;
        type = DcmObjectType.REGULAR;
        psSubDir = null;
        series = null;
    }

    /**
     * Sets the type directly; SOP class, series and SOP instance stay null.
     */
    public DcmObject(String study, String fileName, DcmObjectType type, String psSubDir)
    {
        this.study = study;
        this.fileName = fileName;
        sopClass = null;
        this.type = type;
        this.psSubDir = psSubDir;
        series = null;
    }

	/**
	 * The only constructor that sets the SOP instance, which equals uses as its key when fileName
	 * is null.
	 */
	public DcmObject(String study, String series, String instance, String fileName, String sopClass) {
		this.study = study;
		this.series = series;
		sopInstance = instance;
		this.sopClass = sopClass;
		type = DcmObjectType.REGULAR;
		psSubDir = null;
		this.fileName = fileName;
	}

	public String getStudy()
    {
        return study;
    }

    public String getSeries()
    {
        return series;
    }

    public String getSopClass()
    {
        return sopClass;
    }

    public String getSopInstance()
    {
        return sopInstance;
    }

    public String getFileName()
    {
        return fileName;
    }

    public DcmObjectType getType()
    {
        return type;
    }

    public String getPsSubDir()
    {
        return psSubDir;
    }

    /**
     * DcmObjectList uses this to reclassify objects by file-name prefix.
     */
    protected void setType(DcmObjectType type)
    {
        this.type = type;
    }

    @Override
    public boolean equals(Object obj)
    {
        DcmObject dcmObj = (DcmObject)obj;
        if (fileName != null)
        {
            return study.equals(dcmObj.study) && fileName.equals(dcmObj.fileName);
        }
        return study.equals(dcmObj.study) && sopInstance.equals(dcmObj.sopInstance);
    }

}
