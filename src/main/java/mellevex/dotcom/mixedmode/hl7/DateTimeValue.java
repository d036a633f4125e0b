/*
 * Wraps a Date as a DATE_TIME value and converts it to and from the reader's text form. Writing
 * prints the date in the y/M/d H:m:s pattern, followed by a fixed " 0.000000 0" suffix. Reading
 * skips blanks, takes one line, treats a literal NULL as absent, and otherwise parses the line
 * with the same pattern, with milliseconds cleared.
 */
package mellevex.dotcom.mixedmode.hl7;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeValue extends Value {

    /**
     * Shared by write and read, so both use the same unpadded pattern, interpreted in the default
     * time zone.
     */
    static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat( "y/M/d H:m:s" );

    Date value;

    public DateTimeValue( Date date ) throws HL7Exception {
        super( ValueType.DATE_TIME );
        // Rejects null, so a value built through this constructor always holds a date; only the
        // no-argument constructor leaves it null until read or setValue fills it.
        if ( date != null ) value = date;
        else throw new HL7Exception( "Unexpected value for HL7 date: null" );
    }

    public DateTimeValue() {
        super( ValueType.DATE_TIME );
        value = null;
    }

    public Date getValue() { return value; }

    public void setValue( Date date ) throws HL7Exception {
        if ( date != null ) value = date;
        else throw new HL7Exception( "Unexpected value for HL7 date: null" );
    }

    @Override
    protected void write( PrintWriter out ) { out.print( DATE_FORMATTER.format( value ) ); out.println( " 0.000000 0" ); }

    @Override
    protected boolean read( PbHl7Reader in ) throws IOException {
        in.skipBlanks();
        String line = in.getLine();
        Calendar cal = Calendar.getInstance();
        // A NULL line returns false and leaves value as it was.
        if ( "NULL".equals( line ) ) return false;
        // A line that fails to parse throws an unchecked RuntimeException instead of returning
        // false, unlike the NULL case.
        try { cal.setTime( DATE_FORMATTER.parse( line ) ); cal.set( Calendar.MILLISECOND, 0 );  value = cal.getTime(); }
        catch ( ParseException e ) { throw new RuntimeException( "Parsing date string '" + line + "' failed." ); }
        return true;
    }

    @Override
    public boolean equals( Object obj ) {
        // Returns true only when both dates are equal; a date mismatch, or an argument that is not
        // a DateTimeValue, prints a diagnostic line to standard output before returning false.
        if ( obj instanceof DateTimeValue ) if ( value.equals( ((DateTimeValue) obj).value ) ) return true;
        else System.out.println( "DateTime value mismatch: expected: '" + this.value + "'; actual: '" + ((DateTimeValue) obj).value + "'" );
        else System.out.println( "Object<" + ( obj == null ? "null" : obj.getClass().getName() ) + "> is not a " + DateTimeValue.class.getName() );
        return false;
    }

    @Override
    public String toString() { return value == null ? "DateTimeValue<null>" : "DateTimeValue<'" + value + "'>"; }
}
