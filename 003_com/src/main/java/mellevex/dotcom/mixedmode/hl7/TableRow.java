/*
 * Holds one row as a fixed-size list of typed Value fields, indexed by column, and reads and
 * writes it in a line-based text form. write emits one "Col[n] type value" entry per field. read
 * parses such entries until an "END Row" line, checking each type against getFieldTypes, which
 * subclasses supply. The typed getters and setters turn wrong types and failed conversions into
 * null instead of errors.
 */
package mellevex.dotcom.mixedmode.hl7;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TableRow
{
    protected ArrayList<Value> fields;

    /**
     * Fills in numFields null entries so that read and the setters can use fields.set at any
     * column index below numFields.
     */
    TableRow( int numFields )
    {
        fields = new ArrayList<>( numFields );
        for( int i = 0; i < numFields; i++ )
        {
            fields.add( i, null );
        }
    }

    /**
     * Expected ValueType per column index; readField rejects a value whose declared type differs.
     */
    abstract ValueType[] getFieldTypes();

    /**
     * Reads the type word after the column tag and then the value. A type word that
     * ValueType.fromString does not recognise skips the rest of the line and yields null. A known
     * type that does not match the column, or a column beyond getFieldTypes, becomes an
     * HL7Exception.
     */
    private Value readField( PbHl7Reader in, int ndx )
            throws HL7Exception, IOException
    {
        Value value = null;
        in.skipBlanks();
        String typeStr = in.readWord();
        ValueType type = ValueType.fromString( typeStr );
        if( type == null )
        {
            in.skipLine();
            return value;
        }
        try
        {
            ValueType validType = getFieldTypes()[ndx];
            if( type != validType )
            {
                throw new HL7Exception( validType + " value was expected but received " + type
                        + " in " + getClass().getSimpleName() + "/col[" + ndx + "]: " + in.readLine() );
            }
            // The value class is created through its no-arg constructor; when value.read returns
            // false, null is stored rather than a partly read value.
            value = (Value)type.valueClass.getDeclaredConstructor().newInstance();
            if( !value.read( in ))
            {
                value = null;
            }
        }
        catch( IndexOutOfBoundsException e )
        {
            throw new HL7Exception( "Invalid field index " + ndx + " in " + getClass().getSimpleName() );
        }
        catch( InstantiationException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException | NoSuchMethodException | SecurityException e )
        {
            throw new HL7Exception( type + " value could not be stored for " + getClass().getSimpleName() + "/col[" + ndx + "]: " + in.readLine() );
        }
        return value;
    }

    /**
     * Parses Col[n] entries until an END Row line or the end of input; any other word is an error.
     * Columns may come in any order, and columns not read keep their earlier value.
     */
    void read( PbHl7Reader in )
            throws IOException, HL7Exception
    {
        while( !in.isEof() )
        {
            String word = in.readWord();
            // An END line that does not start with Row is an error, since a row block can only be
            // closed by its own END Row.
            if( word.equals( "END" ))
            {
                in.skipBlanks();
                String line = in.readLine();
                if( line.startsWith( "Row" ))
                {
                    break;
                }
                throw new HL7Exception( "Unexpected END clause (a Row was expected): '" + line + "'" );
            }
            Pattern p = Pattern.compile( "Col\\[(\\p{Digit}+)\\]" );
            Matcher m = p.matcher( word );
            if( !m.matches() )
            {
                throw new HL7Exception( "A Column was expected. Received '" + word + "'" );
            }

            try
            {
                // The pattern admits only digits, so a NumberFormatException here means the number
                // is too large for an int.
                int ndx = Integer.valueOf( m.group( 1 ));
                Value v = readField( in, ndx );
                fields.set( ndx, v );
            }
            catch( NumberFormatException e )
            {
                throw new HL7Exception( "Unrecognized column index: '" + m.group( 1 ) + "'" );
            }
        }

    }

    void write( PrintWriter out )
    {
        int ndx = 0;
        for( Value col : fields )
        {
            out.print( "Col[" );
            out.print( ndx++ );
            out.print( "] " );
            // Null fields are written with the type word "Unknown" and the value NULL.
            if( col == null )
            {
                out.print( "Unknown" );
                out.println( " NULL" );
                continue;
            }
            out.print( col.getType().value );
            out.print( " " );
            col.write( out );
        }
    }

    /**
     * Returns null for an empty column or one holding a non-string value instead of throwing; an
     * index out of range still throws.
     */
    String getString( int ndx )
    {
        String v = null;
        try
        {
            v = ((StringValue)fields.get( ndx )).getValue();
        }
        catch( ClassCastException | NullPointerException e )
        {
            v = null;
        }
        return v;
    }

    /**
     * If StringValue rejects the value with an HL7Exception, the column is cleared to null.
     */
    void setString( int ndx, String value )
    {
        try
        {
            fields.set( ndx, new StringValue( value ));
        }
        catch( HL7Exception e )
        {
            fields.set( ndx, null );
        }
    }

    Date getDate( int ndx )
    {
        Date v = null;
        try
        {
            v = ((DateTimeValue)fields.get( ndx )).getValue();
        }
        catch( ClassCastException | NullPointerException e )
        {
            v = null;
        }
        return v;
    }

    /**
     * Same rule as setString: a DateTimeValue that cannot be built leaves the column null.
     */
    void setDate( int ndx, Date value )
    {
        try
        {
            fields.set( ndx, new DateTimeValue( value ));
        }
        catch( HL7Exception e )
        {
            fields.set( ndx, null );
        }
    }

    /**
     * Rows are equal when they have the same class and equal field lists. On a field mismatch it
     * prints both sizes and only the indexes where exactly one side is null, not differing
     * non-null values.
     */
    @Override
    public boolean equals( Object obj )
    {
        if( obj instanceof TableRow )
        {
            TableRow row = (TableRow)obj;
            if( !getClass().equals( row.getClass() ))
            {
                System.out.println( "TableRow class mismatch: "
                        + "Expected '" + getClass().getName() + "'; "
                        + "Actual: '" + row.getClass().getName() + "'" );
                return false;
            }
            if( !fields.equals( row.fields ))
            {
                System.out.println( "Fields mismatch in " + getClass().getName() );
                System.out.println( "Size expected: " + fields.size() + "; actual: " + row.fields.size() );
                for( int i = 0; i < Math.min( fields.size(), row.fields.size() ); i++ )
                {
                    Value expected = fields.get( i );
                    Value actual = row.fields.get( i );
                    if( expected == null )
                    {
                        if( actual != null )
                        {
                            System.out.println( "Value[" + i + "] mismatch. expected: null; actual: '" + actual + "'" );
                        }
                    }
                    else if( actual == null )
                    {
                        System.out.println( "Value[" + i + "] mismatch. expected: '" + expected + "'; actual: null" );

                    }
                }
                return false;
            }
        }
        else
        {
            System.out.println( "Object<" + ( obj == null ? "null" : obj.getClass().getName() ) + "> is not a " + TableRow.class.getName() );
            return false;
        }
        return true;
    }
}
