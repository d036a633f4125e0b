package mellevex.types.enumeration;

import mellevex.util.LocalizedMessage;

public class IMTypeACTV extends IMTypeEnum
{
    /** Selectable values.
	 */
    public static String[] valueRange = {LocalizedMessage.getSimpleMessage("IMTYPEACTV_ACTIVE"),
										 LocalizedMessage.getSimpleMessage("IMTYPEACTV_NOT_ACTIVE")
	};


    public IMTypeACTV() {
	}

	/** Overrides the method defined in the base class IMTypeEnum. Returns valueRange[] above.
	 */
	public String[] enumValues() { return valueRange; }
}
