/*
 * Base for a typed field value that writes itself and reads itself, returning false when no value
 * was present.
 */
package mellevex.dotcom.mixedmode.hl7;

import java.io.IOException;
import java.io.PrintWriter;

public abstract class Value
{
	ValueType type;

	public Value(ValueType type)
	{
		this.type = type;
	}

	public ValueType getType()
	{
		return type;
	}

	abstract void write(PrintWriter out);

	abstract boolean read(PbHl7Reader in) throws IOException;
}
