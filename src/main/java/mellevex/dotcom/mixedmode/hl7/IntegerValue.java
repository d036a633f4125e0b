/*
 * Wraps a long as an INTEGER value, written as one decimal line and read back from one line after
 * skipping blanks.
 */
package mellevex.dotcom.mixedmode.hl7;

import java.io.IOException;
import java.io.PrintWriter;

public class IntegerValue extends Value {

	long value;

	public IntegerValue( long value ) {
		super( ValueType.INTEGER );
		this.value = value;
	}

	IntegerValue() {
		super( ValueType.INTEGER );
		this.value = 0;
	}

	public long getValue() {
		return value;
	}

	public void setValue( long value ) {
		this.value = value;
	}

	@Override
	void write( PrintWriter out ) {
		out.println( String.valueOf( value ) );
	}

	@Override
	boolean read( PbHl7Reader in ) throws IOException {
		in.skipBlanks();
		String v = in.getLine();
		// Parses with Integer.valueOf; non-numeric text, a null line or a number outside the int
		// range makes read return false and leaves value unchanged.
		try { value = Integer.valueOf( v ); }
		catch ( Exception e ) { return false; }
		return true;
	}

	@Override
	public boolean equals( Object obj ) {
		if ( obj instanceof IntegerValue ) return value == ((IntegerValue) obj).value;
		return false;
	}

}
