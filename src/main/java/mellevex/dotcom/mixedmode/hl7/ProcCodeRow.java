/*
 * A procedure-code record of ten positional string fields. Each getter/setter pair is bound to a
 * constant index from 0 to 9. The static valueTypes array marks every slot as STRING, and all
 * instances share it through getFieldTypes. Its length sets the field count passed to the
 * superclass constructor.
 */
package mellevex.dotcom.mixedmode.hl7;

import java.util.Arrays;

public class ProcCodeRow extends TableRow
{

/**
 * @see TableRow#getFieldTypes()
 */
final static ValueType[] valueTypes= new ValueType[10];
static {
    // No slot is changed after the fill, so every accessor here uses getString/setString.
    Arrays.fill(valueTypes, ValueType.STRING);
}

public ProcCodeRow() {
    // There are ten slots, taken from the array length. The highest index used by an accessor, 9,
    // is the last one.
    super(valueTypes.length);
}

public String getCPT4Code() {
    return getString(0);
}

public void setCPT4Code(String value) {
    setString(0, value);
}

public String getCPT4Description() {
    return getString(1);
}

public void setCPT4Description(String value) {
    setString(1, value);
}

public String getICD9Code() {
    return getString(2);
}

public void setICD9Code(String value) {
    setString(2, value);
}

public String getICD9Description() {
    return getString(3);
}

public void setICD9Description(String value) {
    setString(3, value);
}

public String getOtherCode1() {
    return getString(4);
}

public void setOtherCode1(String value) {
    setString(4, value);
}

public String getOtherScheme1() {
    return getString(5);
}

public void setOtherScheme1(String value) {
    setString(5, value);
}

public String getOtherDescription1() {
    return getString(6);
}

public void setOtherDescription1(String value) {
    setString(6, value);
}

public String getOtherCode2() {
    return getString(7);
}

public void setOtherCode2(String value) {
    setString(7, value);
}

public String getOtherScheme2() {
    return getString(8);
}

public void setOtherScheme2(String value) {
    setString(8, value);
}

public String getOtherDescription2() {
    return getString(9);
}

public void setOtherDescription2(String value) {
    setString(9, value);
}

@Override
ValueType[] getFieldTypes()
{
    return valueTypes;
}

}
