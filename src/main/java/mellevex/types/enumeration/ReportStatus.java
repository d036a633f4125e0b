package mellevex.types.enumeration;

import mellevex.dicom.ReportDicomFile;

/**
 * Value object for report statuses.
 **/
public class ReportStatus {

    /*class variables*/
    /** string - legacy, i.e. old status value */
    private String legacyStatusString;
    /** numeric equivalence of legacyStatusString */
    private int    numericStatus ;
    /** status is valid */
    private boolean m_isValid;

     /** initialize to a invalid (unknown) status */
    void initNull() {
        legacyStatusString = IMTypeISTI.getStatusFromPBStatus (null);
        numericStatus = Integer.parseInt (IMTypeISTI.getPBStatus (legacyStatusString));
        m_isValid = false;
     }

    /** initialize to the passed valid status */
    void init(int status) {
        numericStatus = status;
        if(numericStatus >= IMTypeos.getLastEPRangesAssignValue()) {
            legacyStatusString = IMTypeos.LAST_DICOM_STATUS_ID;
        }
        else {
            if(numericStatus >= IMTypeos.getApprovableEPRangesAssignValue()) {
                legacyStatusString = IMTypeos.APPROVABLE_DICOM_STATUS_ID;
            }
            else {
                legacyStatusString = IMTypeISTI.getStatusFromPBStatus (String.valueOf(status));
            }
        }
        m_isValid = true;
    }

   /** initialize to the passed legacy status, or to an invalid one if it is unknown */
    void init(String legacy) {
        numericStatus = ReportDicomFile.convertStatusId (legacy);
        if(numericStatus == 0) {
            initNull();
        }
        else {
            legacyStatusString = legacy;
            m_isValid = true;
        }
    }

    // -----------------------------------------------------------------------
    /** constructor from numeric status */
    public ReportStatus(int status) {
        init(status);
    }

    // -----------------------------------------------------------------------
    /** constructor from status string, it can be in legacy format or numeric */
    public ReportStatus(String value, boolean legacyOnly) {

        if (value == null) {
            initNull();
        }
        else if(legacyOnly) {
           init (value);
        }
        else {
            try {
                init (Integer.parseInt(value));
            }
            catch(NumberFormatException e) {
                init (value);
            }
        }
    }

    // -----------------------------------------------------------------------
    /** get legacy string value */
    public String getLegacy () {
        return legacyStatusString;
    }

    /** get numeric value */
    public int getStatus() {
        return numericStatus;
    }

    /** check if valid value */
    public boolean isValid () {
        return m_isValid;
    }
}
