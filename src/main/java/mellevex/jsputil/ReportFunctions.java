/*
 * Static helpers for report pages: counting words in a text and writing JavaScript variable
 * assignments into a JSP response. printJsSettings takes marker settings from the user's resolved
 * preferences and then one value per entry in JS_BOOL_SETTINGS. It gets that value through
 * getReportPanelSetting, which reads the merged reportPanel.cfg and can take a per-speech-engine
 * override named by the request's speechEngine parameter.
 */
package mellevex.jsputil;

import com.calretro.pacs.preferences.PreferenceEnum;
import com.calretro.pacs.preferences.PreferenceManager;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.IMProperties;
import mellevex.util.JSHelper;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

public class ReportFunctions
{
    public static final String DOCLEARMARKERS = "doClearMarkers";
    public static final String MARKERBEGIN = "fieldMarkerBegin";
    public static final String MARKEREND = "fieldMarkerEnd";
    // a-zA-Z0-9'-_
    public static boolean charFromWord(char c)
    {
        // A character counts as part of a word only if it is an ASCII letter or digit, underscore,
        // hyphen or apostrophe; any other character, including accented letters and whitespace,
        // separates words.
        if (c>='a' && c<='z') return true;
        if (c>='A' && c<='Z') return true;
        if (c>='0' && c<='9') return true;
        if (c=='_' || c=='-' || c=='\'') return true;
        return false;
    }
    public static int wordCounter(String str)
    {
        // Counts the places where a non-word character, or the start of the string, is followed by
        // a word character. For example, "it's a-b c" gives 3, and an empty or null string gives
        // 0.
        if (str==null) return 0;
        boolean aktual;
        boolean prev;
        prev = false;
        int counter = 0;
        for (int i = 0; i<str.length(); i++)
        {
            aktual = charFromWord(str.charAt(i));
            if ((false == prev) && (true==aktual)) counter++;
            prev = aktual;
        }
        return counter;
    }
    
    /** names of properties which should be printed in function printJsSettings() **/
    private static final String[] JS_BOOL_SETTINGS = {
        "dontUseClipboardForReplaceSelection",
        "dontUseHTML5SelectionMode",
        "useSmartStylePreservation"
    };

    /**
     * Writes one "name = value;" line per setting into the response, so the caller must place the
     * output where JavaScript statements are expected.
     */
    public static void printJsSettings(Session session, HttpServletRequest request, JspWriter out) throws IOException 
    {
        PreferenceManager pm = PreferenceManager.loadUserPreferences(session.getUser().getUserId(), session.getUser().getPrimaryGroupId(), false);
        // Clearing stays on unless the resolved value is exactly "false", so null, an empty string
        // or "FALSE" all give true.
        boolean doMarkerClearing = !"false".equals(pm.getResolvedValue(PreferenceEnum.DOCLEARMARKERS));
	out.println(DOCLEARMARKERS+" = "+doMarkerClearing+";");
	String fieldMarkerBegin = pm.getResolvedValue(PreferenceEnum.MARKERBEGIN);
	// The begin marker is written only when it is non-empty and goes through JSHelper.toJSON.
	// Otherwise no assignment is written and the variable is left unset.
	if (fieldMarkerBegin!=null && fieldMarkerBegin.length()>0) out.println(MARKERBEGIN+" = "+JSHelper.toJSON(fieldMarkerBegin)+";");
	String fieldMarkerEnd = pm.getResolvedValue(PreferenceEnum.MARKEREND);
	if (fieldMarkerEnd!=null && fieldMarkerEnd.length()>0) out.println(MARKEREND+" = "+JSHelper.toJSON(fieldMarkerEnd)+";");
        
        // reportPanel.cfg based settings
        for(String setting : JS_BOOL_SETTINGS)
        {
            // These values are concatenated unquoted, so the config text itself must be a valid
            // JavaScript expression such as true or false. If the lookup returns null, string
            // concatenation writes the literal null.
            out.println(setting+" = "+getReportPanelSetting(setting, session, request)+";");
        }
    }
    
    /**
     * @param settingBaseName e.g. "dontUseClipboardForReplaceSelection"
     * @param session
     * @param request
     * @return value of settingBaseName key from reportPanel.cfg, support speech engine specific override,
     * e.g. dontUseClipboardForReplaceSelection_TALK and dontUseClipboardForReplaceSelection_DICTATE
     */
    public static String getReportPanelSetting(String settingBaseName, Session session, HttpServletRequest request)
    {
        // The merged properties are fetched again on every call, once per entry of
        // JS_BOOL_SETTINGS in printJsSettings.
        IMProperties reportPanelCfg = IMEnv.getMergedConfigProperties(IMEnv.ENV_CONF+"/reportPanel.cfg", IMEnvBase.getEnv("CASES_HOME")+"/cfg/reportPanel.cfg");
        String speechEngine = request.getParameter("speechEngine");
        if(null!=speechEngine)
        {
            // For example, base name "useSmartStylePreservation" with speechEngine "TALK" looks
            // for "useSmartStylePreservation_TALK". That key wins only if present, otherwise the
            // base key is used.
            String settingExtName = settingBaseName+"_"+speechEngine;
            if(reportPanelCfg.containsKey(settingExtName))
            {
                return reportPanelCfg.getProperty(settingExtName);
            }
        }
        return reportPanelCfg.getProperty(settingBaseName);
    }
}
