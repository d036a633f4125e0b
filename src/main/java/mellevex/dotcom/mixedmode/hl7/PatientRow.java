/*
 * A patient record of fourteen positional fields. Each getter/setter pair is bound to one constant
 * index. The static valueTypes array sets the type of every index, and all instances share it
 * through getFieldTypes. Its length also sets the field count passed to the superclass
 * constructor. Index 6, the birth date-time, is the only non-string slot and uses getDate/setDate,
 * so an accessor's index and its valueTypes entry must be changed together.
 */
package mellevex.dotcom.mixedmode.hl7;

import java.util.Arrays;
import java.util.Date;

public class PatientRow extends TableRow
{

/**
 * @see TableRow#getFieldTypes()
 */
final static ValueType[] valueTypes= new ValueType[14];
static {
    // Every slot first defaults to STRING, so only the exceptions need their own assignment. The
    // fill must run before them or it would overwrite them.
    Arrays.fill(valueTypes, ValueType.STRING);
    // This matches the getDate/setDate calls of the birth date-time accessors below.
    valueTypes[6]= ValueType.DATE_TIME;
}

public PatientRow() {
    // The field count comes from the type array (14 here), so adding a field means enlarging the
    // array, not changing this call.
    super(valueTypes.length);
}

public String getPatientID() {
    return getString(0);
}

public void setPatientID(String value) {
    setString(0, value);
}

public String getPatientNameFirst() {
    return getString(1);
}

public void setPatientNameFirst(String value) {
    setString(1, value);
}

public String getPatientNameLast() {
    return getString(2);
}

public void setPatientNameLast(String value) {
    setString(2, value);
}

public String getPatientNameMiddle() {
    return getString(3);
}

public void setPatientNameMiddle(String value) {
    setString(3, value);
}

public String getPatientNamePrefix() {
    return getString(4);
}

public void setPatientNamePrefix(String value) {
    setString(4, value);
}

public String getPatientNameSuffix() {
    return getString(5);
}

public void setPatientNameSuffix(String value) {
    setString(5, value);
}

/**
 * This is the only accessor pair that works with a Date, and it relies on valueTypes[6] being
 * DATE_TIME.
 */
public Date getBirthDateTime() {
    return getDate(6);
}

public void setBirthDateTime(Date value) {
    setDate(6, value);
}

public String getSex() {
    return getString(7);
}

public void setSex(String value) {
    setString(7, value);
}

public String getAddress() {
    return getString(8);
}

public void setAddress(String value) {
    setString(8, value);
}

public String getPhoneNumbers() {
    return getString(9);
}

public void setPhoneNumbers(String value) {
    setString(9, value);
}

public String getHeight() {
    return getString(10);
}

public void setHeight(String value) {
    setString(10, value);
}

public String getWeight() {
    return getString(11);
}

public void setWeight(String value) {
    setString(11, value);
}

public String getAccountNumber() {
    return getString(12);
}

public void setAccountNumber(String value) {
    setString(12, value);
}

public String getSSNNumber() {
    return getString(13);
}

public void setSSNNumber(String value) {
    setString(13, value);
}

@Override
ValueType[] getFieldTypes()
{
    // Every PatientRow gets this same static array, whose entries line up with the accessor
    // indices above.
    return valueTypes;
}

}
