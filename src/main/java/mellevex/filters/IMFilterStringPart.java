/*
 * Turns one filter part, whose content, negation and strictness come from SharedFilterStringPart,
 * into an SQL condition, a query line or display text. getSQLClause picks among three forms: exact
 * equality, a match of one item in a backslash-delimited multi-value field, or LIKE patterns built
 * from wildcard segments. Each substituted value adds its own term, joined with OR, or with AND
 * plus inverted tests when the part is negated.
 */
package mellevex.filters;

import com.calretro.pacs.modules.gwt.descriptors.list.Const;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedFilterString;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedFilterStringPart;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedHelper;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.UserPropsInterface;
import com.calretro.pacs.toolbox.UserProps;

import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.util.List;
import java.util.Vector;

public class IMFilterStringPart extends SharedFilterStringPart {

	public IMFilterStringPart(SharedFilterString parent) {
		super(parent);
	}


	private static String[] sqlEncode(String[] vals, boolean isLikeUse) {
		String[] res = new String[vals.length];
		for (int i = 0; i < vals.length; i++) {
			res[i] = Helper.sqlEncode(vals[i], isLikeUse);
		}
		return res;
	}

	public String getSQLClause(String vr, String fieldName , boolean multipleType, UserPropsInterface userProps) {
		int strictness = getStrictness(false);
		if (strictness == 0 && multipleType) {
			String[] substContent = getSubstitutedContent(userProps);
			StringBuilder result = new StringBuilder();
			for (String cont : substContent) {
				cont = unEscape(cont);
				// Each value matches either the whole field or one item bounded by backslashes
				// once the field is wrapped in backslashes.
				result.append((m_isNegated ? " AND " : " OR ") + fieldName + (m_isNegated ? "!" : "") + "='" + Helper.sqlEncode(cont, false)+'\'');
				result.append((m_isNegated ? " AND" : " OR") + " concat('\\\\', " + fieldName + ",'\\\\') " + (m_isNegated ? "not " : "") + "like concat('%\\\\\\\\', '"+Helper.sqlEncode(cont, true)+"','\\\\\\\\%')");
			}
			// Drops the leading " OR " (4 characters) or " AND " (5 characters).
			return result.substring(m_isNegated ? 5 : 4);
		}
		boolean hasWildCard = containsWildcard(doSubstitution(m_content, true, userProps)[0]);
		if (strictness == 0 && !hasWildCard) {
			String[] substContent = getSubstitutedContent(userProps);
			StringBuilder result = new StringBuilder();
			for (String cont : substContent) {
				if ("PN".equals(vr)){
					cont = unEscape(cont);
					while (cont.endsWith("^")) {
						cont = cont.substring(0, cont.length()-1);
					}
					// For PN values, trailing '^' are dropped and the value must be followed only
					// by '^' characters, so "Doe^John^^" matches both "Doe^John" and "Doe^John^^".
					result.append((m_isNegated ? " AND (" : " OR (") + fieldName + (m_isNegated ? " NOT " : " ") + "like '" + Helper.sqlEncode(cont, false) + "%' AND " + fieldName + (m_isNegated ? " NOT " : " ") + "rlike '^" + Helper.replace(Helper.sqlEncode(cont, false), "^", "\\\\^")  + "\\\\^*$')");
				} else {
					cont = unEscape(cont);
					result.append((m_isNegated ? " AND " : " OR ") + fieldName + (m_isNegated ? "!" : "") + "='" + Helper.sqlEncode(cont, false)+'\'');
				}
			}
			return result.substring(m_isNegated ? 5 : 4);
		}
		List<StringBuilder> patternBuilders = new Vector<>();
		patternBuilders.add(new StringBuilder());
		String[] parts;
		// Wildcard content is used as is; strictness 1 adds a trailing '*' for a prefix match, and
		// any other nonzero strictness wraps the content in '*' for a substring match.
		if (hasWildCard) {
			parts = getStrictPrefixAndRest(m_content);
		} else if (strictness == 1) {
			parts = getStrictPrefixAndRest(m_content+'*');
		} else {
			parts = getStrictPrefixAndRest('*'+m_content+'*');
		}
		// Each pass appends the literal prefix, then '%' for a '*' or '_' for any other wildcard,
		// and continues after that character.
		while (parts[1].length() > 0) {
			String[] encParts = sqlEncode(doSubstitution(parts[0], userProps), true);
			if (encParts.length > 1) {
				// Several substituted values go through multiply, so patternBuilders can hold more
				// than one pattern, and each becomes its own LIKE term below.
				patternBuilders = multiply(patternBuilders, encParts);
			} else {
				append(patternBuilders, encParts[0]); 
			}
			if (parts[1].startsWith("*")) {
				append(patternBuilders, "%");
			} else {
				append(patternBuilders, "_");
			}
			parts = getStrictPrefixAndRest(parts[1].substring(1));
		}
		String[] encParts = sqlEncode(doSubstitution(parts[0], userProps), true);
		if (encParts.length > 1) {
			patternBuilders = multiply(patternBuilders, encParts);
		} else {
			append(patternBuilders, encParts[0]); 
		}
		StringBuilder result = new StringBuilder();
		for (StringBuilder pattern : patternBuilders) {
			result.append((m_isNegated ? " AND " : " OR ") + fieldName + (m_isNegated ? " NOT" : "") + " LIKE '"+ pattern + '\'');
		}
		return result.substring(m_isNegated ? 5 : 4);
	}

	public String getQRClause(String tag, boolean isStringArrayType, UserProps userProps) {
Helper.DEBUG("IMFilterString.getQRClause", Helper.throwable2String(new Throwable()));
		// The substituted values are reduced with getCommonPrefix using "*", and escapes are
		// removed before wildcards are added.
		String pattern = unEscape(getCommonPrefix(getSubstitutedContent(userProps), "*"));

		if (isStringArrayType) {
			pattern = '*'+pattern+'*';
		} else {
			int strictness = getStrictness(false);
			if (strictness != 0 && !containsWildcard()) {
				pattern = ((strictness == 1) ? "" : "*")+pattern+'*';
			}
		}

		boolean simplify = true;
		// Replacement repeats until the length stops shrinking, so any run of '*' ends up as one
		// '*'.
		while (simplify) {
			String p2 = SharedHelper.replace(pattern, "**", "*");
			simplify = p2.length() < pattern.length();
			if (simplify) {
				pattern = p2;
			}
		}

		// A part negated differently from its parent, or a pattern that is only "*", sends an
		// empty pattern; the tag line is still returned.
		if (isNegated() != m_parent.isNegated()) { //don't send anything
			pattern = "";
		}
		if ("*".equals(pattern)) {		
			pattern = "";
		}
		Helper.DEBUG("IMFilterStringPart.getQRClause", "returning ("+tag+") ["+pattern+"]\n");
		return '('+tag+") ["+pattern+"]\n";
	}

	/**
	 * When negated, each value gets the localized NOT word in front; the values are joined with
	 * Const.FILTER_OR.
	 */
	public String getDisplayValue(UserPropsInterface userProps) {
		String[] displayArray = getSubstitutedContent(userProps);
				String displayNOT = LocalizedMessage.getSimpleMessage("FILTER_NOT");
		if (m_isNegated) {
			for (int i = 0; i < displayArray.length; i++) {
				displayArray[i] = displayNOT + " " + displayArray[i];
			}
		}
		return String.join(Const.FILTER_OR, displayArray);
	}
}
