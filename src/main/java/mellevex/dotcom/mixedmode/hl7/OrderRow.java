/*
 * Holds the fields of one order as 28 indexed values in the row storage of TableRow. Each field
 * has a getter and setter bound to a fixed index, and valueTypes gives every index its stored
 * type. Indices 7 and 8 hold dates, and all the others hold strings.
 */
package mellevex.dotcom.mixedmode.hl7;

import java.util.Arrays;
import java.util.Date;

public class OrderRow extends TableRow {

    /**
     * Index N here types the value that the accessors below read and write at slot N, so a new
     * field needs both a larger array and a matching accessor index.
     */
    static final ValueType[] valueTypes = new ValueType[28];
    static {
        // Strings are the default; only the two entries set next are dates.
        Arrays.fill(valueTypes, ValueType.STRING);
        // Indices 7 and 8 back getStartDateTime and getEndDateTime, which use getDate and setDate
        // instead of the string accessors.
        valueTypes[7] = ValueType.DATE_TIME;
        valueTypes[8] = ValueType.DATE_TIME;
    }

    /**
     * The row size comes from the type array, so adding a slot there resizes every row.
     */
    public OrderRow() {
        super(valueTypes.length);
    }

    public String getStudyInstanceUID() {
        return getString(0);
    }

    public void setStudyInstanceUID(String value) {
        setString(0, value);
    }

    public String getControlID() {
        return getString(1);
    }

    public void setControlID(String value) {
        setString(1, value);
    }

    public String getAccessionNumber() {
        return getString(2);
    }

    public void setAccessionNumber(String value) {
        setString(2, value);
    }

    public String getPlacerOrderNumber() {
        return getString(3);
    }

    public void setPlacerOrderNumber(String value) {
        setString(3, value);
    }

    public String getFillerOrderNumber() {
        return getString(4);
    }

    public void setFillerOrderNumber(String value) {
        setString(4, value);
    }

    public String getModality() {
        return getString(5);
    }

    public void setModality(String value) {
        setString(5, value);
    }

    public String getStationAE() {
        return getString(6);
    }

    public void setStationAE(String value) {
        setString(6, value);
    }

    public Date getStartDateTime() {
        return getDate(7);
    }

    public void setStartDateTime(Date value) {
        setDate(7, value);
    }

    public Date getEndDateTime() {
        return getDate(8);
    }

    public void setEndDateTime(Date value) {
        setDate(8, value);
    }

    public String getPriority() {
        return getString(9);
    }

    public void setPriority(String value) {
        setString(9, value);
    }

    /**
     * Status is held as the raw label string, and OrderMessage converts it to or from its numeric
     * status.
     */
    public String getStatus() {
        return getString(10);
    }

    public void setStatus(String value) {
        setString(10, value);
    }

    public String getDescription() {
        return getString(11);
    }

    public void setDescription(String value) {
        setString(11, value);
    }

    public String getProcedureID() {
        return getString(12);
    }

    public void setProcedureID(String value) {
        setString(12, value);
    }

    public String getReason() {
        return getString(13);
    }

    public void setReason(String value) {
        setString(13, value);
    }

    public String getProcedureCode() {
        return getString(14);
    }

    public void setProcedureCode(String value) {
        setString(14, value);
    }

    public String getProcedureCodeScheme() {
        return getString(15);
    }

    public void setProcedureCodeScheme(String value) {
        setString(15, value);
    }

    public String getReqPhysFirst() {
        return getString(16);
    }

    public void setReqPhysFirst(String value) {
        setString(16, value);
    }

    public String getReqPhysLast() {
        return getString(17);
    }

    public void setReqPhysLast(String value) {
        setString(17, value);
    }

    public String getReqPhysMiddle() {
        return getString(18);
    }

    public void setReqPhysMiddle(String value) {
        setString(18, value);
    }

    public String getReqPhysPrefix() {
        return getString(19);
    }

    public void setReqPhysPrefix(String value) {
        setString(19, value);
    }

    public String getReqPhysSuffix() {
        return getString(20);
    }

    public void setReqPhysSuffix(String value) {
        setString(20, value);
    }

    public String getPerfPhysFirst() {
        return getString(21);
    }

    public void setPerfPhysFirst(String value) {
        setString(21, value);
    }

    public String getPerfPhysLast() {
        return getString(22);
    }

    public void setPerfPhysLast(String value) {
        setString(22, value);
    }

    public String getPerfPhysMiddle() {
        return getString(23);
    }

    public void setPerfPhysMiddle(String value) {
        setString(23, value);
    }

    public String getPerfPhysPrefix() {
        return getString(24);
    }

    public void setPerfPhysPrefix(String value) {
        setString(24, value);
    }

    public String getPerfPhysSuffix() {
        return getString(25);
    }

    public void setPerfPhysSuffix(String value) {
        setString(25, value);
    }

    public String getProcedureStepID() {
        return getString(26);
    }

    public void setProcedureStepID(String value) {
        setString(26, value);
    }

    /**
     * OrderMessage treats only the exact string "true" as set; any other value, including null,
     * counts as not completed.
     */
    public String getUpdateCompleted() {
        return getString(27);
    }

    public void setUpdateCompleted(String value) {
        setString(27, value);
    }

    /**
     * Returns the shared static array itself, so every OrderRow reports the same types.
     */
    @Override
    ValueType[] getFieldTypes() {
        return valueTypes;
    }

}
