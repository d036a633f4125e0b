/*
 * A string field value, written as quoted text in which '#' escapes quotes and itself. The
 * no-argument constructor, used when a row reads a field, leaves the value null until read fills
 * it; the other constructor and setValue refuse null.
 */
package mellevex.dotcom.mixedmode.hl7;

import java.io.IOException;
import java.io.PrintWriter;

public class StringValue extends Value
{
	String value;

	public StringValue(String value) throws HL7Exception
	{
		super(ValueType.STRING);
		if (value == null)
		{
			throw new HL7Exception("Unexpected value for HL7 string: null");
		}
		this.value = value;
	}

	public StringValue()
	{
		super(ValueType.STRING);
		value = null;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value) throws HL7Exception
	{
		if (value == null)
		{
			throw new HL7Exception("Unexpected value for HL7 string: null");
		}
		this.value = value;
	}


	@Override
	protected void write(PrintWriter out)
	{
		// For example, the value a"b# is written as "a#"b##", followed by a line end.
		out.write("\"");
		int len = value.length();
		for (int i = 0; i < len; i++)
		{
			char c = value.charAt(i);
			// '#' escapes quotes and itself
			if (c == '#' || c == '"')
			{
				out.write('#');
			}
			out.write(c);
		}
		out.println("\"");
	}

	@Override
	protected boolean read(PbHl7Reader in) throws IOException
	{
		in.skipBlanks();
		StringBuilder output = new StringBuilder(512);

		in.mark(1);
		int ch;
		// A field that does not start with a quote has no value: its line is skipped, and false
		// makes the row store null.
		if ((ch = in.read()) != '\"')
		{
			in.reset();
			in.skipLine();
			return false;
		}
		boolean isEscaped = false;
		while (true)
		{
			ch = in.read();
			// The character after a '#' is kept as is, even a quote, so "a#"b##" reads back as
			// a"b#. The first unescaped quote ends the value, and the rest of its line is skipped.
			if (isEscaped)
			{
				isEscaped = false;
			}
			else if (ch == '"')
			{
				value = output.toString();
				in.skipLine();
				return true;
			}
			else if (ch == '#')
			{
				isEscaped = true;
				continue;
			}
			output.appendCodePoint(ch);
		}
	}


	@Override
	public boolean equals(Object obj)
	{
		// Besides returning false, a mismatch is printed to standard output.
		if (obj instanceof StringValue)
		{
			if (!value.equals(((StringValue) obj).value))
			{
				System.out.println(
					"String value mismatch: expected: '" + value + "'; actual: '" +
						((StringValue) obj).value + "'");
				return false;
			}
			return true;
		}

		if (obj == null)
		{
			System.out.println("Object is null. Expected '" + value + "'");
		}
		else
		{
			System.out.println(
				"Object<" + obj.getClass().getName() + "> is not a " + StringValue.class.getName());
		}
		return false;
	}

	@Override
	public String toString()
	{
		if (value == null)
		{
			return "StringValue<null>";
		}
		else
		{
			return "StringValue<'" + value + "'>";
		}
	}

}
