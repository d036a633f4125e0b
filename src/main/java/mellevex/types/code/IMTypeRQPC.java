/*
 * Coded-entry type whose mod-file entries are written under sequence tag (0032,1064).
 */
package mellevex.types.code;

public class IMTypeRQPC extends IMTypeCodedEntry
{
// RQPC
	final static String SEQUENCE_TAG = "(0032,1064)";

	@Override
	String getSequenceTag ()
	{
		return SEQUENCE_TAG;
	}
}
