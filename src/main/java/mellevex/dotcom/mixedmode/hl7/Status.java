/*
 * Maps numeric study and order statuses to outbound order labels and back. Constants are declared
 * from highest status to lowest.
 */
package mellevex.dotcom.mixedmode.hl7;

import java.util.EnumSet;

public enum Status
{
	STUDY_FINAL(100, "FINAL"),
	STUDY_PRELIMINARY(80, "PRELIMINARY"),
	STUDY_DICTATED(60, "DICTATED"),
	STUDY_READ(50, "READ"),
	STUDY_VIEWED(20, "VIEWED"),
	STUDY_UNVIEWED(0,"CM"),
	ORDER_COMPLETED(-5, "CM"),
	ORDER_IN_PROCESS(-20, "IP"),
	ORDER_CHECKED_IN(-30, "CI"),
	ORDER_SCHEDULED(-40, "SC"),
	ORDER_ORDERED(-80, "SC"),
	;

	int status;
	String outOrderLabel;

	static final EnumSet<Status>    HL7_ORDER_VALUES =
										  EnumSet.of(ORDER_COMPLETED, ORDER_IN_PROCESS, ORDER_CHECKED_IN, ORDER_SCHEDULED);

	Status(int status, String outOrderLabel)
	{
		this.status = status;
		this.outOrderLabel = outOrderLabel;
	}

	public static String getOutboundOrderLabel(int value)
	{
		for (Status s : values())
		{
			// The first constant at or below the value wins because of that order: 55 gives "READ"
			// and -25 gives "CI". Values below -80 fall through to "SC".
			if (value >= s.status)
			{
				return s.outOrderLabel;
			}
		}
		return Status.ORDER_SCHEDULED.outOrderLabel;
	}

	public static int getInboundOrderStatus(String value)
	{
		// Only the four order statuses are searched, so "CM" maps to -5, never to 0; an unknown
		// label gives -80.
		for (Status s : HL7_ORDER_VALUES)
		{
			if (s.outOrderLabel.equals(value))
			{
				return s.status;
			}
		}
		return Status.ORDER_ORDERED.status;
	}

}
