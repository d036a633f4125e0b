/*
 * Holds one derivation record of four string fields, original study, new study, operation and
 * folder, at indices 0 to 3, each read and written through the inherited string accessors.
 */
package mellevex.dotcom.mixedmode.hl7;

import java.util.Arrays;

public class DerivationInfoRow extends TableRow {

    /**
     * Four STRING slots, whose length sets the row's field count.
     */
    static final ValueType[] valueTypes = new ValueType[4];

    static { Arrays.fill( valueTypes, ValueType.STRING ); }

    public DerivationInfoRow() { super( valueTypes.length ); }

    public String getOriginalStudy() { return getString( 0 ); }

    public void setOriginalStudy( String value ) { setString( 0, value ); }

    public String getNewStudy() { return getString( 1 ); }

    public void setNewStudy( String value ) { setString( 1, value ); }

    public String getOperation() { return getString( 2 ); }

    public void setOperation( String value ) { setString( 2, value ); }

    public String getFolder() { return getString( 3 ); }

    public void setFolder( String value ) { setString( 3, value ); }

    ValueType[] getFieldTypes() { return valueTypes; }
}
