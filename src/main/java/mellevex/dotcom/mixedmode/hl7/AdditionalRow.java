/*
 * Holds one row of 29 extra study fields: referring physician address, institution, reading and
 * recording physician name parts, equipment details, body part, ten user fields, study
 * description, study date-time and retrieval source. Every accessor reads or writes one fixed
 * index in the inherited row storage through getString/setString, except index 27, which uses
 * getDate/setDate. The index each accessor uses must agree with the type at the same position in
 * valueTypes, which getFieldTypes returns.
 */
package mellevex.dotcom.mixedmode.hl7;

import java.util.Arrays;
import java.util.Date;

public class AdditionalRow extends TableRow {

    /**
     * One entry per field index, 0 to 28; the constructor passes this array's length as the field
     * count, so the size and the types stay in step.
     */
    static final ValueType[] valueTypes = new ValueType[29];

    static {
        Arrays.fill( valueTypes, ValueType.STRING );
        // Only the study date-time at index 27 is a date; the other 28 slots keep STRING from the
        // fill. This line must run after Arrays.fill, or the fill would overwrite it.
        valueTypes[27] = ValueType.DATE_TIME;
    }

    public AdditionalRow() { super( valueTypes.length ); }

    public String getRefPhysAddress() { return getString( 0 ); }

    public void setRefPhysAddress( String value ) { setString( 0, value ); }

    public String getInstitutionName() { return getString( 1 ); }

    public void setInstitutionName( String value ) { setString( 1, value ); }

    /**
     * Indices 2 to 6 hold the reading physician's name as first, last, middle, prefix and suffix;
     * the recording physician uses the same order at indices 7 to 11.
     */
    public String getReadingPhysFirst() { return getString( 2 ); }

    public void setReadingPhysFirst( String value ) { setString( 2, value ); }

    public String getReadingPhysLast() { return getString( 3 ); }

    public void setReadingPhysLast( String value ) { setString( 3, value ); }

    public String getReadingPhysMiddle() { return getString( 4 ); }

    public void setReadingPhysMiddle( String value ) { setString( 4, value ); }

    public String getReadingPhysPrefix() { return getString( 5 ); }

    public void setReadingPhysPrefix( String value ) { setString( 5, value ); }

    public String getReadingPhysSuffix() { return getString( 6 ); }

    public void setReadingPhysSuffix( String value ) { setString( 6, value ); }

    public String getRecordingPhysFirst() { return getString( 7 ); }

    public void setRecordingPhysFirst( String value ) { setString( 7, value ); }

    public String getRecordingPhysLast() { return getString( 8 ); }

    public void setRecordingPhysLast( String value ) { setString( 8, value ); }

    public String getRecordingPhysMiddle() { return getString( 9 ); }

    public void setRecordingPhysMiddle( String value ) { setString( 9, value ); }

    public String getRecordingPhysPrefix() { return getString( 10 ); }

    public void setRecordingPhysPrefix( String value ) { setString( 10, value ); }

    public String getRecordingPhysSuffix() { return getString( 11 ); }

    public void setRecordingPhysSuffix( String value ) { setString( 11, value ); }

    /**
     * Indices 12 to 15 describe the equipment and the body part examined.
     */
    public String getManufacturer() { return getString( 12 ); }

    public void setManufacturer( String value ) { setString( 12, value ); }

    public String getStationName() { return getString( 13 ); }

    public void setStationName( String value ) { setString( 13, value ); }

    public String getModelName() { return getString( 14 ); }

    public void setModelName( String value ) { setString( 14, value ); }

    public String getBodyPart() { return getString( 15 ); }

    public void setBodyPart( String value ) { setString( 15, value ); }

    /**
     * The ten user fields sit at consecutive indices 16 to 25, so getUserN uses index 15 + N; for
     * example, getUser7 reads index 22.
     */
    public String getUser1() { return getString( 16 ); }

    public void setUser1( String value ) { setString( 16, value ); }

    public String getUser2() { return getString( 17 ); }

    public void setUser2( String value ) { setString( 17, value ); }

    public String getUser3() { return getString( 18 ); }

    public void setUser3( String value ) { setString( 18, value ); }

    public String getUser4() { return getString( 19 ); }

    public void setUser4( String value ) { setString( 19, value ); }

    public String getUser5() { return getString( 20 ); }

    public void setUser5( String value ) { setString( 20, value ); }

    public String getUser6() { return getString( 21 ); }

    public void setUser6( String value ) { setString( 21, value ); }

    public String getUser7() { return getString( 22 ); }

    public void setUser7( String value ) { setString( 22, value ); }

    public String getUser8() { return getString( 23 ); }

    public void setUser8( String value ) { setString( 23, value ); }

    public String getUser9() { return getString( 24 ); }

    public void setUser9( String value ) { setString( 24, value ); }

    public String getUser10() { return getString( 25 ); }

    public void setUser10( String value ) { setString( 25, value ); }

    public String getStudyDescription() { return getString( 26 ); }

    public void setStudyDescription( String value ) { setString( 26, value ); }

    /**
     * Uses the date accessors because valueTypes marks index 27, alone among the fields, as
     * DATE_TIME.
     */
    public Date getStudyDateTime() { return getDate( 27 ); }

    public void setStudyDateTime( Date value ) { setDate( 27, value ); }

    public String getRetrievedFrom() { return getString( 28 ); }

    public void setRetrievedFrom( String value ) { setString( 28, value ); }

    /**
     * Returns the shared static type array, so every AdditionalRow instance gives back the same
     * array.
     */
    ValueType[] getFieldTypes() { return valueTypes; }

}
