/*
 * Displays a numeric string as uppercase hexadecimal: the number is parsed as a double, truncated
 * to an int, and the sign kept in front, so "-255.7" shows as "-FF"; null, blank or unparseable
 * input shows "0".
 */
package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string;

public class EPTypeSharediS extends EPTypeSharedString{

	private static final long serialVersionUID = 1L;
	
	public EPTypeSharediS(){}
	
	@Override
	public String displayText(String value){
		String sign="";
		String v1 = value == null ? "" : value.trim();
		if( null != value && v1.length() != 0 ){ 
			if(v1.startsWith("-"))
				{sign="-";v1=v1.substring(1);}
			String rv = "0";
			try{
				int n=((Double)Double.valueOf(v1)).intValue();
				rv = sign+Long.toHexString(n).toUpperCase();
			}catch(Throwable e){}
			return rv;
		}else
			return "0";
	}
	
}
