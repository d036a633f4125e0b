package mellevex.types.enumeration;

import com.calretro.pacs.services.usermanager.client.Session;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * This type provides the select of the study statuses.
 * The user may select only one status. Except administrators nobody may select a status below the current one.
 *
 */

public class IMTypesi extends IMTypeEnum {

    /**
     * Status ids map to numeric main status codes, and MAIN_STATUS_2_STATUS_ID holds the same
     * pairs reversed; the two maps must be kept in step.
     */
    private static Properties STATUS_ID_2_MAIN_STATUS = new Properties();

    public static final Map<String,String> MAIN_STATUS_2_STATUS_ID;

    /**
     * Resolved during class initialization, so the "st" type must be obtainable by then.
     */
    private static IMTypest TYPE_ST = (IMTypest)getTypeFor("st");

    private static String[] VALUE_ORDER = {	"50",
                                           "60",
                                           "80",
                                           "100" };
    static {
        STATUS_ID_2_MAIN_STATUS.setProperty("CREATED","50");
        STATUS_ID_2_MAIN_STATUS.setProperty("RECORDED","60");
        STATUS_ID_2_MAIN_STATUS.setProperty("TRANSCRIBED","80");
        STATUS_ID_2_MAIN_STATUS.setProperty("APPROVED","100");
        Map<String,String> tmpMap = new HashMap<String,String>();

        tmpMap.put("50", "CREATED");
        tmpMap.put("60", "RECORDED");
        tmpMap.put("80", "TRANSCRIBED");
        tmpMap.put("100", "APPROVED");
        MAIN_STATUS_2_STATUS_ID= Collections.unmodifiableMap(tmpMap);
    }


    /**
     * Returns the proper display string for the <code>value</code> parameter.
     * @param  value a status id or status value
     *
     */
    @Override
    public String displayText(Session sess, String value) {
	String v = value;
	
        // Null or empty values are displayed as CREATED.
        if (null == v || v.length() == 0) {
            // set default value for null
            v = "CREATED";
        }

	// map procedure status to study status
	String stValue = STATUS_ID_2_MAIN_STATUS.getProperty(v, v);

	return TYPE_ST.display(sess, stValue);
    }

    /**
     * Returns the HTML code representation for the value.
     *
     * @param  name the name of the input
     * @param  checkedValue the selected value
     * @param  disableFinal disables (does not handle) the final value
     * @param  isAdmin true if user is administrator
     * @param  isHorizontal the display flag. The elements are displayed in one line or arranged vertically
     */
    public String input(Session sess, String name,
                        String checkedValue,
                        boolean disableFinal,
                        boolean isAdmin,
                        boolean isHorizontal){

        int i;
        boolean wasChecked=false;
        String inPrefix="<INPUT TYPE=RADIO NAME=\""+name+"\" VALUE=\"";
        StringBuffer htmlCode=new StringBuffer("<TABLE border=0>");

        // map procedure status to study status
        String currValue=STATUS_ID_2_MAIN_STATUS.getProperty(checkedValue,checkedValue);

        // The radio buttons before the current status are shown disabled unless the user is an
        // admin, and those after it are selectable. The hidden _orig field records the starting
        // status.
        for (i=0;i<VALUE_ORDER.length;i++) {
            if (!isHorizontal) htmlCode.append("<TR>");
            htmlCode.append("<TD>\n");
            String txt=TYPE_ST.display(sess, VALUE_ORDER[i]);
            // With disableFinal set, the last status ("100") loses the enabled state gained from
            // an earlier checked status, unless it is itself current or the user is an admin.
            if (disableFinal && i == VALUE_ORDER.length -1)
                wasChecked=false;
            if (currValue.equals(VALUE_ORDER[i])) {
                htmlCode.append("<INPUT TYPE=HIDDEN NAME="+name+"_orig id="+name+"_orig value=\""+VALUE_ORDER[i]+"\">\n");
                htmlCode.append(inPrefix+VALUE_ORDER[i]+"\" id=\""+name+"_"+VALUE_ORDER[i]+"\" CHECKED></TD>\n<TD> "+txt);
                wasChecked=true;
            }else if (wasChecked || isAdmin)
                htmlCode.append(inPrefix+VALUE_ORDER[i]+"\" id=\""+name+"_"+VALUE_ORDER[i]+"\"> </TD>\n<TD> "+txt);
            else
                htmlCode.append("&nbsp;</TD><TD><span class=FontDisabled>"+txt+"</span>");
            if (isHorizontal) {
                htmlCode.append("&nbsp;&nbsp;");
            }
            htmlCode.append("</TD>");
            if(!isHorizontal) {
                htmlCode.append("</TR>");
            }
            htmlCode.append("\n");
        }
        htmlCode.append("</TABLE><script language=javascript>registerInput(\""+name+"\",\"statid\"); \nregisterHidden('"+name+"_orig');\n</script>\n");

        return htmlCode.toString();
    }


    /**
     * Translates the status ids to the numeric PowerBrowser status values.
     * Unknown values result in "0".
     */
    public static String getPBStatus(String value) {
        // Numeric codes are not accepted here: "50" gives "0", and only the status ids map to
        // codes.
        if (value==null) return "0";
        return STATUS_ID_2_MAIN_STATUS.getProperty(value,"0");
    }

    /**
     * Unknown or null codes give "CREATED".
     */
    public String getStatusFromPBStatus(String value){
        if(value!=null && MAIN_STATUS_2_STATUS_ID.containsKey(value))
            return MAIN_STATUS_2_STATUS_ID.get(value);
        else
            return "CREATED";
    }

    /**
     * Returns the default values.
     */
    @Override
    public String[] enumValues() {
        return VALUE_ORDER;
    }


}
