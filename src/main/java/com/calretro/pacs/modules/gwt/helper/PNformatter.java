package com.calretro.pacs.modules.gwt.helper;

import java.util.HashMap;
import java.util.Map;

public class PNformatter
	{
	public static final String LISTNAMEFORMAT = "ListNameFormat";
	public static final String DEFAULTNAMEFORMAT = "DefaultNameFormat";
	public static final String CUSTOMNAMEFORMATPREF = "custom:"; 
		
	private static Map<String, String [] > DEFAULTFORMATMAP = new HashMap<>();
	private static final boolean SWAP = true;
	static
	{
		// Each format is five pairs: name part ($ and index of the '^' separated part) and its ending
		String []  listFormat = new String [] {"$0", ",", "$1", "", "$2", "", "", "", "$4", "." };
		DEFAULTFORMATMAP.put(LISTNAMEFORMAT, listFormat);
		
		String [] defaultFormat = new String [] {"$3", ".", "$1", "", "$2", ".", "$0", "", "$4", "." };
		DEFAULTFORMATMAP.put(DEFAULTNAMEFORMAT, defaultFormat);
	}   
		
	public static String displayText(String value)
	{
		return displayText(value, null);
	}

	public static String displayText(String value, String extraFormat)
	{
		if (null != value && 0 != value.length())
		{
			// A format passed in directly is split on newlines without padding, so it needs ten
			// entries or it throws ArrayIndexOutOfBoundsException.
			return displayNameByFormat(value, 
					extraFormat == null ? getNameFormat(LISTNAMEFORMAT) : extraFormat.split("\n") );
		}
		return "";
	}

	public static String [] getNameFormat(String formatName) {
		   String [] listFormat = new String [10];
		   String strFormat = null;
		   if(formatName.startsWith(CUSTOMNAMEFORMATPREF)) {
			   strFormat = formatName.substring(CUSTOMNAMEFORMATPREF.length());
		   }
		   // A "custom:" name uses its newline-separated text; any other name, or an empty custom
		   // text, looks up a built-in format and falls back to the list format if unknown.
		   String [] split = strFormat != null && strFormat.length()>0 ? strFormat.split("\n") : DEFAULTFORMATMAP.get(formatName);
		   if(split == null) split = DEFAULTFORMATMAP.get(LISTNAMEFORMAT);			// custom format failback
		   // Always padded or cut to ten entries, so displayNameByFormat can index pairs 0 to 4
		   // safely.
		   for(int i=0; i<10; i++) {
			   listFormat[i] = i<split.length ? split[i]: "";
		   }
		   return listFormat;
	   }
	   
	    public static String displayNameByFormat(String value, String[] format){
		   String[] name = divideName (value, false);

		   if (name == null) {
			   return value;
		   }
		   String result = "";
		   for(int i=0; i<5; i++) {				// Take the tokens from string
			   String part = format[2*i];		// Get the format part
			   String ending = format[2*i +1];
			   if(part.length()>0 && part.startsWith("$")) {		// checks
				   try {
					   int j = Integer.parseInt(part.substring(1));	// part index
					   // Indexes outside 0 to 4 or non-numeric parts throw and are skipped by the
					   // catch below.
					   if(name[j].length() > 0) {			// append if part not empty
						   result += name[j];
						   // The ending is not doubled when the part already ends with it, e.g.
						   // "Jr." with ending "." stays "Jr.".
						   if(ending.length()>0 && !result.endsWith(ending)) result += ending; // conditional ending
						   result += " ";
					   }
				   }catch(Throwable t) {}						// it is possible that value will be not a number
			   }
		   }
		   return result.trim();
	   }

	   public static String[] divideName(String name, boolean swapLastPref) {
		   String [] result = new String [] {"","","","",""};
		   int current = 0;
		   for(int i=0; i<name.length(); i++) {
			   // After the fourth '^' further carets stay in the last part: "A^B^C^D^E^F" gives
			   // part four "E^F".
			   if(name.charAt(i)=='^' && current < 4) 	// always push the chars into the last part (would be used as postfix)
				   current++;							// move to the next part
			   else
				   result[current] += name.charAt(i);
		   }
		   for(int i=0; i<5; i++) {
			   // A quote at only one end is removed; a quote at both ends is kept.
			   if(result[i].startsWith("\"") != result[i].endsWith("\"") ) {
				   if(result[i].startsWith("\"")) result[i] = result[i].substring(1);
				   else result[i] = result[i].substring(0,result[i].length()-1);
			   }
		   }
		   // Swapping exchanges parts 0 and 3.
		   if(swapLastPref) {
			   String tmp = result[0]; result[0] = result[3]; result[3] = tmp;
		   }
		   return result;
	   }
}
