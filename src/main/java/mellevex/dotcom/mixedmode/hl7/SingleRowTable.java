/*
 * A table that holds exactly one row, which the constructor creates reflectively so getRow never
 * returns null. read fills that row from a "Row[0]" block and rejects any other row index or a
 * second row.
 */
package mellevex.dotcom.mixedmode.hl7;

import java.io.IOException;

public abstract class SingleRowTable<R extends TableRow> extends Table<R>
{
	R theRow;

	public SingleRowTable(Class<R> clazz) throws ReflectiveOperationException
	{
		super(clazz);
		theRow = clazz.getDeclaredConstructor().newInstance();
		rows.add(theRow);
	}

	public R getRow()
	{
		return theRow;
	}

	@Override
	void read(PbHl7Reader in) throws IOException, HL7Exception
	{
		boolean hasRow = false;
		while (!in.isEof())
		{
			String line = in.getLine();

			if (line.startsWith("END Table"))
			{
				return;
			}
			else if (!line.startsWith("Row"))
			{
				throw new HL7Exception("A table row was expected. Received '" + line + "'");

			}
			else if (!line.equals("Row[0]"))
			{
				throw new HL7Exception("Invalid row, a 0 index was expected. Received '" + line + "'");
			}
			else
			{
				if (hasRow)
				{
					throw new HL7Exception("Only a single row was expected for " + getClass().getSimpleName());
				}
				theRow.read(in);
				hasRow = true;
			}
		}
		// Input that ends without a row is an error, but an "END Table" line returns at once and
		// leaves the constructed row unchanged.
		if (!hasRow)
		{
			throw new HL7Exception("No row was received for " + getClass().getSimpleName());
		}
	}

}
