/*
 * Holds one name/value pair as two string fields: a tag or name at index 0 and its value at index
 * 1.
 */
package mellevex.dotcom.mixedmode.hl7;

import java.util.Arrays;

public class CustomFieldsRow extends TableRow {

    /**
     * Two STRING slots; the array length sets the row's field count in the constructor.
     */
    static final ValueType[] valueTypes = new ValueType[2];

    static { Arrays.fill( valueTypes, ValueType.STRING ); }

    public CustomFieldsRow() { super( valueTypes.length ); }

    public String getTagOrName() { return getString( 0 ); }

    public void setTagOrName( String value ) { setString( 0, value ); }

    public String getValue() { return getString( 1 ); }

    public void setValue( String value ) { setString( 1, value ); }

    ValueType[] getFieldTypes() { return valueTypes; }
}
