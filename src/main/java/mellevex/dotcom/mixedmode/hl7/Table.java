/*
 * Base for a list of rows of one row class in a line-based text format. write puts each row
 * between "Row[n]" and "END Row[n]" lines, counting from 0, and subclasses supply read. equals
 * compares row class, then rows in order, and prints the kind of mismatch to standard output.
 */
package mellevex.dotcom.mixedmode.hl7;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedList;

public abstract class Table<R extends TableRow>
{
	protected Class<R>           clazz;
	protected LinkedList<R> rows;

	public Table(Class<R> clazz) throws ReflectiveOperationException
	{
		this.clazz = clazz;
		this.rows = new LinkedList<R>();
	}

	public int getRowCount()
	{
		return rows.size();
	}

	public R getRow(int ndx) throws IndexOutOfBoundsException
	{
		return rows.get(ndx);
	}

	abstract void read(PbHl7Reader in) throws IOException, HL7Exception;

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof Table)
		{
			Table tbl = (Table) obj;
			// Tables for different row classes are unequal even when both are empty.
			if (!clazz.equals(tbl.clazz))
			{
				System.out.println("Table clazz mismatch: Expected '" + clazz.getName() + "'; Actual: '" + tbl.clazz.getName() + "'");
				return false;
			}
			if (!rows.equals(tbl.rows))
			{
				System.out.println("Rows mismatch in "+ getClass().getName());
				System.out.println("Size expected: " + rows.size() + "; actual: " + tbl.rows.size());
				return false;
			}
			return true;
		}

		System.out.println("Object<" + obj.getClass().getName() + "> is not a " + Table.class.getName());
		return false;
	}

	public void write(PrintWriter out)
	{
		int ndx = 0;
		for (R row : rows)
		{
			out.print("Row[");
			out.print(ndx);
			out.println("]");

			row.write(out);
			out.print("END Row[");
			out.print(ndx);
			out.println("]");
			ndx++;
		}
	}

}
