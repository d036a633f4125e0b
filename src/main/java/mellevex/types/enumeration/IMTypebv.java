/*
 * Defines an enumeration field whose stored codes are "d", "v" and "b", where "d" means the
 * default applies. STAT_SHORT maps each code to a message key, and both the read-only text and the
 * select labels are localized from it. On the edit path, input hands off to inputField, which
 * either returns a JavaScript snippet that presets the select or returns the HTML select itself.
 * stringToValue and valueToString convert between the stored codes and the Value enum, so any code
 * other than "b" or "v" comes back as Default.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.exception.IMException;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Properties;

/**
 * This class is one of the subclasses of IMField.
 * It holds enumeration bvs.
 * bv={d (default);v (viewer);b (browser)}.
 *
 */
public final class IMTypebv extends IMTypeEnum
{
	public enum Value {
		Browser,
	    Viewer,
	    Default;
	}
	
	public static final String BROWSER="b";
	public static final String VIEWER="v";
	public static final String DEFAULT="d";
	public static final String GENERAL_DEFAULT=VIEWER;
	/**
	 * The order here is the order of the options in the edit select: "d", then "v", then "b".
	 */
	static String[] valueRange = new String[] {
		DEFAULT, VIEWER, BROWSER
	};

    public String[] enumValues() { return valueRange; }

    public IMTypebv() {}
    
    @Override
    public String getDefaultValue() {
		// A new field starts as "v" (viewer), not as the "d" code that defers to the default.
		return GENERAL_DEFAULT;
    }
    
    /**
     * Maps each stored code to a message key, which is later localized; codes not listed here fall
     * back to "termUSEDEFAULT".
     */
    private static Properties STAT_SHORT = new Properties ();
    static {
    	STAT_SHORT.setProperty(VIEWER, "GENERIC_VIEWER");
    	STAT_SHORT.setProperty(BROWSER, "GENERIC_BROWSER");
    	STAT_SHORT.setProperty(DEFAULT, "termUSEDEFAULT");
    }
    
    @Override
	public String displayText(Session s, String value) {
		return staticDisplayText(value);
	}
    
    public static String staticDisplayText(String value) {
    	// A null or empty value shows "-" rather than the "use default" text.
    	if ( null==value || value.length()==0 ) return "-";
    	// The value is trimmed before lookup, so " b " resolves to "GENERIC_BROWSER" and an
    	// unknown code such as "x" resolves to "termUSEDEFAULT".
    	String res=STAT_SHORT.getProperty(value.trim(),"termUSEDEFAULT");
    	return LocalizedMessage.getSimpleMessage(res);
    }
    
    @Override
	public String input (String name,String value,boolean doJS, Session s,Properties extraPars) throws IOException {		
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        // The first three characters of name are dropped before it is used as the field id, so a
        // name shorter than three characters throws.
        return this.inputField(name.substring(3),value,extraPars,
        		tb.getDefaultFieldManager(),doJS, s);
    }

    /**
     * This method creates a JS code portion to init fields (if they applies)<BR>
     * It also creates the HTML code for an edit field.
     */
    @Override
    public String inputField(String field, String value, Properties extraPar,
                             IMBaseFieldManager manager, boolean doJS, Session s) throws IOException
    {
        if (doJS)  return
            "for (i = 0 ; i < f.qe_"+field+".options.length; i++)\n{\n  if (f.qe_"+field+".options[i].value == '"+jsConvert(value)+"')\n    f.qe_"+field+".options[i].selected = true;\n}\nf.qe_"+field+".value='"+jsConvert(value)+"';\n";
        
        String[]dispValueRange= new String[valueRange.length];
        // Builds localized labels at the same indexes as valueRange, so option i shows the label
        // for code i.
        for (int i=0; i<valueRange.length; i++) dispValueRange[i]=LocalizedMessage.getSimpleMessage(STAT_SHORT.getProperty(valueRange[i],"termUSEDEFAULT"));
        
        // With "EmptyInit" present, only the select is returned, without the inputOldValue part.
        if (extraPar!=null && extraPar.containsKey("EmptyInit") ) return this.inputSelect(field,value,valueRange,dispValueRange,extraPar,false,false).toString();
        StringBuffer html = new StringBuffer ( this.inputOldValue(field,value,extraPar,false) );
        html.append (this.inputSelect(field,value,valueRange,dispValueRange,extraPar,false,false));
        return html.toString();
    }

    /**
     * HTML generation when a search page is generated.
     */
    @Override
    public void printSelectField(PrintWriter out,String name,String table,String accessFilterClause,IMBaseFieldManager fm) throws IOException { out.print("&nbsp;"); }

	@Override
	public String convertNewValue(Session s, Map<String, String[]> parameters,String colid) throws IMException {
		String newVal = MahagoniToolbox.getValue(parameters, "qe_" + colid);
		return newVal;
	}
	
	public static Value stringToValue ( String value ) {
		if ( BROWSER.equals(value) ) return Value.Browser;
		if ( VIEWER.equals(value) ) return Value.Viewer;
		return Value.Default; 
	}
	/**
	 * The default label falls through into case Default, so this method returns "d" for any value
	 * that is not Browser or Viewer.
	 */
	public static String valueToString ( Value value ) {
		switch ( value ) {
		case Browser: return BROWSER;
		case Viewer: return VIEWER;
		default:
		case Default: return DEFAULT;
		}
	}

}
