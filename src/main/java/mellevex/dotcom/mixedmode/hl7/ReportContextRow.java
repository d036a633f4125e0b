/*
 * A report-context record of thirty-three positional fields covering order identifiers, three
 * timestamps, three five-part person names, instance UIDs and report attributes. Each
 * getter/setter pair reads or writes one constant index. The static valueTypes array, shared by
 * every instance through getFieldTypes, gives each index its type, and its length fixes the slot
 * count passed to the superclass constructor. Indices 6, 7 and 8 are DATE_TIME and use
 * getDate/setDate, while all other slots are strings, so an accessor's index and its array entry
 * must stay in step.
 */
package mellevex.dotcom.mixedmode.hl7;

import java.util.Arrays;
import java.util.Date;

public class ReportContextRow extends TableRow
{

/**
 * @see TableRow#getFieldTypes()
 */
final static ValueType[] valueTypes= new ValueType[33];
static {
    // Strings are the default, and the three date-time slots are set after the fill so it cannot
    // overwrite them.
    Arrays.fill(valueTypes, ValueType.STRING);
    // The observation, transcription and approval date-times take the adjacent indices 6 to 8,
    // matching the Date accessors below.
    valueTypes[6]= ValueType.DATE_TIME;
    valueTypes[7]= ValueType.DATE_TIME;
    valueTypes[8]= ValueType.DATE_TIME;
}

public ReportContextRow() {
    // There are 33 slots, and the last accessor pair uses index 32, the array's final position.
    super(valueTypes.length);
}

public String getSetID() {
    return getString(0);
}

public void setSetID(String value) {
    setString(0, value);
}

public String getStatus() {
    return getString(1);
}

public void setStatus(String value) {
    setString(1, value);
}

public String getPlacerOrderNumber() {
    return getString(2);
}

public void setPlacerOrderNumber(String value) {
    setString(2, value);
}

public String getFillerOrderNumber() {
    return getString(3);
}

public void setFillerOrderNumber(String value) {
    setString(3, value);
}

public String getAccessionNumber() {
    return getString(4);
}

public void setAccessionNumber(String value) {
    setString(4, value);
}

public String getModality() {
    return getString(5);
}

public void setModality(String value) {
    setString(5, value);
}

/**
 * This is the first of the three Date accessor pairs, whose values go into DATE_TIME slots rather
 * than string ones.
 */
public Date getObservationDateTime() {
    return getDate(6);
}

public void setObservationDateTime(Date value) {
    setDate(6, value);
}

public Date getTranscriptionDateTime() {
    return getDate(7);
}

public void setTranscriptionDateTime(Date value) {
    setDate(7, value);
}

public Date getApprovalDateTime() {
    return getDate(8);
}

public void setApprovalDateTime(Date value) {
    setDate(8, value);
}

/**
 * Each name takes five adjacent slots in the order first, last, middle, prefix, suffix: author 9
 * to 13, transcriptionist 14 to 18, approver 19 to 23.
 */
public String getAuthorNameFirst() {
    return getString(9);
}

public void setAuthorNameFirst(String value) {
    setString(9, value);
}

public String getAuthorNameLast() {
    return getString(10);
}

public void setAuthorNameLast(String value) {
    setString(10, value);
}

public String getAuthorNameMiddle() {
    return getString(11);
}

public void setAuthorNameMiddle(String value) {
    setString(11, value);
}

public String getAuthorNamePrefix() {
    return getString(12);
}

public void setAuthorNamePrefix(String value) {
    setString(12, value);
}

public String getAuthorNameSuffix() {
    return getString(13);
}

public void setAuthorNameSuffix(String value) {
    setString(13, value);
}

public String getTranscriptionistNameFirst() {
    return getString(14);
}

public void setTranscriptionistNameFirst(String value) {
    setString(14, value);
}

public String getTranscriptionistNameLast() {
    return getString(15);
}

public void setTranscriptionistNameLast(String value) {
    setString(15, value);
}

public String getTranscriptionistNameMiddle() {
    return getString(16);
}

public void setTranscriptionistNameMiddle(String value) {
    setString(16, value);
}

public String getTranscriptionistNamePrefix() {
    return getString(17);
}

public void setTranscriptionistNamePrefix(String value) {
    setString(17, value);
}

public String getTranscriptionistNameSuffix() {
    return getString(18);
}

public void setTranscriptionistNameSuffix(String value) {
    setString(18, value);
}

public String getApproverNameFirst() {
    return getString(19);
}

public void setApproverNameFirst(String value) {
    setString(19, value);
}

public String getApproverNameLast() {
    return getString(20);
}

public void setApproverNameLast(String value) {
    setString(20, value);
}

public String getApproverNameMiddle() {
    return getString(21);
}

public void setApproverNameMiddle(String value) {
    setString(21, value);
}

public String getApproverNamePrefix() {
    return getString(22);
}

public void setApproverNamePrefix(String value) {
    setString(22, value);
}

public String getApproverNameSuffix() {
    return getString(23);
}

public void setApproverNameSuffix(String value) {
    setString(23, value);
}

/**
 * From index 24 through 32, every field is a string again.
 */
public String getStudyIUID() {
    return getString(24);
}

public void setStudyIUID(String value) {
    setString(24, value);
}

public String getSRIUID() {
    return getString(25);
}

public void setSRIUID(String value) {
    setString(25, value);
}

public String getMergeFlag() {
    return getString(26);
}

public void setMergeFlag(String value) {
    setString(26, value);
}

public String getReportID() {
    return getString(27);
}

public void setReportID(String value) {
    setString(27, value);
}

public String getProcedureStepID() {
    return getString(28);
}

public void setProcedureStepID(String value) {
    setString(28, value);
}

public String getNormalityStatus() {
    return getString(29);
}

public void setNormalityStatus(String value) {
    setString(29, value);
}

public String getProcedureID() {
    return getString(30);
}

public void setProcedureID(String value) {
    setString(30, value);
}

public String getReportType() {
    return getString(31);
}

public void setReportType(String value) {
    setString(31, value);
}

public String getBiRADS() {
    return getString(32);
}

public void setBiRADS(String value) {
    setString(32, value);
}

@Override
ValueType[] getFieldTypes()
{
    // Every instance gets this same array, so its entries must match the accessor indices
    // throughout the class.
    return valueTypes;
}

}
