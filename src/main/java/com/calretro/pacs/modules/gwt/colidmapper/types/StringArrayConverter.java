/*
 * Joins a string array into one string with a configurable separator, and splits such a string
 * back into an array.
 */
package com.calretro.pacs.modules.gwt.colidmapper.types;

import com.calretro.pacs.modules.gwt.types.colidmapper.TypeConverter;

public class StringArrayConverter implements TypeConverter<String[]>
{
    private String separator;

    public StringArrayConverter(String separator)
    {
        this.separator = separator;
    }

    @Override
    public String valueToString(String[] valueArray)
    {
        if (valueArray == null)
            return "";

        StringBuilder val = new StringBuilder();

        for (int i = 0; i < valueArray.length; i++)
        {
            // Each element is prefixed with the separator and the leading one is cut off
            // afterwards, so ["a","b"] with "," builds ",a,b" and returns "a,b".
            val.append(separator + valueArray[i]);
        }

        if ( val.length() > 0 )
        	return val.substring(separator.length());
        else return "";
    }

    @Override
    public String[] stringToValue(String value)
    {
    	if ( value == null )
    		return new String[0];
    	else
    		return value.split(separator);
    }

    public String getSeparator()
    {
        return separator;
    }
}
