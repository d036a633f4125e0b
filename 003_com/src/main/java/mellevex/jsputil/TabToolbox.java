/*
 * Builds, when the class loads, a registry of start pages keyed by the English title of each tab's
 * resource key, and maps those keys back to localized titles. The static block fills both maps
 * through addPage, which skips pages that fail the license check. The remaining methods write a
 * popup script include and favicon link, return the license info, or only emit a deprecation
 * warning.
 */
package mellevex.jsputil;

import com.calretro.pacs.modules.gwt.descriptors.LicenseInfo;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;
import mellevex.util.Syslog;

import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class TabToolbox {
    /**
     * A page is registered only if its license check passes, and only if the resource key has an
     * English title; a null title is logged and the page is dropped. If two resources share an
     * English title, the later call overwrites the earlier entry in both maps.
     */
    private static void addPage(String resourcekey, String aPage) {
        if(TabBean.isPageLicenseEnabled(aPage)) {
            String key = LocalizedMessage.getEnglishMessage(resourcekey);
            if (key == null) Helper.ERRORLOG("Title is null for resource:"+resourcekey+" ,page:"+aPage);
            else {
                STARTPAGESMAP.put(key, aPage);
                STARTPAGESRESOURCEMAP.put(key, resourcekey);
            }
        }
    }

    /**
     * Returns null for any key not registered; otherwise looks up the resource key stored under
     * the English title and returns its localized text.
     */
    public static String getDisplayed(String key) {
        String resourceKey = STARTPAGESRESOURCEMAP.get(key);
        if(resourceKey == null)
        {
            return null;
        }
        return LocalizedMessage.getSimpleMessage(resourceKey);
    }

    /**
     * Both maps are keyed by English title; this one holds page paths and the next one holds
     * resource keys.
     */
    public static final Map<String, String> STARTPAGESMAP = new HashMap<String, String>();
    public static final Map<String, String> STARTPAGESRESOURCEMAP = new HashMap<String, String>();

    static {
        // This block must stay below the map declarations, because static initializers run in
        // textual order and addPage would otherwise find the maps still null.
        addPage("tabMain", "/index.jsp");
        addPage("tabInfo", "/info/contact_us" + IMEnv.getCompTypePrefix() + ".jsp");
        addPage("tabPreferences", "/pref/userinfo.jsp");
        addPage("tabWorkList", "/cases/index.jsp");
        addPage("tabScheduling", "/scheduler/index.jsp");
        addPage("tabAdmin", "/melvilor/users.jsp");
        addPage("tabArchive", "/archive/index.jsp");
        addPage("tabReports", "/billing/index.jsp");
    }

    /**
     * With DEBUG false, DEBUG() never writes to the log.
     */
    protected static final boolean DEBUG = false;
    protected static Syslog m_logger = new Syslog("TabToolbox:", 0, IMEnvBase.getEnv("LOG_FACILITY"));

    protected static void DEBUG(String s) {
        if (DEBUG) {
            m_logger.syslog("(DEBUG) " + s);
        }
    }

    public static LicenseInfo checkLicense() throws IMException, IOException {
        return TabBean.checkLicense(false);
    }

    public static void writeIMpopup(Writer out) throws IOException {
        JSHelper.printJsInclude(out, "/cases/js/imPopup.js");
        out.write("\n<link rel=\"shortcut icon\" href=\"/favicon.ico\" type=\"image/x-icon\">\n");
    }

    /**
     * writeHeader and makeTabs ignore every parameter and only report a deprecation warning.
     */
    public static void writeHeader(Session session, String thebgcolor) throws Exception {
        Helper.deprecationWarning();
    }

    public static void makeTabs(Session session, TabBean tabbean, String strSelectedSubtab,
                                String thebgcolor) throws SQLException, IOException, IMException {
        Helper.deprecationWarning();
    }
}
