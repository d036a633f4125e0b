/*
 * One row of typed values kept by column index, written as one "Col[n] type value" line per
 * column. getFieldTypes gives the type each column must have. read checks each column's type word
 * against it, creates a Value of that type and lets the value parse its own text. The get and set
 * helpers read or replace a single string or date field.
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

	TableRow(int numFields)
	{
		// Every slot starts as null, so columns can be filled in any order; the row's size is
		// fixed here.
		fields = new ArrayList<>(numFields);
		for (int i = 0; i < numFields; i++)
		{
			fields.add(i, null);
		}
	}

	abstract ValueType[] getFieldTypes();

	private Value readField(PbHl7Reader in, int ndx) throws HL7Exception, IOException
	{
		in.skipBlanks();
		String typeStr = in.readWord();
		ValueType type = ValueType.fromString(typeStr);
		// A type word that ValueType does not recognise leaves the field null and skips the rest
		// of the line.
		if (type == null)
		{
			in.skipLine();
			return null;
		}

		try
		{
			// The type word must match the column's declared type exactly; an index past
			// getFieldTypes is caught below and reported as an invalid field index.
			ValueType validType = getFieldTypes()[ndx];
			if (type != validType)
			{
				throw new HL7Exception(validType + " value was expected but received " +
										   type + " in " + getClass().getSimpleName() + "/col[" + ndx + "]: " + in.readLine());
			}

			// Every value class needs a no-argument constructor; a value whose read returns false
			// is stored as null.
			Value value = (Value) type.valueClass.getDeclaredConstructor().newInstance();
			if (!value.read(in))
			{
				value = null;
			}
			return value;
		}
		catch (IndexOutOfBoundsException e)
		{
			throw new HL7Exception("Invalid field index " + ndx + " in " + getClass().getSimpleName());
		}
		catch (InstantiationException
			   | IllegalAccessException
			   | IllegalArgumentException
			   | InvocationTargetException
			   | NoSuchMethodException
			   | SecurityException
			e)
		{
			throw new HL7Exception(type + " value could not be stored for " + getClass().getSimpleName() +
									   "/col[" + ndx + "]: " + in.readLine());
		}
	}

	void read(PbHl7Reader in) throws IOException, HL7Exception
	{
		while (!in.isEof())
		{
			String word = in.readWord();
			// The row ends at an END whose line starts with "Row", such as the "END Row[0]" that
			// Table.write emits; any other END is an error.
			if (word.equals("END"))
			{
				in.skipBlanks();
				String line = in.readLine();
				if (!line.startsWith("Row"))
				{
					throw new HL7Exception("Unexpected END clause (a Row was expected): '" + line + "'");
				}
				return;
			}

			Pattern p = Pattern.compile("Col\\[(\\p{Digit}+)\\]");
			Matcher m = p.matcher(word);
			if (!m.matches())
			{
				throw new HL7Exception("A Column was expected. Received '" + word + "'");
			}
			try
			{
				// A digit run too large for an int, e.g. Col[99999999999], fails here and is
				// reported as an unrecognized column index.
				int ndx = Integer.valueOf(m.group(1));
				fields.set(ndx, readField(in, ndx));
			}
			catch (NumberFormatException e)
			{
				throw new HL7Exception("Unrecognized column index: '" + m.group(1) + "'");
			}
		}
	}

	void write(PrintWriter out)
	{
		int ndx = 0;
		for (Value col : fields)
		{
			out.print("Col[");
			out.print(ndx++);
			out.print("] ");
			// An empty field is written as "Unknown NULL"; a set field is written as its type
			// text, a space and the value's own output, which ends the line.
			if (col == null)
			{
				out.print("Unknown");
				out.println(" NULL");
			}
			else
			{
				out.print(col.getType().value);
				out.print(" ");
				col.write(out);
			}
		}
	}

	String getString(int ndx)
	{
		try
		{
			// An empty field or a field of another type gives null instead of throwing.
			return ((StringValue) fields.get(ndx)).getValue();
		}
		catch (ClassCastException | NullPointerException e)
		{
			return null;
		}
	}

	void setString(int ndx, String value)
	{
		try
		{
			fields.set(ndx, new StringValue(value));
		}
		catch (HL7Exception e)
		{
			// A value the constructor rejects, such as a null string, clears the field.
			fields.set(ndx, null);
		}
	}

	Date getDate(int ndx)
	{
		try
		{
			return ((DateTimeValue) fields.get(ndx)).getValue();
		}
		catch (ClassCastException | NullPointerException e)
		{
			return null;
		}
	}

	void setDate(int ndx, Date value)
	{
		try
		{
			fields.set(ndx, new DateTimeValue(value));
		}
		catch (HL7Exception e)
		{
			fields.set(ndx, null);
		}
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof TableRow)
		{
			TableRow row = (TableRow) obj;
			if (!getClass().equals(row.getClass()))
			{
				System.out.println("TableRow class mismatch: Expected '" + getClass().getName() + "'; Actual: '" + row.getClass().getName() + "'");
				return false;
			}
			if (!fields.equals(row.fields))
			{
				System.out.println("Fields mismatch in "+ getClass().getName());
				System.out.println("Size expected: " + fields.size() + "; actual: " + row.fields.size());
				int i = 0;
				// Only null-versus-value differences are printed per index; two present values are
				// compared by their own equals, which may print on its own.
				for (; i < Math.min(fields.size(), row.fields.size()); i++)
				{
					Value expected = fields.get(i);
					Value actual = row.fields.get(i);
					if (expected == null)
					{
						if (actual == null)
						{
							continue;
						}
						else
						{
							System.out.println("Value[" + i + "] mismatch. expected: null; actual: '"+ actual + "'");
						}
					}
					else if (actual == null)
					{
						System.out.println("Value[" + i + "] mismatch. expected: '"+ expected + "'; actual: null");
					}
					else
					{
						continue;
					}
				}
				return false;
			}
			return true;
		}

		System.out.println("Object<" + obj.getClass().getName() + "> is not a " + TableRow.class.getName());
		return false;


	}
}
