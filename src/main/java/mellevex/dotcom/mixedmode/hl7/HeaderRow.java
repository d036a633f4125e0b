/*
 * Holds the nine fields of a message header: sending and receiving application and facility
 * identifiers, the message date-time, the message event and type, the control ID and the version
 * ID. Index 4 is the only date field and uses getDate/setDate; all other fields are strings read
 * and written at fixed indices.
 */
package mellevex.dotcom.mixedmode.hl7;

import java.util.Arrays;
import java.util.Date;

public class HeaderRow extends TableRow {

    /**
     * Nine slots; the array length is the field count given to the superclass, and each accessor's
     * index must match its type here.
     */
    static final ValueType[] valueTypes = new ValueType[9];

    static {
        Arrays.fill( valueTypes, ValueType.STRING );
        // Changes only index 4; it must follow Arrays.fill, or the fill would reset it to STRING.
        valueTypes[ 4 ] = ValueType.DATE_TIME;
    }

    public HeaderRow() { super( valueTypes.length ); }

    public String getSendingApplicationEntityIdentifier() { return getString( 0 ); }

    public void setSendingApplicationEntityIdentifier( String value ) { setString( 0, value ); }

    public String getSendingFacilityEntityIdentifier() { return getString( 1 ); }

    public void setSendingFacilityEntityIdentifier( String value ) { setString( 1, value ); }

    public String getReceivingApplicationEntityIdentifier() { return getString( 2 ); }

    public void setReceivingApplicationEntityIdentifier( String value ) { setString( 2, value ); }

    public String getReceivingFacilityEntityIdentifier() { return getString( 3 ); }

    public void setReceivingFacilityEntityIdentifier( String value ) { setString( 3, value ); }

    public Date getDateTimeofMessage() { return getDate( 4 ); }

    public void setDateTimeofMessage( Date value ) { setDate( 4, value ); }

    public String getMessageTypeEvent() { return getString( 5 ); }

    public void setMessageTypeEvent( String value ) { setString( 5, value ); }

    public String getMessageTypeType() { return getString( 6 ); }

    public void setMessageTypeType( String value ) { setString( 6, value ); }

    /**
     * The control ID is at index 7 here, while AcknowledgmentRow keeps its own control ID at index
     * 1.
     */
    public String getMessageControlID() { return getString( 7 ); }

    public void setMessageControlID( String value ) { setString( 7, value ); }

    public String getVersionID() { return getString( 8 ); }

    public void setVersionID( String value ) { setString( 8, value ); }

    /**
     * Returns the static array shared by every HeaderRow instance.
     */
    ValueType[] getFieldTypes() { return valueTypes; }

}
