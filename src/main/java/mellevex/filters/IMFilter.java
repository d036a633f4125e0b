package mellevex.filters;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.DicomFieldConfigEnum;

import mellevex.types.IMType;
import mellevex.util.LocalizedMessage;

import java.util.Map;
import java.util.Properties;

/** 
 * Filter enthaelt zugehoerige html-Darstellung, 
 * statischer Teil gibt allgemeine Filterparameter an # entsprechende Checkboxen, Funktionen 
 * der Anzeige
 * 
 * 
 */
public class IMFilter
{
    protected static final String SEARCHNEGATED = LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTER_SEARCHNEGATED");
    
    protected int m_filterMode;
    
    /**
     * Index is the filter mode: 0 to 2 are the positive modes, and the same index plus 3 is the
     * negated counterpart, which getCBPart relies on.
     */
    public final static String[] CBNAMES = new String[6];
    static
    {
        CBNAMES[0] = "MELLEVEX_IMFILTER_SEARCHIS";
        CBNAMES[1] = "MELLEVEX_IMFILTER_SEARCHSTARTSWITH";
        CBNAMES[2] = "MELLEVEX_IMFILTER_SEARCHCONTAINS";
        CBNAMES[3] = "MELLEVEX_IMFILTER_SEARCHISNOT";
        CBNAMES[4] = "MELLEVEX_IMFILTER_SEARCHNOTSTARTSWITH";
        CBNAMES[5] = "MELLEVEX_IMFILTER_SEARCHNOTCONTAINS";
    }

    public final static String DEFAULT_FILTER_MODE = DicomFieldConfigEnum.defaultSearchFilterMode.name();
    
    public final static int FILTER_MODE_NORMAL = 0;
    /**
     * Passed in through the constructor and stored in m_filterMode next to FILTER_MODE_NORMAL.
     */
    public final static int FILTER_MODE_QR = -20;

    public IMFilter(int filterMode)
    {
        m_filterMode = filterMode;
    }

    /**
     * return name of checkbox, e.g. 'f202fsCB_1'
     * 
     * @param type s(tripped),f(ull),s(e)l(ection)
     * @param colid e.g. '202'
     * @param mode disjunct numbers identify different modes, i.e. 
     *   0 = is
     *   1 = startswith
     *   2 = contains
     *   3 = isnot
     *   4 = not startswith
     *   5 = not contains
     * @return the name without all the trimmings
     */
    public static String getCBName(String type, String colid, int mode)
    {
        // Builds "f" + colid + type + "CB_" + mode, so type "fs", colid "202" and mode 1 give
        // "f202fsCB_1".
        return "f" + colid + type + "CB" + "_" + mode;
    }    

    
    /**
     * generate the html markup dealing with checkboxes to set the filter mode
     * 
     * @param type (e.g. 'sl'[short],'fs'[full],'sel')
     * @param colid which column is concerned here
     * @param checked mode 0-5 that is checked, -1 for none
     * @return html stuff (js + links + images)
     */
    public static String getCBPart(String type, String colid, int checked)
    {
        StringBuilder res = new StringBuilder("<table cellspacing=0 cellpadding=0><tr>");
        StringBuilder jsCommands = new StringBuilder(); 
                
        // Three columns, each pairing mode i with its negation i+3; this only works while CBNAMES
        // holds exactly six entries.
        for(int i=0; i<CBNAMES.length/2; ++i)
        {
            res.append( "<td>" );
            for(int j=0; j<2; ++j)
            {
                int mode = i + j*3;
                // 2 lines, with 3 elements each. The 3 in denominator corresponds to the
                // 3 elements in any given line.
                if( !"sel".equals(type) || i == 0 )
                {
                    String id = getCBName(type, colid, mode);
    				res.append( "<INPUT type=hidden name=\"\" id=\"" + id + "\" value=true style='display:none'" + 
									"><a href='javascript:toggleFilter(\"" + type + "\", \"" + colid + "\", "+mode+")' " +
									           "class='filterCBlink' " +
									           "onkeypress='handleCBKeyPress(event, \"" + type + "\", \"" + colid + "\", "+mode+")'" +
									           "><img src='' class='filterCBimg' id='" + id+"_img'></a>" );
    
                    // Exactly one checkbox is initialised as checked when checked matches its
                    // mode; -1 leaves all of them unchecked.
                    jsCommands.append( "(new CheckboxHandler( '" + type + "', '" + colid + "', " + mode + " )).init(" + (checked==mode) + ", '" + LocalizedMessage.getSimpleMessage(CBNAMES[mode]) + "');\n" );
                    
                    // line break between the positive and the negated mode
                    if( j==0 )
                       res.append("<br>");
                }
            }
            
            res.append( "</td>\n" );
        }

        res.append("</tr></table>");

        // The script comes after the table so the hidden inputs and images it initialises already
        // exist.
        return res.toString() + "<SCRIPT language=\"JavaScript\">\n" + jsCommands + "</SCRIPT>\n"; 
    }
    
    
    /**
     * set a colid's default search mode in the ifc
     * @param colid which column
     * @param mode the corresponding mode (determined by CB button id) as String
     */
    public static void setDefaultSearchMode(String colid, String mode)
    {
       IMType.setFieldConfProperty(colid, DEFAULT_FILTER_MODE, mode);
    }
    
    /**
     * get the default search mode (from the dicomfieldconfig)
     * @param colid which column
     * @return the corresponding mode (determined by CB button id)
     */    
    public static int getDefaultSearchMode(String colid)
    {
       // The type's default is the fallback; a stored field config value overrides it.
       int defaultSearchMode = IMType.getTypeForColid(colid).getDefaultSearchFilterMode();
        
        try
        {
            // A missing or non-numeric stored value fails here and is ignored, so the type's
            // default stays in effect.
            defaultSearchMode = Integer.parseInt( IMType.getFieldConfProperty(colid, DEFAULT_FILTER_MODE, null) );
        }
        catch(Throwable t)
        {            
            // irgendeine Exception/Error: ignoriere!
        }
        
        return defaultSearchMode;
    }

    protected static String getRegisterFilterScript(String colid)
    {
    	// Renders the colid's effective default mode, from getDefaultSearchMode, into the
    	// client-side filter registration.
    	return "<SCRIPT language=\"JavaScript\">registerFilterCBHandler( \"" + colid + "\", " + getDefaultSearchMode(colid) + " );</SCRIPT>\n";
    }



    /**
     * input: get html for task. identified by a column id.
     * @param session session
     * @param colid column id (used to identify html elements)
     * @param vr vr string
     * @param initValue the initial/preset value
     * @param extraPar additional properties
     * @return html
     */
    public String input(Session session, String colid, String vr, String initValue, Properties extraPar)
    {
        // The base class has no input markup; subclasses must override this, or the call throws.
        throw new RuntimeException("this shouldn't have happened :[");
    }
    
    /**
     * process: gets called when user input is mangled into a db-readable form.
     * 'colid' identifies the column (i.e. the parameters names).
     * 
     * @param colid column id (used to identify html elements)
     * @param reqPar map of all parameters
     * @param extraPar additional properties
     * @return the resulting db-string (e.g. "ab%" or ">=200 AND <=250")
     */
    public String process(String colid, Map<String, String[]> reqPar, Properties extraPar)
    {
        // Same as input: subclasses must override this, or the call throws.
        throw new RuntimeException("this shouldn't have happened :[");
    }
    
    
}
