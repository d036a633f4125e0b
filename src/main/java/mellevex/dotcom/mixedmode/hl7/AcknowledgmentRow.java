/*
 * Holds one acknowledgment record of five string fields: code, message control ID, text, and error
 * condition identifier and text. Each accessor reads or writes one fixed index in the inherited
 * row storage.
 */
package mellevex.dotcom.mixedmode.hl7;

import java.util.Arrays;

public class AcknowledgmentRow extends TableRow {

    /**
     * Field types by index; its length is also the field count passed to the superclass, so a new
     * field needs a slot here and accessors for that index.
     */
    static final ValueType[] valueTypes = new ValueType[5];

    static { Arrays.fill( valueTypes, ValueType.STRING ); }

    public AcknowledgmentRow() { super( valueTypes.length ); }

    public String getAcknowledgmentCode() { return getString( 0 ); }

    public void setAcknowledgementCode( String value ) { setString( 0, value ); }

    public String getMessageControlID() { return getString( 1 ); }

    public void setMessageControlID( String value ) { setString( 1, value ); }

    public String getTextMessage() { return getString( 2 ); }

    public void setTextMessage( String value ) { setString( 2, value ); }

    public String getErrorConditionIdentifier() { return getString( 3 ); }

    public void setErrorConditionIdentifier( String value ) { setString( 3, value ); }

    public String getErrorConditionText() { return getString( 4 ); }

    public void setErrorConditionText( String value ) { setString( 4, value ); }

    ValueType[] getFieldTypes() { return valueTypes; }

}
