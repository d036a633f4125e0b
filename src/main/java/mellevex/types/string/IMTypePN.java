/*
 * Person-name field type built on the string type. Values are stored as five '^'-separated parts:
 * family, first, middle, prefix, suffix. The class formats these values through ten-slot name
 * formats, builds HTML or JavaScript input controls, and rebuilds a value from the submitted
 * sub-fields. It also turns person-name filter patterns into display text, query clauses, SQL
 * clauses and in-memory matches. Each filter method first checks IMFilterPNString.isFilterPNStyle
 * and hands any other pattern to the superclass. getNameFormat picks a format from a name carrying
 * a custom definition, then from the user or server configuration, and finally from
 * DEFAULTFORMATMAP.
 */
package mellevex.types.string;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedFilterStringPart;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedHelper;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.MahagoniToolbox;
import com.calretro.pacs.viewer.generate.generatedFiles.NameFormat;
import com.calretro.pacs.viewer.reader.configs.ConfigIONameFormat;

import mellevex.filters.IMFilter;
import mellevex.filters.IMFilterPNString;
import mellevex.filters.IMFilterPersonName;
import mellevex.filters.IMFilterString;
import mellevex.filters.IMFilterStringBase;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.pointer.FieldInstancePointer;
import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.ValTokenizer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * IMType for a person name
 **/
public class IMTypePN extends IMTypeString {
	
	/**
	 * The empty body discards every debug message routed through this hook for this type.
	 */
	@Override
	protected void debug(String debugMessage) {
	}

	/**
	 * Fallback formats keyed by format name, used when no configured format text exists;
	 * getNameFormat hands out clones so callers cannot alter these arrays.
	 */
	private static Map<String, String[]> DEFAULTFORMATMAP = new HashMap<String, String[]>();
	public static final String LISTNAMEFORMAT = "ListNameFormat";
	public static final String DEFAULTNAMEFORMAT = "DefaultNameFormat";
	/**
	 * A format name with this prefix carries its own URL-encoded, newline-separated definition
	 * after the prefix.
	 */
	public static final String CUSTOMNAMEFORMATPREF = "custom:";
	/**
	 * The order matches the part positions in a stored value, and the length of five bounds the
	 * part loops in displayNameByFormat, displayFilter and isMatching.
	 */
	public static final String[] NAMEPARTS = {"MELVILOR_DICOMSRV_FAMILY_NAME", "MELVILOR_DICOMSRV_FIRST_NAME",
			"MELVILOR_DICOMSRV_MIDDLE_NAME", "MELVILOR_DICOMSRV_PREFIX", "MELVILOR_DICOMSRV_SUFFIX"};
	
	// name format: pairs of [$name part index] [ending]
	static {
		// Family name plus comma, first, middle, an empty slot that skips the prefix, then suffix
		// plus period; "Doe^John^B^Mr.^jr" renders as "Doe, John B jr.".
		String[] listFormat = {"$0", ",", "$1", "", "$2", "", 
				"", "", "$4", "."};
		DEFAULTFORMATMAP.put(LISTNAMEFORMAT, listFormat);
		// Prefix, first, middle, family, suffix; "Doe^John^B^Mr.^jr" renders as "Mr. John B. Doe
		// jr.", with no second period after "Mr." because the result already ends with the ending.
		String[] defaultFormat = {"$3", ".", "$1", "", "$2",
				".", "$0", "", "$4", "."};
		DEFAULTFORMATMAP.put(DEFAULTNAMEFORMAT, defaultFormat);
	}

	@Override
	public String displayFilter(Session session, String patternList) {
		// Empty patterns and patterns not in person-name filter style are rendered by the string
		// type.
		if ((patternList == null) || (patternList.length() == 0) || (!IMFilterPNString.isFilterPNStyle(patternList))) {
			return super.displayFilter(session, patternList);
		}
		IMFilterPNString fs = new IMFilterPNString();
		try {
			fs.parseFilterString(patternList);
		} catch (EPException e) {
			Helper.DEBUG("IMTypePN.displayFilter", Helper.throwable2String(e));
			// A person-name pattern that fails to parse is shown as a localized error text instead
			// of being summarized.
			return "<b><i>" + LocalizedMessage.getSimpleMessage("IMTYPEPN_FORMAT_ERROR") + "</i></b>";
		}

		// CBSIGNS is indexed by strictness, and negation shifts the index by 3; parentheses are
		// added only when the non-negated sign for this strictness is non-empty.
		boolean shouldCaret = EPTypeShared.CBSIGNS[fs.getStrictness()].length() > 0;
		String result = "<b>"
				+ EPTypeShared.CBSIGNS[fs.getStrictness() + (fs.isNegated() ? 3 : 0)]
				+ (shouldCaret ? "(" : "");
		boolean isFirst = true;
		// Keys must equal what IMFilterPersonName.getNamePartNameDB returns; any other key makes
		// getProperty return null, which the concatenation prints as "null".
		Properties localizedPartNames = new Properties();
		localizedPartNames.put("Pref", LocalizedMessage.getSimpleMessage("PN_PREFIX"));
		localizedPartNames.put("First", LocalizedMessage.getSimpleMessage("PN_FIRSTNAME"));
		localizedPartNames.put("Middle",LocalizedMessage.getSimpleMessage("PN_MIDDLENAME"));
		localizedPartNames.put("Last", LocalizedMessage.getSimpleMessage("PN_LASTNAME"));
		localizedPartNames.put("Suf",LocalizedMessage.getSimpleMessage("PN_SUFIX"));
      
		// Lists only restrictive parts as "Label: alternatives", separated by commas; the closing
		// and reopening of <b> around values keeps labels bold and values plain.
		for (int i = 0; i < NAMEPARTS.length; i++) {
			if (!fs.isRestrictive(i)) {
				continue;
			}
			String resultPart = (isFirst ? "" : ", ") 
					+ localizedPartNames.getProperty(IMFilterPersonName.getNamePartNameDB(i)) + ": ";
			if (fs.isFalse(i)) {
				resultPart += "</b><i>" + LocalizedMessage.getSimpleMessage("termFALSE") + "</i><b>";
			} else {
				SharedFilterStringPart[] fsps = fs.getFilterStringParts(i);
				boolean isFirst2 = true;
				for (int j = 0; j < fsps.length; j++) {
					// Alternatives flagged false are left out, and the rest are joined with the
					// localized, upper-cased OR term.
					if (fsps[j].isFalse()) {
						continue;
					}
					if (!isFirst2) {
						resultPart += " " + LocalizedMessage.getSimpleMessage("termOR").toUpperCase() + " "; 
					}
					isFirst2 = false;
					String content = fsps[j].getContent(false, false);
					String pure = fsps[j].getContent(true, false);
					// The pure content (first flag true) decides emptiness, so an alternative
					// whose pure form is empty is shown as the localized EMPTY term.
					if ((pure == null) || ("".equals(pure))) {
						content = "<i>" + LocalizedMessage.getSimpleMessage("termEMPTY") + "</i>";
					}
					resultPart += "</b>" + Helper.htmlEncode(content) + "<b>";
				}
			}
			isFirst = false;
			result += resultPart;
		}
		// isFirst still true means no part restricted anything, so the summary reads as the
		// localized ANYTHING term.
		if (isFirst) {
			result += "<i>" + LocalizedMessage.getSimpleMessage("termANYTHING") + "</i>";
		}
		result += (shouldCaret ? ")" : "") + "</b>";

		return result;
	}
	
	@Override
	public IMFilter getFilter(int filterMode) {
		return new IMFilterPersonName(filterMode);
	}

	@Override
	public String createQRClause(Session session, String tag, String pattern) {
		// Non-person-name patterns, and person-name patterns that fail to parse, both get the
		// string type's query clause.
		if (!IMFilterPNString.isFilterPNStyle(pattern)) {
			return super.createQRClause(session, tag, pattern);
		}
		IMFilterPNString fs = new IMFilterPNString();
		try {
			fs.parseFilterString(pattern);
		} catch (EPException ime) {
			Helper.DEBUG("IMTypePN.createQRClause", ime.getMessage());
			return super.createQRClause(session, tag, pattern);
		}
		return fs.getQRClause(tag, false);
	}

	@Override
	public String displayText(Session session, String value) {
		// Plain display uses the list format, not DefaultNameFormat.
		return displayListText(session, value);
	}

	public static String displayListText(Session session, String value) {
		if (null == value || value.length() == 0) {
			return "";
		}
		// LISTNAMEFORMAT has a built-in default, so the format passed on is never null here.
		return displayNameByFormat(value, getNameFormat(session, LISTNAMEFORMAT));
	}
	
	public static String[] getListNameFormat(Session session) {
		return getNameFormat(session, LISTNAMEFORMAT);
	}
	
	/**
	 * Takes an already fetched format, for example from getListNameFormat, so many values can be
	 * formatted without reloading the configuration each time.
	 */
	public static String displayListText(String value, String[] nameFormat) {
		if (null == value || value.length() == 0) {
			return "";
		}
		return displayNameByFormat(value, nameFormat);
	}
	
	/**
	 * Returns a fresh ten-entry array of alternating part selectors and endings, or null for an
	 * unknown name with no configured text.
	 */
	public static String[] getNameFormat(Session session, String formatName) {
		String[] listFormat = new String[10];
		// a custom format carries its URL-encoded definition in the name itself
		String strFormat = formatName.startsWith(CUSTOMNAMEFORMATPREF) ? Helper.URLDecodeUTF8(formatName.
				substring(CUSTOMNAMEFORMATPREF.length())) : getConfigNameFormat(session, formatName);
		// Successive newline-separated tokens fill the slots in order; tokens beyond ten are
		// ignored, and unfilled slots become "" so later index reads never see null.
		if (strFormat != null && strFormat.length() > 0) {
			ValTokenizer tokenizer = new ValTokenizer(strFormat, '\n', false);
			int i;
			for (i = 0; tokenizer.hasMoreTokens() && i < listFormat.length; i++) {
				listFormat[i] = tokenizer.nextToken();
			}
			for (; i < listFormat.length; i++) {
				listFormat[i] = "";
			}
		} else {
			// Reached for empty or missing configuration; names other than the two defaults,
			// including custom names with an empty definition, yield null.
			listFormat = DEFAULTFORMATMAP.get(formatName);
		}
		return listFormat == null ? null : (String[])listFormat.clone();
	}
	
	/**
	 * Without a session the server-wide configuration is read, otherwise the user's; a missing
	 * configuration or a parse error returns null, which sends getNameFormat to the defaults.
	 */
	private static String getConfigNameFormat(Session session, String formatName) {
		try {
			NameFormat conf = session == null ? 
					ConfigIONameFormat.INSTANCE.loadServerTag(true) :
					ConfigIONameFormat.INSTANCE.loadUserTag(session, true);
			if (conf == null) {
				return null;
			}
			return conf.getTagString(formatName);
		} catch (OwnXMLParseException e) {
			return null;
		}
	}
	
	/**
	 * format must be non-null with at least one entry. Its entries are joined with newlines, the
	 * same layout getNameFormat splits, and stored as the session user's setting under formatName.
	 */
	public void setNameFormat(Session session, String formatName, String[] format) {
		String formatStr = format[0];
		for (int i = 1; i < format.length; i++) {
			formatStr += "\n" + format[i];
		}
		try {
			new NameFormat().add(formatName, new TagString(formatStr));
		} catch (OwnXMLParseException e) {
			e.printStackTrace();
		}
		ConfigIONameFormat.INSTANCE.setUserElem(session, formatName, formatStr);
	}
	
	/**
	 * Always yields exactly ten lines joined by nine newlines; a null array, a short array or null
	 * entries give empty lines. {"$0", ","} becomes "$0\n,\n\n\n\n\n\n\n\n".
	 */
	public static String convertToSave(String[] format) {
		StringBuilder formatStr = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			if (i > 0) {
				formatStr.append("\n");
			}
			formatStr.append((format != null && format.length > i && format[i] != null) ? format[i] : "" );
		}
		return formatStr.toString();
	}
	
	/**
	 * String.split drops trailing empty strings, so "$0\n,\n\n\n\n\n\n\n\n" splits into two
	 * entries and the loop pads back to ten; a null input gives ten empty entries.
	 */
	public static String[] convertFromLoad(String format) {
		String[] from = (format == null) ? null : format.split("\n");
		String[] formatArray = new String[10];		
		for (int i = 0; i < 10; i++) {
			formatArray[i] = (from != null && from.length > i && from[i] != null) ? from[i] : "";
		}
		return formatArray;
	}

	public static String displayOrdinaryText(Session session, String value) {
		if (null == value || value.length() == 0) {
			return "";
		}
		return displayNameByFormat(value, getNameFormat(session, DEFAULTNAMEFORMAT));
	}

	/**
	 * A name that resolves to no format falls back to DefaultNameFormat.
	 */
	public String displayNameByFormat(Session session, String name, String formatName) {
		String[] format = getNameFormat(session, formatName);
		if (format == null) {
			return displayOrdinaryText(session, name);
		}
		return displayNameByFormat(name, format);
	}

	/**
	 * format needs at least ten entries, because the slot reads happen outside the try. A selector
	 * other than "$0" to "$4" throws inside the try and is ignored, so that pair adds nothing.
	 */
	protected static String displayNameByFormat(String value, String[] format) {
		String[] name = divideName(value, false);
		if (name == null) {
			return value;
		}
		String result = "";
		for (int i = 0; i < NAMEPARTS.length; i++) {
			String part = format[2 * i];
			String ending = format[2 * i + 1];
			if (part.length() > 0 && part.startsWith("$")) {
				try {
					int j = Integer.parseInt(part.substring(1));
					// An empty name part adds nothing, not even its ending, so absent parts leave
					// no stray punctuation; trim removes the last separating space.
					if (name[j].length() > 0) {
						result += name[j];
						if ((ending.length() > 0) && !result.endsWith(ending)) {
							result += ending;
						}
						result += " ";
					}
				} catch (Throwable e) {
				}
			}
		}
		return result.trim();
	}

	/**
	 * canonize value to five '^'-separated name parts
	 */
	@Override
	public String canonizeSingle(String value) {
		// Empty input becomes five empty parts; otherwise the first token is taken and four more
		// are appended, each "" when the tokens run out, so "Doe^John" becomes "Doe^John^^^" and
		// tokens after the fifth are dropped.
		if (null == value || value.equals("")) {
			return "^^^^";
		}
		ValTokenizer vtk = new ValTokenizer(value, '^', false);
		vtk.hasMoreTokens();
		String result = vtk.nextToken();
		for (int i = 1; i < 5; i++) {
			result += "^" + (vtk.hasMoreTokens() ? vtk.nextToken() : "");
		}
		return result;
	}
	/**
	 * canonize value to five '^'-separated name parts, keeping null
	 */
	@Override
	public String canonizeSingleNull(String value) {
		// Differs from canonizeSingle only in returning null for null, so a missing value stays
		// distinguishable from an empty name.
		if (null==value) return null;
		if (value.isEmpty()) return "^^^^";

		ValTokenizer vtk = new ValTokenizer(value, '^', false);
		vtk.hasMoreTokens();
		String result = vtk.nextToken();
		for (int i = 1; i < 5; i++) {
			result += "^" + (vtk.hasMoreTokens() ? vtk.nextToken() : "");
		}
		return result;
	}

	/**
	 * generate html control for data input (input by default)
	 * @param doJS is true if html is generated for JavaScript.
	 */
	@Override
	public String input(String name, String value, boolean doJS, Session session, Properties extraPars) throws IOException {
		String out = "";

		// These three fields become a drop-down only when the list file under CONF has at least
		// one newline; the file is named after the field without its three-character prefix.
		if ("qi_PHRF".equals(name) || "qi_PHRD".equals(name) || "qi_PHPR".equals(name)) {
			
			String configListFileName = IMEnvBase.getEnv("CONF") + "/" + name.substring(3) + ".lst";
			String list = Helper.readTextFile(configListFileName);
			
			if ((null != list) && (-1 != list.indexOf('\n'))){
				out += "<SELECT name='" + name + "'>\n";
				
				// The "*" option means no selection; convertNewValue maps "*" back to "".
				out += "<OPTION value='*'>- - -\n";
				
				// Starts true for an empty value so no extra option is added; a value absent from
				// the list is appended as a selected option so it is not lost on redisplay.
				boolean wasSelected = ((null == value)||("".equals(value)));
				
				StringTokenizer st = new StringTokenizer(list, "\n");
				
				while(st.hasMoreTokens()){
					String phys = st.nextToken();
					String sel = "";
				    if(phys.equals(value)) {
				    	sel = " SELECTED";
				    	wasSelected = true;
				    }

				    out += "<OPTION value='"+Helper.htmlEncode(phys)+"'"+sel+">" + display(session, phys)+"\n";
				}
				
				if(!wasSelected)
					out += "<OPTION value='"+Helper.htmlEncode(value)+"' SELECTED>" + display(session, value)+"\n";
				
				out += "</SELECT>";
				return out;
			}
		}
		
		/*
		 *  parse input value to Name-text fields 
		 */
		String first = "";
		String last = "";
		String middle = "";
		String pref = "";
		String postf = "";
		if (!((value == null) || (value.length() == 0))) {
			// Parts are read in stored order (family first), and reading stops at the first
			// missing token, leaving the later fields empty.
			ValTokenizer tokenizer = new ValTokenizer(value, '^', false);
			if (tokenizer.hasMoreTokens()) {
				last = tokenizer.nextToken();
				if (tokenizer.hasMoreTokens()) {
					first = tokenizer.nextToken();
					if (tokenizer.hasMoreTokens()) {
						middle = tokenizer.nextToken();
						if (tokenizer.hasMoreTokens()) {
							pref = tokenizer.nextToken();
							if (tokenizer.hasMoreTokens()) {
								postf = tokenizer.nextToken();
							}
						}
					}
				}
			}
		}
		if (doJS) {
			last = jsConvert(last);
			first = jsConvert(first);
			middle = jsConvert(middle);
			pref = jsConvert(pref);
			postf = jsConvert(postf);
			// In JavaScript mode the code assigns the five sub-field values on form object f
			// instead of emitting HTML; jsConvert prepares each value for the single-quoted
			// literals.
			out += "f." + name + "_pref.value='" + pref + "';\n";
			out += "f." + name + "_first.value='" + first + "';\n";
			out += "f." + name + "_mi.value='" + middle + "';\n";
			out += "f." + name + "_last.value='" + last + "';\n";
			out += "f." + name + "_postf.value='" + postf + "';";
		} else {
			last = Helper.htmlEncode(last);
			first = Helper.htmlEncode(first);
			middle = Helper.htmlEncode(middle);
			pref = Helper.htmlEncode(pref);
			postf = Helper.htmlEncode(postf);
			
			// The five boxes use the suffixes _pref, _first, _mi, _last and _postf, matching the
			// keys convertNewValue reads back through getParameterValue.
			out += "<a alt=\"Pref, First, Middle, Last, Suf\" title=\"Pref, First, Middle, Last, Suf\">";
			out += "<INPUT type=\"text\" id=\"" + name + "_pref\" name=\"" + name + "_pref\" value=\""
					+ pref + "\" size=2>\n";
			out += "<INPUT type=\"text\" id=\"" + name + "_first\" name=\"" + name + "_first\" size=10 value=\""
					+ first + "\">\n";
			out += "<INPUT type=\"text\" id=\"" + name + "_mi\" name=\"" + name + "_mi\" size=2 value=\""
					+ middle + "\">\n";
			out += "<INPUT type=\"text\" id=\"" + name + "_last\" name=\"" + name + "_last\" size=15 value=\""
					+ last + "\">\n";
			out += "<INPUT type=\"text\" id=\"" + name + "_postf\" name=\"" + name + "_postf\" value=\""
					+ postf + "\" size=2></a>";
			String plainName = name.startsWith("qi_") ? name.substring(3) : name;
			// The input is registered under the field name without the "qi_" prefix, with type
			// "PN".
			out += "<script language=javascript>registerInput(\""+plainName+"\", \"PN\");</script>";
		}

		return out;
	}
	
	@Override
	public String getInputFocusID(String name) {
		// Focus goes to the prefix box, the first one rendered, and assumes the control was named
		// "qi_" plus name.
		return "qi_" + name + "_pref";
	}

	/**
	 * get value from already input data
	 */
	@Override
	public String convertInput(Properties prp) {
		String first = prp.getProperty("first", "");
		String last = prp.getProperty("last", "");
		String middle = prp.getProperty("mi", "");
		String pref = prp.getProperty("pref", "");
		String postf = prp.getProperty("postf", "");

		// Rebuilds stored order family^first^middle^prefix^suffix; trailing carets are then
		// stripped, so family "Doe" and first "John" give "Doe^John", and all-empty input gives
		// "".
		String result = last + "^" + first + "^" + middle + "^" + pref + "^"
				+ postf;
		
		while (result.endsWith("^")) {
			result = result.substring(0, result.length() - 1);
		}
		
		return result;
	}
	
	/**
	 * get value from request parameters
	 */
	@Override
	public String convertNewValue(Session session, Map<String,String[]> requestParameters, String name) {
		String colid = name;
		try {
			// If the form name cannot be decomposed, the whole name is used as the field id.
			colid = FieldInstancePointer.decomposeFormInputName(name).m_sfieldID;
		} catch (Throwable t) {}
		if ("true".equals(IMType.getFieldConfProperty(colid, IMType.ENFORCEVALUELIST))) {
			// Fields with an enforced value list submit one "qe_" parameter; "*" means nothing
			// chosen and is stored as "".
			String val = MahagoniToolbox.getValue(requestParameters, "qe_" + name);
			if ("*".equals(val)) {
				return "";
			}
			return val;
		}
		if ("PHRF".equals(colid) || "PHRD".equals(colid) || "PHPR".equals(colid)) {
			// Unlike input(), the list file path here uses name as passed; the selected value
			// comes from the single "qi_" parameter.
			String configListFileName = IMEnvBase.getEnv("CONF") + "/" + name + ".lst";
			String list = Helper.readTextFile(configListFileName);
			
			if ((null != list) && (-1 != list.indexOf('\n'))){
				String val = MahagoniToolbox.getValue(requestParameters, "qi_" + name);
				if ("*".equals(val)) {
					return "";
				}
				return val;
			}
		}	
		
		Properties prp = new Properties();		
		prp.setProperty("first", this.getParameterValue(requestParameters, name, "first"));
		prp.setProperty("last", this.getParameterValue(requestParameters, name, "last"));
		prp.setProperty("mi", this.getParameterValue(requestParameters, name, "mi"));
		prp.setProperty("pref", this.getParameterValue(requestParameters, name, "pref"));
		prp.setProperty("postf", this.getParameterValue(requestParameters, name, "postf"));
		return convertInput(prp);
	}
	
	/**
	 * SQL filter for equal comparing. represent value in SQL
	 */
	protected String filterSQLEqualsClause(String dbName, String value) {
		String[] nameParts = divideName(value, false);
		if ((nameParts == null) || (nameParts.length != 5)) {
			return dbName + " RLIKE '^" + SharedHelper.rlikeEncode(value)
					+ "[[.^.]]*$'";
		}
		int lastValidPart;
		for (lastValidPart = nameParts.length - 1; lastValidPart >= 0; lastValidPart--) {
			if (!"".equals(nameParts[lastValidPart])) {
				break;
			}
		}
		IMEnv.debugLog("filterSQLEqualsClause() lastValidPart=" + lastValidPart);

		String clause = "";
		for (int i = 0; i <= lastValidPart; i++) {
			IMEnv.debugLog("filterSQLEqualsClause() nameParts[" + i + "]="
					+ nameParts[i]);

			clause += SharedHelper.rlikeEncode(nameParts[i]) + "[[.^.]]";
		}
		// All parts empty gives "^[[.^.]]*$", which matches only values made entirely of carets or
		// empty.
		if ("".equals(clause)) {
			clause = "[[.^.]]";
		}
		return dbName + " RLIKE '^" + clause + "*$'";
	}

	@Override
	public String filterSQLClauseAND(Session session, String vr, String dbNames, String patternList, boolean isCalcField) {
		if (!IMFilterPNString.isFilterPNStyle(patternList)) {
			return super.filterSQLClauseAND(session, vr, dbNames, patternList, isCalcField);
		}
		IMFilterStringBase fs = new IMFilterPNString();
		try {
			fs.parseFilterString(patternList);
		} catch (EPException e) {
			// If the person-name pattern fails to parse, the whole pattern is wrapped in double
			// quotes and handled as a plain string filter.
			fs = new IMFilterString();
			try {
				fs.parseFilterString("\"" + patternList + "\"");
			} catch (EPException e1) {
			}
			Helper.DEBUG("IMTypePN.filterSQLClauseAnd", Helper.throwable2String(e));
		}
		// The last argument tells the filter whether this class's name appears in
		// STRING_ARRAY_TYPES.
		String clause = fs.getSQLClause(session, vr, dbNames, STRING_ARRAY_TYPES.contains(getClass().toString()));
		return clause;
	}

	/**
	 * Parse string like "Doe^John^Bradley^Mr.^jr."
	 */
	private static String[] divideName(String name, boolean swapLastPref) {
		String[] result = new String[] { "", "", "", "", "" };
		int current = 0;
		for (int i = 0; i < name.length(); i++) {
			if ((name.charAt(i) != '^') || (current >= 4)) {
				result[current] += name.charAt(i);
			} else {
				current++;
			}
		}
		for (int i = 0; i < 5; i++) {
			if (result[i].startsWith("\"") != result[i].endsWith("\"")) {
				if (result[i].startsWith("\"")) {
					result[i] = result[i].substring(1);
				} else {
					result[i] = result[i].substring(0, result[i].length() - 1);
				}
			}
		}
		if (swapLastPref) {
			String tmp = result[0];
			result[0] = result[3];
			result[3] = tmp;
		}
		return result;
	}

	/**
	 * combine divided name parts into a '^'-separated name
	 * @param dividedName is broken name which will be combined
	 */
	public static String combineName(String[] dividedName, boolean swapLastPref) {
		// Needs at least five entries and always emits four carets with no trimming, unlike
		// convertInput; swapLastPref undoes the same swap divideName performs.
		if (swapLastPref) {
			return (dividedName[3] + "^" + dividedName[1] + "^" + dividedName[2]
					+ "^" + dividedName[0] + "^" + dividedName[4]);
		}
		return (dividedName[0] + "^" + dividedName[1] + "^" + dividedName[2]
				+ "^" + dividedName[3] + "^" + dividedName[4]);

	}

	/**
	 * Check whether the value matches the filter pattern list.
	 */
	@Override
	public boolean isMatching(Session session, String patternList, String value, boolean acceptNull) {
		if (!IMFilterPNString.isFilterPNStyle(patternList)) {
			return super.isMatching(session, patternList, value, acceptNull);
		}
		IMFilterPNString fs = new IMFilterPNString();
		try {
			fs.parseFilterString(patternList);
			// A parsed filter that is not in use matches every value.
			if (!fs.isInUse()) {
				return true;
			}
			if (value == null) {
				// For a null value, acceptNull decides the result, inverted by negation.
				return (fs.isNegated() ^ acceptNull);
			}
			String[] nameParts = divideName(value, false);
			boolean match = true;
			// Within a part the alternatives are ORed, and a part with none passes; across parts
			// the results are ANDed, then negation inverts the total.
			for (int j = 0; j < NAMEPARTS.length; j++) {
				SharedFilterStringPart[] fsps = fs.getFilterStringParts(j);
				boolean npMatch = (fsps.length == 0);
				for (int i = 0; i < fsps.length; i++) {
					String pattern = fsps[i].getContent(false, true);
					npMatch |= isMatching1(session, pattern, nameParts[j], false);
				}
				match &= npMatch;
			}
			if (fs.isNegated()) {
				match = !match;
			}
			return match;
		} catch (EPException e) {
			Helper.DEBUG("IMTypePN.isMatching", Helper.throwable2String(e));
			if (patternList == null) {
				return true;
			}
			// The fallback for an unparsable pattern: a leading "!" negates, and ';'-separated
			// patterns are ORed, each matched against the whole value rather than against single
			// parts.
			boolean isNegate = false;
			if (patternList.startsWith("!")) {
				isNegate = true;
				patternList = patternList.substring(1);
			}
			boolean match = false;
			StringTokenizer st = new StringTokenizer(patternList, ";");
			while (st.hasMoreElements()) {
				String pattern = (String) st.nextElement();
				match |= isMatching1(session, pattern, value, acceptNull);
			}
			return isNegate ^ match;
		}
	}

}
