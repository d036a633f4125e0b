/*
 * Holds one merge record of eight string fields: prior ID, alternate IDs, account number, and a
 * name split into first, last, middle, prefix and suffix at indices 3 to 7.
 */
package mellevex.dotcom.mixedmode.hl7;

import java.util.Arrays;

public class MergeRow extends TableRow {

    /**
     * All eight slots are STRING; the array length is the field count passed to the superclass
     * constructor.
     */
    static final ValueType[] valueTypes = new ValueType[8];

    static { Arrays.fill( valueTypes, ValueType.STRING );  }

    public MergeRow() { super( valueTypes.length ); }

    public String getPriorID() { return getString( 0 ); }

    public void setPriorID( String value ) { setString( 0, value ); }

    public String getAlternateIDs() { return getString( 1 ); }

    public void setAlternateIDs( String value ) { setString( 1, value ); }

    public String getAccountNumber() { return getString( 2 ); }

    public void setAccountNumber( String value ) { setString( 2, value ); }

    /**
     * The name parts follow the same first, last, middle, prefix, suffix order as the physician
     * names in AdditionalRow.
     */
    public String getNameFirst() { return getString( 3 ); }

    public void setNameFirst( String value ) { setString( 3, value ); }

    public String getNameLast() { return getString( 4 ); }

    public void setNameLast( String value ) { setString( 4, value ); }

    public String getNameMiddle() { return getString( 5 ); }

    public void setNameMiddle( String value ) { setString( 5, value ); }

    public String getNamePrefix() { return getString( 6 ); }

    public void setNamePrefix( String value ) { setString( 6, value ); }

    public String getNameSuffix() { return getString( 7 ); }

    public void setNameSuffix( String value ) { setString( 7, value ); }

    ValueType[] getFieldTypes() { return valueTypes; }
}
