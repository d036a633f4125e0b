/*
 * Stores a list of strings under one property as a single newline-joined value. Each element is
 * escaped with Helper.protect so that its own newlines do not split it. decompose reverses this by
 * cutting at unprotected newlines and unprotecting each piece.
 */
package mellevex.util;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedHelper;

import java.util.ArrayList;
import java.util.List;

public class IMMultiValProperties extends IMProperties 
    {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * A null value gives zero elements, while any string gives at least one, so "" yields one
     * empty string.
     */
    protected final static String[] decompose(String value)
        {
        if (value == null)
            return new String[0];
    
        List<String> result = new ArrayList<String>();
        // Each search starts at the beginning of the shortened remainder, so p is always relative
        // to the current value.
        for (int p = SharedHelper.findNextUnProtected(value, '\n'); p > -1; p = SharedHelper.findNextUnProtected(value, '\n'))
            {
                result.add(Helper.unprotect(value.substring(0, p)));
                value = value.substring(p+1);
            }
        result.add(Helper.unprotect(value));
        return result.toArray(new String[0]);
        }

    protected final static String combine(String[] values)
        {
        // A null or empty array becomes "", which decompose reads back as one empty element, not
        // as none.
        if (values == null || values.length == 0)
            return "";
    
        // The capacity is only an estimate taken from the first element's length.
        StringBuffer result = new StringBuffer(values.length*values[0].length());    
        result.append(Helper.protect(values[0]));
        for (int i = 1; i < values.length; ++i)
            {
                result.append('\n');
                result.append(Helper.protect(values[i]));
            }
        return result.toString();    
        }
    
    public static String[] readValuesFromFile(String fileName, String propName)
        {
        return readValuesFromFile(fileName, propName, DEFMODE_IMPB);
        }

    public static String[] readValuesFromFile(String fileName, String propName, int readMode)
        {
        IMProperties props = new IMProperties();
        props.recRead(fileName, readMode);
        // A missing file or property falls back to "", so the result is a single empty element.
        return decompose(props.getProperty(propName, ""));
        }

    public static void setValuesInFile(String fileName, String propName, String propArray[])
        {
        setValueInFile(fileName, propName, combine(propArray));
        }

    public void setPropertyArray(String propName, String propArray[])
        {
        super.setProperty(propName, combine(propArray));
        }

    public String[] getPropertyArray(String propName)
        {
        return decompose(super.getProperty(propName));
        }

    }
