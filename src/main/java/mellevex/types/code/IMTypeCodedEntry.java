package mellevex.types.code;

import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.types.IMType;
import mellevex.types.string.IMTypeString;

/**
 * Abstract base type for all coded entry types.
 * Provides basic tools to convert between formats
 * and supplies base code for displaying and createModFileEntry().
 * <p>
 * The internal string representation of a coded entry is as follows:
 * <p>
 * Value{#}Scheme{#}Meaning
 * <p>
 * Value: The code value
 * <p>
 * Scheme: The coding scheme
 * <p>
 * #: #_SEP_#
 * <p>
 * Meaning: Optional code meaning
 */
public abstract class IMTypeCodedEntry extends IMType
{
	/**
	 * Construct an internal representation from entries<br>
	 * Note that the input entries must be of canonized
	 * if any constraints apply
	 */
	public static String toFieldValue (
		String value, 
		String scheme, 
		String meaning
	) {
		// Values are stored unchanged, so a value containing the separator will not parse back the
		// same way.
		return new CodedEntry(value, scheme, meaning).toFieldValue();
	}

	/**
	 * A null part is passed to IMTypeString as it stands; the meaning is always wrapped in
	 * parentheses, even when it is absent.
	 */
	String displayTextFromTypes (
		Session session,
		String value,
		String scheme,
		String meaning
	) {
		IMTypeString sType = new IMTypeString();

		return sType.displayText(session, value) +
					  " / " +
					  sType.displayText(session, scheme) +
					  "(" +
					  sType.displayText(session, meaning) +
					  ")";
	}

	/** Decode and call for a parsed form the displayTextFromTypes()
	 */
	@Override
	public String displayText (
		Session session, 
		String value
	) {
		// Empty input and the literal strings "null" and "NULL" all display as nothing.
		if (value == null ||
			value.equals("") ||
			"null".equals(value) ||
			"NULL".equals(value))
		{
			return "";
		}

		// A value that cannot be parsed displays as an empty string rather than throwing.
		try {
			CodedEntry codedEntry = CodedEntry.parse(value);

			return displayTextFromTypes(
				session,
				codedEntry.getValue(),
				codedEntry.getScheme(),
				codedEntry.getMeaning()
			);
		} catch (Throwable th) {
		}

		return "";
	}

	/** See toModString() of CodedEntry
	 */
	@Override
	public String createModFileEntry(
		String field, 
		String value,
		IMBaseFieldManager fm
	) {
		// A value that cannot be parsed, including null, yields an empty modification entry.
		try {
			CodedEntry codedEntry = CodedEntry.parse(value);

			return codedEntry.toModString(getSequenceTag());

		} catch (Throwable th) {
		}

		return "";
	}

	/** Abstract point for extending IMTypes.
	 * Must return the id of the sequence used 
	 * for modifying the record data.
	 */
	abstract String getSequenceTag ();
}
