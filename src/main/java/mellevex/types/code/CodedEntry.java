package mellevex.types.code;

import mellevex.util.Helper;

/**
 * One coded entry held as value, scheme and optional meaning, joined by SEPARATOR in its field
 * form.
 */
class CodedEntry {

    /**
     * Used as a regular expression by split, so it must contain no regex metacharacters.
     */
    static final String SEPARATOR = "#_SEP_#";

    String value;
    String scheme;
    String meaning;

    /**
     * Throws ArrayIndexOutOfBoundsException when the field holds no separator, because elements[1]
     * is read unconditionally.
     */
    public static CodedEntry parse(String fieldValue) {
        String[] elements = fieldValue.split(CodedEntry.SEPARATOR);

        String codeValue = elements[0];
        String codingScheme = elements[1];
        String codeMeaning = null;
        // A trailing empty meaning is dropped by split, so "A#_SEP_#B#_SEP_#" parses back with a
        // null meaning.
        if (elements.length > 2) {
            codeMeaning = elements[2];
        }
        return new CodedEntry(codeValue, codingScheme, codeMeaning);
    }

    CodedEntry(String value, String scheme, String meaning) {
        this.value = value;
        this.scheme = scheme;
        this.meaning = meaning;
    }

    public String getValue() {
        return value;
    }

    public String getScheme() {
        return scheme;
    }

    public String getMeaning() {
        return meaning;
    }

    /**
     * Always writes the second separator, even with no meaning, so "A" and "B" give
     * "A#_SEP_#B#_SEP_#".
     */
    public String toFieldValue() {
        StringBuilder sb = new StringBuilder(256);

        sb.append(value).append(CodedEntry.SEPARATOR)
                .append(scheme).append(CodedEntry.SEPARATOR);

        if (meaning != null) {
            sb.append(meaning);
        }

        return sb.toString();
    }
/*RQPC
-t "(0008,1032)/(0008,0100)" -r SH -v "CR3"
-t "(0008,1032)/(0008,0102)" -r SH -v "MODALITY"
-t "(0008,1032)/(0008,0104)" -r LO -v "Computed Radiography"
-t "(0032,1064)" -r SQ
-s "(0032,1064)" -t "(0008,0100)" -r SH -v "630.2"
-s "(0032,1064)" -t "(0008,0102)" -r SH -v "IC-9"
-s "(0032,1064)" -t "(0008,0104)" -r LO -v "Illegal Abortion"

-t "(0032,1064)"
-s "(0032,1064)" -t "(0008,0102)" -r SH -v "I10"
-s "(0032,1064)" -t "(0008,0100)" -r SH -v "D49.5"
-s "(0032,1064)" -t "(0008,0104)" -r LO -v "Neoplasm, uncertain behavior of other, eye"

*/
    public String toModString(String sequenceTag) {
        // Any failure returns an empty string instead of a partial command list.
        try {
            StringBuilder result = new StringBuilder(256);

			appendModFileSequence(result, sequenceTag);
            				
			// Each call is skipped when its value is null, so a null meaning emits no code meaning
			// line.
			appendModFileTag(result, sequenceTag, "(0008,0100)", "SH", value );
            appendModFileTag(result, sequenceTag, "(0008,0102)", "SH", scheme );
            appendModFileTag(result, sequenceTag, "(0008,0104)", "LO", meaning );

            return result.toString();
        } catch (Throwable th) {
        }
        return "";
    }

	/**
	 * Emits the line that declares the sequence, for example: -t "(0032,1064)" -r SQ.
	 */
	static void appendModFileSequence (
		StringBuilder sb,
		String sequenceTag
	) {
		sb.append ("-t \"").append (sequenceTag)
		  .append ("\" -r SQ\n");
	}
	
	/**
	 * Emits one item line inside the sequence; does nothing if tag, VR or value is null.
	 */
	static void appendModFileTag (
		StringBuilder sb,
		String sequenceTag, 
		String tag, 
		String vr, 
		String value
	) {
		if (tag == null || vr == null || value == null) {
			return;
		}
		// Backslashes are doubled before quotes are escaped; reversing the order would double the
		// backslash added for each quote.
		String vs = Helper.replace(value, "\\", "\\\\");
		vs = Helper.replace(vs, "\"", "\\\"");

		sb.append ("-s \"").append(sequenceTag).append("\"")
		  .append (" -t \"").append(tag).append ("\" -r ")
		  .append(vr).append(" -v \"").append(vs).append("\"\n");
	}
}
