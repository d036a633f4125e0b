/*
 * Maps the one-letter codes "a" and "r" to the Allow/Restrict enum and back. Any other string,
 * null included, reads as Restrict.
 */
package mellevex.types.enumeration;

public class IMTypeAR extends IMTypeEnum
{
	public static final String ALLOW = "a";
	public static final String RESTRICT = "r";

	public enum Value
	{
		Allow,
		Restrict;
	}

	public static Value stringToValue(String value)
	{
		if (IMTypeAR.ALLOW.equals(value))
		{
			return Value.Allow;
		}
		else
		{
			return Value.Restrict;
		}
	}

	public static String valueToString(Value value)
	{
		switch (value)
		{
			case Allow:
				return IMTypeAR.ALLOW;
			case Restrict:
				return IMTypeAR.RESTRICT;
			default:
				return "";
		}
	}

}
