package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string;

import com.calretro.pacs.modules.gwt.descriptors.list.DomainString;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;

import java.util.HashMap;
import java.util.Map;

/**
 * Formats DICOM person names stored as up to five '^'-separated components, using ten-element
 * formats that pair a "$n" component reference with the ending appended after it.
 */
public class EPTypeSharedPN extends EPTypeShared {

	private static final long	 serialVersionUID	= 1L;
	/**
	 * When true, components 0 and 3 trade places between the stored form and the display form, in
	 * divideName, buildName and getNum alike.
	 */
	private static final boolean SWAP				= true;

	public static final String LISTNAMEFORMAT		 = "ListNameFormat";
	public static final String DEFAULTNAMEFORMAT	 = "DefaultNameFormat";
	public static final String CUSTOMNAMEFORMATPREF  = "custom:";

	private static Map<String,String[]> DEFAULTFORMATMAP  = new HashMap<String,String[]>();
	/**
	 * Static, so a map passed to any constructor replaces the formats for every instance, not only
	 * the new one.
	 */
	private static Map<String,String[]> m_formatmap  = new HashMap<String,String[]>();
	
	static {
		// List format: component 0 followed by ",", then 1, then 2, and finally 4 followed by ".".
		String[] listFormat = new String[] { "$0", ",", "$1", "", "$2", "", "", "", "$4", "."};
		DEFAULTFORMATMAP.put(LISTNAMEFORMAT, listFormat );
		
		String[] defaultFormat = new String[] { "$3", ".", "$1", "", "$2", ".", "$0", "", "$4", "."};
		DEFAULTFORMATMAP.put(DEFAULTNAMEFORMAT, defaultFormat );
	}

	public EPTypeSharedPN() {
	}
	
	public EPTypeSharedPN(Map<String,String[]> format) {
		// May set the shared map to null; getFormat then falls back to the defaults.
		m_formatmap=format;
	}

	@Override
	public String displayText(String value) {
		return displayText(value, null);
	}
	
	@Override
	public String displayText(String value, String extraFormat) {
		if (null != value && value.length() != 0) {
			// A caller-supplied format is newline-separated and must hold at least ten entries,
			// because displayNameByFormat reads indexes 0 to 9 without a bounds check.
			return displayNameByFormat(value, extraFormat==null ? getNameFormat(LISTNAMEFORMAT) : extraFormat.split("\n") );
		} else
			return "";
	}
	
	/**
	 * Pads the value to at least four '^' separators so it has all five components, for example
	 * "Doe^John" becomes "Doe^John^^^". Values that already have more carets are left unchanged.
	 */
	public static String canonize(String value) {
		if(value == null) return null;
		
		int kalapNum = 0;
		for(char c: value.toCharArray()) {
			if(c == '^') kalapNum++;
		}
		
		while(kalapNum < 4) {
			value += '^';
			kalapNum++;
		}
		return value;

	}

	/**
	 * Returns the name format as an array of 10 elements: even elements refer
	 * to a name component as "$n" (index into the DICOM PN components), odd
	 * elements are endings appended after that component. A format name with
	 * the "custom:" prefix carries the format itself, otherwise the configured
	 * or default format is used.
	 * @param formatName
	 * @return
	 */
	public static String[] getNameFormat( String formatName ) {
		String[] listFormat = new String[10];
		String strFormat = null;
		if( formatName.startsWith( CUSTOMNAMEFORMATPREF ) )
			strFormat = formatName.substring( CUSTOMNAMEFORMATPREF.length() );
		else {
		    // The configured format is looked up on every call; it is not cached.
		    DomainString dom = new DomainString( "config.multi.NameFormat" ).getFromDomain();
		    if( dom != null )
		    	strFormat = dom.getElem( formatName );
		}
		// An empty configured entry counts as missing, so the registered or default format is
		// used.
		String[] split = strFormat != null && strFormat.length() > 0 ? strFormat.split("\n") : getFormat(formatName);
		if( split == null )
			split = getFormat(LISTNAMEFORMAT);
		// Pads shorter formats with "" and drops entries past ten, so callers always get exactly
		// ten elements.
		for( int i = 0; i < 10; ++i )
			listFormat[i] = i < split.length ? split[i] : "";

		return listFormat;
	}
	
	/** returns list of numbers of first and family name substituents as they appear in display names
	 * @return number of first substituent, number of familyname
	 */
	public static int[] getNameFormatList()
	{
		int numFirst = 1;
		int numFamily = 0;
		// With swap on, the family name appears as component 3 in display order, which is the slot
		// stored component 0 is moved to.
		int numFamilySwap = isSwap() ? 3 : 0;

		String numFirstName = "$"+numFirst;
		String numFamilyname = "$"+numFamily;
		for (String elem : getNameFormat(LISTNAMEFORMAT))
		{
			if (numFirstName.equals(elem))
				return new int[]{numFirst, numFamilySwap}; // first before familyname ?
			if (numFamilyname.equals(elem))
				return new int[]{numFamilySwap, numFirst};
		}
		// If the format references neither component, the family name is treated as coming first.
		return new int[]{numFamilySwap, numFirst};
	}

	/**
	 * Collects, in format order, up to five component numbers after swap mapping; unused slots and
	 * invalid references stay -1.
	 */
	public static int[] getNameFormatListAll()
	{
		int[] ret = new int[5];
		for (int i = 0; i < 5; i++) ret[i] = -1;
		int j = 0;
		String[] format = getNameFormat(LISTNAMEFORMAT);

		for (int i = 0; i < format.length; i++)
		{
			if (j >= 5)
				break;

			String elem = format[i];
			if (elem != null && elem.length() > 1 && elem.startsWith("$"))
			{
				String part = elem.substring(1);
				int num = getNum(part);
				ret[j++] = num;
			}
		}
		return ret;
	}

	private static int getNum(String part)
	{
		int ret;
		try
		{
			ret = Integer.parseInt(part);
			// Anything outside the five PN components becomes -1; -1 passes through the swap
			// mapping unchanged.
			if (ret < 0 || ret > 4)
				ret = -1;

		} catch (NumberFormatException e)
		{
			ret = -1;
		}
		if (isSwap())
		{
			if (ret == 0)
				return 3;
			else if (ret == 3)
				return 0;
		}
		return ret;
	}

	private static String displayNameByFormat(String value, String[] format) {
		// divideName never returns null, so the value-return branch is never reached.
		String[] name = divideName(value, false);
		if( name == null )
			return value;
		String s = "";
		for( int i = 0; i < 5; ++i ){
			final String part = format[2*i];
			final String ending = format[2*i+1];
			if( part.length() > 0 && part.startsWith("$") ){
				try{
					int j = Integer.parseInt(part.substring(1));
					// Empty components are skipped together with their ending and space, so no
					// stray separators appear. An index above 4 throws and is ignored by the catch
					// below.
					if( j >= 0 && name[j].length() > 0 ){
						s += name[j];
						// The ending is not doubled when the component already ends with it, so an
						// initial "J." stays "J." rather than becoming "J..".
						if( ending.length() > 0 && !s.endsWith(ending) )
							s += ending;
						s += " ";
					}
				}catch(Throwable e){
				}
			}
		}
		return s.trim();
	}

	// converts string/DB patient name to
	// PN DICOM single value array
	public static String[] divideName(String name, boolean swapLastPref) {
		String[] result = { "", "", "", "", "" };
		int current = 0;
		if (name == null)
		{
			return result;
		}
		for (int i = 0; i < name.length(); i++)
			if (name.charAt(i) == '^' && current < 4)
				current++;
			else
			{
				result[current] = result[current] + name.charAt(i);
			}

		for(int i = 0 ; i < 5; i++){
			// Strips a quote only when it sits at one end of the component, so a fully quoted
			// value such as "\"x\"" keeps both quotes.
			if( result[i].startsWith("\"") != result[i].endsWith("\"") ){
				if( result[i].startsWith("\"") )
					result[i] = result[i].substring(1);
				else
					result[i] = result[i].substring(0,result[i].length()-1);
			}
		}
		if (swapLastPref)
		{
			String tmp = result[0];
			result[0] = result[3];
			result[3] = tmp;
		}
		return result;
	}

	// converts string/DB patient name to
	// PN DICOM single value array
	public static String[] divideName(String name) {
		return divideName(name, isSwap());

	}

	public static boolean isSwap()
	{
		return SWAP;
	}

	// builds a name string for storing to DB.
	// expects name to be array of 5 elements.
	public static String buildName(String[] pn) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < pn.length; i++) {
			int j = i;
			if (isSwap())
			{
				switch (i)
				{
					case 0:
						j = 3;
						break;
					case 3:
						j = 0;
						break;
					default:
						j = i;
				}
			}
			if (i > 0)
				sb.append('^');
			sb.append(pn[j]);
		}

		return sb.toString();
	}

	// strips trailing '^' separators from a DB formatted name
	public static String getShortName( String dbFormattedName ){
		if( dbFormattedName == null )
			return null;
		String s = dbFormattedName;
		// For example, "Doe^John^^^" becomes "Doe^John".
		while( s.endsWith("^") )
			s = s.substring(0,s.length()-1);
		return s;
	}
	
	// returns the format registered under the name, falling back to the default formats
	public static String[] getFormat( String formatName ){
		// A format name missing from the configured map falls back to the defaults; an unknown
		// name gives null.
		if( m_formatmap != null && m_formatmap.get(formatName) != null )
			return m_formatmap.get(formatName);

		return DEFAULTFORMATMAP.get(formatName);
	}
}
