/*
 * Base for a list of rows of one TableRow subtype, keeping the row class for comparison. write
 * frames each row's own output between "Row[n]" and "END Row[n]" lines, and subclasses supply
 * read. equals compares the row class and then the rows, printing the first kind of mismatch to
 * standard output.
 */
package mellevex.dotcom.mixedmode.hl7;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedList;

public abstract class Table<R extends TableRow>
{
    /**
     * Row class compared by equals, so tables of different row types differ even when both are
     * empty.
     */
    protected Class<R> clazz;
    protected LinkedList<R> rows;

    public Table( Class<R> clazz )
        throws ReflectiveOperationException
    {
        this.clazz = clazz;
        this.rows = new LinkedList<>();
    }
    
    public int getRowCount()
    {
        return rows.size();
    }
    
    public R getRow( int ndx )
        throws IndexOutOfBoundsException
    {
        return rows.get( ndx );
    }
    
    abstract void read( PbHl7Reader in )
            throws IOException, HL7Exception;
    
    @Override
    public boolean equals( Object obj )
    {
        // Any Table subclass passes this check; only the row class and the rows decide equality.
        if( obj instanceof Table )
        {
            Table<?> tbl = (Table<?>)obj;
            if( !clazz.equals( tbl.clazz ))
            {
                System.out.println( "Table clazz mismatch: "
                        + "Expected '" + clazz.getName() + "'; "
                        + "Actual: '" + tbl.clazz.getName() + "'" );
                
                return false;
            }
            if( !rows.equals( tbl.rows ))
            {
                System.out.println( "Rows mismatch in " + getClass().getName() );
                System.out.println( "Size expected: " + rows.size() + "; actual: " + tbl.rows.size() );
                
                return false;
                
            }
        }
        else
        {
            System.out.println( "Object<" + ( obj == null ? "null" : obj.getClass().getName() ) + "> is not a " + Table.class.getName() );
            return false;
        }
        return true;
    }
    
    /**
     * Row indexes start at 0; the closing line is the one TableRow.read looks for to end a row.
     */
    public void write( PrintWriter out )
    {
        int ndx = 0;
        for( R row : rows )
        {
            out.print( "Row[" );
            out.print( ndx );
            out.println( "]" );
            
            row.write( out );
            
            out.print( "END Row[" );
            out.print( ndx );
            out.println( "]" );
            
            ++ndx;
        }
    }
}
