/*
 * Holds the values for one nuked study row as strings: identifiers, patient data, study and delete
 * dates, image count, the executing user, and a task number. It also holds a NukedTypeEnum
 * category, a nullable Boolean and two sets of reference strings. Every field is set in the single
 * constructor and read through getters. There are no setters and no no-argument constructor. Dates
 * and counts are kept as String, so no parsing or formatting happens here and any text passes
 * through unchanged.
 */
package com.calretro.pacs.modules.gwt.descriptors.nukedstudies;

import java.io.Serializable;
import java.util.Set;

public class NukedStudiesRowItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String studyUID;
    private String accessionNumber;
    private String studyDate;
    private String deleteDate;
    private String patientId;
    private String patientName;
    private String patientDoB;
    private String modality;
    private String status;
    private String description;
    private String instName;
    private String executorUserID;
    private String executorUserName;
    private String numberOfImgs;
    private String taskNumber;
    private NukedTypeEnum nukedType;

    /**
     * Boxed Boolean, so it may be null. A caller that unboxes isDcStudyExists() directly gets a
     * NullPointerException in that case.
     */
    private Boolean dcStudyExists;

    /**
     * Both sets are stored by reference without copying, so the caller and this row share them. A
     * change made on either side is visible to the other.
     */
    private Set<String> dbRefSet;
    private Set<String> dirRefSet;

    /**
     * Parameter order differs from field order: numberOfImgs comes before executorUserID and
     * executorUserName here, so callers must follow this signature, not the field list. Arguments
     * are not checked, so any of them may be null.
     */
    public NukedStudiesRowItem(String studyUID, String accessionNumber, String studyDate, String deleteDate, String patientId,
                               String patientName, String patientDoB, String modality, String status, String description, String instName,
                               String numberOfImgs, String executorUserID, String executorUserName, String taskNumber,
                               NukedTypeEnum nukedType, Boolean dcStudyExists, Set<String> dbRefSet, Set<String> dirRefSet) {
        this.studyUID = studyUID;
        this.accessionNumber = accessionNumber;
        this.studyDate = studyDate;
        this.deleteDate = deleteDate;
        this.patientId = patientId;
        this.patientName = patientName;
        this.patientDoB = patientDoB;
        this.modality = modality;
        this.status = status;
        this.description = description;
        this.instName = instName;
        this.numberOfImgs = numberOfImgs;
        this.executorUserID = executorUserID;
        this.executorUserName = executorUserName;
        this.taskNumber = taskNumber;
        this.nukedType = nukedType;
        this.dcStudyExists = dcStudyExists;
		this.dbRefSet = dbRefSet;
		this.dirRefSet = dirRefSet;
    }

    /**
     * Prints only five fields: studyUID, accession number, nukedType, studyDate and dcStudyExists.
     * Null values appear as the text "null".
     */
    @Override
    public String toString() {
        return "{ studyUID=" + studyUID + ", accn=" + accessionNumber + ", nukedType=" + nukedType + ", studyDate=" + studyDate + ", dcStudyExists=" + dcStudyExists + " }";
    }

    public String getStudyUID() {
        return this.studyUID;
    }

    public String getAccessionNumber() {
        return this.accessionNumber;
    }

    public String getStudyDate() {
        return this.studyDate;
    }

    public String getDeleteDate() {
        return this.deleteDate;
    }

    public String getPatientId() {
        return this.patientId;
    }

    public String getPatientName() {
        return this.patientName;
    }

    public String getPatientDoB() {
        return this.patientDoB;
    }

    public String getModality() {
        return this.modality;
    }

    public String getStatus() {
        return this.status;
    }

    public String getDescription() {
        return this.description;
    }

    public String getInstName() {
        return this.instName;
    }

    public String getExecutorUserID() {
        return this.executorUserID;
    }

    public String getExecutorUserName() {
        return this.executorUserName;
    }

    public String getNumberOfImgs() {
        return this.numberOfImgs;
    }

    public String getTaskNumber() {
        return this.taskNumber;
    }

    public NukedTypeEnum getNukedType() {
        return this.nukedType;
    }

    public Boolean isDcStudyExists() {
        return this.dcStudyExists;
    }

    public Set<String> getDbRefSet() {
        return this.dbRefSet;
    }

    public Set<String> getDirRefSet() {
        return this.dirRefSet;
    }

}
