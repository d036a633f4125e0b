/*
 * Handles a multi-valued code field. Display codes such as "4" or "4A" are stored as two-character
 * codes ("4_", "4A"), and each stored code is followed by a backslash. The static tables map
 * display codes to stored codes and back. cummulate builds the stored string from a collection.
 * The display methods turn stored text back into readable form. filterSQLClauseAND rewrites user
 * filter terms into stored codes before handing them to the base class.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedFilterStringPart;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.filters.IMFilterString;
import mellevex.util.Helper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

public class IMTypeBRDS extends IMTypeEnum
{
    /**
     * Maps display code to stored code. Single digits get an underscore pad, for example "4"
     * becomes "4_", while lettered codes such as "4A" stay as they are.
     */
    private static Properties BRDS_DB = new Properties();
    private static Properties DB_DISPLAY = new Properties();

	private static String NOVALUE = "-_";
	private static String NODISP = "empty";

	/**
	 * keyRange and valueRange are parallel arrays: the loop in the static block pairs them by
	 * index, so both must keep the same length and order.
	 */
	private static String keyRange[] = { NOVALUE,
										 "0_",
										 "1_",
										 "2_",
										 "3_",
										 "4_",
										 "4A",
										 "4B",
										 "4C",
										 "5_",
										 "6_",
	};

	private static String valueRange[] = { NODISP,
										   "0",
										   "1",
										   "2",
										   "3",
										   "4",
										   "4A",
										   "4B",
										   "4C",
										   "5",
										   "6",
	};

	static {
		BRDS_DB.setProperty("0", "0_");
		BRDS_DB.setProperty("1", "1_");
		BRDS_DB.setProperty("2", "2_");
		BRDS_DB.setProperty("3", "3_");
		BRDS_DB.setProperty("4", "4_");
		BRDS_DB.setProperty("4A", "4A");
		BRDS_DB.setProperty("4B", "4B");
		BRDS_DB.setProperty("4C", "4C");
		BRDS_DB.setProperty("5", "5_");
		BRDS_DB.setProperty("6", "6_");

        for (int i = 0; i < keyRange.length; i++)
        {
            DB_DISPLAY.setProperty(keyRange[i], valueRange[i]);
        }

        // Registers this class in the base class's STRING_ARRAY_TYPES set, using the text of
        // Class.toString for it.
        STRING_ARRAY_TYPES.add("class mellevex.types.enumeration.IMTypeBRDS");
	}

	/**
	 * Each code is translated and followed by "\". Unknown codes become "-_". For example, ["4",
	 * "x"] gives "4_\-_\". If no code is known, or the input is null or empty, the result is just
	 * "-_\".
	 */
	public static String cummulate(Collection<String> codes)
	{
		if (codes == null || codes.isEmpty())
		{
			return NOVALUE + "\\";
		}

		boolean hasValidValue = false;
		StringBuffer sb = new StringBuffer();

		for (Iterator<String> iter = codes.iterator(); iter.hasNext();)
		{
			String codeValue = BRDS_DB.getProperty(iter.next());

			if (codeValue != null)
			{
				hasValidValue = true;
				sb.append(codeValue).append("\\");
			}
			else
			{
				sb.append(NOVALUE).append("\\");
			}
		}

		return hasValidValue ? sb.toString() : NOVALUE + "\\";
	}

	/**
	 * Checks against display values, not stored codes, and "empty" is never accepted, so "4"
	 * passes while "4_" fails.
	 */
	public static boolean isValidValue(String value)
	{
		for (String code : valueRange)
		{
			if (!NODISP.equals(value) && code.equals(value))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Offers the stored codes, including "-_", as the enum values.
	 */
	public String[] enumValues() { return keyRange; }

	public void printSelectField(PrintWriter out, String name, String table, String accessFilterClause, IMBaseFieldManager fm) throws IOException
	{
		out.print("&nbsp;");
	}

	public String displayFieldText(Session session, String value, String colid, Properties extraParams)
	{
		if (value == null)
		{
			return "";
		}

		StringBuffer sb = new StringBuffer();
		// Both "_" and "\" act as delimiters, so padding and separators vanish. "4_\4A\" gives
		// "4;4A", and "-_\" gives "-".
		StringTokenizer st = new StringTokenizer(value, "_\\");
		while (st.hasMoreTokens())
		{
			String t = st.nextToken();
			sb.append(";").append(t);
		}
		return sb.length() == 0 ? "" : sb.substring(1);
	}

	public String displayField(String value, String colid, Result row, Properties extraParams, Session session)
	{
		return Helper.htmlEncode(displayFieldText(session, value, colid, extraParams));
	}

	/**
	 * An empty pattern goes straight to the base class. Otherwise the pattern is parsed, retried
	 * as a quoted string if parsing fails, and each part is rewritten into its stored code before
	 * the regenerated filter is passed on.
	 */
	public String filterSQLClauseAND(Session session, String vr, String dbNames, String patternList, boolean isCalcField)
	{
		if(patternList==null || patternList.equals(""))
		{
			return super.filterSQLClauseAND(session, vr, dbNames, patternList, isCalcField);
		}
		IMFilterString fs = new IMFilterString();
		try
		{
			fs.parseFilterString(patternList);
		}
		catch (EPException imEx)
		{
			Helper.DEBUG("IMTypeBRDS.filterSQLClauseAND", imEx.getMessage());
			try
			{
				// last chance - parse as string
				fs.parseFilterString("\"" + patternList + "\"");
			}
			catch (EPException e)
			{
				// just keep fs empty
			}
		}
		SharedFilterStringPart[] fsp = fs.getFilterStringParts();
		if(fsp==null) return super.filterSQLClauseAND(session, vr, dbNames, patternList, isCalcField);
		for(int i=0; i < fsp.length; i++)
		{
			String content = fsp[i].getContent(true, false);

			// if no value is supplied and the search filter is negative- invert
			if (NODISP.equals(content) && fs.isNegated())
			{
				fsp[i].setContent(NOVALUE + "\\");
			}
			else
			{
				// Unknown contents are left unchanged because the lookup uses them as their own
				// default.
				fsp[i].setContent(BRDS_DB.getProperty(content, content));
			}
		}
		return super.filterSQLClauseAND(session, vr, dbNames, fs.generateFilterString(), isCalcField);
	}

	/**
	 * Maps a stored code back to its display form, for example "4_" becomes "4". Null gives
	 * "empty", and unknown values come back as they are.
	 */
	public String displayText(Session session, String value)
	{
		if (value == null)
		{
			return NODISP;
		}
		return DB_DISPLAY.getProperty(value, value);
	}
}
