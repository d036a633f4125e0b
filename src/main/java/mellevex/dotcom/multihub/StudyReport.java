/*
 * Turns the lines of one or more "Report" blocks into an interpretation count and a summed status
 * score. parse reads until "END Report", so the caller must have consumed the "START Report" line
 * already. A later block overwrites the count but adds to the status.
 */
package mellevex.dotcom.multihub;

import mellevex.types.enumeration.IMTypeos;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * StudyReport class stores interpretation data
 */
public class StudyReport {
    int m_numOfInterpretations;
    int m_cumulatedStatus;

    protected StudyReport() {
        m_numOfInterpretations = 0;
        m_cumulatedStatus = 0;
    }

    protected void parse(BufferedReader br) throws IOException {
        String line;
        while (null != (line = br.readLine())) {
            if (line.equals("END Report")) {
                return;
            } else if (line.startsWith("numofinterpretations=")) {
                // 21 is the length of "numofinterpretations="; a non-numeric value throws
                // NumberFormatException out of parse.
                String strNum = line.substring(21);
                m_numOfInterpretations  = Integer.parseInt(strNum);
                if (m_numOfInterpretations > 0) {
                    m_cumulatedStatus +=
                            IMTypeos.getLastEPRangesAssignValue();
                }
            } else if (line.startsWith("int")) {
                // For example "int1_statid=READ" adds 50 and "int1_statid=RECORDED" adds 60;
                // unmatched values add nothing.
                int p = line.indexOf("_statid=");
                if (p == -1) {
                    continue;
                }
                String statValue = line.substring(p + 8);
                if ("READ".equals(statValue)) {
                    m_cumulatedStatus += 50;
                } else if ("RECORDED".equals(statValue)) {
                    m_cumulatedStatus += 60;
                } else if (IMTypeos.APPROVABLE_DICOM_STATUS_ID.equals(statValue)) {
                    m_cumulatedStatus += IMTypeos.getApprovableEPRangesAssignValue();
                } else if (IMTypeos.LAST_DICOM_STATUS_ID.equals(statValue)) {
                    m_cumulatedStatus += IMTypeos.getLastEPRangesAssignValue();
                }
            }
        }
    }

    /**
     * StudyComparator compares these sums across devices to pick the one with the highest report
     * status.
     */
    protected int getCumulatedStatus() {
        return m_cumulatedStatus;
    }

    public int getNumberOfInterpretations() {
        return m_numOfInterpretations;
    }
}
