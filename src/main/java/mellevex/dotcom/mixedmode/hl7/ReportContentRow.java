/*
 * A report-content record of seven positional string fields, indices 0 to 6, each reached through
 * a getter/setter pair. Every instance gets its static all-STRING valueTypes array from
 * getFieldTypes. The array's length (7) sets the slot count passed to the superclass.
 */
package mellevex.dotcom.mixedmode.hl7;

import java.util.Arrays;

public class ReportContentRow extends TableRow
{

/**
 * @see TableRow#getFieldTypes()
 */
final static ValueType[] valueTypes= new ValueType[7];
static {
    Arrays.fill(valueTypes, ValueType.STRING);
}

public ReportContentRow() {
    super(valueTypes.length);
}

public String getSetID() {
    return getString(0);
}

public void setSetID(String value) {
    setString(0, value);
}

/**
 * Despite its name, this is a plain string slot at index 1, and it is separate from the ValueType
 * enum that types the fields.
 */
public String getValueType() {
    return getString(1);
}

public void setValueType(String value) {
    setString(1, value);
}

public String getIdentifierCode() {
    return getString(2);
}

public void setIdentifierCode(String value) {
    setString(2, value);
}

public String getIdentifierMeaning() {
    return getString(3);
}

public void setIdentifierMeaning(String value) {
    setString(3, value);
}

public String getIdentifierScheme() {
    return getString(4);
}

public void setIdentifierScheme(String value) {
    setString(4, value);
}

public String getValue() {
    return getString(5);
}

public void setValue(String value) {
    setString(5, value);
}

public String getStatus() {
    return getString(6);
}

public void setStatus(String value) {
    setString(6, value);
}

@Override
ValueType[] getFieldTypes()
{
    return valueTypes;
}

}
