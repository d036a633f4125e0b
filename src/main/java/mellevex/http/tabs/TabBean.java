/*
 * Builds a two-level tab menu from a tab definition file, filtered by user rights and license
 * rules, and runs the server's license validation, whose cached result drives page and feature
 * gating. readTabFile tokenizes the file into Tab and Subtab objects, marks the selection from the
 * requested link, and leaves vTabs and vSubtabs filled for nextTab and takeFirstSubtab to consume.
 * checkLicense either verifies the license on disk or asks an application server, then stores a
 * LicenseInfo in the static m_licInfo and reuses it for an hour. hasLicense, isPageLicenseEnabled
 * and the count getters all read that shared field. The second static block runs a forced check at
 * class load, after the lookup tables it relies on are filled.
 */
package mellevex.http.tabs;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginWithKeyModule;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.product.ServerRole;
import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.serverrole.config.HostConfig;
import com.calretro.pacs.serverrole.generated.CheckLicenseReply;
import com.calretro.pacs.serverrole.rpc.HyperDirectorClient;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ExceptedAction;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.store.SpsTools;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.ServiceContainer;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.exception.IMInitException;
import mellevex.exception.IMLicenseException;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.StyleToolbox;
import mellevex.license.BasicSection;
import mellevex.license.Date;
import mellevex.license.HostIDItem;
import mellevex.license.IMLicenseElement;
import mellevex.license.IPItem;
import mellevex.license.IPItemNew;
import mellevex.license.Item;
import mellevex.license.LicenseLimit;
import mellevex.license.LicenseService;
import mellevex.license.LicenseToolbox;
import mellevex.license.Limit;
import mellevex.license.MacItem;
import mellevex.license.MacItemNew;
import mellevex.license.MachineIDItem;
import mellevex.license.Plugins;
import mellevex.license.Service;
import mellevex.license.Services;
import mellevex.license.SiteID;
import mellevex.license.UsageSection;
import mellevex.license.eRADLicense;
import mellevex.license.eRADLicenseRequest;
import mellevex.util.Helper;
import mellevex.util.IMMessage;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;
import mellevex.util.Syslog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Navigation menu bean with static helpers used by PACS pages, including the license check.
 */
public class TabBean {

    /**
     * Prefix for log lines and for the insufficient-rights report raised by deleteCustomImage.
     */
    private static final String LOG_IDENTIFICATION = "TabBean";

    // license flags
    public static final int LICENSE_HIS_RIS = 1;
    /**
     * Each flag is a distinct power of two, so several can be ORed into one int and tested
     * separately with the bitwise AND in hasLicense.
     */
    public static final int LICENSE_QR = 2;

    public static final int LICENSE_ARCHIVE = 4;
    public static final int LICENSE_CD = 8;
    public static final int LICENSE_DICOM_PRINT = 16;

    public static final int LICENSE_SCHEDULER = 32;
    public static final int LICENSE_SCAN = 64;

    public static final int LICENSE_NOTIFY = 128;
    public static final int LICENSE_PREFETCH = 256;
    public static final int LICENSE_REPORT = 512;
    public static final int LICENSE_DICTATION = 1024;

    public static final int LICENSE_CHANGE_PRODUCT_TYPE = 2048;

    public static final int LICENSE_FAX = 4096;
    public static final int LICENSE_RADAR = 8192;
    public static final int LICENSE_MCS = 16384;

    /**
     * 0x3fff sets bits 0 to 13, which covers every flag from LICENSE_HIS_RIS (1) through
     * LICENSE_RADAR (8192); LICENSE_MCS (16384, bit 14) is not included.
     */
    private static final int LICENSEFLAGS_DEFAULT = 0x003fff;

    /**
     * Stored as a subtab's link when readSubtabLine replaces the viewer entry with the bitness
     * chooser.
     */
    private static final String NO_LINK_FOR_SUBTAB = "noLink";

    /**
     * Labels for the two entries of the popup built by getHoverDropdownDivString.
     */
    private static final String BITNESS_32BIT = "32 bit";
    private static final String BITNESS_64BIT = "64 bit";


	// vector of tabs
    private final Vector<Tab> vTabs = new Vector<>();

	// subtabs of open tab
    private Vector<Subtab> vSubtabs = null;

	// current tab
	private Tab tab = null;

	// current subtab
	private Subtab subtab = null;

	// has selected tab
	private boolean bHasSelected = false;


    /**
     * Epoch milliseconds until which checkLicense may return the cached m_licInfo; it is moved one
     * hour ahead when a check starts and set back to that check's start time when the check fails.
     */
    private static long lLicenseCheckTime = 0;
    /**
     * Days after expiry that are still accepted: nLicenseDays from 1 to 5 gives a grace-period
     * status, and anything above 5 makes checkLicense throw.
     */
    private static final int nLicenseGrace = 5;
    /**
     * From five days before expiry onward (nLicenseDays -5 to -1), checkLicense posts an expiry
     * reminder to administrators.
     */
    private static final int nLicenseReminder = -5;
    /**
     * When nLicenseDays is -6 or higher (six days or fewer left, or already expired), checkLicense
     * tries an automatic extension.
     */
    private static final int nRequestAutoExtension = -6;
    /**
     * Signed day count relative to expiry from the last local check: negative before expiry,
     * positive after it, 0 when no expiry time was computed.
     */
    private static int nLicenseDays = 0;
    /**
     * Site ID of the last license checked locally; empty when the license has no SiteID element.
     */
    private static String m_siteID = "";
    /**
     * Keys carry no leading slash; isPageLicenseEnabled strips one leading slash before the
     * lookup, so both "/qr/index.jsp" and "qr/index.jsp" match.
     */
    private static Map<String, Integer> prLicensedPages =  new HashMap<String, Integer>();

    /**
     * Scheme name that selects the colour file loaded in the static block; COLORS holds its
     * properties.
     */
    private static String SCHEME = "light";
    private static Properties COLORS = new Properties();

    /**
     * Starts as an "over5" status with the default flags, so hasLicense reports every flag but
     * LICENSE_MCS before any check succeeds, and the "over" prefix keeps checkLicense from using
     * its cache until a real result replaces it.
     */
    private static LicenseInfo m_licInfo = new LicenseInfo("over5", 0, 0, LICENSEFLAGS_DEFAULT, 0, 0, null, 0);

    /**
     * m_calcVolumeTime is the epoch millisecond at which checkLicense next recomputes
     * m_studyVolume, so the study volume is recomputed at most once every 24 hours.
     */
    private static long m_calcVolumeTime = 0;
    private static int m_studyVolume = 0;

    /**
     * Entries here carry a leading slash, unlike the keys of prLicensedPages; getDbOnlyPages
     * returns this set.
     */
    private static HashSet<String> m_nonDbOnlyPages = new HashSet<String>();

    static {
        // Registers the license-gated pages, loads the colour scheme, reads the default
        // info-header switch and creates the logger; DEBUG relies on m_logger being assigned in
        // this block.
        prLicensedPages.put("cd/burncd.jsp", LICENSE_CD);
        prLicensedPages.put("archive/index.jsp", LICENSE_ARCHIVE);
        prLicensedPages.put("archive/rules.jsp", LICENSE_ARCHIVE);
        prLicensedPages.put("qr/index.jsp", LICENSE_QR);

        prLicensedPages.put("scheduler/orders.jsp", LICENSE_SCHEDULER);
        prLicensedPages.put("scheduler/patients.jsp", LICENSE_SCHEDULER);
        prLicensedPages.put("scheduler/devices.jsp", LICENSE_SCHEDULER);
        prLicensedPages.put("scheduler/facilities.jsp", LICENSE_SCHEDULER);
        prLicensedPages.put("scheduler/admin.jsp", LICENSE_SCHEDULER);
        prLicensedPages.put("scheduler/insurers.jsp", LICENSE_SCHEDULER);
        prLicensedPages.put("scheduler/procedures.jsp", LICENSE_SCHEDULER);
        prLicensedPages.put("scheduler/referrers.jsp", LICENSE_SCHEDULER);
        prLicensedPages.put("scheduler/ICD9.jsp", LICENSE_SCHEDULER);

        m_nonDbOnlyPages.add("/archive/rules.jsp");
        m_nonDbOnlyPages.add("/archive/dicomdir.jsp");

    	// Loads MAIN_HOME/deflight.prp for the current SCHEME; if anything goes wrong while
    	// opening or reading it, the four basic colours below are set instead.
    	try (FileInputStream ins = new FileInputStream(IMEnvBase.getEnv("MAIN_HOME") + "/def" + SCHEME + ".prp")) {
    	    COLORS.load(ins);
    	} catch (Throwable th) {
    		COLORS.setProperty("BgColor", "#FFFFFF");
    		COLORS.setProperty("SelTxtColor", "#FFFFFF");
    		COLORS.setProperty("UnselTxtColor", "#000000");
    		COLORS.setProperty("UnselBgColor", "#FFF4B3");
    	}

    	// True only when the "Default" key in MAIN_DATA/infoHeader.cfg is exactly "true";
    	// useLoginInfoHeader then enables the header for every user without a per-user lookup.
    	m_printLoginInfoHeader = "true".equals(IMProperties.readValueFromFile(IMEnvBase.getEnv("MAIN_DATA") + "/infoHeader.cfg", "Default"));

        m_logger = new Syslog(LOG_IDENTIFICATION, 0, IMEnvBase.getEnv("LOG_FACILITY"));
    }

	protected static Syslog m_logger;
    protected static final boolean DEBUG = true;

    /**
     * Writes the message at syslog level 7 (debug) through the shared m_logger.
     */
    protected static void DEBUG(String msg) {
    	m_logger.syslog(7, msg);
    }

    /**
     * Reads the LicenseInfo stored by the last check; the initial status carries a device count of
     * 0.
     */
    public static int getDeviceCount() {
    	return m_licInfo.getDeviceCount();
    }

    /**
     * Only the local license path of checkLicense sets this, so servers that take their result
     * from an application server keep the empty initial value.
     */
    public static String getLicensedSiteID() {
    	return m_siteID;
    }

    /**
     * Plugin data from the LicenseInfo stored by the last check.
     */
    public static TreeMap<String, Plugin> getPluginInfo() {
    	return m_licInfo.getPluginInfo();
    }

    /**
     * Strips one leading slash, then checks the required flag; for example "/qr/index.jsp" becomes
     * "qr/index.jsp" and needs LICENSE_QR, while a page not in the map is always allowed.
     */
    public static boolean isPageLicenseEnabled(String page) {
    	if (page.startsWith("/"))
    		page = page.substring(1);
    	if (prLicensedPages.containsKey(page)) {
    		return hasLicense(prLicensedPages.get(page).intValue());
    	} else {
    		return true;
    	}
    }

    /**
     * simple constructor
     */
    public TabBean() {
    }

    /**
     * Takes the head of vTabs into tab and removes it, so the list is consumed as it is walked;
     * returns false once no tabs remain.
     */
    private boolean nextTab() {
    	if (vTabs.isEmpty())
    		return false;
    	tab = vTabs.firstElement();
    	vTabs.removeElementAt(0);
    	return true;
    }

    /**
     * This getter and the three that follow return null or false when no tab is current, for
     * example before nextTab or after readTabFile has cleared tab.
     */
    private String getTabTitle() {
    	if (tab == null)
    		return null;
    	return tab.getTitle();
    }

    private String getTabLink() {
    	if (tab == null)
    		return null;
    	return tab.getLink();
    }

    private String getTabPriv() {
    	if (tab == null)
    		return null;
    	return tab.getPriv();
    }

    private boolean isTabSelected() {
    	if (tab == null)
    		return false;
    	return tab.isSelected();
    }

    /**
     * Reads the shared static license state, so every instance returns the same value.
     */
    public int getFlags() {
    	return m_licInfo.getFlags();
    }

    /**
     * A null userRights passes only a null tabPriv, and a null tabPriv passes any user. Otherwise
     * license rules must all hold, while ordinary right characters are ORed: one match is enough,
     * and a string with only license rules passes.
     */
    public static boolean hasRight(String tabPriv, String userRights, List<String> licenseList) {
		if (userRights == null)
			return (tabPriv == null);
		if (tabPriv == null)
			return true;

		boolean bHasPriv = false;
		boolean bHasRight = false;
		for (int i = 0; i < tabPriv.length(); i++) {
			if ('#' == tabPriv.charAt(i)) {
				// license rule
                int p = tabPriv.indexOf('#', i + 1);
                if (p == -1)
                    throw new RuntimeException("TabRights parsing error: TabPriv=" + tabPriv);
                // "#!CD#" is the negated form: it rebuilds "#CD#" from the text after the '!' and
                // fails when that license is present.
                if ('!' == tabPriv.charAt(i + 1)) {
                    String license = "#" + tabPriv.substring(i + 2, p + 1);
                    if (-1 != licenseList.indexOf(license))
                        return false;
                }
                else {
                    String license = tabPriv.substring(i, p + 1);
                    if (-1 == licenseList.indexOf(license))
                        return false;
                }
				// Jumps to the closing '#'; the loop increment then moves past it.
				i = p;
			}
			else {
				// usual rights
				bHasRight = true;
				// '*' matches any user; a '!' prefix inverts the test, so "!a" grants when
				// userRights lacks 'a'. With userRights "xa", the string "#CD#a" passes when
				// licenseList holds "#CD#".
				char right = tabPriv.charAt(i);
				boolean negated = (right == '!');
				if (negated) {
					i++;
					right = tabPriv.charAt(i);
				}
				if ((-1 != userRights.indexOf(right) || right == '*') != negated)
					bHasPriv = true;
			}
		}
		// An empty rights part is treated as granted, which is why license-only rules such as
		// "#CD#" pass on their own.
		return (bHasPriv || (!bHasRight));
    }

    /**
     * Inserts a blank subtab just before the last element: with [a, b, c] the list becomes [a, b,
     * blank, c].
     */
    private void putBackEmptySubtab() {
        if (vSubtabs.isEmpty())
            return;
        int indexBeforeLast = vSubtabs.size() - 1;
        Subtab emptyElem = new Subtab("", "", null);
        vSubtabs.insertElementAt(emptyElem, indexBeforeLast);
    }

    /**
     * Returns a fresh blank subtab once the list is empty, so callers can keep pulling without
     * checking the size.
     */
    private Subtab takeFirstSubtab() {
        if (vSubtabs.isEmpty()) {
            subtab = new Subtab("", "", null);
            return subtab;
        }
        subtab = vSubtabs.firstElement();
        vSubtabs.removeElementAt(0);
        return subtab;
    }

	/**
	 * Reads a fixed number of tabs, each with a fixed number of subtabs, from the tab file.
	 */
    private void readTabFile(String userRights, List<String> licenses, String fileName, String link) throws IOException {
        // The file starts with one global line, followed by NUMBER_OF_TABS tab lines, each
        // followed by NUMBER_OF_SUBTABS subtab lines unless its title is empty. Selection and the
        // tab's target link are worked out while reading, and the results are left in vTabs and
        // vSubtabs.
        Reader fReader = null;

        try {
            fReader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));

            StreamTokenizer fToken = new StreamTokenizer(fReader);
            // After resetSyntax every character is ordinary; the word characters below, space
            // included, let titles with spaces, links with query strings and rights strings come
            // back as single words. ':' and the newline arrive as one-character tokens, and a
            // newline's ttype equals TT_EOL.
            fToken.resetSyntax();
            fToken.wordChars('a','z');
            fToken.wordChars('A','Z');
            fToken.wordChars('0','9');
            fToken.wordChars('.','.');
            fToken.wordChars('/','/');
            fToken.wordChars('_','_');
            fToken.wordChars(' ',' ');
            fToken.wordChars('&','&');
            fToken.wordChars('*','*');
            fToken.wordChars('#','#');
            fToken.wordChars(';',';');
            fToken.wordChars('=','=');
            fToken.wordChars('?','?');
            fToken.wordChars('%','%');
            fToken.wordChars('!','!');
            fToken.wordChars('@','@');
            fToken.ordinaryChar(':');

            // Both counts are fixed, so the file must contain exactly this many tab entries, and
            // titled tabs this many subtab lines, or the token stream falls out of step.
            int NUMBER_OF_TABS = 8;
            int NUMBER_OF_SUBTABS = 8;

            // The global parameter line is consumed as exactly four tokens, and its values are not
            // read.
            readGlobalParamLine(fToken);
            for (int i = 0; i < NUMBER_OF_TABS; i++) {
                boolean hasTabLink = false;
                tab = readTabLine(fToken);
                boolean wasSelected = false;
                // A tab with an empty title has no subtab lines after it in the file, so the inner
                // loop reads none for it.
                for (int j = 0; ! "".equals(tab.getTitle()) && j < NUMBER_OF_SUBTABS; j++) {
                    subtab = readSubtabLine(fToken);
                    // The requested link is compared before setLinkPer runs, so it must match the
                    // link text exactly as it appears in the file.
                    subtab.setSelected(link.equals(subtab.getLink()));
                    wasSelected |= subtab.isSelected();
                    subtab.setLinkPer();
                    // The tab's own link becomes the first subtab the user is allowed to open,
                    // both by rights and by license rules.
                    if (!hasTabLink && subtab.hasRight(userRights, licenses)) {
                        tab.setLink(subtab.getLink());
                        hasTabLink = true;
                    }
                    tab.addSubtab(subtab);
                }
                bHasSelected |= wasSelected;
                tab.setSelected(wasSelected);
                // When several tabs hold a selected subtab, the last one read supplies vSubtabs.
                if (tab.isSelected())
                    vSubtabs = tab.getSubtabs();
                vTabs.addElement(tab);
            }
            tab = null;
            subtab = null;
            // With no selection anywhere, the first tab's subtabs are shown; vTabs always holds
            // NUMBER_OF_TABS entries at this point.
            if (! bHasSelected)
                vSubtabs = vTabs.firstElement().getSubtabs();
        }

        finally {
        	// The reader is closed even when parsing throws, because the try block owns the stream
        	// opened above.
        	if (fReader != null)
        		fReader.close();
        }
    }

    private void readGlobalParamLine(StreamTokenizer fToken) throws IOException {
        fToken.nextToken();
        fToken.nextToken();
        fToken.nextToken();
        fToken.nextToken();
    }

    /**
     * Line format is "title:color" optionally followed by ":priv". Without a title, the first
     * token is already the ':', so the next call reads the colour in both cases.
     */
    private Tab readTabLine(StreamTokenizer fToken) throws IOException {
        String title = "";
        if (StreamTokenizer.TT_WORD == fToken.nextToken()) {
            title = fToken.sval;
            fToken.nextToken();
        }
        fToken.nextToken();
        String color = new String(fToken.sval);
        String priv = null;
        // The token after the colour is either the newline, meaning no privilege, or ':' followed
        // by the privilege word and the newline that the last nextToken consumes.
        if (StreamTokenizer.TT_EOL != fToken.nextToken()) {
            fToken.nextToken();
            priv = fToken.sval;
            fToken.nextToken();
        }
        return new Tab(title, color, priv);
    }

    /**
     * Line format is "title:link" optionally followed by ":rights"; a '$' before the link marks
     * the viewer download entry.
     */
    private Subtab readSubtabLine(StreamTokenizer fToken) throws IOException {
        String rights = null;
        String link = "";

        fToken.nextToken();

        // Trimmed because space is a word character, so padding around the title is part of the
        // token.
        String title = fToken.sval.trim();
            fToken.nextToken();    // skip ":"
            // A newline right after the ':' gives an empty link and no rights; the newline has
            // already been consumed.
            if (StreamTokenizer.TT_EOL == fToken.nextToken())
                return new Subtab(title, link, rights);
            link = fToken.sval;
            // A null sval means the token was an ordinary character, not a word; only '$' gets
            // special handling, and any other character leaves the link null.
            if (link == null) {
                char specialChar = (char) fToken.ttype;
                // When the bitness chooser applies, the path that follows is appended to the
                // static downloadViewerUrl (with a leading slash added if missing) and the subtab
                // gets the noLink marker; otherwise the path becomes the link itself.
                if (specialChar == '$') { //special char for set the viewer's bitness
                    fToken.nextToken();
                    if (isViewerBitnessUserSetable()) {
                        link = NO_LINK_FOR_SUBTAB;
                        if (downloadViewerUrl == null)
                            downloadViewerUrl = "";
                        String urlPart = fToken.sval;
                        if (! urlPart.startsWith("/"))
                            urlPart = "/" + urlPart;
                        downloadViewerUrl += urlPart;
                    }
                    else
                        link = fToken.sval;
                }
            }

        // Anything other than a newline here is the ':' before the rights word, and the final
        // nextToken consumes the line end.
        if (StreamTokenizer.TT_EOL != fToken.nextToken()) {
            fToken.nextToken();    // skip ":"
            rights = fToken.sval;
            fToken.nextToken();
        }

        return new Subtab(title, link, rights);
    }

	/**
	 * Returns true only when the static osBitness holds 64.
	 */
	private boolean isViewerBitnessUserSetable() {
		// only 64 bit clients get the choice of the viewer's bitness
		if (osBitness == 64)
			return true;

		return false;
	}

	// -1 - not a Windows browser
	public static int getOsBitness(String userAgent) {
		int bitness = -1;
		//e.g. for Win 64 user agent is: "Mozilla/5.0 (Windows NT 6.3; Win64; x64; Trident/7.0; rv:11.0) like Gecko"
		if (userAgent != null && userAgent.indexOf("Win") != -1) {
			// IA64 and x64 count as 64-bit even when neither WOW64 nor Win64 appears.
			boolean bIntelOrAmd64 = userAgent.indexOf("IA64") != -1 || userAgent.indexOf("x64") != -1;
			if (userAgent.indexOf("WOW64") != -1 || userAgent.indexOf("Win64") != -1 || bIntelOrAmd64) {
				bitness = 64;
			} else
				bitness = 32;
			return bitness;
		}
		return bitness;
	}

	/**
	 * Both are static and so shared by every instance; downloadViewerUrl is assigned only in
	 * readSubtabLine, where it is initialised to empty and then appended to.
	 */
	private static int osBitness;
	private static String downloadViewerUrl;

	/**
	 * The popup stays visible while hovered and hides on mouseout; each entry calls the page's
	 * getViewer script function with "32" or "64".
	 */
	private String getHoverDropdownDivString() {
		StringBuilder sb = new StringBuilder();
		sb.append("<div id=\"bitnesshovermenu\" class=\"popupmenu\" onmouseover=\"this.style.visibility = 'visible';\" onmouseout=\"this.style.visibility = 'hidden';\">\n");
		sb.append("\t<ul class=\"menulist\">\n");
		sb.append("\t\t<li class=\"menuitem\"><a class=\"menulink\" href=\"JavaScript:getViewer('32')\">" + BITNESS_32BIT + "</a></li>\n");
		sb.append("\t\t<li class=\"menuitem\"><a class=\"menulink\" href=\"JavaScript:getViewer('64')\">" + BITNESS_64BIT + "</a></li>\n");
		sb.append("\t</ul>\n");
		sb.append("</div>");
		return sb.toString();
	}


    /**
     * Header writing is no longer supported; only emits a deprecation warning.
     */
    public static void writeIMHeader(Session is, String thebgcolor) throws IOException, IMException {
        TabBean._writeHeader(thebgcolor, true);
    }

    /**
     * These overloads default forceCheck to false and stylesheet to true, and all of them end in
     * the four-argument version, which only warns.
     */
    public void writeHeader(Session is, String thebgcolor) throws IOException, IMException  {
    	writeHeader(is, thebgcolor, false, true);
    }

    public void writeHeader(Session is, String thebgcolor, boolean forceCheck) throws IOException, IMException {
    	writeHeader(is, thebgcolor, forceCheck, true);
    }

    /**
     * Header writing is no longer supported; only emits a deprecation warning.
     */
    public void writeHeader(Session is, String thebgcolor, boolean forceCheck, boolean stylesheet) throws IOException, IMException {
    	Helper.deprecationWarning();
    }

	/**
	 * Writes the table and patient-folder style blocks, one per println.
	 */
	public static void writeStyleOnly(PrintWriter w) throws IOException {
		w.println(StyleToolbox.getStylePart("tableStyles"));
		w.println(StyleToolbox.getStylePart("PatientFolder"));
	}

	/**
	 * A custom file in MAIN_DATA wins over the server role's image; the lastModified query value
	 * changes whenever the file is replaced, so browsers fetch the new version.
	 */
	public static String getImageURL(String imageName) {
		String MAIN_DATA = IMEnvBase.getEnv("MAIN_DATA");
		File imFile = new File(MAIN_DATA + "/" + imageName);
		if (imFile.exists()) {
			return "/main/data/" + imageName + "?fileDate=" + imFile.lastModified();
		}
		return ServerRole.get().getImageURL(imageName);
	}

	/**
	 * Returns true only when the file existed inside MAIN_DATA and was deleted; a name resolving
	 * outside that directory, or a missing file, gives false.
	 */
	public static Boolean deleteCustomImage(Session session, String imageName) throws SessionException, InsufficientRightsException {
        if (session == null) {
            throw new SessionException("NULL session!");
        }
        // The session signature is checked before the rights, so a forged session fails here
        // before any file access.
        ServiceContainer.getUserManager().sessionSignatureCheck(session.getEnvelope());

        String userId = session.getUser().getUserId();

        if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
            LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), userId, ExceptedAction.deleteCustomImage);
        }

		String MAIN_DATA = IMEnvBase.getEnv("MAIN_DATA");
		File imFile = new File(MAIN_DATA + "/" + imageName);
		Helper.DEBUG("deleting custom Logo/Banner file:" + imFile.getAbsolutePath());
		// A name such as "../x" resolves outside MAIN_DATA and is refused, as is a name resolving
		// to MAIN_DATA itself.
		if (!isInsideDir(new File(MAIN_DATA + "/"), imFile)) {
			return false;
		}
		if (imFile.exists()) {
		    return imFile.delete();
		}
		return false;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing; an IOException while
	 * resolving counts as outside.
	 */
	private static boolean isInsideDir(File baseDir, File file) {
		try {
			java.nio.file.Path base = baseDir.getCanonicalFile().toPath();
			java.nio.file.Path target = file.getCanonicalFile().toPath();
			// Path.startsWith compares whole name components, so "/data2/x" is not inside "/data",
			// and the base directory itself is rejected.
			return target.startsWith(base) && !target.equals(base);
		} catch (IOException e) {
			Helper.defaultCatch(e);
			return false;
		}
	}

	/**
	 * Assigned in the first static block from the "Default" entry of infoHeader.cfg.
	 */
	static boolean m_printLoginInfoHeader;


	@Deprecated
	private static void _writeInfoHeader(Session is) throws IOException {
		Helper.deprecationWarning();
	}

	/**
	 * With the global switch off, the header is enabled per user by a "User_<userId>" key set to
	 * exactly "true" in the same file.
	 */
	private static boolean useLoginInfoHeader(Session session) {
		if (m_printLoginInfoHeader)
			return true;
		return "true".equals(IMProperties.readValueFromFile(IMEnvBase.getEnv("MAIN_DATA") + "/infoHeader.cfg", "User_" + session.getUser().getUserId()));
	}

	@Deprecated
    private static void _writeHeader(String thebgcolor, boolean stylesheet) throws IOException {
		Helper.deprecationWarning();
	}

	/**
	 * For two elements "a" and "b" this gives "length=2\na<br>\nb<br>\n"; a null array gives the
	 * text "null".
	 */
	public static String array2String(Object[] target) {
		if (target == null)
			return "null";
		String result = "length=" + target.length + "\n";
		for (int i=0; i<target.length; i++) {
			result += target[i] + "<br>\n";
		}
		return result;
	}

	/**
	 * False when no configuration is available; true when at least one archive server or
	 * enterprise archive is configured.
	 */
	public static boolean hasArchive() {
		DotcomConfig dotcomConfig = DotcomConfig.getConfig();
		if (dotcomConfig == null)
			return false;
		return ! dotcomConfig.getArchiveServers().isEmpty()
			|| ! dotcomConfig.getEnterpriseArchives(false).isEmpty();
	}

	/**
	 * Tests the stored flags with a bitwise AND; for example the default flags AND LICENSE_MCS
	 * give 0, so MCS is unlicensed until a check sets it.
	 */
	public static boolean hasLicense(int lic) {
		return (m_licInfo.getFlags() & lic) != 0;
	}

	public void makeTabs(String strSelectedSubtab, String thebgcolor) throws IOException, IMException, SQLException {
		Helper.deprecationWarning();
	}


	/**
	 * Maps a signed byte to 0..255, so -1 becomes 255 and 127 stays 127.
	 */
	private static int toUnsigned(byte b) {
		return (b < 0) ? (256+b) : b;
	}

	// Logs in the license extension service, retrying until the user manager is reachable
	private static Session mkSession() throws SessionException, InterruptedException
	{
    	Helper.debugTrace();
	    boolean logged = false;
	    // Retries every 20 ms for as long as the connector cannot be reached, logging the first
	    // failure at info level and later ones at debug; a SessionException or an interrupt ends
	    // the loop by propagating.
	    while (true) {
	        try {
	            UserManagerFacade userManager = (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
	            Envelope envelope = userManager.loginServiceForLicenceExtension();
	            return userManager.sessionSignatureCheck(envelope);
	        } catch (ConnectorException rmiEx) {
	            if (!logged) {
	                Helper.INFOLOG(LOG_IDENTIFICATION + ".mkSession(): UserManager is not available: " + rmiEx.getMessage());
	                logged = true;
	            }
	            else {
	                Helper.DEBUG(LOG_IDENTIFICATION + ".mkSession(): UserManager is still not available: " + rmiEx.getMessage());
	            }
	        }

	        Thread.sleep(20);
	    }
	}


	/**
	 * Returns the current license status, re-verifying when forced, when the hour-long cache has
	 * run out, or when the stored status starts with "over". Any failure invalidates sessions
	 * where the cause is a license problem and is rethrown as IMLicenseException.
	 */
	public static LicenseInfo checkLicense(boolean forceCheck) throws IMException {
        // The presence of this marker file makes every call fail with IMInitException before the
        // cache is even consulted.
        File initFile = new File("/home/medsrv/tmp/tomcat.init");
        if (initFile.exists())
        	throw new IMInitException();

        Helper.DEBUG("CheckLicense runs 0");
        long currentTime =  System.currentTimeMillis();
        // Fast path without locking: reuse the stored result while within the hour and while the
        // status is not an "over" status.
        if (currentTime < lLicenseCheckTime && !forceCheck && !m_licInfo.getCt().startsWith("over"))
        	return m_licInfo;

        // The shared strBase64 constant serves as the lock, so only one check runs at a time; the
        // repeated test lets callers that waited return the result the previous holder just
        // stored.
        synchronized(strBase64) {
        	if (currentTime < lLicenseCheckTime && !forceCheck && !m_licInfo.getCt().startsWith("over"))
        		return m_licInfo;
            // Moving the deadline before doing any work means callers arriving during a check see
            // a valid deadline; the failure path resets it.
            lLicenseCheckTime = currentTime + 3600 * 1000;
            Helper.DEBUG("CheckLicense runs 2, forced:" + forceCheck);
        	Helper.debugTrace();

        	// These defaults end up in the LicenseInfo only when a check completes; every early
        	// exit throws instead.
        	String strLicenseString = "over5";
        	int nUserCount = 0;
        	int nDeviceCount = 0;
        	int nStudyCount = 0;
        	int nOrderCount = 0;
        	int nFlags = LICENSEFLAGS_DEFAULT;
        	int nFarmServerCount = 0;

            try {
                // Counts studies dated between one month and four years in the future; with no
                // database metadata this check is skipped.
                if (EPDBConnector.getMetaData() != null) {  //skipped when there is no database
                	String mesName = "license-future";
                	boolean deleteMes = true;

                	//check for time tampering
                	int numFuture = 10;
                	// The threshold is the larger of 10 and a tenth of the study volume: a volume
                	// of 500 gives 50, while a volume of 50 gives 5 and so the floor of 10
                	// applies.
                	int numVol = m_studyVolume / 10;
                	if (currentTime >= m_calcVolumeTime) {
                		m_calcVolumeTime = currentTime + 3600 * 1000 * 24;
                		m_studyVolume = LicenseToolbox.getStudyVolume();
                		numVol = m_studyVolume / 10;
                	}
                	if (numVol > numFuture)
                		numFuture = numVol;
                	String futureQuery = "select count(STYIUID) from Dcstudy" +
                			" where THEDATETIME > DATE_ADD(now(), INTERVAL 1 MONTH) AND THEDATETIME < DATE_ADD(now(), INTERVAL 4 YEAR) and MAINST >= 0";
                	Helper.DEBUG("CheckLicense future query:" + futureQuery);
                    try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(futureQuery)) {
                        try (ResultSet rs = sps.executeQuery()) {
                            if (rs.next()) {
                            	int cou = rs.getInt(1);
                            	// More future studies than the threshold is fatal; from 1 up to
                            	// the threshold only posts an admin warning and keeps it from
                            	// being deleted below.
                            	if (cou > numFuture)
                            		throw new IMLicenseException("Illegal Time Tampering (error code: 1)", "nobutton");
                            	if (cou > 0) {
                            		String text = "The license is at risk (num: " + cou + ")";
                            		Helper.INFOLOG(text);
                            		List<String> mes = new ArrayList<String>();
                            		mes.add("<center>" + text + "</center>");
                                    IMMessage.createMessage(mesName, mes, null, new String[]{Group.ADMIN_GROUP_ID}, 10000000L, 60L, false, true);
                                    deleteMes = false;
                            	}
                            }
                        }
                    }

                	// With no future studies found, any earlier warning under the same name is
                	// removed.
                	if (deleteMes) {
                		IMMessage.delete(mesName);
                	}
                }

            	// In a multi-server setup, a host without the Application role takes the whole
            	// result from the first Application host and skips every local check below.
            	if (!com.calretro.pacs.serverrole.ServerRole.isSingleServerMode() && com.calretro.pacs.serverrole.ServerRole.getLocalRoles() != null &&
            			!com.calretro.pacs.serverrole.ServerRole.getLocalRoles().contains(Role.Application)) {
            		Helper.DEBUG("Asking checkLicense from App server");
            		HyperDirectorClient client = new HyperDirectorClient();
            		List<HostConfig> apps = com.calretro.pacs.serverrole.ServerRole.getHosts(Role.Application);
            		if (apps == null || apps.size() == 0)
            			throw new IMLicenseException("Couldn't check the remote license (0)", "nobutton");
                	Helper.DEBUG("Asking checkLicense from App server: " + apps.get(0).getConnectionAddress());
            		CheckLicenseReply lr = client.checkLicense(apps.get(0).getConnectionAddress(), com.calretro.pacs.serverrole.ServerRole.SERVERROLE_SERVICE_PORT);
            		if (lr == null) {
            			Helper.ERRORLOG("Couldn't check the license on " + apps.get(0).getConnectionAddress());
            			throw new IMLicenseException("Couldn't check the remote license (1)", "nobutton");
            		}
                	Helper.DEBUG("Got license from App server " + apps.get(0).getConnectionAddress());
            		// A non-empty exception text in the reply means the application server's own
            		// check failed.
            		if (lr.getException() != null && !lr.getException().isEmpty())
            			throw new IMLicenseException("Problem with App server license: " + lr.getException() + " Check/change/renew the license on the App server.", "nobutton");

            		try {
            			client.shutdown();
            		} catch (InterruptedException e) {
            			Helper.defaultCatch(e);
            		}

            		// The remote reply becomes the stored status directly, so m_siteID and
            		// nLicenseDays are not updated on this path.
            		m_licInfo = new LicenseInfo(lr);
            		try {
            			ServiceContainer.getUserManager().handlePluginRights(m_licInfo.getPluginInfo());
            		} catch (Throwable th) {
            			Helper.defaultCatch(th);
            		}
            		return m_licInfo;
            	}

            	long expTime = 0;
            	TreeMap<String, Plugin> actPluginInfo = null;

	            //get current license name
	            String lastlic = LicenseToolbox.getLastLicenseName(true);
	        	// The newest license of any type; the three types handled below are license,
	        	// extension and change.
	        	if (lastlic == null)
	        		throw new IMLicenseException("License file not found.", "license");
	        	eRADLicense lic = new eRADLicense("unknown");
	        	lic.createFromXML(lastlic);
	        	//get license type (last license/extension/change)
	        	String type = lic.m_props.getProperty("type");

	        	//check signing
				try {
					// Any error raised while verifying the signature is also reported as an
					// unsigned license.
					if (!LicenseToolbox.check(lic))
						throw new IMLicenseException("The license is not properly signed!", "license");
				} catch (Throwable th) {
					throw new IMLicenseException("The license is not properly signed! - " + th.getMessage(), "license");
				}

				//get basic section and check hardware/software values
	        	BasicSection bs = (BasicSection) lic.getElementByTag("BasicSection");
	        	if (bs == null)
	        		throw new IMLicenseException("Basic section not found!", "license");

	        	// valuemin is the number of hardware or software items that must match; a missing
	        	// or non-numeric value ends in the outer catch.
	        	int needed = Integer.parseInt(bs.m_props.getProperty("valuemin"));
	        	int matched = 0;
	        	String problem = "";

	        	// This avoids checking two items belonging to a set of OS-dependent items
	        	boolean machineidfound = false;
	        	boolean newIPfound = false;
	        	boolean newMacfound = false;
	    		for (int i=0; i<bs.m_children.size(); i++) {
	    			IMLicenseElement el = (IMLicenseElement) bs.m_children.get(i);
	    			if (el instanceof Item) {
	    				Item it = (Item) el;
	    				// Check a set of items only if one of its elements hasn't been checked yet
	    				if (!(el instanceof HostIDItem && machineidfound)) {
	    					if (el instanceof MachineIDItem) {
	    						machineidfound = true;
	    						Helper.DEBUG("machineid found");
	    					}
	    					else {
	    						if (el instanceof IPItem && newIPfound)
	    							continue;
	    						if (el instanceof IPItemNew) {
	    							newIPfound = true;
	    							Helper.DEBUG("newIP found");
	    						} else {
	    							if (el instanceof MacItem && newMacfound)
	    								continue;
	    							if (el instanceof MacItemNew) {
	    								newMacfound = true;
	    								Helper.DEBUG("newMac found");
	    							}
	    						}
	    					}
		    				// Each failed item adds ",name" to problem, so the message can list
		    				// what did not match.
		    				if (it.check())
		    					matched++;
		    				else
		    					problem += "," + el.m_props.getProperty("name");
	    				}
	    			}
	    		}
	    		// Drops the leading comma, turning ",ip,mac" into "ip,mac".
	    		if (problem.length() > 0)
	    			problem = problem.substring(1);
	        	// With valuemin 3 and only 2 matching items, the check fails and asks for a change
	        	// license.
	        	if (matched < needed) {
	        		throw new IMLicenseException("Basic fingerprint: Only " + matched + " of the needed " + needed + " found. Didn't match: " + problem, "change");
	        	}

	        	Helper.DEBUG("checklicense");

	        	//get the SiteID
	        	String siteidnew = "";
	            SiteID sinew = (SiteID) lic.getElementByTag("SiteID");
	            if (sinew != null)
	            	siteidnew = sinew.m_props.getProperty("ID", "");
	        	m_siteID = siteidnew;
	            //check the SiteID matching for extension
	            if ("extension".equals(type)) {
	            	String siteidold = "";
	            	//get the original/change license
	            	String lastoriglic = LicenseToolbox.getLastLicenseName(false);
		        	if (lastoriglic != null) {
			        	eRADLicense licOrig = new eRADLicense("unknown");
			        	licOrig.createFromXML(lastoriglic);
			            SiteID siold = (SiteID) licOrig.getElementByTag("SiteID");
			            if (siold != null)
			            	siteidold = siold.m_props.getProperty("ID", "");
		        	}
	            	if (!siteidnew.equals(siteidold))
	            		throw new IMLicenseException("Original/Change Site ID:\'" + siteidold +"\' doesn\'t match extension Site ID:\'" + siteidnew +"\'", "change");
	            }

				//get usage section and check usage patterns
	            String mesName = "license-usage";
	            boolean deleteMes = true;
	        	// Usage is checked for change and extension licenses, and for plain licenses only
	        	// when the CONF/.ct marker file exists, in each case only when the host does not
	        	// count as a development server.
	        	if (("change".equals(type) ||
	        			"extension".equals(type) ||
	        			("license".equals(type) && (new File(IMEnvBase.getEnv("CONF") + "/.ct")).exists()))
                        && !LicenseToolbox.isDevelopmentServer(m_studyVolume)) {
	        		UsageSection us = (UsageSection) lic.getElementByTag("UsageSection");
		        	if (us == null)
		        		throw new IMLicenseException("Usage section not found!", "license");
		        	Helper.DEBUG("checklicense usage");
					int subDays = LicenseToolbox.calcSubDaysFromStudyVolume(m_studyVolume);
		            UsageSection.UsageState usageNow = us.check(LicenseToolbox.getDeviceIDs(subDays));

	        		if (UsageSection.UsageState.FAIL.equals(usageNow)) {
	        			// A failure is fatal only when the earlier device window fails too;
	        			// otherwise admins get a warning and the message is kept.
	        			UsageSection.UsageState usageBefore = us.check(LicenseToolbox.getDeviceIDs(-1*60*60*12*10, subDays));
	        			if (UsageSection.UsageState.FAIL.equals(usageBefore)) {
	        				throw new IMLicenseException("Usage fingerprint doesn\'t match!", "change");
	        			}
	            		List<String> mes = new ArrayList<String>();
	            		mes.add("<center>License will be invalid within 5 days due to unexpected usage</center>");
	                    IMMessage.createMessage(mesName, mes, null, new String[]{Group.ADMIN_GROUP_ID}, 10000000L, 60L, false);
	                    deleteMes = false;
	        		}
	        		else
	        		if (UsageSection.UsageState.WARN.equals(usageNow)) {
	        			Helper.INFOLOG("License usage fingerprint in warn state!");
                        // A warning triggers an automatic extension request; if it succeeds, the
                        // newest license and its type are reloaded so the dates below come from
                        // it.
                        if (eRADLicenseRequest.getAutoExtension(null, " Substantial changes detected, please request a licence extension to avoid licence invalidation")) {
                            lastlic = LicenseToolbox.getLastLicenseName(true);
                            if (lastlic != null) {
                                lic = new eRADLicense("unknown");
                                lic.createFromXML(lastlic);
                                type = lic.m_props.getProperty("type");
                            }
                        }
                        else {
                			Helper.INFOLOG("License extension (for usage) failed, giving warning");
                        }
	        		}
	        	}

	            if (deleteMes) {
	            	IMMessage.delete(mesName);
	            }

            	//get start and expiration dates
	        	Date startDate;
	        	// The start date element depends on the type: ExtensionDate, ChangeDate, or
	        	// LicenseDate for anything else.
	        	if ("extension".equals(type)) {
	        		startDate = (Date) lic.getElementByTag("ExtensionDate");
	        	}
	        	else
	        	if ("change".equals(type)) {
	        		startDate = (Date) lic.getElementByTag("ChangeDate");
	        	} else {
	        		startDate = (Date) lic.getElementByTag("LicenseDate");
	        	}

	        	if (startDate == null) {
	        		throw new IMLicenseException("No start date found!", "license");
	        	}
	        	String st = startDate.m_props.getProperty("date");
	        	Helper.DEBUG("start date:" + st);
	        	if (st == null) {
	        		throw new IMLicenseException("No date property found in start date!", "license");
	        	}

	        	//check the start date to prevent time tampering
	        	GregorianCalendar startCal = new GregorianCalendar();
	    		// Dates are parsed in the US English MEDIUM format; a parse failure ends in the
	    		// outer catch as a license error.
	    		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, new Locale("en", "US"));
	    		startCal.setTime(df.parse(st));
	    		GregorianCalendar actCal = new GregorianCalendar();
	    		// Adding one day tolerates a start date up to one day ahead of the clock; anything
	    		// later counts as time tampering.
	    		actCal.add(Calendar.DAY_OF_YEAR, 1);
	    		if (actCal.before(startCal)) {
	    			throw new IMLicenseException("Illegal Time Tampering (error code: 2)", "license");
	    		}

	            Date expDate = (Date) lic.getElementByTag("Expiry");
	        	if (expDate == null) {
	        		throw new IMLicenseException("No expiry date found!", "license");
	        	}
	        	String exp = expDate.m_props.getProperty("date");
	        	if (exp == null) {
	        		throw new IMLicenseException("No date property found in expiry date!", "license");
	        	}

	        	//get the expiration
	        	GregorianCalendar expCal = new GregorianCalendar();
	    		expCal.setTime(df.parse(exp));
	    		// Kept in seconds, to compare with the current time in seconds below.
	    		expTime = expCal.getTimeInMillis()/1000;

	    		//get services
	    		Services serv = null;
	    		Plugins plug = null;
	        	// An extension carries no services of its own, so services, and plugins as a
	        	// fallback, come from the newest original or change license, whose signature is
	        	// checked as well.
	        	if ("extension".equals(type)) {
	        		// get the last original or change license
		            String servlic = LicenseToolbox.getLastLicenseName(false);
		            if (servlic == null)
		        		throw new IMLicenseException("No original/change license found for the extension!", "license");
		        	eRADLicense slic = new eRADLicense("unknown");
		        	slic.createFromXML(servlic);
					try {
						if (!LicenseToolbox.check(slic))
							throw new IMLicenseException("The original/change license is not properly signed!", "license");
					} catch (Throwable th) {
						throw new IMLicenseException("The original/change license is not properly signed!", "license");
					}
		        	serv = (Services) slic.getElementByTag("Services");

		        	//check plugins
		        	IMLicenseElement plugel = slic.getElementByTag("Plugins");
		            if (plugel != null)
		            	plug = (Plugins) plugel;
	        	} else
	        		//not an extension, so the license holds the services itself
	        		serv = (Services) lic.getElementByTag("Services");

	    		// Without services no flags or limits can be derived, so the check fails.
	    		if (serv == null) {
	        		throw new IMLicenseException("Services not found!", "license");
	    		}

	    		Service s;
	    		nFlags = 0;
	    		// Flags are rebuilt from zero: each service whose element has license="true" ORs
	    		// in its flag, and unlisted services stay off.
	    		for (LicenseService service : LicenseService.values()) {
	                String xmlName = service.getXml();
                    s = (Service) serv.getElementByTag(xmlName);
                    int flag = service.getFlag();
                    if (s != null && "true".equals(s.m_props.getProperty("license"))) {
                        nFlags |= flag;
                    }
                }
    			Helper.DEBUG("license nflags:" + nFlags);

	    		//get plugins from the license
	        	IMLicenseElement plugel = lic.getElementByTag("Plugins");
	            if (plugel != null)
	            	plug = (Plugins) plugel;
	            actPluginInfo = LicenseToolbox.generatePluginsFromLicense(plug);

	    		//get the limits
	            nDeviceCount = Limit.getMaxValueForXMLTag(serv, LicenseLimit.DEVICES.getXml());
                nUserCount = Limit.getMaxValueForXMLTag(serv, LicenseLimit.USERS.getXml());
                nStudyCount = Limit.getMaxValueForXMLTag(serv, LicenseLimit.STUDIES.getXml());
                nOrderCount = Limit.getMaxValueForXMLTag(serv, LicenseLimit.ORDERS.getXml());

                //check for Farm num license:
                if (!com.calretro.pacs.serverrole.ServerRole.isSingleServerMode()) {
                	int farmServerCount = 0;
                	try {
                		farmServerCount = Limit.getMaxValueForXMLTag(serv, LicenseLimit.FARMSERVERS.getXml());
                		Helper.DEBUG("Number of Farm Servers allowed in license:" + farmServerCount);
                	} catch (Throwable th) {
                		Helper.INFOLOG("ONLY INFO, NOT ERROR! - Farm Server num license checking:" + Helper.throwable2String(th));
                	}
                	if (farmServerCount > 0) {
                		nFarmServerCount = farmServerCount;
                		Set<HostConfig> foreignHosts = com.calretro.pacs.serverrole.ServerRole.getForeignHosts();
                		if (foreignHosts != null) {
                			// This host plus its foreign hosts: with a limit of 3 and 3 foreign
                			// hosts, 4 servers exceed it.
                			int serverNum = foreignHosts.size() + 1;
                			Helper.DEBUG("Number of Farm Servers actually:" + serverNum);
                			if (serverNum > farmServerCount) {
			                    throw new IMLicenseException("Number of Farm Servers ( " + serverNum + " ) is too much ( allowed: " + farmServerCount + " )", "license");
                			}
                		}
                	}
                }

	            String t = "0";
	    		// Partial days round up: one hour past expiry gives diff 3600, d 1 and
	    		// nLicenseDays 1; exactly 10 days before expiry gives 864000/86400 + 1 = 11, so
	    		// -11.
	    		if (expTime != 0) {
	    			long current = System.currentTimeMillis()/1000;
	    			if (current > expTime) {
	    				long diff = (current - expTime);
	    				int d = (int) (diff/secperday + 1);
	    				t = String.valueOf(d);
	    				nLicenseDays = d;
	    			} else {
	    				long diff = (expTime - current);
	    				int d = (int) (diff/secperday + 1);
	    				t = "-" + String.valueOf(d);
	    				nLicenseDays = -d;
	    			}
	    		} else {
    				t = "-0";
    				nLicenseDays = 0;
	    		}

	    		//if license here and we're close to expiration, try to renew
	    		if (lastlic != null && (nLicenseDays >= nRequestAutoExtension) && eRADLicenseRequest.getAutoExtension(null)) {
	    			nLicenseDays = -183;
		    		t = "-183";
	    		}

	            // More than five days past expiry is fatal and asks for an extension.
	            if (nLicenseDays > nLicenseGrace) {
	            	//over grace period - license expired
	            	throw new IMLicenseException("License Expired: " + nLicenseDays + "<BR>", (lastlic!=null) ? "extension":"license");
	            }

	            String mesName1 = "licenseExpiration";
	            String problem1;
	            // Status prefixes: "ok" below -5 days or at 0, "we" from -5 to -1, "gp" from 1 to
	            // 5. For example -20 gives "ok-20", -3 gives "we-3" and 2 gives "gp2"; "ok" also
	            // removes the expiry message.
	            if (nLicenseDays < nLicenseReminder || nLicenseDays == 0) {
	            	strLicenseString = "ok" + t;
	            	IMMessage.delete(mesName1);
	            } else {
	            	List<String> mes = new ArrayList<String>();
		            if (nLicenseDays < 0) {  //nLicenseReminder <= nLicenseDays < 0
		            	strLicenseString = "we"+t;
		            	problem1 = LocalizedMessage.getCompoundMessage("LOGFORM_PB_LICENSE_EXPIRE", new Format[]{null}, new Object[]{-nLicenseDays}, false);
		            } else {
		            	// Grace-period messages show the days left as 6 minus nLicenseDays: day 1
		            	// shows 5, day 5 shows 1.
		            	if (nLicenseDays <= nLicenseGrace) {  //nLicenseGrace >= nLicenseDays > 0
		                	strLicenseString = "gp"+t;
		                	problem1 = LocalizedMessage.getCompoundMessage("LOGFORM_PB_LICENSE_HAS_EXPIRED", new Format[]{null}, new Object[]{(nLicenseGrace + 1) - nLicenseDays}, false);
			            	problem1 += "<BR>" + LocalizedMessage.getSimpleMessage("LOGFORM_CONTACT_ADMIN");
		            	} else {
		                	strLicenseString = "over" + String.valueOf(nLicenseDays);
		                	problem1 = LocalizedMessage.getCompoundMessage("LOGFORM_PB_LICENSE_HAS_EXPIRED", new Format[]{null}, new Object[]{0}, false);
		            		problem1 += "\");";
			            	problem1 += "<BR>" + LocalizedMessage.getSimpleMessage("LOGFORM_CONTACT_ADMIN") + ".\");";
		            	}
		            }

                    mes.add("<center>" + problem1 + "</center>");
                    IMMessage.createMessage(mesName1, mes, null, new String[]{Group.ADMIN_GROUP_ID}, 10000000L, 120L, false, true);
	            }
	            Helper.DEBUG("strLicenseString:" + strLicenseString);

	            // The new status replaces the shared field read by hasLicense, the getters and the
	            // cache test; plugin-right errors are logged only and do not undo it.
	            m_licInfo = new LicenseInfo(strLicenseString, nUserCount, nDeviceCount, nFlags, nStudyCount, nOrderCount, actPluginInfo, nFarmServerCount);
	    		try {
	    			ServiceContainer.getUserManager().handlePluginRights(actPluginInfo);
	    		} catch (Throwable th) {
	    			Helper.EXCEPTIONLOG(th);
	    		}
	            return m_licInfo;
            } catch (Throwable th) {
            	String licType = "license";
            	if (th instanceof IMLicenseException) {
        			Helper.DEBUG("license problem found, invalidating sessions");
            		//invalidate sessions
            		try {
            			// Signed-in and pending sessions are marked with 'T' and "no license"
            			// rather than deleted.
            			EPDBConnector.executeCachedUpdate("UPDATE " + IMEnvBase.getEnv("SESSIONTBL") + " SET SIGNSTAT='T', OTHERS = 'no license' WHERE SIGNSTAT IN('Y','P')");

            			// Users named after login modules that need no license keep their 'S'
            			// sessions; all other 'S' sessions are deleted.
            			List<String> excludeList = new Vector<>();
            			for (LoginWithKeyModule module : LoginWithKeyModule.values()) {
            			    if (! module.needLicense()) {
            			        excludeList.add(module.getModuleName());
            			    }
            			}
            			EPDBConnector.executeCachedUpdate("DELETE from " + IMEnvBase.getEnv("SESSIONTBL") + " where SIGNSTAT = 'S' and userid not in " +
            					SpsTools.createInClause(excludeList.size()), excludeList);
            		} catch (SQLException ex) {
            			Helper.defaultCatch(ex);
            		}
            		licType = ((IMLicenseException)th).getNewLicType();
            	}
            	Helper.ERRORLOG(LOG_IDENTIFICATION + ".checkLicense", Helper.throwable2String(th));
        		// Resetting the deadline to the start time makes the next call check again instead
        		// of using the cache.
        		lLicenseCheckTime = currentTime;
            	throw new IMLicenseException(th.toString(), licType);
            }
        }
	}

	/**
	 * Returns the live set, with leading-slash paths, filled in the static block; the setter
	 * replaces it for every caller.
	 */
	public static HashSet<String> getDbOnlyPages() {
		return m_nonDbOnlyPages;
	}

	public static void setDbOnlyPages(HashSet<String> m_nonDbOnlyPages) {
		TabBean.m_nonDbOnlyPages = m_nonDbOnlyPages;
	}


    /**
     * Seconds per day, used to turn the expiry difference into whole days.
     */
    static final long secperday = 86400L;

    // RSA public key of the extension license
    public static final byte[] modulus = new byte[]{ /* MODULUS_PLACEHOLDER */ };

    public static final byte[] exponent = new byte[]{(byte) 0x1, (byte) 0, (byte) 0x1};

    /**
     * Besides defining the 64-character alphabet, this constant is the lock object in
     * checkLicense.
     */
    static final String strBase64 = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ+-";
    static final byte[] base64 = strBase64.getBytes();
    static final int[] decode64 = new int[256];

    static {
        // Entries outside the alphabet stay -1; for example 'a' maps to 0, '0' to 26, 'A' to 36
        // and '-' to 63.
        for (int i = 0; i < 256; i++) decode64[i] = -1;
        for (int i = 0; i < 64; i++) decode64[base64[i]] = i;

        // the license is checked once all static fields are set up
        try {
        	// The class still loads when this forced check fails; the error is only logged, and
        	// m_licInfo keeps its initial "over5" status, so the next call checks again.
        	checkLicense(true);
        } catch (IMException ign) {
        	Helper.ERRORLOG(LOG_IDENTIFICATION, Helper.toString(ign));
        }
    }


}
