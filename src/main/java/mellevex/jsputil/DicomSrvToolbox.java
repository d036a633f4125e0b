/*
 * Serves the server-information and server-settings pages with static helpers that either render
 * HTML fragments or return data lists for the same facts: component status, disk and archive
 * usage, license state, versions and several form blocks. Save methods read the config record
 * files under the CONF directory, check numeric input first through checkNumberSetting, and write
 * the file back, sometimes followed by an audit event or a helper script. Disk usage flows from
 * MakeSpaceTask.parseDiskInfo into per-partition figures, which getDiskUsage draws through
 * diskUsageTable. Router registration posts to a cloud query service over HTTP, writes the router
 * config and restarts the cloud listener. Shared state is static, filled once by the static
 * initializer when the class loads.
 */
package mellevex.jsputil;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.CloudConnectionUtils;
import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.intracom.cmds.RestartComponent;
import com.calretro.pacs.intracom.frmw.CourierException;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.settings.RouterRegistrationResponse;
import com.calretro.pacs.modules.gwt.descriptors.settings.RouterSettings;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSetting;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingCheckBox;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingDropDown;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingKeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingText;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.common.Measurement;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.common.Unit;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.serverrole.Components;
import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.services.cloudsync.client.interfaces.CloudSyncFacade;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.DeviceEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyServerSettingsEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.BackupManagerToolbox;
import com.calretro.pacs.toolbox.BuildInfo;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.ServerSettingConst;
import com.calretro.pacs.toolbox.VersionHistory;
import com.calretro.pacs.viewer.reader.configs.stringtag.bool.ConfigIOPreloadPatientFolder;
import com.calretro.rmisubstitute.call.datacollector.PartitionMapsCollector;
import com.google.gson.Gson;

import mellevex.dicom.StateRanges;
import mellevex.exception.IMException;
import mellevex.exception.IMGeneralException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.http.tabs.LicenseInfo;
import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.types.IMType;
import mellevex.types.number.IMTypeAM;
import mellevex.types.number.IMTypeDateTimeInterval;
import mellevex.types.string.IMTypePN;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.IMPropsConfigReader;
import mellevex.util.IMPropsConfiguration;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;
import mellevex.util.MakeSpaceTask;
import mellevex.util.RouterRegistrationUtils;
import mellevex.util.RunCommandResult;
import mellevex.util.UserPreferences;
import mellevex.util.ValTokenizer;
import mellevex.util.VolumeChecker;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class DicomSrvToolbox {
    /**
     * Maps short transfer-syntax codes to the English labels set in the static initializer; the
     * codes differ only by letter case in some pairs, so lookups must keep the case.
     */
    public static final Properties TRANSFER_SYNTAXES = new Properties();
    /**
     * Evaluates to 60 * 24 * 7 = 10080; it is a public upper bound and is not read anywhere in
     * this class.
     */
    public static final int INACTIVITY_TIMEOUT_MAX = 60 * 24 * 7;
    /**
     * Maps each option value to a message key, not to display text, so callers must pass the value
     * through the localizer before showing it.
     */
    public static final Properties HARDEDIT_OPTIONS;
    public static final String PROFILE_USER_SELF = "_self_";
    public static final String NAME_PACS = "DeepHealth PACS";
    public static final String NAME_RIS = "DeepHealth RIS/PACS";
    public static final String NAME_UNI = "uniRad";
    public static final String NAME_PB123 = "Practice Builder 1-2-3";
    public static final String SHORT_NAME_PACS = "PACS";
    public static final String SHORT_NAME_RIS = "RIS-PACS";
    public static final String SHORT_NAME_UNI = "uniRAD";
    public static final String SHORT_NAME_PB123 = "PB123";
    /**
     * Whitelist that getProductType checks the configured ProductName against; the static
     * initializer fills it with the NAME_PACS and NAME_PB123 texts, so any other configured name
     * falls back to the default.
     */
    public static final List<String> PRODUCT_NAMES;
    /**
     * Maps each accepted product name to its short form; getShortProductType returns null for a
     * name not present here.
     */
    public static final Properties SHORT_PRODUCT_NAMES;
    /**
     * Holds a prefix for the NAME_PB123 text and nothing else, so getProductTypePrefix yields ""
     * for the default product.
     */
    public static final Properties PRODUCT_TYPE_PREFIXES;
    /**
     * Column name to HTML color for diskUsageTable; the keys set in the static initializer match
     * the cols strings that getDiskUsage passes, and any other column is drawn in #505050.
     */
    static Properties prpColor;
    public static final String LOG_IDENTIFICATION = "DicomSrvToolbox";
    /**
     * Compiled in the static initializer to split a config value into a leading count and a unit
     * word, such as "30 days" into "30" and "days".
     */
    private static final Pattern PATTERN;
    /**
     * Loaded once at class load from a fixed setenv.prp path; getServerID reads the registration
     * file location from it.
     */
    private static IMProperties IBSETENVPRP;

    /**
     * Every member is static, so an instance carries no state.
     */
    public DicomSrvToolbox() {
    }

    /**
     * Builds two HTML tables: a stacked bar whose full width is 500 pixels scaled by total /
     * maxTotal, and a legend row per column with size, percent and an optional message, plus a
     * total row. The arrays cols, labels, size, percent and messages are read in parallel by
     * index, so each must be at least as long as cols. Sizes are divided by 1024 and shown with an
     * M suffix.
     */
    public static String diskUsageTable(String[] cols, String[] labels, long[] size, long[] percent, String[] messages, long total, long maxTotal) throws IOException {
        StringBuffer out = new StringBuffer();
        // Ratio of this disk to the largest one, so smaller disks get a shorter bar: total 200 and
        // maxTotal 400 give mp 0.5 and a 250 pixel bar.
        double mp = (double) total / (double) maxTotal;
        long fullwidth = (long) (500.0D * mp);
        out.append("<TABLE border=0 width=500 cellpadding=0 cellspacing=0><TR><TD>\n");
        out.append("<TABLE border=0 width=\"" + fullwidth + "\" height=\"20\" cellpadding=0 cellspacing=0><TR>\n");

        for (int i = 0; i < cols.length; ++i) {
            // Five pixels per percent fills 500 pixels at 100 percent; with percent 40 and mp 0.5
            // the cell is (40 * 5) * 0.5 = 100 pixels wide.
            long width = (long) ((double) (percent[i] * 5L) * mp);
            // A column whose share truncated to 0 percent but which still holds data gets one
            // pixel, so it stays visible in the bar.
            if (percent[i] == 0L && size[i] > 0L) {
                width = 1L;
            }

            // Columns with no width add no cell at all, so the bar holds only the non-empty
            // segments.
            if (width > 0L) {
                out.append("<TD style=\"background-color: " + prpColor.getProperty(cols[i], "#505050") + "\" width=\"");
                out.append(width);
                out.append("\"><IMG src=\"/cases/art/spacer.gif\" width=\"");
                out.append(width);
                out.append("\" height=\"20\" border=none></TD>\n");
            }
        }

        out.append("</TR></TABLE></TD></TR></TABLE><BR><TABLE border=0 width=\"300\">\n");

        // The legend lists every column, including those left out of the bar because their width
        // was zero.
        for (int i = 0; i < cols.length; ++i) {
            out.append("<TR><TD style=\"background-color: " + prpColor.getProperty(cols[i], "#505050") + "\" width=\"20\">\n");
            out.append("<IMG src=\"/cases/art/spacer.gif\" width=\"20\" height=\"20\" border=none></TD>\n");
            out.append("<TD>&nbsp;&nbsp;&nbsp;" + labels[i] + "</TD>\n");
            out.append("<TD align=right> ");
            out.append(size[i] / 1024L);
            out.append("&nbsp;M</TD>\n");
            out.append("<TD align=right> ");
            out.append(percent[i]);
            out.append("&nbsp;%</TD>");
            // The message cell is added only for a non-empty message, so rows can end up with
            // different cell counts.
            if (messages[i] != null && messages[i].length() > 0) {
                out.append("<TD nowrap align=right> ");
                out.append(messages[i]);
                out.append("</TD>");
            }

            out.append("</TR>\n");
        }

        // The total row has no color swatch of its own (it uses the Light class) and always
        // reports 100 percent.
        out.append("<TR><TD class=Light width=\"20\">\n");
        out.append("<IMG src=\"/cases/art/spacer.gif\" width=\"20\" height=\"20\" border=none></TD>\n");
        out.append("<TD>&nbsp;&nbsp;&nbsp;Total </TD>\n");
        out.append("<TD align=right> ");
        out.append(total / 1024L);
        out.append("&nbsp;M</TD>\n");
        out.append("<TD align=right> 100&nbsp;%</TD></TR></TABLE><BR>\n");
        return out.toString();
    }

    /**
     * Renders one status row for a component by running its ctrl script with the argument status
     * and mapping the trimmed output to a label: DISABLED and OK become localized text, any other
     * output is shown raw and offers a restart link. The optional link wraps the message text, and
     * a fourth cell shows when the pid file was last modified.
     */
    public static String serverStatusRow(Session is, String component, String msg, String lnk, String alt, String pidFile) throws IOException {
        StringBuffer out = new StringBuffer();
        String[] cmd = new String[2];
        String[] env = new String[1];
        // The script path is HOME/component/<component>/ctrl, and the child process gets HOME as
        // its sole environment variable.
        cmd[0] = IMEnvBase.getEnv("HOME") + "/component/" + component + "/ctrl";
        cmd[1] = "status";
        env[0] = "HOME=" + IMEnvBase.getEnv("HOME");
        String ctrlResult = Helper.runCommand(cmd, env);
        // A null result from runCommand is treated as empty text, which matches neither DISABLED
        // nor OK and so shows an empty status with a restart link.
        if (ctrlResult == null) {
            ctrlResult = "";
        }

        String pidFileTime = getPrintableFileTime(pidFile);
        out.append("<TR><TD>");
        // The onMouseOver handler puts alt into the browser status bar; with a null lnk neither
        // the anchor nor alt is written.
        if (lnk != null) {
            out.append("<A HREF=\"" + lnk + "\" onMouseOver=\"window.status='" + alt + "'; return true;\">");
        }

        out.append(msg);
        if (lnk != null) {
            out.append("</A>");
        }

        // Comparisons use the trimmed output, but the unrecognized case prints ctrlResult
        // untrimmed.
        if ("DISABLED".equals(ctrlResult.trim())) {
            out.append(":</TD><TD>" + LocalizedMessage.getSimpleMessage("GENERIC_DISABLED").toUpperCase() + "</TD><TD>");
        } else if ("OK".equals(ctrlResult.trim())) {
            out.append(":</TD><TD>" + LocalizedMessage.getSimpleMessage("BUTTON_OK") + "</TD><TD>");
        } else {
            out.append(":</TD><TD>" + ctrlResult + "</TD><TD>");
        }

        // The restart link posts p_op=Restart with the component name back to srvinfo.jsp; healthy
        // or disabled components get greyed text instead.
        if (!"DISABLED".equals(ctrlResult.trim()) && !"OK".equals(ctrlResult.trim())) {
            out.append("<A href=\"srvinfo.jsp?p_op=Restart&p_cmp=" + component + "\">" + JSHelper.getJsLocalizedButton("BUTTON_RESTART", "BUTTON_RESTART", false) + "</A>");
        } else {
            out.append("<span class=FontDisabled>" + LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_RESTART") + "</span>");
        }

        out.append("</TD>");
        // getPrintableFileTime returns null for a missing pid file, in which case the row has no
        // time cell.
        if (pidFileTime != null) {
            out.append("<TD colspan=2>" + pidFileTime + "</td>");
        }

        out.append("</TR>\n");
        return out.toString();
    }

    /**
     * Runs the same status probe as serverStatusRow but returns the row as four strings for a
     * client to render: [0] the label, [1] the status text, [2] RESTART_ENABLED or
     * RESTART_DISABLED, [3] the pid-file time or null.
     */
    public static String[] serverStatusRowData(Session is, String component, String msg, String lnk, String alt, String pidFile) throws IOException {
        String[] cmd = new String[2];
        String[] env = new String[1];
        cmd[0] = IMEnvBase.getEnv("HOME") + "/component/" + component + "/ctrl";
        cmd[1] = "status";
        env[0] = "HOME=" + IMEnvBase.getEnv("HOME");
        String ctrlResult = Helper.runCommand(cmd, env);
        // Null output becomes empty text, which lands in the RESTART_ENABLED branch below.
        if (ctrlResult == null) {
            ctrlResult = "";
        }

        String pidFileTime = getPrintableFileTime(pidFile);
        String[] result = new String[4];
        result[0] = msg;
        if ("DISABLED".equals(ctrlResult.trim())) {
            result[1] = LocalizedMessage.getSimpleMessage("GENERIC_DISABLED").toUpperCase();
        } else if ("OK".equals(ctrlResult.trim())) {
            result[1] = LocalizedMessage.getSimpleMessage("BUTTON_OK");
        } else {
            result[1] = ctrlResult;
        }

        // Restart is enabled for any output other than the trimmed words DISABLED or OK, so an
        // empty output enables it.
        if (!"DISABLED".equals(ctrlResult.trim()) && !"OK".equals(ctrlResult.trim())) {
            result[2] = "RESTART_ENABLED";
        } else {
            result[2] = "RESTART_DISABLED";
        }

        Helper.DEBUG("serverStatusRowData button for component " + component + " is: " + result[2]);
        // Index 3 stays null when the pid file does not exist, so callers must handle a null last
        // element.
        if (pidFileTime != null) {
            result[3] = pidFileTime;
        }

        return result;
    }

    /**
     * Status row without a link around the message.
     */
    public static String serverStatusRow(Session is, String component, String msg, String pidFile) throws IOException {
        return serverStatusRow(is, component, msg, null, null, pidFile);
    }

    /**
     * Status data without link or hover text; these two arguments are not used by the data
     * variant.
     */
    public static String[] serverStatusRowData(Session is, String component, String msg, String pidFile) throws IOException {
        return serverStatusRowData(is, component, msg, null, null, pidFile);
    }

    /**
     * Formats the file's last-modified time as "MMM d, yyyy HH:mm:ss z" in the default locale and
     * time zone. Returns null when the file does not exist or when anything throws, including a
     * null name, since every Throwable is swallowed.
     */
    public static String getPrintableFileTime(String fname) {
        String filetime = null;

        try {
            File f = new File(fname);
            if (f.exists()) {
                long t = f.lastModified();
                // A new formatter is created per call because SimpleDateFormat instances are not
                // thread-safe.
                SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy HH:mm:ss z");
                filetime = sdf.format(new Date(t));
            }
        } catch (Throwable e) {
            ;
        }

        return filetime;
    }

    /**
     * Emits one OPTION per interval format, reading FORMATSVALUE and FORMATSTEXT in parallel and
     * localizing the text; selVal must not be null because equals is called on it.
     */
    public static String intervalTagOpt(String selVal) {
        StringBuffer htmlCode = new StringBuffer("\n");

        for (int i = 0; i < IMTypeDateTimeInterval.FORMATSTEXT.length; ++i) {
            htmlCode.append("<OPTION VALUE=\"" + IMTypeDateTimeInterval.FORMATSVALUE[i] + "\"" + (selVal.equals(IMTypeDateTimeInterval.FORMATSVALUE[i]) ? " SELECTED" : "") + ">" + LocalizedMessage.getSimpleMessage(IMTypeDateTimeInterval.FORMATSTEXT[i]) + "\n");
        }

        return htmlCode.toString();
    }

    /**
     * Option values are the array indexes as text, so selVal "2" selects the third number format;
     * the labels are the raw NUMBERFORMATS strings.
     */
    public static String amountTagOpt(String selVal) {
        StringBuffer htmlCode = new StringBuffer("\n");

        for (int i = 0; i < IMTypeAM.NUMBERFORMATS.length; ++i) {
            htmlCode.append("<OPTION value=\"" + i + "\"" + (selVal.equals("" + i) ? " SELECTED" : "") + ">" + IMTypeAM.NUMBERFORMATS[i] + "\n");
        }

        return htmlCode.toString();
    }

    /**
     * optionValue must be non-null since equals is called on it; a null currentValue simply leaves
     * the option unselected.
     */
    public static String getOption(String optionValue, String optionDisplay, String currentValue) {
        StringBuffer out = new StringBuffer();
        out.append("<OPTION VALUE=\"" + optionValue + "\"");
        if (optionValue.equals(currentValue)) {
            out.append("selected");
        }

        out.append(">" + optionDisplay + "\n");
        return out.toString();
    }

    /**
     * Delegates with a null permitDupContacts, so that key is left out of the written text.
     */
    public static void saveSecurityRec(String secure, String timeout, String authLevel, String expiry) throws IMGeneralException {
        saveSecurityRec(secure, timeout, authLevel, expiry, null);
    }

    /** As above; a non-null permitDupContacts is written too. */
    public static void saveSecurityRec(String secure, String timeout, String authLevel, String expiry, String permitDupContacts) throws IMGeneralException {
        // The text is built from scratch, so the written content holds only the keys appended
        // below, each as key="value" on its own line.
        String secureText = "";
        // A null secure value leaves the secure key out entirely.
        if (secure != null) {
            secureText = secureText + SecurityRecKey.optSecure.toString() + "=\"" + secure + "\"\n";
        }

        // The timeout must be non-empty and pass Helper.containsOnly with "0..9"; otherwise
        // nothing is written and an IMGeneralException is thrown, so "15" is saved while "" or
        // null is rejected.
        if (timeout != null && timeout.length() > 0 && Helper.containsOnly(timeout, "0..9")) {
            secureText = secureText + SecurityRecKey.optTimeout.toString() + "=\"" + timeout + "\"\n";
            if (authLevel != null) {
                secureText = secureText + SecurityRecKey.optAuthType.toString() + "=\"" + authLevel + "\"\n";
            }

            // The expiry key is written whenever the timeout is valid, without its own null check.
            secureText = secureText + SecurityRecKey.optMlacExpiryInSec.toString() + "=\"" + expiry + "\"\n";
            if (permitDupContacts != null) {
                secureText = secureText + SecurityRecKey.optPermitDupContacts.toString() + "=\"" + permitDupContacts + "\"\n";
            }
            // The file is written only in this valid-timeout branch, after all keys are collected.
            Helper.writeTextFile(IMEnvBase.getEnv("CONF") + "/security.rec", secureText);
        } else {
            throw new IMGeneralException(LocalizedMessage.getSimpleMessage("EXCEPTION_TIMEOUT_ONLY_NUMBER"), "melvilor/dicomsrv.jsp", "Security config Error", null);
        }
    }

    /**
     * Writes the submitted values (index 1 of each stored/submitted pair) of the given security
     * settings into security.rec; its other keys are kept.
     */
    public static void applySecuritySettingChanges(EnumMap<SecurityRecKey, String[]> values) {
        // Reading the existing file first keeps every key not named in the map.
        IMProperties prpSecurity = new IMProperties();
        prpSecurity.recRead(IMEnv.SECURITY_REC);
        for (Map.Entry<SecurityRecKey, String[]> entry : values.entrySet()) {
            // A null submitted value leaves the stored one unchanged rather than removing it.
            if (entry.getValue()[1] != null) {
                prpSecurity.setProperty(entry.getKey().toString(), entry.getValue()[1]);
            }
        }
        // Written back once after all entries are applied.
        prpSecurity.recWrite(IMEnv.SECURITY_REC);
    }

    /** Sets one security setting in security.rec. */
    public static void changeSecuritySetting(SecurityRecKey key, String value) {
        // Updates a single key in place through IMProperties.setValueInFile, leaving the rest of
        // the file alone.
        IMProperties.setValueInFile(IMEnv.SECURITY_REC, key.toString(), value);
    }

    /**
     * Returns the properties of CONF/system.rec, read into a fresh object on every call.
     */
    public static IMProperties readSystemRec() {
        IMProperties prpSystem = new IMProperties();
        prpSystem.recRead(IMEnvBase.getEnv("CONF") + "/system.rec");
        return prpSystem;
    }

    /**
     * Checks both timeouts against their ServerSettingConst bounds before touching the file, so an
     * invalid value throws UserlandException with nothing written. After writing, the
     * proliferate.sh script is run with -f and the file path.
     */
    public static void saveSystemRec(Session session, String strLockTimeout, String strCurlTimeout) throws UserlandException {
        checkNumberSetting(session.getUser().getUserId(), session.getSessionId(), ServerSetting.SYSTEM_LOCK_TIMEOUT, strLockTimeout, ServerSettingConst.SYSTEM_LOCK_TIMEOUT);
        checkNumberSetting(session.getUser().getUserId(), session.getSessionId(), ServerSetting.CURL_TIMEOUT, strCurlTimeout, ServerSettingConst.CURL_TIMEOUT);
        IMProperties prpSystem = readSystemRec();
        // The check parses the untrimmed text, and Integer.parseInt rejects " 5", so padded input
        // fails before this trim is reached; the trim mainly affects accepted values.
        prpSystem.setProperty("SYSTEM_LOCK_TIMEOUT", strLockTimeout.trim());
        prpSystem.setProperty("CURL_TIMEOUT", strCurlTimeout.trim());
        prpSystem.recWrite(IMEnvBase.getEnv("CONF") + "/system.rec");
        String[] cmd = new String[3];
        String[] env = new String[1];
        // Runs DOTCOM_HOME/proliferate.sh -f <system.rec path> with only HOME in the environment;
        // the return value of runCommand is discarded.
        cmd[0] = IMEnvBase.getEnv("DOTCOM_HOME") + "/proliferate.sh";
        cmd[1] = "-f";
        cmd[2] = IMEnvBase.getEnv("CONF") + "/system.rec";
        env[0] = "HOME=" + IMEnvBase.getEnv("HOME");
        Helper.runCommand(cmd, env);
    }

    /**
     * Writes PurgeOrder and PurgeLimit lines for non-blank arguments only, trimmed; with both
     * blank an empty text is written to CONF/daily.rec.
     */
    public static void saveDailyRec(String order, String limit) {
        String dailyText = "";
        if (null != order && order.trim().length() > 0) {
            dailyText = dailyText + "PurgeOrder=\"" + order.trim() + "\"\n";
        }

        if (null != limit && limit.trim().length() > 0) {
            dailyText = dailyText + "PurgeLimit=\"" + limit.trim() + "\"\n";
        }

        Helper.writeTextFile(IMEnvBase.getEnv("CONF") + "/daily.rec", dailyText);
    }

    /**
     * Registers the router with the cloud query service: builds an auth token from the client
     * email and private key, marks the settings ACTIVE, posts the name and status as JSON through
     * saveRouterToDb, then stores the returned id and writes the router config. Any failure
     * propagates as an exception to the caller.
     */
    public static void registerRouterWithCloud(RouterSettings routerSettings) throws Exception{
        String clientEmail = routerSettings.getClientEmail();
        String privateKeyPem = routerSettings.getPrivateKey();
        String queryBaseUrl = routerSettings.getQueryServiceUrl();

        String idToken = RouterRegistrationUtils.generateAuthToken(clientEmail, privateKeyPem, queryBaseUrl);

        routerSettings.setRouterStatus("ACTIVE");
        // Both values pass through escapeJson before being placed inside quotes; a null router
        // name becomes the text null inside the quotes.
        String routerParams = String.format("{\"routerName\": \"%s\", \"routerStatus\": \"%s\"}", escapeJson(routerSettings.getRouterName()), escapeJson(routerSettings.getRouterStatus()));
        RouterRegistrationResponse routerRegistrationResponse = saveRouterToDb(queryBaseUrl, routerParams, idToken);
        routerSettings.setRouterId(routerRegistrationResponse.getRouterId());
        // setRouterId has already run, so on this failure the caller's settings object holds
        // ACTIVE status and a null id; the thrown Exception has no message.
        if(routerRegistrationResponse.getRouterId() == null) {
            throw new Exception();
        }
            // Reached with a non-null router id, so the written config carries it.
            saveRouterRec(routerRegistrationResponse, routerSettings);
    }

    /**
     * Writes the router config as key="value" lines: fields from the registration response are
     * added only when non-blank, the settings fields unconditionally, and both URLs with a
     * trailing slash. The cloud listener is then stopped and started, in that order, after the new
     * file is on disk.
     */
    public static void saveRouterRec(RouterRegistrationResponse routerRegistrationResponse, RouterSettings routerSettings) {
        StringBuilder configBuilder = new StringBuilder();
        appendIfNotEmpty(configBuilder, "RouterId", routerRegistrationResponse.getRouterId());
        appendIfNotEmpty(configBuilder, "SubscriptionName", routerRegistrationResponse.getSubscriptionName());
        appendIfNotEmpty(configBuilder, "PubSubTopic", routerRegistrationResponse.getPubSubTopic());
        append(configBuilder, "RouterName", routerSettings.getRouterName());
        append(configBuilder, "ClientID", routerSettings.getClientId());
        append(configBuilder, "ClientEmail", routerSettings.getClientEmail());
        append(configBuilder, "ProjectID", routerSettings.getProjectId());
        append(configBuilder, "CloudRegion", routerSettings.getCloudRegion());
        append(configBuilder, "PrivateKey", routerSettings.getPrivateKey());
        append(configBuilder, "PrivateKeyID", routerSettings.getPrivateKeyId());
        // Both service URLs are stored ending in "/", so later code can append paths directly.
        appendWithTrailingSlash(configBuilder, "QueryServiceURL", routerSettings.getQueryServiceUrl());
        appendWithTrailingSlash(configBuilder, "MppsURL", routerSettings.getMppsUrl());
        // IMEnv.ROUTER_CONF receives the whole text built above in one write.
        Helper.writeTextFile(IMEnv.ROUTER_CONF, configBuilder.toString());
        ((CloudSyncFacade) Connector.getInstance().get((Caller) CloudSyncFacade.Caller)).stopListeningToCloud();
        ((CloudSyncFacade) Connector.getInstance().get((Caller) CloudSyncFacade.Caller)).startListeningToCloud();
    }

    /**
     * Skips null and whitespace-only values, so blank response fields leave no line behind.
     */
    private static void appendIfNotEmpty(StringBuilder builder, String key, String value) {
        if (value != null && !value.trim().isEmpty()) {
            append(builder, key, value);
        }
    }

    /**
     * Produces one line key="value" with the value trimmed and quoted as is.
     */
    private static void append(StringBuilder builder, String key, String value) {
        builder.append(key).append("=\"").append(value.trim()).append("\"").append("\n");
    }

    /**
     * Trims the value and adds a slash when missing: "svc" becomes "svc/", while "svc/" is kept
     * unchanged.
     */
    private static void appendWithTrailingSlash(StringBuilder builder, String key, String value) {
        String trimmedValue = value.trim();
        if (!trimmedValue.endsWith("/")) {
            trimmedValue = trimmedValue + "/";
        }
        append(builder, key, trimmedValue);
    }

    /**
     * Escapes the backslash first so the backslashes added by later replacements are not doubled
     * again; for example a"b becomes a\"b. A null value passes through as null.
     */
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\b", "\\b")
                .replace("\f", "\\f")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\t", "\\t");
    }

    /**
     * POSTs the JSON body to <base>/router/register with a bearer token, reads the whole response
     * body and parses it with Gson into RouterRegistrationResponse. Every exception is rethrown as
     * an IOException whose message carries the original, and the connection is disconnected in all
     * cases.
     */
    private static RouterRegistrationResponse saveRouterToDb(String baseUrl, String routerParams, String idToken) throws IOException {
        HttpURLConnection connection = null;
        RouterRegistrationResponse routerResponse;

        try {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(baseUrl);
            // Ensures exactly one slash joins the parts: "base" and "base/" both give
            // "base/router/register".
            if (!baseUrl.endsWith("/")) {
                urlBuilder.append("/");
            }
            urlBuilder.append("router/register");
            URL url = new URL(urlBuilder.toString());
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + idToken);
            connection.setDoOutput(true);

            // The try-with-resources closes the request stream before the response is read.
            try (DataOutputStream wr = new DataOutputStream(connection.getOutputStream())) {
                wr.writeBytes(routerParams);
                wr.flush();
            }

            // HttpURLConnection.getInputStream throws for HTTP error statuses, so a rejected
            // registration reaches the catch below and becomes an IOException.
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder response = new StringBuilder();
            String inputLine;
            // Lines are joined without separators; the body is JSON, so dropping newlines does not
            // change its meaning.
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            Gson gson = new Gson();
            // The response JSON is mapped onto RouterRegistrationResponse fields by name.
            routerResponse = gson.fromJson(response.toString(), RouterRegistrationResponse.class);

        } catch (Exception e) {
            throw new IOException("Router saving error :" +e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return routerResponse;
    }

    /**
     * Checks four numeric limits against their ServerSettingConst bounds, then parses them, stores
     * them under their current setting names along with the auto-purge flag, and writes
     * CONF/limit.conf. Values pass through String.valueOf(int), so "007" is stored as "7".
     */
    public static void saveLimitConf(Session session, String parFreeLimit, String parMinReserve, String parAutoPurge, String parPurgeBatchSize, String parHomeDiskfull) throws IMException, UserlandException {
        checkNumberSetting(session.getUser().getUserId(), session.getSessionId(), ServerSetting.SAFETY_FREE_LIMIT, parFreeLimit, ServerSettingConst.SAFETY_FREE_LIMIT);
        checkNumberSetting(session.getUser().getUserId(), session.getSessionId(), ServerSetting.MINIMAL_RESERVE_SIZE, parMinReserve, ServerSettingConst.MINIMAL_RESERVE_SIZE);
        checkNumberSetting(session.getUser().getUserId(), session.getSessionId(), ServerSetting.PURGE_BATCH_SIZE, parPurgeBatchSize, ServerSettingConst.PURGE_BATCH_SIZE);
        checkNumberSetting(session.getUser().getUserId(), session.getSessionId(), ServerSetting.HOME_DISKFULL_LIMIT, parHomeDiskfull, ServerSettingConst.HOME_DISKFULL_LIMIT);
        IMProperties prpLimit = new IMProperties();
        prpLimit.recRead(IMEnvBase.getEnv("CONF") + "/limit.conf");
        // The initial 2s are replaced by the parsed values; they survive only if parsing throws,
        // and then the method throws anyway.
        int nFreeLimit = 2;
        int nMinReserve = 2;
        int nPurgeBatchSize = 2;
        int nHomeDiskfull = 2;

        // An empty value for a non-mandatory setting passes checkNumberSetting but fails parseInt
        // here, which surfaces as an IMException with no message.
        try {
            nFreeLimit = Integer.parseInt(parFreeLimit);
            nMinReserve = Integer.parseInt(parMinReserve);
            nPurgeBatchSize = Integer.parseInt(parPurgeBatchSize);
            nHomeDiskfull = Integer.parseInt(parHomeDiskfull);
        } catch (Throwable th) {
            throw new IMException();
        }

        // The auto-purge value is stored as given, with no validation, under the key from
        // AutoPurge.code().
        prpLimit.setProperty(AutoPurge.code(), parAutoPurge);
        // setServerSettingValue writes under the current stored name only; keys under legacy names
        // stay in the file.
        setServerSettingValue(ServerSetting.SAFETY_FREE_LIMIT, prpLimit, String.valueOf(nFreeLimit));
        setServerSettingValue(ServerSetting.MINIMAL_RESERVE_SIZE, prpLimit, String.valueOf(nMinReserve));
        setServerSettingValue(ServerSetting.PURGE_BATCH_SIZE, prpLimit, String.valueOf(nPurgeBatchSize));
        setServerSettingValue(ServerSetting.HOME_DISKFULL_LIMIT, prpLimit, String.valueOf(nHomeDiskfull));
        prpLimit.recWrite(IMEnvBase.getEnv("CONF") + "/limit.conf");
    }

    /**
     * Same lookup with a null default.
     */
    public static String getServerSettingValue(ServerSetting ss, Properties prp) {
        return getServerSettingValue(ss, prp, null);
    }

    /**
     * Looks up the current stored name first, then each legacy name in order, returning the first
     * non-null value. For example, with the current name absent and legacy names A then B where
     * only B is set, B's value is returned; if none is set, defVal.
     */
    public static String getServerSettingValue(ServerSetting ss, Properties prp, String defVal) {
        String res = prp.getProperty(ss.getStoredSettingName());
        if (res != null) {
            return res;
        } else {
            String[] legacyNames = ss.getLegacyNames();
            if (legacyNames != null) {
                String[] arr = legacyNames;
                int len = arr.length;

                for (int i = 0; i < len; ++i) {
                    String depName = arr[i];
                    res = prp.getProperty(depName);
                    if (res != null) {
                        return res;
                    }
                }
            }

            return defVal;
        }
    }

    /**
     * A null value removes the current key, so a later getServerSettingValue may then find a
     * legacy key instead; legacy keys are never touched here.
     */
    public static void setServerSettingValue(ServerSetting ss, Properties prp, String value) {
        if (value == null) {
            prp.remove(ss.getStoredSettingName());
        } else {
            prp.setProperty(ss.getStoredSettingName(), value);
        }

    }

    /**
     * Writes the text as the whole content of CONF/institution.
     */
    public static void saveInstitution(String institution) {
        Helper.writeTextFile(IMEnvBase.getEnv("CONF") + "/institution", institution);
    }

    /**
     * Writes the text as the whole content of CONF/localIPs.cfg.
     */
    public static void saveLocalIPsCfg(String localIPs) {
        Helper.writeTextFile(IMEnvBase.getEnv("CONF") + "/localIPs.cfg", localIPs);
    }

    /**
     * Looks up which server roles run the component and sends a RestartComponent command to all of
     * them; a component with no roles is ignored without error.
     */
    public static void restart(String component) throws IOException, CourierException {
        EnumSet<Role> roles = Components.get().getRoles(component);
        if (roles.isEmpty()) {
            return;
        }

        (new RestartComponent(component)).runAtAll(roles);
    }

    /**
     * Fills the status title with the ProductName from the GUI config, defaulting to the NAME_PACS
     * text when that key is absent.
     */
    public static String getServerStatusTitle(Session is) {
        return LocalizedMessage.getCompoundMessage("MELVILOR_SRVINFO_SERVER_STATUS", new Format[]{null}, new Object[]{IMEnv.getConfigProperty(IMEnv.GUI_CONF, "ProductName", "DeepHealth PACS")}, true);
    }

    /**
     * Reports the last-modified time of RUN/medsrv.run, or null when that file is missing.
     */
    public static String getServerUptime(Session is) {
        return getPrintableFileTime(IMEnvBase.getEnv("RUN") + "/medsrv.run");
    }

    /**
     * Builds two status rows, dicom and taskd, whose pid files come from the DICOM_PID and
     * TASKD_PID environment values.
     */
    public static List<String[]> getServerStatusData(Session is) throws IOException {
        List<String[]> result = new ArrayList();
        result.add(serverStatusRowData(is, "dicom", LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_DICOM_STORAGE_SERVER"), IMEnvBase.getEnv("DICOM_PID")));
        result.add(serverStatusRowData(is, "taskd", LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_TASK_QUEUE_SERVER"), IMEnvBase.getEnv("TASKD_PID")));
        return result;
    }

    /**
     * Renders the disk usage section as HTML: a header with the disk_info time and action links,
     * then a bar table per partition that has total, used and free figures. Bars are scaled to the
     * largest TOTAL seen, so two passes over the partitions are needed. Any error appends a red
     * no-info heading after whatever was built.
     */
    public static String getDiskUsage(Session session) {
        File recalcFlag = new File(IMEnvBase.getEnv("VAR") + "/diskCheckSpaceInProgress");
        String dirInfoTime = getPrintableFileTime(IMEnvBase.getEnv("VAR") + "/disk_info");
        StringBuffer result = new StringBuffer("&nbsp;");
        result.append("<H3>" + LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_DISK_USAGE") + " " + (dirInfoTime == null ? "" : "<font size=+0>(" + dirInfoTime + ")</font>") + ":");
        // While the recalculation flag file exists, a notice replaces the update links so no
        // second run is started from the page.
        if (recalcFlag.exists()) {
            result.append("<font size=-1 color=brown><BR>" + LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_RECALCULATION") + "</font>");
        } else {
            result.append("<font size=-1><BR><BR><a href='srvinfo.jsp?d_op=updateDU'>" + LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_UPDATE_DISK_USAGE") + "</a><BR>" + "<a href='srvinfo.jsp?d_op=updateAndClean'>" + LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_UPDATE_DISK_AND_CLEAN") + "</a></font>");
        }

        // The repository validation link is shown to users with the support right.
        if (session.getRights().hasSupportRight()) {
            result.append("<font size=-1><BR><BR><a href='repo.jsp'>" + LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VALIDATE_REPOSITORY_SETTINGS") + "</a></font>");
        }

        result.append("</H3>");

        try {
            // A partition may appear in any of the three category maps, so the set is their union;
            // a missing category becomes an empty map so the lookups below return null instead of
            // failing.
            HashMap<String, HashMap<String, Properties>> partitionMaps = MakeSpaceTask.parseDiskInfo();
            Set<String> partitions = new HashSet();
            Map<String, Properties> cacheMap = partitionMaps.get("CACHE");
            if (cacheMap == null) {
                cacheMap = new HashMap();
            } else {
                partitions.addAll(cacheMap.keySet());
            }

            Map<String, Properties> processedMap = partitionMaps.get("PROCESSED");
            if (processedMap == null) {
                processedMap = new HashMap();
            } else {
                partitions.addAll(processedMap.keySet());
            }

            Map<String, Properties> dataMap = partitionMaps.get("DATA");
            if (dataMap == null) {
                dataMap = new HashMap();
            } else {
                partitions.addAll(dataMap.keySet());
            }

            // First pass: find the largest TOTAL over all partitions and categories so every bar
            // can be scaled against the biggest disk.
            long maxTotal = -1L;
            Iterator<String> partitionIterator = partitions.iterator();

            while (partitionIterator.hasNext()) {
                String partition = partitionIterator.next();
                Properties cacheProps = cacheMap.get(partition);
                Properties processedProps = processedMap.get(partition);
                Properties dataProps = dataMap.get(partition);
                Properties[] propsArray = new Properties[]{cacheProps, processedProps, dataProps};

                // Index 0 is cache, 1 processed, 2 data; this order is relied on by the message
                // and size arrays below.
                for (int i = 0; i < 3; ++i) {
                    if (propsArray[i] != null) {
                        try {
                            long total = Long.parseLong(propsArray[i].getProperty("TOTAL"));
                            if (total > maxTotal) {
                                maxTotal = total;
                            }
                        } catch (NullPointerException e) {
                        }
                    }
                }
            }

            // The five slots line up with the columns System, Data, Processed, Cache, Free; this
            // array is created once, outside the partition loop.
            String[] messageArray = new String[]{"", "", "", "", ""};
            partitionIterator = partitions.iterator();

            while (partitionIterator.hasNext()) {
                String partition = partitionIterator.next();
                // Each present category overwrites total, used and free, so the last one present
                // (data, then processed, then cache) supplies the partition-wide figures.
                long total = -1L;
                long used = -1L;
                long free = -1L;
                long[] myUsedArray = new long[]{0L, 0L, 0L};
                Properties cacheProps = cacheMap.get(partition);
                Properties processedProps = processedMap.get(partition);
                Properties dataProps = dataMap.get(partition);
                Properties[] propsArray = new Properties[]{cacheProps, processedProps, dataProps};

                for (int i = 0; i < 3; ++i) {
                    if (propsArray[i] != null) {
                        try {
                            total = Long.parseLong(propsArray[i].getProperty("TOTAL"));
                        } catch (NullPointerException e) {
                        }

                        try {
                            used = Long.parseLong(propsArray[i].getProperty("USED"));
                        } catch (NullPointerException e) {
                        }

                        try {
                            free = Long.parseLong(propsArray[i].getProperty("FREE"));
                        } catch (NullPointerException e) {
                        }

                        try {
                            // A MYUSED of NA sets a message in column 3 - i, so cache (0) goes to
                            // Cache (3), processed (1) to Processed (2) and data (2) to Data (1),
                            // while the used amount stays 0.
                            if ("NA".equals(propsArray[i].getProperty("MYUSED"))) {
                                messageArray[3 - i] = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_MESSAGE_NA");
                            } else {
                                myUsedArray[i] = Long.parseLong(propsArray[i].getProperty("MYUSED"));
                            }
                        } catch (NullPointerException e) {
                        }
                    }
                }

                // A partition is drawn only when all three figures were found; otherwise it is
                // skipped without notice.
                if (free != -1L && used != -1L && total != -1L) {
                    // System space is what is used but not claimed by the three categories: used
                    // 900 with cache 100, processed 200 and data 300 gives 300.
                    long system = used - myUsedArray[0] - myUsedArray[1] - myUsedArray[2];
                    result.append("<h4>" + LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_DISK") + " " + partition + "</h4>");
                    // Percents use integer division, so total 1000 and system 300 give 30;
                    // myUsedArray is read in reverse to match the column order Data, Processed,
                    // Cache.
                    result.append(diskUsageTable(new String[]{"System", "Data", "Processed", "Cache", "Free"}, new String[]{LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_SYSTEM"), LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_DATA"), LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_PROCESSED"), LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_CACHE"), LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_FREE")}, new long[]{system, myUsedArray[2], myUsedArray[1], myUsedArray[0], free}, new long[]{system * 100L / total, myUsedArray[2] * 100L / total, myUsedArray[1] * 100L / total, myUsedArray[0] * 100L / total, free * 100L / total}, messageArray, total, maxTotal));
                }
            }
        } catch (Throwable th) {
            // Everything thrown in the block lands here, so one bad partition hides the tables for
            // partitions not yet drawn.
            Helper.DEBUG("DicomSrvToolbox.getDiskUsage", Helper.throwable2String(th));
            result.append("<font color=red><h3>" + LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_NO_INFO") + "</font>");
        }

        return result.toString();
    }

    /**
     * Includes the disk_info time.
     */
    public static String getDiskUsageTitle() {
        return getDiskUsageTitle(true);
    }

    /**
     * With displayTime the label is followed by a space and the time; with no disk_info file the
     * result ends in a trailing space.
     */
    public static String getDiskUsageTitle(boolean displayTime) {
        StringBuilder sb = new StringBuilder();
        sb.append(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_DISK_USAGE"));
        if (displayTime) {
            String dirInfoTime = getDirInfoTime();
            sb.append(" " + dirInfoTime);
        }

        return sb.toString();
    }

    /**
     * Returns "" instead of null when disk_info does not exist.
     */
    public static String getDirInfoTime() {
        String dirInfoTime = getPrintableFileTime(IMEnvBase.getEnv("VAR") + "/disk_info");
        return null == dirInfoTime ? "" : dirInfoTime;
    }

    /**
     * Tests the same flag file that getDiskUsage uses to hide the update links.
     */
    public static boolean isRecalcInProgress() {
        File recalcFlag = new File(IMEnvBase.getEnv("VAR") + "/diskCheckSpaceInProgress");
        return recalcFlag.exists();
    }

    /**
     * Converts each device's category maps with getDiskUsageData, keeping the device ids as keys.
     */
    private static HashMap<String, List<KeyValueList<String, Long>>> convertDiskUsageDataCollectorResult(HashMap<String, HashMap<String, HashMap<String, Properties>>> res0) throws EPException {
        HashMap<String, List<KeyValueList<String, Long>>> res = new HashMap();

        for (String devId : res0.keySet()) {
            res.put(devId, getDiskUsageData(res0.get(devId)));
        }

        return res;
    }

    /**
     * Collects partition maps for one target through PartitionMapsCollector; any exception is
     * converted by EPException.toEPException.
     */
    public static HashMap<String, List<KeyValueList<String, Long>>> getDiskUsageDataTM(Session session, String targetId) throws EPException {
        try {
            return convertDiskUsageDataCollectorResult((new PartitionMapsCollector()).run(RMISubstitute.createContext(session), targetId));
        } catch (Exception e) {
            throw EPException.toEPException(e);
        }
    }

    /**
     * Same as getDiskUsageDataTM, but the collector runs without a target id.
     */
    public static HashMap<String, List<KeyValueList<String, Long>>> getDiskUsageDataAll(Session session) throws EPException {
        try {
            return convertDiskUsageDataCollectorResult((new PartitionMapsCollector()).run(RMISubstitute.createContext(session)));
        } catch (Exception e) {
            throw EPException.toEPException(e);
        }
    }

    /**
     * Works on this server's own disk_info; a parse failure is logged and wrapped in EPException.
     */
    public static ArrayList<KeyValueList<String, Long>> getDiskUsageData() throws EPException {
        try {
            HashMap<String, HashMap<String, Properties>> partitionMaps = MakeSpaceTask.parseDiskInfo();
            return getDiskUsageData(partitionMaps);
        } catch (IMException e) {
            Helper.DEBUG("DicomSrvToolbox.getDiskUsage", Helper.throwable2String(e));
            throw new EPException(e);
        }
    }

    /**
     * Runs df -P on the directory through sh and keeps the first column of the last line, which is
     * the filesystem device. A nonzero exit code or any throwable returns the directory itself.
     */
    private static String getDeviceForDirectory(String dir) {
        try {
            String[] cmd = new String[]{"/bin/sh", "-c", "df -P \"" + dir + "\"|tail -n 1|awk '{print $1}'"};
            RunCommandResult res = Helper.runCommandEx(cmd, null);
            if (res.getExitCode() != 0) {
                Helper.ERRORLOG("command failed:" + Helper.toString(cmd));
                return dir;
            } else {
                return res.getOutput();
            }
        } catch (Throwable th) {
            Helper.defaultCatch(th);
            return dir;
        }
    }

    /**
     * Data form of getDiskUsage: merges the three category maps per partition and returns one list
     * per drawable partition with a header entry (null value) followed by System, Data, Processed,
     * Cache and Free sizes. Partitions missing any of total, used or free are left out; any
     * exception becomes EPException.
     */
    public static ArrayList<KeyValueList<String, Long>> getDiskUsageData(HashMap<String, HashMap<String, Properties>> partitionMaps) throws EPException {
        ArrayList<KeyValueList<String, Long>> result = new ArrayList();

        try {
            Set<String> partitions = new HashSet();
            Map<String, Properties> cacheMap = partitionMaps.get("CACHE");
            if (cacheMap == null) {
                cacheMap = new HashMap();
            } else {
                partitions.addAll(cacheMap.keySet());
            }

            Map<String, Properties> processedMap = partitionMaps.get("PROCESSED");
            if (processedMap == null) {
                processedMap = new HashMap();
            } else {
                partitions.addAll(processedMap.keySet());
            }

            Map<String, Properties> dataMap = partitionMaps.get("DATA");
            if (dataMap == null) {
                dataMap = new HashMap();
            } else {
                partitions.addAll(dataMap.keySet());
            }

            long maxTotal = -1L;
            Iterator<String> partitionIterator = partitions.iterator();

            while (partitionIterator.hasNext()) {
                String partition = partitionIterator.next();
                Properties cacheProps = cacheMap.get(partition);
                Properties processedProps = processedMap.get(partition);
                Properties dataProps = dataMap.get(partition);
                Properties[] propsArray = new Properties[]{cacheProps, processedProps, dataProps};

                for (int i = 0; i < 3; ++i) {
                    if (propsArray[i] != null) {
                        try {
                            long total = Long.parseLong(propsArray[i].getProperty("TOTAL"));
                            if (total > maxTotal) {
                                maxTotal = total;
                            }
                        } catch (NullPointerException e) {
                            ;
                        }
                    }
                }
            }

            // Second pass; figures are overwritten by each category present in the order cache,
            // processed, data.
            partitionIterator = partitions.iterator();

            while (partitionIterator.hasNext()) {
                String partition = partitionIterator.next();
                long total = -1L;
                long used = -1L;
                long free = -1L;
                long[] myUsedArray = new long[]{0L, 0L, 0L};
                Properties cacheProps = cacheMap.get(partition);
                Properties processedProps = processedMap.get(partition);
                Properties dataProps = dataMap.get(partition);
                Properties[] propsArray = new Properties[]{cacheProps, processedProps, dataProps};

                for (int i = 0; i < 3; ++i) {
                    if (propsArray[i] != null) {
                        try {
                            total = Long.parseLong(propsArray[i].getProperty("TOTAL"));
                        } catch (NullPointerException e) {
                            ;
                        }

                        try {
                            used = Long.parseLong(propsArray[i].getProperty("USED"));
                        } catch (NullPointerException e) {
                            ;
                        }

                        try {
                            free = Long.parseLong(propsArray[i].getProperty("FREE"));
                        } catch (NullPointerException e) {
                            ;
                        }

                        // Unlike getDiskUsage, MYUSED gets no special handling for NA here.
                        try {
                            myUsedArray[i] = Long.parseLong(propsArray[i].getProperty("MYUSED"));
                        } catch (NullPointerException e) {
                            ;
                        }
                    }
                }

                if (free != -1L && used != -1L && total != -1L) {
                    // Same derivation as in getDiskUsage: used minus the three category amounts.
                    long system = used - myUsedArray[0] - myUsedArray[1] - myUsedArray[2];
                    KeyValueList<String, Long> kv = new KeyValueList();
                    // The header names the device from df rather than the partition path, which
                    // runs one shell command per partition.
                    kv.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_DISK") + " " + getDeviceForDirectory(partition), null);
                    kv.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_SYSTEM"), system);
                    // myUsedArray is read in reverse (2, 1, 0) to give Data, Processed, Cache
                    // order.
                    kv.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_DATA"), myUsedArray[2]);
                    kv.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_PROCESSED"), myUsedArray[1]);
                    kv.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_CACHE"), myUsedArray[0]);
                    kv.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_FREE"), free);
                    result.add(kv);
                }
            }

            return result;
        } catch (Exception e) {
            Helper.DEBUG("DicomSrvToolbox.getDiskUsage", Helper.throwable2String(e));
            throw new EPException(e);
        }
    }

    /**
     * Seeds SAFETY_FREE_LIMIT and MINIMAL_CACHE_SIZE from the environment, then reads
     * CONF/limit.conf into the same object.
     */
    private static IMProperties loadLimitConf() {
        IMProperties limitPrp = new IMProperties();

        // Both defaults share one try block, so if the first one throws, the second is not set
        // either.
        try {
            limitPrp.setProperty("SAFETY_FREE_LIMIT", IMEnvBase.getEnv("SAFETY_FREE_LIMIT"));
            limitPrp.setProperty("MINIMAL_CACHE_SIZE", IMEnvBase.getEnv("MINIMAL_CACHE_SIZE"));
        } catch (Throwable e) {
            ;
        }

        limitPrp.recRead(IMEnvBase.getEnv("CONF") + "/limit.conf");
        return limitPrp;
    }

    /**
     * Returns "" unless archive.cfg has Archive=yes. Otherwise runs df -P -k on
     * ARCHIVE_DIR/<MountPoint> and draws used and free space as a full-width bar.
     */
    public static String getArchiveUsage() throws IOException {
        IMProperties cfgPrp = new IMProperties();
        cfgPrp.recRead(IMEnvBase.getEnv("ARCHIVE_VAR") + "/archive.cfg");
        if (!"yes".equals(cfgPrp.getProperty("Archive", "no"))) {
            return "";
        }

        StringBuffer result = new StringBuffer("&nbsp;<H3>" + LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_ARCHIVE_DISK_USAGE") + "</H3>");
        String archiveDir = IMEnvBase.getEnv("ARCHIVE_DIR") + "/" + cfgPrp.getProperty("MountPoint", "");
        String[] command = new String[]{"df", "-P", "-k", archiveDir};
        long maxTotal = -1L;
        long total = -1L;
        long free = -1L;
        String usedStr = Helper.runCommand(command, null);
        // The first line of df output is the header and is skipped; the second holds the figures.
        StringTokenizer st = new StringTokenizer(usedStr, "\n");
        String line = st.nextToken();
        line = st.nextToken();
        st = new StringTokenizer(line);
        // With -P the columns are filesystem, 1024-blocks, used, available and capacity; the
        // filesystem name is discarded.
        st.nextToken();
        // maxTotal takes the block count, total the used amount and free the available amount.
        maxTotal = Long.parseLong(st.nextToken());
        total = Long.parseLong(st.nextToken());
        free = Long.parseLong(st.nextToken());
        String percentStr = st.nextToken();
        // Drops the trailing % so "42%" becomes 42, giving percents 42 and 58.
        percentStr = percentStr.substring(0, percentStr.length() - 1);
        long[] percent = new long[]{Long.parseLong(percentStr), 100L - Long.parseLong(percentStr)};
        long[] size = new long[]{total, free};
        String[] cols = new String[]{"Archived Data", "Free"};
        String[] labels = new String[]{LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_ARCHIVED_DATA"), LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_FREE")};
        String[] messages = new String[]{"", ""};
        // Passing maxTotal for both totals makes the scale factor 1, so the bar spans the full 500
        // pixels.
        result.append(diskUsageTable(cols, labels, size, percent, messages, maxTotal, maxTotal));
        return result.toString();
    }

    /**
     * Returns two entries: the predicted annual study count, and the predicted annual volume
     * formatted by the SSIZ display type.
     */
    public static KeyValueList<String, String> getVolumeInformationData(Session session) {
        KeyValueList<String, String> result = new KeyValueList();
        VolumeChecker vc = new VolumeChecker();
        result.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_PREDICTED_ANNUAL_STUDY_COUNT"), "" + vc.predictAnnualCount());
        result.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_PREDICTED_ANNUAL_STUDY_SIZE"), "" + IMType.getTypeFor("SSIZ").displayFieldText(session, "" + vc.predictAnnualVolume(), null, null));
        return result;
    }

    /**
     * Renders the license section as HTML: a status line derived from the license code string, the
     * user, device, study, order and farm-server limits (0 meaning unlimited or undefined), a
     * table of licensed components, and links to the license request and upload pages.
     */
    public static String getLicenseInfo(Session is) {
        StringBuffer result = new StringBuffer("&nbsp;<H3>" + LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_USER_LICENSE_INFO") + ":</H3>\n");
        LicenseInfo licInfo = null;

        try {
            licInfo = TabBean.checkLicense(true);
        } catch (IMException e) {
            e.printStackTrace();
        }

        String licenseInfo = licInfo.getCt();
        String licenseStatus = "";
        // Null or err means invalid; otherwise the prefix picks the message and the text after it
        // is the argument. A code whose tail from index 3 is "0" reads as valid forever; an
        // unknown prefix leaves the status empty.
        if (licenseInfo != null && !"err".equals(licenseInfo)) {
            if (licenseInfo.startsWith("ok")) {
                if ("0".equals(licenseInfo.substring(3))) {
                    licenseStatus = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VALID_FOR_EVER");
                } else {
                    licenseStatus = LocalizedMessage.getCompoundMessage("MELVILOR_SRVINFO_VALID_FOR", new Format[]{null}, new Object[]{licenseInfo.substring(3)}, true);
                }
            } else if (licenseInfo.startsWith("we")) {
                licenseStatus = LocalizedMessage.getCompoundMessage("MELVILOR_SRVINFO_EXPIRES_SOON", new Format[]{null}, new Object[]{licenseInfo.substring(3)}, true);
            } else if (licenseInfo.startsWith("gp")) {
                // The argument starts right after the prefix: index 2 for gp and index 4 for over,
                // while ok and we skip three characters.
                licenseStatus = LocalizedMessage.getCompoundMessage("MELVILOR_SRVINFO_EXPIRED", new Format[]{null}, new Object[]{licenseInfo.substring(2)}, true);
            } else if (licenseInfo.startsWith("over")) {
                licenseStatus = LocalizedMessage.getCompoundMessage("MELVILOR_SRVINFO_EXPIRED", new Format[]{null}, new Object[]{licenseInfo.substring(4)}, true);
            }
        } else {
            licenseStatus = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_INVALID");
        }

        // The counts are turned into text, and "0" selects the unlimited message instead of a
        // number.
        String userInfo = String.valueOf(licInfo.getUserCount());
        String userStatus;
        if (userInfo.equals("0")) {
            userStatus = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_UNLIMITED_USERS");
        } else {
            userStatus = LocalizedMessage.getCompoundMessage("MELVILOR_SRVINFO_USERS_NUMBER", new Format[]{null}, new Object[]{userInfo}, true);
        }

        String deviceInfo = String.valueOf(licInfo.getDeviceCount());
        String deviceStatus;
        if (deviceInfo.equals("0")) {
            deviceStatus = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_UNLIMITED_DEVICES");
        } else {
            deviceStatus = LocalizedMessage.getCompoundMessage("MELVILOR_SRVINFO_DEVICES_NUMBER", new Format[]{null}, new Object[]{deviceInfo}, true);
        }

        // For studies and orders, "0" selects the undefined-volume message.
        String studyStatus = String.valueOf(licInfo.getStudyCount());
        if (studyStatus != null && !"0".equals(studyStatus)) {
            studyStatus = LocalizedMessage.getCompoundMessage("MELVILOR_SRVINFO_STUDIES_NUMBER", new Format[]{null}, new Object[]{studyStatus}, true);
        } else {
            studyStatus = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_UNDEFINED_VOLUME_STUDIES");
        }

        String orderStatus = String.valueOf(licInfo.getOrderCount());
        if (orderStatus != null && !"0".equals(orderStatus)) {
            orderStatus = LocalizedMessage.getCompoundMessage("MELVILOR_SRVINFO_ORDERS_NUMBER", new Format[]{null}, new Object[]{orderStatus}, true);
        } else {
            orderStatus = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_UNDEFINED_VOLUME_ORDERS");
        }

        String farmServers;
        if (licInfo.getFarmServerCount() == 0) {
            farmServers = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_UNLIMITED_FARMSERVERS");
        } else {
            farmServers = LocalizedMessage.getCompoundMessage("MELVILOR_SRVINFO_FARMSERVERS_NUMBER", new Format[]{null}, new Object[]{"" + licInfo.getFarmServerCount()}, true);
        }

        // Each row pairs a fixed English label with a TabBean.hasLicense flag check; most answers
        // are localized, but one row prints literal Yes or No.
        String compLicenseStatus = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_LICENSED_COMPONENTES") + ":<BR><table><tr><td>Archive: " + (TabBean.hasLicense(4) ? LocalizedMessage.getSimpleMessage("termYES") : LocalizedMessage.getSimpleMessage("termNO")) + "</td></tr><tr><td>Changing Product Type: " + (TabBean.hasLicense(2048) ? "Yes" : "No") + "</td></tr><tr><td>CTRM: " + (TabBean.hasLicense(8192) ? LocalizedMessage.getSimpleMessage("termYES") : LocalizedMessage.getSimpleMessage("termNO")) + "</td></tr><tr><td>DICOM printing: " + (TabBean.hasLicense(16) ? LocalizedMessage.getSimpleMessage("termYES") : LocalizedMessage.getSimpleMessage("termNO")) + "</td></tr><tr><td>Dictation: " + (TabBean.hasLicense(1024) ? LocalizedMessage.getSimpleMessage("termYES") : LocalizedMessage.getSimpleMessage("termNO")) + "</td></tr><tr><td>Exporting to DICOM Media: " + (TabBean.hasLicense(8) ? LocalizedMessage.getSimpleMessage("termYES") : LocalizedMessage.getSimpleMessage("termNO")) + "</td></tr><tr><td>Notify: " + (TabBean.hasLicense(128) ? LocalizedMessage.getSimpleMessage("termYES") : LocalizedMessage.getSimpleMessage("termNO")) + "</td></tr><tr><td>Prefetch: " + (TabBean.hasLicense(256) ? LocalizedMessage.getSimpleMessage("termYES") : LocalizedMessage.getSimpleMessage("termNO")) + "</td></tr><tr><td>Q/R: " + (TabBean.hasLicense(2) ? LocalizedMessage.getSimpleMessage("termYES") : LocalizedMessage.getSimpleMessage("termNO")) + "</td></tr><tr><td>Report editing: " + (TabBean.hasLicense(512) ? LocalizedMessage.getSimpleMessage("termYES") : LocalizedMessage.getSimpleMessage("termNO")) + "</td></tr>" + "<tr>" + "<td>Scanning: " + (TabBean.hasLicense(64) ? LocalizedMessage.getSimpleMessage("termYES") : LocalizedMessage.getSimpleMessage("termNO")) + "</td>" + "</tr>" + "</table>";
        result.append("<TABLE class=BgMedLight width=40%>\n");
        result.append("<TR>\n");
        result.append("<TH>" + LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_LICENSE_STATUS") + "</TH>\n");
        result.append("</TR><TR>\n");
        result.append("<TD align=center>" + licenseStatus + "<BR>\n");
        result.append(userStatus + "<BR>\n");
        result.append(deviceStatus + "<BR>\n");
        result.append(studyStatus + "<BR>\n");
        result.append(orderStatus + "<BR>\n");
        result.append(farmServers + "<BR>\n");
        result.append(compLicenseStatus + "</TD>\n");
        result.append("</TR>\n");
        result.append("</TABLE>\n");
        // All four links point to fixed server pages, three of them differing only in the cType
        // parameter.
        result.append("<BR><A HREF=\"/cases/getlicensereq.jsp?cType=license\">" + LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_GET_LICENSE") + "</A><BR>");
        result.append("<BR><A HREF=\"/cases/getlicensereq.jsp?cType=extension\">" + LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_GET_EXT_LICENSE") + "</A><BR>");
        result.append("<BR><A HREF=\"/cases/getlicensereq.jsp?cType=change\">" + LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_GET_CHANGE_LICENSE") + "</A><BR>");
        result.append("<BR><A HREF=\"/cases/uploadlicense.jsp\">" + LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_UPLOAD_LICENSE") + "</A><BR>");
        return result.toString();
    }

    /**
     * Data form of getLicenseInfo with the same status rules, but an IMException from the license
     * check propagates to the caller. The list holds six status lines and a header, all with null
     * values, followed by yes or no per licensed component; its flags differ from the HTML
     * version, listing 16384 and omitting 2048.
     */
    public static KeyValueList<String, String> getLicenseInfoData(Session is) throws IMException {
        KeyValueList<String, String> result = new KeyValueList();
        LicenseInfo licInfo = null;
        licInfo = TabBean.checkLicense(true);
        String licenseInfo = licInfo.getCt();
        String licenseStatus = "";
        if (licenseInfo != null && !"err".equals(licenseInfo)) {
            if (licenseInfo.startsWith("ok")) {
                if ("0".equals(licenseInfo.substring(3))) {
                    licenseStatus = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VALID_FOR_EVER");
                } else {
                    licenseStatus = LocalizedMessage.getCompoundMessage("MELVILOR_SRVINFO_VALID_FOR", new Format[]{null}, new Object[]{licenseInfo.substring(3)}, true);
                }
            } else if (licenseInfo.startsWith("we")) {
                licenseStatus = LocalizedMessage.getCompoundMessage("MELVILOR_SRVINFO_EXPIRES_SOON", new Format[]{null}, new Object[]{licenseInfo.substring(3)}, true);
            } else if (licenseInfo.startsWith("gp")) {
                licenseStatus = LocalizedMessage.getCompoundMessage("MELVILOR_SRVINFO_EXPIRED", new Format[]{null}, new Object[]{licenseInfo.substring(2)}, true);
            } else if (licenseInfo.startsWith("over")) {
                licenseStatus = LocalizedMessage.getCompoundMessage("MELVILOR_SRVINFO_EXPIRED", new Format[]{null}, new Object[]{licenseInfo.substring(4)}, true);
            }
        } else {
            licenseStatus = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_INVALID");
        }

        String userInfo = String.valueOf(licInfo.getUserCount());
        String userStatus;
        // "0" from the count selects the unlimited message, as in the HTML version.
        if ("0".equals(userInfo)) {
            userStatus = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_UNLIMITED_USERS");
        } else {
            userStatus = LocalizedMessage.getCompoundMessage("MELVILOR_SRVINFO_USERS_NUMBER", new Format[]{null}, new Object[]{userInfo}, true);
        }

        String deviceInfo = String.valueOf(licInfo.getDeviceCount());
        String deviceStatus;
        if ("0".equals(deviceInfo)) {
            deviceStatus = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_UNLIMITED_DEVICES");
        } else {
            deviceStatus = LocalizedMessage.getCompoundMessage("MELVILOR_SRVINFO_DEVICES_NUMBER", new Format[]{null}, new Object[]{deviceInfo}, true);
        }

        String studyStatus = String.valueOf(licInfo.getStudyCount());
        if (studyStatus != null && !"0".equals(studyStatus)) {
            studyStatus = LocalizedMessage.getCompoundMessage("MELVILOR_SRVINFO_STUDIES_NUMBER", new Format[]{null}, new Object[]{studyStatus}, true);
        } else {
            studyStatus = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_UNDEFINED_VOLUME_STUDIES");
        }

        String orderStatus = String.valueOf(licInfo.getOrderCount());
        if (orderStatus != null && !"0".equals(orderStatus)) {
            orderStatus = LocalizedMessage.getCompoundMessage("MELVILOR_SRVINFO_ORDERS_NUMBER", new Format[]{null}, new Object[]{orderStatus}, true);
        } else {
            orderStatus = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_UNDEFINED_VOLUME_ORDERS");
        }

        String farmServers;
        if (licInfo.getFarmServerCount() == 0) {
            farmServers = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_UNLIMITED_FARMSERVERS");
        } else {
            farmServers = LocalizedMessage.getCompoundMessage("MELVILOR_SRVINFO_FARMSERVERS_NUMBER", new Format[]{null}, new Object[]{"" + licInfo.getFarmServerCount()}, true);
        }

        // Status lines are keys with null values so the client can show them as plain text rows.
        result.add(licenseStatus, null);
        result.add(userStatus, null);
        result.add(deviceStatus, null);
        result.add(studyStatus, null);
        result.add(orderStatus, null);
        result.add(farmServers, null);
        result.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_LICENSED_COMPONENTES"), null);
        result.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_LICENSE_ARCHIVE"), TabBean.hasLicense(4) ? LocalizedMessage.getSimpleMessage("termYES") : LocalizedMessage.getSimpleMessage("termNO"));
        result.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_LICENSE_RADAR"), TabBean.hasLicense(8192) ? LocalizedMessage.getSimpleMessage("termYES") : LocalizedMessage.getSimpleMessage("termNO"));
        result.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_LICENSE_DICOM_PRINT"), TabBean.hasLicense(16) ? LocalizedMessage.getSimpleMessage("termYES") : LocalizedMessage.getSimpleMessage("termNO"));
        result.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_LICENSE_DICTATION"), TabBean.hasLicense(1024) ? LocalizedMessage.getSimpleMessage("termYES") : LocalizedMessage.getSimpleMessage("termNO"));
        result.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_LICENSE_CD"), TabBean.hasLicense(8) ? LocalizedMessage.getSimpleMessage("termYES") : LocalizedMessage.getSimpleMessage("termNO"));
        result.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_LICENSE_NOTIFY"), TabBean.hasLicense(128) ? LocalizedMessage.getSimpleMessage("termYES") : LocalizedMessage.getSimpleMessage("termNO"));
        result.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_LICENSE_PREFETCH"), TabBean.hasLicense(256) ? LocalizedMessage.getSimpleMessage("termYES") : LocalizedMessage.getSimpleMessage("termNO"));
        result.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_LICENSE_QR"), TabBean.hasLicense(2) ? LocalizedMessage.getSimpleMessage("termYES") : LocalizedMessage.getSimpleMessage("termNO"));
        result.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_LICENSE_REPORT"), TabBean.hasLicense(512) ? LocalizedMessage.getSimpleMessage("termYES") : LocalizedMessage.getSimpleMessage("termNO"));
        result.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_LICENSE_SCAN"), TabBean.hasLicense(64) ? LocalizedMessage.getSimpleMessage("termYES") : LocalizedMessage.getSimpleMessage("termNO"));
        result.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_LICENSE_MCS"), TabBean.hasLicense(16384) ? LocalizedMessage.getSimpleMessage("termYES") : LocalizedMessage.getSimpleMessage("termNO"));
        return result;
    }

    /**
     * Chooses the custom or default states title depending on whether StateRanges reports a custom
     * XML in use.
     */
    public static String getStatesSettingTitle() {
        boolean bUserDefinedXmlExists = StateRanges.isCustomXmlUsed();
        String statusSettingType;
        if (bUserDefinedXmlExists) {
            statusSettingType = "MELVILOR_DICOMSRV_STATES_CUSTOM";
        } else {
            statusSettingType = "MELVILOR_DICOMSRV_STATES_DEFAULT";
        }

        String title = LocalizedMessage.getSimpleMessage(statusSettingType);
        return title;
    }

    /**
     * Reads CONF/daily.rec; any failure is swallowed, leaving an empty or partly filled result.
     */
    private static IMProperties loadDailyTasksProperties() {
        IMProperties dailyPrp = new IMProperties();

        try {
            FileInputStream dailyIS = new FileInputStream(IMEnvBase.getEnv("CONF") + "/daily.rec");
            dailyPrp.recLoad(dailyIS);
            dailyIS.close();
        } catch (Throwable e) {
            ;
        }

        return dailyPrp;
    }

    /**
     * Returns "" for product types without a prefix entry.
     */
    public static String getProductTypePrefix() {
        return PRODUCT_TYPE_PREFIXES.getProperty(getProductType(), "");
    }

    /**
     * Looks up the short form of the normalized product type; null if it has no entry.
     */
    public static String getShortProductType() {
        return SHORT_PRODUCT_NAMES.getProperty(getProductType());
    }

    /**
     * Reads ProductName from the GUI config and falls back to the default when it is absent or not
     * in PRODUCT_NAMES; for example, a configured NAME_RIS text yields the default, since that
     * name is not in the list.
     */
    public static String getProductType() {
        String defType = "DeepHealth PACS";
        String result = IMEnv.getConfigProperty(IMEnv.GUI_CONF, "ProductName", defType);
        if (!PRODUCT_NAMES.contains(result)) {
            result = defType;
        }

        return result;
    }

    /**
     * 64 gives ".x64.exe"; any other bitness gives ".exe".
     */
    public static String getProductNameTail(int bitness) {
        String filenameExt = ".exe";
        if (bitness == 64) {
            filenameExt = ".x64" + filenameExt;
        }

        return filenameExt;
    }

    /**
     * Builds the product-type drop-down: with license flag 2048 every accepted name is offered,
     * otherwise just the current one. Users without the support right see it read-only.
     */
    public static SettingType getProductTypeSetting(Session session) {
        String currentName = getProductType();
        SettingDropDown productSetting = new SettingDropDown(ServerSetting.PRODUCT_TYPE);
        productSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PRODUCT_TYPE"));
        if (TabBean.hasLicense(2048)) {
            for (int i = 0; i < PRODUCT_NAMES.size(); ++i) {
                String prodName = PRODUCT_NAMES.get(i);
                productSetting.addItem(prodName, prodName);
            }
        } else {
            productSetting.addItem(currentName, currentName);
        }

        productSetting.setReadOnly(!session.getRights().hasSupportRight());
        productSetting.setValue(currentName);
        return productSetting;
    }

    /**
     * Reads UnageMode from CONF/self.rec and converts it through UnageMode.fromConfig.
     */
    private static PriorToolbox.UnageMode loadUnageMode() {
        return PriorToolbox.UnageMode.fromConfig(IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/self.rec", "UnageMode"));
    }

    // Parses values like "30 days" into a number and the enum unit whose config name matches.
    public static <E extends Enum<E> & Unit> Measurement<E> measurementFromConfigString(String configValue, Class<E> clazz) {
        try {
            Matcher m = PATTERN.matcher(configValue);
            // matches needs the whole string to fit, so "30 days" and "30days" pass while "30" and
            // " 30 days" return null.
            if (!m.matches()) {
                return null;
            }

            // A count too large for int throws here and the catch returns null.
            int num = Integer.parseInt(m.group(1));
            String unitName = m.group(2);
            // The first enum constant whose configMatches accepts the unit wins; with none, the
            // result is null.
            for (E e : clazz.getEnumConstants()) {
                if (e.configMatches(unitName)) {
                    return new Measurement<>(num, e);
                }
            }

            return null;
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Renders the person-name format form: one row for the list format (field prefix l) and one
     * for the default format (prefix d), each with five pairs of a name-part drop-down and a
     * separator text field. Further rows show a fixed sample name through both formats and the
     * person-name filter choice.
     */
    public static String getNameFormattingForm(Session session) {
        IMTypePN type = (IMTypePN) IMType.getTypeFor("PN");
        String[] listFormat = IMTypePN.getNameFormat(session, "ListNameFormat");
        String[] defaultFormat = IMTypePN.getNameFormat(session, "DefaultNameFormat");
        StringBuffer result = new StringBuffer("&nbsp;<H3>" + LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PERSONAL_NAME_SETTINGS") + "</H3>\n");
        result.append("<FORM METHOD=POST>\n");
        result.append("<TABLE cellpadding=2>\n");

        for (int k = 0; k < 2; ++k) {
            char part = k == 0 ? 'l' : 'd';
            result.append("<TR class=BgMedLight>\n");
            result.append("<TD>\n");
            result.append((part == 'l' ? LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_LIST_FORMAT") : LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_COMMON_FORMAT")) + ":\n");
            result.append("</TD>\n");

            for (int i = 0; i < 5; ++i) {
                // Format arrays alternate a part selector and separator text, so pair i uses
                // indexes 2i and 2i + 1, covering 0 to 9; field names run lpart0 to lpart9 and
                // dpart0 to dpart9.
                int p = 2 * i;
                String selValue = part == 'l' ? listFormat[p] : defaultFormat[p];
                int selIndex = -1;

                try {
                    // A selector such as "$3" gives 3; an empty, null or unparsable entry keeps
                    // -1, which selects the empty option.
                    selIndex = Integer.parseInt(selValue.substring(1));
                } catch (Throwable e) {
                    ;
                }

                String txtValue = part == 'l' ? listFormat[p + 1] : defaultFormat[p + 1];
                result.append("<td>\n");
                result.append("<select name=" + part + "part" + p + ">\n");
                result.append("<option value=\"\"" + (selIndex == -1 ? "selected=true" : "") + "> &lt;" + LocalizedMessage.getSimpleMessage("termEMPTY") + "&gt;\n");

                // Option values are "$0" to "$4", the same form that the selector parsing above
                // reads back.
                for (int j = 0; j < 5; ++j) {
                    result.append("<option value=\"$" + j + "\"" + (j == selIndex ? " selected=true" : "") + "> " + LocalizedMessage.getSimpleMessage(IMTypePN.NAMEPARTS[j]) + "\n");
                }

                result.append("</select>\n");
                result.append("</td>\n");
                result.append("<td>\n");
                result.append("<input type=text name=" + part + "part" + (p + 1) + " value=\"" + txtValue + "\" size=\"1\">\n");
                result.append("</td>\n");
            }

            result.append("</tr>\n");
        }

        result.append("<TR class=BgMedLight>\n");
        result.append("<TD colspan=3>\n");
        // The sample is a caret-separated DICOM person name rendered through the list format and,
        // below, through the common format.
        result.append(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_LIST_SAMPLES") + ":<b>" + type.displayText(session, "Jones^John^J^Mr^Jr") + "</b>\n");
        result.append("</TD>\n");
        result.append("<TD colspan=4>\n");
        result.append(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_COMMOM_SAMPLES") + ":<b>" + IMTypePN.displayOrdinaryText(session, "Jones^John^J^Mr^Jr") + "</b>\n");
        result.append("</TD>\n");
        result.append("<TD colspan=3>\n");
        // Offers the filter modes true, simple and false, selecting the configured one; an absent
        // setting selects false.
        String pnFilterMode = IMEnv.getConfigProperty(IMEnv.GUI_CONF, "UsePersonNameFilter", "false");
        result.append(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_USE_PERSON_NAME_FILTER") + "<select name=\"cUsePersonNameFilter\">\n");
        String[] disps = new String[]{LocalizedMessage.getSimpleMessage("CASES_INDEX_FULL"), LocalizedMessage.getSimpleMessage("ALT_TEXT_SIMPLE"), LocalizedMessage.getSimpleMessage("ALT_TEXT_NONE")};
        String[] values = new String[]{"true", "simple", "false"};

        for (int i = 0; i < values.length; ++i) {
            String selectedPart = values[i].equals(pnFilterMode) ? " selected" : "";
            result.append("<option value=\"" + values[i] + "\"" + selectedPart + ">" + disps[i] + "</option>\n");
        }

        result.append("</select>\n");
        result.append("</TD>\n");
        result.append("<TD ALIGN=CENTER>\n");
        // The hidden cNameFormat field marks the submitted form as a name-format change.
        result.append("<input type=\"hidden\" name=\"cNameFormat\" value=\"true\">\n");
        result.append(JSHelper.getJsInputLocalizedButton(new BrowserInfo(), "BUTTON_FORMAT", "", ""));
        result.append("</TD>\n");
        result.append("</TR>\n");
        result.append("</TABLE>\n");
        result.append("</FORM>\n");
        return result.toString();
    }

    /**
     * Renders the fax settings form with the line-access prefix and driver name, read through
     * DualPropsConfigReader from CONF/fax.conf and CASES_HOME/cfg/fax.conf; the hidden
     * p_op=FaxFormat tells the handler which form was sent.
     */
    public static String getFaxSettingsForm(BrowserInfo bi) {
        DualPropsConfigReader faxCfg = new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/fax.conf", IMEnvBase.getEnv("CASES_HOME") + "/cfg/fax.conf");
        Properties faxProps = faxCfg.getProperties();
        String faxnumberprefix = faxProps.getProperty("faxnumberprefix", "");
        String drivername = faxProps.getProperty("drivername", "");
        StringBuffer result = new StringBuffer("&nbsp;<H3>" + LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_FAX_SETTINGS") + "</H3>\n");
        result.append("<FORM METHOD=POST>\n");
        result.append("<TABLE cellpadding=2>\n");
        result.append("<TR class=BgMedLight>\n");
        result.append("<TD>\n");
        result.append(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_LINE_ACCESS_NUMBERS") + ":\n");
        result.append("</TD>\n");
        result.append("<TD>\n");
        result.append("<INPUT TYPE=\"TEXT\" name=\"faxnumberprefix\" value=\"" + faxnumberprefix + "\" size=16>");
        result.append("</TD>\n");
        result.append("</TR>\n");
        result.append("<TR class=BgMedLight>\n");
        result.append("<TD>\n");
        result.append(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_FAX_DRIVER_NAME") + ":\n");
        result.append("</TD>\n");
        result.append("<TD>\n");
        result.append("<INPUT TYPE=\"TEXT\" name=\"drivername\" value=\"" + drivername + "\" size=16>");
        result.append("</TD>\n");
        result.append("</TR>\n");
        result.append("<TR class=BgMedLight>\n");
        result.append("<TD>\n");
        result.append("</TD>\n");
        result.append("<TD ALIGN=CENTER>\n");
        result.append("<input type=\"hidden\" name=\"p_op\" value=\"FaxFormat\">\n");
        result.append(JSHelper.getJsInputLocalizedButton(bi, "BUTTON_CHANGE", "", ""));
        result.append("</TD>\n");
        result.append("</TR>\n");
        result.append("</TABLE>\n");
        result.append("</FORM>\n");
        result.append("<BR>\n");
        return result.toString();
    }

    /**
     * Reads scan.conf through DualPropsConfigReader from the CONF and CASES_HOME/cfg locations.
     */
    private static IMProperties loadScanConfigProperties() {
        DualPropsConfigReader scanCfg = new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/scan.conf", IMEnvBase.getEnv("CASES_HOME") + "/cfg/scan.conf");
        return scanCfg.getProperties();
    }

    /**
     * Prefers CONF/scandemogstudy.conf and falls back to the CASES_HOME/cfg copy when readTextFile
     * returns null; null if neither is read.
     */
    private static String loadScanStudyContent() {
        String fileNameStudy = "scandemogstudy.conf";
        String contentStudy = Helper.readTextFile(IMEnvBase.getEnv("CONF") + "/" + fileNameStudy);
        if (contentStudy == null) {
            contentStudy = Helper.readTextFile(IMEnvBase.getEnv("CASES_HOME") + "/cfg/" + fileNameStudy);
        }

        return contentStudy;
    }

    /**
     * Same CONF-then-CASES_HOME/cfg fallback for scandemogorder.conf.
     */
    private static String loadScanOrderContent() {
        String fileNameOrder = "scandemogorder.conf";
        String contentOrder = Helper.readTextFile(IMEnvBase.getEnv("CONF") + "/" + fileNameOrder);
        if (contentOrder == null) {
            contentOrder = Helper.readTextFile(IMEnvBase.getEnv("CASES_HOME") + "/cfg/" + fileNameOrder);
        }

        return contentOrder;
    }

    /**
     * Same CONF-then-CASES_HOME/cfg fallback for scandemogpatient.conf.
     */
    private static String loadScanPatientContent() {
        String fileNamePatient = "scandemogpatient.conf";
        String contentPatient = Helper.readTextFile(IMEnvBase.getEnv("CONF") + "/" + fileNamePatient);
        if (contentPatient == null) {
            contentPatient = Helper.readTextFile(IMEnvBase.getEnv("CASES_HOME") + "/cfg/" + fileNamePatient);
        }

        return contentPatient;
    }

    /**
     * Reads log.conf through DualPropsConfigReader from the CONF and CASES_HOME/cfg locations.
     */
    private static IMProperties loadLoggingConfig() {
        DualPropsConfigReader logCfg = new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/log.conf", IMEnvBase.getEnv("CASES_HOME") + "/cfg/log.conf");
        IMProperties logProps = logCfg.getProperties();
        return logProps;
    }

    /**
     * Maps each available language value to its display name, skipping null options.
     */
    public static KeyValueList<String, String> getLanguageSettingsFormData() {
        KeyValueList<String, String> result = new KeyValueList();
        List<UserPreferences.Option> optList = LocalizedMessage.parseAvailableLanguages();

        for (int i = 0; i < optList.size(); ++i) {
            UserPreferences.Option opt = optList.get(i);
            if (opt != null) {
                result.add(opt.getValue(), opt.getDisplay());
            }
        }

        return result;
    }

    /**
     * Same CONF-then-CASES_HOME/cfg fallback for useractions.conf.
     */
    private static String loadUserActionContent() {
        String fileName = "useractions.conf";
        String content = Helper.readTextFile(IMEnvBase.getEnv("CONF") + "/" + fileName);
        if (content == null) {
            content = Helper.readTextFile(IMEnvBase.getEnv("CASES_HOME") + "/cfg/" + fileName);
        }

        return content;
    }

    /**
     * Reads the file from CONF with no fallback copy.
     */
    private static String loadCustomFieldContent(String filename) {
        String content = Helper.readTextFile(IMEnvBase.getEnv("CONF") + "/" + filename);
        return content;
    }

    /**
     * Writes the content as the whole file under CONF.
     */
    private static void saveCustomFieldContent(String filename, String content) {
        Helper.writeTextFile(IMEnvBase.getEnv("CONF") + "/" + filename, content);
    }

    /**
     * Builds a read-only field showing the server time when the page was made. The time string is
     * sliced at fixed positions, characters 0-3, 5-6 and 8-9 for the date and 11-12, 14-15 and
     * 17-18 for the time, so it must follow a yyyy?MM?dd?HH?mm?ss layout; the results are yyyyMMdd
     * and HHmmss for the DA and TM display types.
     */
    public static SettingType getCurrentDateSetting(Session session) {
        String act = Helper.getTimeDate();
        String actDate = act.substring(0, 4) + act.substring(5, 7) + act.substring(8, 10);
        String actTime = act.substring(11, 13) + act.substring(14, 16) + act.substring(17, 19);
        SettingText timeSetting = new SettingText("DATE_AND_TIME_AT_PAGE");
        timeSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_DATE_AND_TIME_AT_PAGE"));
        timeSetting.setReadOnly(true);
        timeSetting.setValue(IMType.getTypeFor("DA").display(session, actDate) + " " + IMType.getTypeFor("TM").display(session, actTime));
        return timeSetting;
    }

    // Maps component names from an "ls -l" listing to the versions found in their symlink targets.
    static void parseComponentLS(String lsText, Map<String, String> versionInfo) {
        if (lsText == null) {
            return;
        }

        // The first line is skipped unless it is itself a link line, which drops the total header
        // that ls -l prints.
        boolean isFirst = true;
        ValTokenizer lines = new ValTokenizer(lsText, '\n');

        while (lines.hasMoreTokens()) {
            String line = lines.nextToken();
            if (isFirst) {
                isFirst = false;
                if (!line.startsWith("l")) {
                    continue;
                }
            }

            // A trailing slash is removed so the basename taken from the link target below is not
            // empty.
            if (line.endsWith("/")) {
                line = line.substring(0, line.length() - 1);
            }

            if (line.startsWith("l")) {
                // 32 is the space character: for a line ending "dicom -> ../dicom-2.3.1", pos1 is
                // the space before the target, pos2 the space before "->" and pos3 the space
                // before the name.
                int pos1 = line.lastIndexOf(32);
                int pos2 = line.lastIndexOf(32, pos1 - 1);
                int pos3 = line.lastIndexOf(32, pos2 - 1);
                String linkTarget = line.substring(pos1 + 1);
                String linkName = line.substring(pos3 + 1, pos2);
                // 47 is '/', so the target's last path part is kept, or the whole target when it
                // has no slash: "../dicom-2.3.1" gives "dicom-2.3.1".
                String linkVersion = linkTarget.substring(linkTarget.lastIndexOf(47) + 1);
                // When the basename starts with the link name, the name and any following
                // non-digits are cut: "dicom-2.3.1" becomes "2.3.1", a basename equal to the name
                // becomes "", and one with no digit after the name is kept whole.
                if (linkVersion != null && linkName != null && linkVersion.startsWith(linkName)) {
                    int beginIndex = linkName.length();
                    int lengthOfLinkVersion = linkVersion.length();
                    if (beginIndex == lengthOfLinkVersion) {
                        linkVersion = "";
                    }

                    while (beginIndex < lengthOfLinkVersion && !Character.isDigit(linkVersion.charAt(beginIndex))) {
                        ++beginIndex;
                    }

                    if (beginIndex < lengthOfLinkVersion) {
                        linkVersion = linkVersion.substring(beginIndex);
                    }
                }

                versionInfo.put(linkName, linkVersion);
            } else {
                // Lines that are not links map their last space-separated word to an empty
                // version.
                versionInfo.put(line.substring(line.lastIndexOf(32) + 1), "");
            }
        }

    }

    /**
     * Returns build details for users with the Developer right and null for everyone else.
     */
    public static SettingKeyValueList getVersionInfoBuildData(Session session) {
        if (session.getRights().hasRight(PacsRight.Developer)) {
            SettingKeyValueList result = new SettingKeyValueList(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VERSION_BUILD"));
            result.add("Build time", BuildInfo.BUILD_TIME);
            result.add("Commit id", BuildInfo.GIT_COMMIT_ID);
            result.add("Commit date", BuildInfo.GIT_COMMIT_DATE);
            result.add("Debug enabled", BuildInfo.BUILD_DEBUG ? "Yes" : "No");
            return result;
        } else {
            return null;
        }
    }

    /**
     * Lists the server version under "<release type> Server", adding "(Rev. N)" for integration
     * releases whose REVISION is not "0", a UDI entry for Rpm releases, and each patch version
     * that is known.
     */
    public static SettingKeyValueList getVersionInfoServerData() {
        KeyValueList<String, String> list = new KeyValueList();
        ReleaseAndPatchInfo patchInfo = ReleaseAndPatchInfo.getInstance();
        ReleaseAndPatchInfo.ReleaseType rType = patchInfo.getReleaseType();
        String serverTitle = rType.getTypeName() + " Server";
        String version = patchInfo.getServerVersion();
        if (rType == ReleaseAndPatchInfo.ReleaseType.Integration && !"0".equals(ReleaseAndPatchInfo.REVISION)) {
            version = version + " (Rev. " + ReleaseAndPatchInfo.REVISION + ")";
        }

        list.add(serverTitle, version);
        if (rType == ReleaseAndPatchInfo.ReleaseType.Rpm) {
            list.add("UDI", "0086699400025590");
        }

        if (patchInfo.getAsrootVersion() != null) {
            list.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VERSION_ASROOT_PATCH"), patchInfo.getAsrootVersion());
        }

        if (patchInfo.getPlatformVersion() != null) {
            list.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VERSION_PLATFORM_PATCH"), patchInfo.getPlatformVersion());
        }

        if (patchInfo.getViewerVersion() != null) {
            list.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VERSION_VIEWER_PATCH"), patchInfo.getViewerVersion());
        }

        if (patchInfo.getPluginVersion() != null) {
            list.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VERSION_PLUGINS_PATCH"), patchInfo.getPluginVersion());
        }

        if (patchInfo.getPaasVersion() != null) {
            list.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VERSION_PAAS_PATCH"), patchInfo.getPaasVersion());
        }

        return new SettingKeyValueList(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VERSION_SERVER"), list);
    }

    /**
     * Null when there is no MySQL data to show.
     */
    public static SettingKeyValueList getVersionInfoMysqlData() {
        ReleaseAndPatchInfo patchInfo = ReleaseAndPatchInfo.getInstance();
        KeyValueList<String, String> list = patchInfo.getMysqlData();
        return list == null ? null : new SettingKeyValueList(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_MYSQL_INFO"), list);
    }

    /**
     * Null when there are no component versions.
     */
    public static SettingKeyValueList getVersionInfoComponentData() {
        ReleaseAndPatchInfo patchInfo = ReleaseAndPatchInfo.getInstance();
        KeyValueList<String, String> list = patchInfo.getComponentVersions();
        return list == null ? null : new SettingKeyValueList(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VERSION_COMPONENTS"), list);
    }

    /**
     * Null when there are no DAPPS component versions.
     */
    public static SettingKeyValueList getVersionInfoDAPPSComponentData() {
        ReleaseAndPatchInfo patchInfo = ReleaseAndPatchInfo.getInstance();
        KeyValueList<String, String> list = patchInfo.getDAPPSComponentVersions();
        return list == null ? null : new SettingKeyValueList(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VERSION_DAPPS_COMPONENTS"), list);
    }

    /**
     * Keys each patch as "<friendly type name>-<version number>" with its install time formatted
     * as yyyy-MM-dd HH:mm:ss.
     */
    public static SettingKeyValueList getVersionHistory() {
        KeyValueList<VersionHistory.Version, Date> versionList = VersionHistory.getVersionHistory();
        KeyValueList<String, String> result = new KeyValueList();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        for (SimpleEntry<VersionHistory.Version, Date> entry : versionList) {
            result.add(entry.getKey().type.getFriendlyName() + "-" + entry.getKey().versionNumber, dateFormatter.format(entry.getValue()));
        }

        return result == null ? null : new SettingKeyValueList(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VERSION_PATCH_HISTORY"), result);
    }

    /**
     * Returns the version as up to four integers, starting from {8, 0, null, null}. Integration
     * releases use the text of CONF/versionhack.conf when present and otherwise return the
     * defaults unchanged; other releases split the server version on dots and dashes, so "8.2-13"
     * gives {8, 2, 13, null}.
     */
    public static Integer[] getVersionParts() {
        Integer[] versionParts = new Integer[]{8, 0, null, null};
        ReleaseAndPatchInfo patchInfo = ReleaseAndPatchInfo.getInstance();
        ReleaseAndPatchInfo.ReleaseType rType = patchInfo.getReleaseType();
        String version = patchInfo.getServerVersion();
        String vhack = null;
        if (rType == ReleaseAndPatchInfo.ReleaseType.Integration) {
            vhack = Helper.readTextFile(IMEnvBase.getEnv("CONF") + "/versionhack.conf");
            Helper.DEBUG("versionparts vhack:" + vhack);
            if (vhack != null) {
                version = vhack;
            }
        }

        if (rType != ReleaseAndPatchInfo.ReleaseType.Integration || vhack != null) {
            String[] parts = version.split("[\\.-]");
            Helper.DEBUG("versionparts parts:" + Helper.toString(parts));

            for (int i = 0; i < parts.length; ++i) {
                try {
                    // A part that does not parse, or any part past the fourth, throws inside the
                    // try and leaves that slot at its default.
                    versionParts[i] = Integer.parseInt(parts[i]);
                    Helper.DEBUG("versionparts i:" + i + " - " + parts[i]);
                } catch (Throwable th) {
                    Helper.defaultCatch(th);
                }
            }
        }

        return versionParts;
    }

    /**
     * Returns true unconditionally, so getServerID always reads the registration file.
     */
    public static boolean isServerRegistered() {
        return true;
    }

    /**
     * Loads SITE_CONF through IMPropsConfigReader and returns siteID, or "" when it is unset.
     */
    public static String getSiteID() {
        IMPropsConfigReader cfg = new IMPropsConfigReader(IMEnvBase.SITE_CONF);
        cfg.checkAndLoad();
        IMProperties props = ((IMPropsConfiguration) cfg.getConfiguration()).getProperties();
        return props.getProperty("siteID", "");
    }

    /**
     * Saves a new site ID when it is non-empty and differs from the stored one, so an empty input
     * never clears it. The audit event is built before the rights check, so a non-support user is
     * refused with the old and new values recorded, and nothing is written.
     */
    private static void saveSiteCfg(Session session, String siteID) throws UserlandException {
        boolean isSupport = session.getRights().hasSupportRight();
        Helper.DEBUG("DicomSrvToolbox.saveSiteCfg", "isSupport=" + isSupport + ", siteID=" + siteID);
        String originalSiteId = getSiteID();
        boolean siteIdChanged = siteID != null && siteID.length() > 0 && !siteID.equals(originalSiteId);
        if (siteIdChanged) {
            String executorUserId = session.getUser().getUserId();
            ModifyServerSettingsEvent event = ModifyServerSettingsEvent.createSiteIdEvent("DicomSrvToolbox", executorUserId, session.getSessionId());
            event.appendChangedValue(ChangedValueKey.SERVER_SITEID, originalSiteId, siteID);
            if (isSupport) {
                IMProperties.setValueInFile(IMEnvBase.SITE_CONF, "siteID", siteID);
                LogToolbox.sendEvent(event);
            } else {
                LogToolbox.throwInsufficientRightsException("DicomSrvToolbox", session.getSessionId(), session.getUser().getUserId(), event);
            }
        }

    }

    /**
     * Writes ProductName to the GUI config and sends a change event when the value differs from
     * the normalized current type; a null value changes nothing.
     */
    private static void saveProductType(Session session, String productType) {
        String originalProductType = getProductType();
        boolean productTypeChanged = productType != null && !productType.equals(originalProductType);
        if (productTypeChanged) {
            IMProperties.setValueInFile(IMEnv.GUI_CONF, "ProductName", productType);
            String executorUserId = session.getUser().getUserId();
            ModifyServerSettingsEvent event = ModifyServerSettingsEvent.createProductTypeEvent("DicomSrvToolbox", executorUserId, session.getSessionId());
            event.appendChangedValue(ChangedValueKey.SERVER_PRODUCTTYPE, originalProductType, productType);
            LogToolbox.sendEvent(event);
        }

    }

    /**
     * Builds the site ID field, mandatory once an ID is stored and read-only for users without the
     * support right.
     */
    public static SettingType getSiteSetting(Session session) {
        boolean isSupport = session.getRights().hasSupportRight();
        SettingText siteIDSetting = new SettingText(ServerSetting.SITE_ID);
        siteIDSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_SITE_ID"));
        String siteId = getSiteID();
        siteIDSetting.setValue(siteId);
        if (siteId != null && !"".equals(siteId)) {
            siteIDSetting.setMandatory(true);
        }

        siteIDSetting.setReadOnly(!isSupport);
        return siteIDSetting;
    }

    /**
     * Compares the submitted text with the stored limit as strings, so stored 5 with "5" does
     * nothing, while "05" counts as a change and is checked and saved. A save failure becomes a
     * UserlandException carrying its message, and the audit event is sent only after a successful
     * save.
     */
    public static void saveConfigBackup(Session session, String limit) throws UserlandException {
        String originalLimit = String.valueOf(BackupManagerToolbox.loadLimit());
        boolean changed = !originalLimit.equals(limit);
        if (changed) {
            checkNumberSetting(session.getUser().getUserId(), session.getSessionId(), ServerSetting.CONFIGBACKUP_LIMIT, limit, ServerSettingConst.CONFIGBACKUP_LIMIT);

            try {
                BackupManagerToolbox.saveLimit(limit);
            } catch (Throwable th) {
                throw new UserlandException(th.getMessage());
            }

            String executorUserId = session.getUser().getUserId();
            ModifyServerSettingsEvent event = ModifyServerSettingsEvent.createConfigBackupLimitEvent("DicomSrvToolbox", executorUserId, session.getSessionId());
            event.appendChangedValue(ChangedValueKey.SERVER_SYSTEM_CONFIGBACKUP_LIMIT, originalLimit, limit);
            LogToolbox.sendEvent(event);
        }

    }

    /**
     * Reads server_id from the file named by the reginfo_retrived key of the setenv properties
     * loaded at class load.
     */
    public static String getServerID() {
        if (isServerRegistered()) {
            String regFileName = IBSETENVPRP.getProperty("reginfo_retrived");
            return IMProperties.readValueFromFile(regFileName, "server_id", 1);
        } else {
            return null;
        }
    }

    /**
     * The checkbox shows the inverse of the preload flag: preload true is unchecked, and an unset
     * flag or a parse error is unchecked as well.
     */
    public static SettingCheckBox getPreloadPatientFolderSetting() {
        SettingCheckBox result = new SettingCheckBox(ServerSetting.LAZY_LOAD_PF);
        result.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_LAZYLOAD_PATIENT"));
        result.setReadOnly(false);

        try {
            Boolean preload = ConfigIOPreloadPatientFolder.INSTANCE.loadServerTagBoolean();
            result.setValue(preload == null ? false : !preload);
        } catch (OwnXMLParseException e) {
            e.printStackTrace();
            result.setValue(false);
        }

        return result;
    }

    /**
     * Stores the inverse of the checkbox, matching getPreloadPatientFolderSetting; a parse error
     * is printed and nothing is saved.
     */
    public static void savePreloadPatientFolderSetting(SettingCheckBox check) {
        try {
            ConfigIOPreloadPatientFolder.INSTANCE.saveServerTagBoolean(!check.getValue());
        } catch (OwnXMLParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends DELETE to <QueryServiceURL>/router/delete-subscription/<SubscriptionName> with a
     * bearer token built from the router config. Missing config values stop it before any request;
     * the outcome and any exception are logged, never thrown.
     */
    public static void deleteRouterSubscription() {
        HttpURLConnection connection = null;

        try {
            String clientEmail = CloudConnectionUtils.getRouterConfigData("ClientEmail");
            String privateKeyPem = CloudConnectionUtils.getRouterConfigData("PrivateKey");
            String queryBaseUrl = CloudConnectionUtils.getRouterConfigData("QueryServiceURL");
            String subscriptionId = CloudConnectionUtils.getRouterConfigData("SubscriptionName");
            String idToken = null;
            if (!areCredentialsValid(clientEmail, privateKeyPem, queryBaseUrl, subscriptionId)) {
                Helper.ERRORLOG("Configuration missing in Router.rec file" );
                return;
            }

            idToken = RouterRegistrationUtils.generateAuthToken(clientEmail, privateKeyPem, queryBaseUrl);
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(queryBaseUrl);
            if (!queryBaseUrl.endsWith("/")) {
                urlBuilder.append("/");
            }
            urlBuilder.append("router/delete-subscription/").append(subscriptionId);
            URL url = new URL(urlBuilder.toString());
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("DELETE");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + idToken);

            // getResponseCode does not throw for HTTP error statuses, so any code other than 200
            // or 201 lands in the else branch and is logged.
            int responseCode = connection.getResponseCode();
            if (responseCode == 200 || responseCode == 201) {
                Helper.INFOLOG("Router subscription deleted successful :" + subscriptionId);
            } else {
                Helper.ERRORLOG("Router subscription deletetion failed:" + subscriptionId);
            }
        } catch (Exception e) {
            Helper.ERRORLOG(e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }

        }

    }

    /**
     * Checks only for null, so empty strings count as present.
     */
    private static boolean areCredentialsValid(String clientEmail, String privateKeyPem, String queryBaseUrl, String subscriptionId) {
        return !(clientEmail == null || privateKeyPem == null || queryBaseUrl == null || subscriptionId == null);
    }

    /**
     * Lists the entries of VIEWER_DATA whose names look like four-part viewer versions, newest
     * first. The comparator orders names that both match by the third and then the fourth number,
     * descending, with ties and non-matching names ordered by plain string comparison;
     * non-matching names are then dropped.
     */
    public static List<String> getViewerVersionsOnServer() {
        List<String> result = new ArrayList();
        final Pattern versionPattern = Pattern.compile("^[1-9][0-9]*\\.[0-9]\\.([0-9]+)\\.([0-9]+)\\.*([0-9]*)$");
        String dataDir = IMEnv.getEnv("VIEWER_DATA");
        Path dir = Paths.get(dataDir);

        try (Stream<Path> sortedList = Files.list(dir).sorted(new Comparator<Path>() {
            @Override
            public int compare(Path p1, Path p2) {
                String fileName1 = p1.getFileName().toString();
                String fileName2 = p2.getFileName().toString();
                Matcher matcher1 = versionPattern.matcher(fileName1);
                if (matcher1.find()) {
                    int major1 = Integer.parseInt(matcher1.group(1));
                    int minor1 = Integer.parseInt(matcher1.group(2));
                    Matcher matcher2 = versionPattern.matcher(fileName2);
                    if (matcher2.find()) {
                        int major2 = Integer.parseInt(matcher2.group(1));
                        int minor2 = Integer.parseInt(matcher2.group(2));
                        if (major1 > major2) {
                            return -1;
                        }

                        if (major1 < major2) {
                            return 1;
                        }

                        if (minor1 > minor2) {
                            return -1;
                        }

                        if (minor1 < minor2) {
                            return 1;
                        }

                        return fileName1.compareTo(fileName2);
                    }

                    return fileName1.compareTo(fileName2);
                }

                return fileName1.compareTo(fileName2);
            }
        })) {
            // Filtering after sorting keeps the newest-first order in the result.
            sortedList.forEach((f) -> {
                Matcher matcher = versionPattern.matcher(f.getFileName().toString());
                if (matcher.find()) {
                    result.add(f.getFileName().toString());
                }

            });
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reads the DVQF column for the device's DVID row from the TARGETTBL table, using database
     * column names resolved from the field codes. Returns null for a null device id, no row, a
     * null, empty or "NULL" value, or a SQL error.
     */
    public static String getQRFilter(String deviceid) {
        if (deviceid == null) {
            Helper.ERRORLOG("device id is null!");
            return null;
        } else {
            String query = "select " + IMBaseFieldManagerImpl.staticGetDbName("DVQF") + " from " + IMEnvBase.getEnv("TARGETTBL") + " where " + IMBaseFieldManagerImpl.staticGetDbName("DVID") + "=?";
            Helper.DEBUG("saveQR query:" + query);

            // The try-with-resources closes both the statement and the result set.
            try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, deviceid); ResultSet rs = sps.executeQuery()) {
                if (rs.next()) {
                    String qr = rs.getString(1);
                    return qr != null && qr.length() != 0 && !"NULL".equals(qr) ? qr : null;
                }

                return null;
            } catch (SQLException e) {
                Helper.defaultCatch(e);
                return null;
            }
        }
    }

    /**
     * Updates the device's query/retrieve filter and then sends a DeviceEvent recording whether a
     * filter existed before and after. A SQL error is passed to defaultCatch and no event is sent;
     * a null device id or filter only logs an error.
     */
    public static void setQRFilter(Session is, String deviceid, String filter, ListElem listElem, boolean hadQRFilter, boolean willHaveQRFilter) {
        if (deviceid != null && filter != null) {
            try {
                String update = "update " + IMEnvBase.getEnv("TARGETTBL") + " set " + IMBaseFieldManagerImpl.staticGetDbName("DVQF") + " =? where " + IMBaseFieldManagerImpl.staticGetDbName("DVID") + "=?";
                Helper.DEBUG("saveQR update:" + update);
                EPDBConnector.executeCachedUpdate(update, filter, deviceid);
                DeviceEvent deviceEvent = DeviceEvent.createEditQRFilterEvent("DicomSrvToolbox", is.getUser().getUserId(), is.getSessionId(), DeviceType.DICOM, deviceid, listElem, hadQRFilter, willHaveQRFilter);
                LogToolbox.sendEvent(deviceEvent);
            } catch (SQLException e) {
                Helper.defaultCatch(e);
            }

        } else {
            Helper.ERRORLOG("filter or deviceid is null, filter:" + filter + " ,device:" + deviceid);
        }
    }

    /**
     * Variant without an audit event; SQL errors propagate, and null arguments make it do nothing
     * without logging.
     */
    public static void setQRFilter(String deviceid, String filter) throws SQLException {
        if (deviceid != null && filter != null) {
            String update = "update " + IMEnvBase.getEnv("TARGETTBL") + " set " + IMBaseFieldManagerImpl.staticGetDbName("DVQF") + " =? where " + IMBaseFieldManagerImpl.staticGetDbName("DVID") + "=?";
            Helper.DEBUG("saveQR update:" + update);
            EPDBConnector.executeCachedUpdate(update, filter, deviceid);
        }

    }

    /**
     * Returns "EMPTY" for null and "UNKNOWN" for any setting not listed in the switch.
     */
    public static String getServerSettingLabel(ServerSetting serverSetting) {
        if (serverSetting == null) {
            return "EMPTY";
        } else {
            switch (serverSetting) {
                case CONFIGBACKUP_LIMIT:
                    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CONFIGBACKUP_LIMIT");
                case CONFIGCACHE_LIMIT:
                    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CACHECONFIG_LIMIT");
                case TCP_PORT:
                    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_TCP_PORT");
                case TLS_PORT:
                    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_TLS_PORT");
                case SEND_TIMEOUT:
                    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_SEND_TIMEOUT");
                case RECEIVE_TIMEOUT:
                    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_RECEIVE_TIMEOUT");
                case CONNECTION_TIMEOUT:
                    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CONNECTION_TIMEOUT");
                case WAIT_TIMEOUT:
                    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_WAIT_TIMEOUT");
                case QUERY_RETRIEVE_LIMIT:
                    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_QUERY_RETRIEVE_LIMIT");
                case SAFETY_FREE_LIMIT:
                    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_SAFETY_FREE_LIMIT");
                case MINIMAL_RESERVE_SIZE:
                    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_MINIMAL_RESERVE_SIZE");
                case PURGE_ORDERS:
                    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PURGE_ORDERS");
                case KEEP_NEW_STUDIES:
                    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_KEEP_NEW_STUDIES");
                case SYSTEM_LOCK_TIMEOUT:
                    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_LOCK_TIMEOUT");
                case CURL_TIMEOUT:
                    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CURL_TIMEOUT");
                case LOG_LIMIT:
                    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_LOG_LIMIT");
                case TRANSACTION_PURGE:
                    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_TRANSACTION_PURGE");
                default:
                    return "UNKNOWN";
            }
        }
    }

    /**
     * Picks the message by which bounds exist: none gives the invalid-number text, only max or
     * only min names that bound, both name the range; the setting label is always the first
     * argument.
     */
    private static String getOutOfRangeErrorMessage(ServerSetting serverSetting, Integer min, Integer max) {
        if (min == null && max == null) {
            return LocalizedMessage.getCompoundMessage("SERVER_SETTINGS_INVALID_NUMBER", new Format[]{null}, new Object[]{getServerSettingLabel(serverSetting)}, false);
        } else if (min == null) {
            return LocalizedMessage.getCompoundMessage("SERVER_SETTINGS_NUMBER_MAX", new Format[]{null}, new Object[]{getServerSettingLabel(serverSetting), max}, false);
        } else {
            return max == null ? LocalizedMessage.getCompoundMessage("SERVER_SETTINGS_NUMBER_MIN", new Format[]{null}, new Object[]{getServerSettingLabel(serverSetting), min}, false) : LocalizedMessage.getCompoundMessage("SERVER_SETTINGS_NUMBER_MIN_MAX", new Format[]{null}, new Object[]{getServerSettingLabel(serverSetting), min, max}, false);
        }
    }

    /**
     * Accepts an empty or null value when the setting is not mandatory. Otherwise the value must
     * parse as an int without spaces and lie within the given bounds, or a UserlandException is
     * thrown with a localized user message and a separate log text. With min 1 and max 60, "0",
     * "abc" and " 5" all fail with the same range message but different log text.
     */
    public static void checkNumberSetting(String execUserId, String sessionId, ServerSetting serverSetting, String value, Integer min, Integer max, boolean mandatory) throws UserlandException {
        String userErrorMessage = null;
        String logMessage = null;
        String valueNotNull = value == null ? "" : value;
        if (mandatory && "".equals(valueNotNull)) {
            userErrorMessage = getOutOfRangeErrorMessage(serverSetting, min, max);
            logMessage = "Server setting " + serverSetting + " cannot be empty!";
        } else if (!"".equals(valueNotNull)) {
            try {
                int intValue = Integer.parseInt(value);
                if (min != null && intValue < min) {
                    userErrorMessage = getOutOfRangeErrorMessage(serverSetting, min, max);
                    logMessage = "Server setting " + serverSetting + " value (" + valueNotNull + ") is lower than minimum (" + min + ")!";
                }

                // Checked after the minimum, so if both tests fail the maximum's log text is the
                // one kept.
                if (max != null && intValue > max) {
                    userErrorMessage = getOutOfRangeErrorMessage(serverSetting, min, max);
                    logMessage = "Server setting " + serverSetting + " value (" + valueNotNull + ") is higher than maximum (" + max + ")!";
                }
            } catch (NumberFormatException ex) {
                userErrorMessage = getOutOfRangeErrorMessage(serverSetting, min, max);
                logMessage = "Server setting " + serverSetting + " value " + valueNotNull + " is not a number!";
            }
        }

        if (userErrorMessage != null || logMessage != null) {
            throw LogToolbox.createUserlandError("DicomSrvToolbox", execUserId, sessionId, logMessage, userErrorMessage);
        }
    }

    /**
     * Reads the bounds and the mandatory flag from the ServerSettingConst entry.
     */
    public static void checkNumberSetting(String execUserId, String sessionId, ServerSetting serverSetting, String value, ServerSettingConst ssc) throws UserlandException {
        checkNumberSetting(execUserId, sessionId, serverSetting, value, ssc.m_min, ssc.m_max, ssc.m_mandatory);
    }

    static {
        // Assigns the final fields declared above; the values are English display labels for the
        // transfer-syntax codes.
        TRANSFER_SYNTAXES.setProperty("xd", "SCU Defined");
        TRANSFER_SYNTAXES.setProperty("xb", "Prefer Big Endian Explicit VR");
        TRANSFER_SYNTAXES.setProperty("xe", "Prefer Little Endian Explicit VR");
        TRANSFER_SYNTAXES.setProperty("xi", "Prefer Little Endian Implicit VR");
        TRANSFER_SYNTAXES.setProperty("xB", "Only Big Endian Explicit VR");
        TRANSFER_SYNTAXES.setProperty("xE", "Only Little Endian Explicit VR");
        TRANSFER_SYNTAXES.setProperty("xI", "Only Little Endian Implicit VR");
        // Values are message keys that callers localize.
        HARDEDIT_OPTIONS = new Properties();
        HARDEDIT_OPTIONS.setProperty("AUTO", "JSPUTIL_DICOMTOOLBOX_HARD_EDIT_AUTO");
        HARDEDIT_OPTIONS.setProperty("NO", "termNO");
        HARDEDIT_OPTIONS.setProperty("YES", "termYES");
        // Only two names are added, so the other declared name constants are not accepted product
        // types.
        PRODUCT_NAMES = new ArrayList();
        SHORT_PRODUCT_NAMES = new Properties();
        PRODUCT_TYPE_PREFIXES = new Properties();
        PRODUCT_NAMES.add("DeepHealth PACS");
        PRODUCT_NAMES.add("Practice Builder 1-2-3");
        SHORT_PRODUCT_NAMES.setProperty("DeepHealth PACS", "PACS");
        SHORT_PRODUCT_NAMES.setProperty("Practice Builder 1-2-3", "PB123");
        PRODUCT_TYPE_PREFIXES.setProperty("Practice Builder 1-2-3", ".PB123");
        // Keys match the cols strings that getDiskUsage passes to diskUsageTable.
        prpColor = new Properties();
        prpColor.setProperty("System", "#000000");
        prpColor.setProperty("Data", "#c00000");
        prpColor.setProperty("Processed", "#00c000");
        prpColor.setProperty("Cache", "#0000c0");
        prpColor.setProperty("Free", "#c0c0c0");
        // Digits, optional spaces or tabs, then letters; used by measurementFromConfigString.
        PATTERN = Pattern.compile("(\\p{Digit}+)\\p{Blank}*(\\p{Alpha}+)");
        IBSETENVPRP = new IMProperties();
        // Read from a fixed absolute path at class load, so getServerID sees the file content as
        // it was at startup.
        IBSETENVPRP.recRead("/etc/mellevex-base/setenv.prp", 1);
    }
}
