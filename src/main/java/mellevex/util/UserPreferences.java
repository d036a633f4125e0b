/*
 * Keeps one user's preference values as strings in an IMProperties keyed by the names registered
 * in KNOWN_SETTINGS, and moves them between that map, the per-user Preferences tag read and
 * written through ConfigIOPreferences, and submitted HTTP forms. A constructor seeds every
 * registered default except the time zone, load() overlays the stored values, and getPreference,
 * setPreference or processForm read and change them. save() writes them back only when a change
 * was recorded. The time zone is kept apart: it is read from and written to the access table by
 * SQL, and setting it only raises the refresh flag. Static Select and Option objects describe the
 * choice lists for the settings page, and their print methods only emit a deprecation warning.
 */
package mellevex.util;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuContent;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.session.IViewerVer;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.preferences.PreferenceEnum;
import com.calretro.pacs.preferences.WebViewerDynamicHelp;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.viewer.generate.generatedFiles.Preferences;
import com.calretro.pacs.viewer.reader.configs.ConfigIOPreferences;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.jsputil.MCSToolbox;
import mellevex.types.enumeration.IMTypeUTMZ;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Instance state is the user id, the property map, a change flag that gates save, a refresh flag,
 * and a debug trace; the static part is the setting registry and the prebuilt choice lists.
 */
public class UserPreferences implements UserPreferencesIf
{

    /**
     * Base type for settings-page form elements rendered with the current value; each subclass
     * shown here overrides print only to call Helper.deprecationWarning.
     */
    public abstract static class Elem
    {
        abstract void print( PrintWriter out, String currentValue ) throws java.io.IOException ;
    }

    /**
     * One choice of a select: m_value is what the form submits, m_display is either a message key
     * or literal text, and m_id and m_style are optional and null when not given.
     */
    public static class Option
    {
        String m_id;
        String m_value;
        String m_display;
        String m_style;
        /**
         * False means m_display is a message key to localize; the constructors taking displayAsIS
         * pass true for labels such as user ids, version numbers or thumbnail sizes that must not
         * be translated.
         */
        boolean m_displayAsIS = false;

        Option(String value, String display)
        {
            this(value, display, null, null, false);
        }
        Option(String value, String display, String id)
        {
            this(value, display, id, null, false);
        }
        /**
         * Full constructor; the three shorter ones delegate here with null id and style and with
         * displayAsIS false unless they pass it.
         */
        Option(String value, String display, String id, String style, boolean displayAsIS )
        {
            m_value = value;
            m_display = display;
            m_id = id;
            m_style = style;
            m_displayAsIS = displayAsIS;
        }
        Option(String value, String display, boolean displayAsIS )
        {
            this(value, display, null, null, displayAsIS);
        }
        
        public String getValue() {
            return m_value;
        }
        
        public void setValue(String value) {
            this.m_value = value;
        }
        
        /**
         * Literal labels come back unchanged, while keys go through
         * LocalizedMessage.getSimpleMessage; for example, Option("0", "ANIMATION_DISABLED")
         * returns the localized text for that key, and Option("64x64", "64x64", true) returns
         * "64x64".
         */
        public String getDisplay() {
            if( m_displayAsIS ) {
                return m_display;
            } else {
                return LocalizedMessage.getSimpleMessage( m_display );
            }
        }
        
        public void setDisplay( String display ) {
            m_display = display;
        }
        
        /**
         * Renders nothing; the only effect is the deprecation warning.
         */
        void print(PrintWriter out, String currentValue) throws java.io.IOException
        {
            Helper.deprecationWarning();
        }
    }

    /**
     * A named drop-down; m_name is the request parameter name, normally taken from getFormName so
     * the submitted value arrives under the same name processFormElement reads.
     */
    public static class Select extends Elem
    {
        String m_name;
        String m_id;
        /**
         * Script text for the change handler, for example the one on SELECT_ICON_SCHEME; null when
         * the short constructors are used.
         */
        String m_onChange;
        Option[] m_options;

        Select(String name, Option[] options)
        {
            this(name, options, null, null);
        }
        Select(String name, Option[] options, String id)
        {
            this(name, options, id, null);
        }
        Select(String name, Option[] options, String id, String onChange)
        {
            m_name = name;
            m_options = options;
            m_id = id;
            m_onChange = onChange;
        }
        /**
         * Variant taking option group labels; like the two-argument print it only warns.
         */
        void print( PrintWriter out, String currentValue, String ... optgroup ) throws java.io.IOException
        {
            Helper.deprecationWarning();
        }
        @Override
        void print(PrintWriter out, String currentValue) throws java.io.IOException
        {
            Helper.deprecationWarning();
        }
        
        /**
         * Returns the stored array itself, so changing its elements changes the shared static
         * selects for every caller.
         */
        public Option[] getOptions() {
            return m_options;
        }
    }

    /**
     * Element whose m_content holds ready HTML; it is kept but not written out, because print only
     * warns.
     */
    public static class RawElem extends Elem
    {
        String m_content;

        /** Init constructor for Raw element.
         *
         *  @param String content - element HTML code
         */
        public RawElem ( String content )
        {
            m_content = content;
        }

        @Override
        void print(PrintWriter out, String currentValue) throws java.io.IOException
        {
            Helper.deprecationWarning();
        }
    }

    /**
     * Text-style input described by name, type, id, display size and maximum length; print only
     * warns.
     */
    public static class InputElem extends Elem
    {
        String m_name;
        String m_type;
        String m_id;
        int m_size;
        int m_maxLen;

        public InputElem ( String name, String type, String id, int size, int maxLen )
        {
            m_name = name;
            m_type = type;
            m_id = id;
            m_size = size;
            m_maxLen = maxLen;
        }

        @Override
        void print(PrintWriter out, String currentValue) throws java.io.IOException
        {
            Helper.deprecationWarning();
        }
    }

    /**
     * Checkbox with a fixed submitted value; the two-argument constructor leaves the id null.
     */
    public static class Checkbox extends Elem
    {
        String m_name;
        String m_value;
        String m_id;

        public Checkbox(String name, String value)
        {
            this(name, value, null);
        }
        public Checkbox(String name, String value, String id)
        {
            m_name = name;
            m_value = value;
            m_id = id;
        }

        @Override
        void print(PrintWriter out, String currentValue) throws java.io.IOException
        {
            Helper.deprecationWarning();
        }

    }

    /**
     * Message shown after saving, with a CSS font class that defaults to "FontOK" when none is
     * given.
     */
    public static class SaveNotification
    {
        String m_text;
        String m_fontClass;

        public SaveNotification(String text)
        {
            m_text = text;
            m_fontClass = "FontOK";
        }
        public SaveNotification(String text, String fontClass)
        {
            m_text = text;
            m_fontClass = fontClass;
        }

        /**
         * Writes nothing to out; it only emits the deprecation warning.
         */
        void print(PrintWriter out) throws java.io.IOException
        {
            Helper.deprecationWarning();
        }

    }

    // -----------------------------------------------------------------
    public static void guiPrintJSInclude(Session session) throws java.io.IOException
    {
        // Each guiPrint method in this class, this one included, only calls
        // Helper.deprecationWarning and reads none of its arguments.
        Helper.deprecationWarning();
    }

    static void guiPrintSaveTD(Session session, String formName) throws java.io.IOException
    {
        Helper.deprecationWarning();
    }

    // -----------------------------------------------------------------
    public static void guiPrintPageHeaderRow(Session session, String title, String formName, SaveNotification saveNotification) throws java.io.IOException
    {
        Helper.deprecationWarning();
    }

    // -----------------------------------------------------------------
    public static void guiPrintPageFooterRow(Session session, String formName) throws java.io.IOException
    {
        Helper.deprecationWarning();
    }

    // -----------------------------------------------------------------
    public static void guiPrintSectionHeaderRow(Session session, String title) throws java.io.IOException
    {
        Helper.deprecationWarning();
    }

    // -----------------------------------------------------------------
    public static void guiPrintSettingRow(Session session, String settingName, Elem elem, String currentValue) throws java.io.IOException
    {
        Helper.deprecationWarning();
    }

    // -----------------------------------------------------------------
    public static void guiPrintSettingRow(Session session, String settingName, Elem[] elems, String currentValue) throws java.io.IOException
    {
        Helper.deprecationWarning();
    }

    /**
     * Registry entry for one preference: its built-in default, the form parameter name, and
     * m_formNull, the value stored when a submitted form lacks the parameter (null means leave the
     * stored value alone).
     */
    static class SettingInfo
    {
        /**
         * Private so every read goes through getDefaultValue, which OverrideSettingInfo replaces.
         */
        private String m_defaultValue;
        String m_formName;
        String m_formNull;

        String getDefaultValue()
        {
            return m_defaultValue;
        }

        SettingInfo(String defaultValue, String formName, String formNull)
        {
            m_defaultValue = defaultValue;
            m_formName = formName;
            m_formNull = formNull;
        }
    }

    /**
     * Entry whose default can be replaced by a property in a system config file, checked each time
     * the default is asked for.
     */
    static class OverrideSettingInfo extends SettingInfo
    {
        String m_systemConfigFile;
        String m_systemConfPropName;

        @Override
        String getDefaultValue()
        {
            // The file value wins whenever the property is present; for example, if
            // reportPanel.cfg sets fieldMarkerBegin to "<<" that becomes the default, otherwise
            // "[[" is used.
            String res = IMEnv.getConfigProperty(m_systemConfigFile, m_systemConfPropName);
            if (res != null)
            {
                return res;
            }
            return super.getDefaultValue();
        }

        OverrideSettingInfo(String defaultValue, String systemConfigFile, String systemConfPropName, String formName, String formNull)
        {
            super(defaultValue, formName, formNull);
            m_systemConfigFile = systemConfigFile;
            m_systemConfPropName = systemConfPropName;
        }
    }

    /**
     * Central list of every known preference; a TreeMap, so iteration runs in sorted key order,
     * which fixes the order used by the constructor and by processForm.
     */
    @Deprecated
    public static TreeMap<String, SettingInfo> KNOWN_SETTINGS = new TreeMap<String, SettingInfo>();

    /**
     * Must stay above the SELECT_* initializers: Java runs static initializers in textual order,
     * and those call getFormName, which would throw IllegalArgumentException during class loading
     * if this map were still empty.
     */
    static
    {
        KNOWN_SETTINGS.put("language", new SettingInfo("system", "cUPLanguage", null));
        KNOWN_SETTINGS.put("timezone", new SettingInfo("USE_LOCATION", "cUPTimeZone", null));
        KNOWN_SETTINGS.put("theme", new SettingInfo("system", "cUPTheme", null));
        KNOWN_SETTINGS.put("icon_scheme", new SettingInfo("#666666", "cUPIconScheme", null));
        KNOWN_SETTINGS.put("base_color", new SettingInfo("#ffffff", "cUPBaseColor", null));
        KNOWN_SETTINGS.put("active_color", new SettingInfo("#6dc5db", "cUPActiveColor", null));
        KNOWN_SETTINGS.put("default_page", new SettingInfo("group", "cUPDefaultPage", null));
        KNOWN_SETTINGS.put("qv_thumbnail_size", new SettingInfo("128x128", "cUPQVSize", null));
        KNOWN_SETTINGS.put("animations", new SettingInfo("500", "cUPAnim", null));
        KNOWN_SETTINGS.put("worklist_autorefresh", new SettingInfo("true", "cUPAjaxRefresh", null));
        KNOWN_SETTINGS.put("worklist_polltime", new SettingInfo("2", "cUPWLRefr", null));
        KNOWN_SETTINGS.put("dashboard_polltime", new SettingInfo("1000", "cUPDashRefr", null));
        KNOWN_SETTINGS.put("logout_confirm", new SettingInfo("false", "cUPLogout", null));
        KNOWN_SETTINGS.put("multiline_icons", new SettingInfo("true", "cUPML", null));
        KNOWN_SETTINGS.put("auto_open", new SettingInfo("true", "cUPAO", null));
        KNOWN_SETTINGS.put("dashlet_auto_top", new SettingInfo("true", "cUPDashletAutoTop", null));
        KNOWN_SETTINGS.put("burn_media_type", new SettingInfo("CD", "cUPMediaType", null));
        KNOWN_SETTINGS.put("burn_compression", new SettingInfo("Uncompressed", "cUPCompression", null));
        // The third argument "false" means a submitted form without cUPAddViewer sets this
        // preference to "false" rather than keeping the old value; the same holds for
        // burn_omit_sr, webviewer_dynamic_help and webviewer_show_scanned.
        KNOWN_SETTINGS.put("burn_add_viewer", new SettingInfo("true", "cUPAddViewer", "false"));
        KNOWN_SETTINGS.put("burn_omit_sr", new SettingInfo("false", "cUPOmitSr", "false"));
        KNOWN_SETTINGS.put("burn_profile_user", new SettingInfo("", "profileUser", null));
        // The default is computed once by IViewerVer.getDefaultValue() when the class loads.
        KNOWN_SETTINGS.put("viewer_version", new SettingInfo(IViewerVer.getDefaultValue(), "cViewerVersion", null));
        KNOWN_SETTINGS.put("webviewer_doubleclick_speed", new SettingInfo("500.0", "cUPDoubleClick", null));
        KNOWN_SETTINGS.put("webviewer_dynamic_help", new SettingInfo("true", "cUPDynamicHelp", "false"));
        KNOWN_SETTINGS.put("webviewer_reportarea_size", new SettingInfo("30", "cUPReportArea", null));
        KNOWN_SETTINGS.put("webviewer_show_scanned", new SettingInfo("true", "cUPShowScanned", "false"));
        KNOWN_SETTINGS.put("webviewer_show_annotations", new SettingInfo("false", "cUPShowAnnotations", null));
        KNOWN_SETTINGS.put("webviewer_longclick_speed", new SettingInfo("500.0", "cUPLongClick", null));
        KNOWN_SETTINGS.put("webviewer_popup_animation_speed", new SettingInfo("500", "cUPPopupSpeed", null));
        KNOWN_SETTINGS.put("webviewer_default_linking", new SettingInfo("true", "cUPDefaultLinking", null));
        KNOWN_SETTINGS.put("webviewer_thumbnail_panel", new SettingInfo("true", "cUPThumbnailPanel", null));
        KNOWN_SETTINGS.put("webviewer_auto_populate", new SettingInfo("true", "cUPAutoPopulate", null));
        KNOWN_SETTINGS.put("webviewer_default_panel_count", new SettingInfo("0", "cUPDefaultPanelCount", null));
        KNOWN_SETTINGS.put("webviewer_background_color", new SettingInfo("#000000", "cUPBackgroundColor", null));
        KNOWN_SETTINGS.put("webviewer_menu_color", new SettingInfo("#4c4c4c", "cUPMenuColor", null));
        KNOWN_SETTINGS.put("webviewer_text_color", new SettingInfo("#ffffff", "cUPTextColor", null));
        KNOWN_SETTINGS.put("webviewer_image_overlays_color", new SettingInfo("#00ffd8", "cUPImageOverlaysColor", null));
        KNOWN_SETTINGS.put("webviewer_annotation_default_color", new SettingInfo("#00ffd8", "cUPAnnotationsDefaultColor", null));
        KNOWN_SETTINGS.put("webviewer_annotation_default_selected_color", new SettingInfo("#ffffff", "cUPAnnotationsDefaultSelectedColor", null));
        KNOWN_SETTINGS.put("webviewer_layout_grid_movement", new SettingInfo("#4c4c4c", "cUPLayoutGridMovement", null));
        KNOWN_SETTINGS.put("webviewer_layout_grid_background", new SettingInfo("#b2b2b2", "cUPLayoutGridBackground", null));
        KNOWN_SETTINGS.put("webviewer_enable_window_open", new SettingInfo("false", "cUPEnableWindowOpen", null));

        // These three use OverrideSettingInfo, so their defaults come from reportPanel.cfg under
        // IMEnv.ENV_CONF when set there.
        String rpcFileName = IMEnv.ENV_CONF + "/reportPanel.cfg";
        KNOWN_SETTINGS.put("doClearMarkers", new OverrideSettingInfo("true", rpcFileName, "doClearMarkers", "cRPClearDelims", "false"));
        KNOWN_SETTINGS.put("fieldMarkerBegin", new OverrideSettingInfo("[[", rpcFileName, "fieldMarkerBegin", "cRPMarkerBegin", null));
        KNOWN_SETTINGS.put("fieldMarkerEnd", new OverrideSettingInfo("]]", rpcFileName, "fieldMarkerEnd", "cRPMarkerEnd", null));

        // The key is lower-cased (for example "login_ignored_user_contacts") while the form name
        // keeps upper case; load and getPreferences lower-case the same literals, so all three
        // places agree on the key.
        KNOWN_SETTINGS.put("LOGIN_IGNORED_USER_CONTACTS".toString().toLowerCase(), new SettingInfo("", "LOGIN_IGNORED_USER_CONTACTS", null));
        KNOWN_SETTINGS.put("LOGIN_LAST_USED_CONFIRM_DEST".toString().toLowerCase(), new SettingInfo("", "LOGIN_LAST_USED_CONFIRM_DEST", null));
    }

 // -----------------------------------------------------------------
    public static Select SELECT_DEFAULT_PAGE = null;

    public static Select SELECT_LANGUAGE = null;

    /**
     * Builds the default-page options from the menu page ids, using each page's resource id as a
     * message key to localize; the list is fixed at class load, including the result of
     * MCSToolbox.isLocalMCS().
     */
    static
    {
        Vector<Option> defaultPageVector = new Vector<Option>();
        String[] defaultPageArray = EPMenuContent.getDefaultPageIdArray(false, false, MCSToolbox.isLocalMCS());
        for( String pageId : defaultPageArray ) {
            String resource = EPMenuContent.getResourceId(pageId);
            defaultPageVector.add(new Option(pageId, resource));
        }
        // Relies on the "default_page" entry already being in KNOWN_SETTINGS.
        SELECT_DEFAULT_PAGE = new Select(getFormName("default_page"), defaultPageVector.toArray(new Option[defaultPageVector.size()]));

        // Language options come ready-built from LocalizedMessage.parseAvailableLanguages.
        List<Option> optList = LocalizedMessage.parseAvailableLanguages();
        SELECT_LANGUAGE = new Select(getFormName("language"), optList.toArray(new Option[optList.size()]));
    }

    /**
     * Assigned in the static block below, after getSelectTimeZone is defined.
     */
    public static Select SELECT_TIMEZONE;

    /* Builds the time zone select from the built-in UTMZ type.
     * The option texts are shown as they are, without localization.
     */
    public static Select getSelectTimeZone()
    {
        // setAllOptions fills allOptionsProp with value-to-label pairs and returns the values in
        // order, so options follow that order with their labels shown unlocalized; a value with no
        // label gets a null display.
        LinkedList<Option> optionsList = new LinkedList<Option>();
        Properties allOptionsProp = new Properties();
        String[] optionValues = new IMTypeUTMZ().setAllOptions(allOptionsProp);
        for (String strOptionValue : optionValues)
        {
            optionsList.addLast(new Option(strOptionValue, allOptionsProp.getProperty(strOptionValue), true));
        }
        return new Select(getFormName("timezone"), optionsList.toArray(new Option[0]));
    }

    static {
        // Built once at class load; callers needing a fresh list can call getSelectTimeZone
        // directly.
        SELECT_TIMEZONE = getSelectTimeZone();
    }

    /**
     * Carries an id and an onChange script that calls parent.setIconScheme, wrapped in try/catch
     * so a page without that function raises no script error.
     */
    public static Select SELECT_ICON_SCHEME = new Select(getFormName("icon_scheme"), 
        ThemeManagerToolbox.parseAvailableIconSchemes(true).toArray(new Option[0]), 
        "icon_scheme", "try { parent.setIconScheme(this.value) } catch(e) {}");

    /**
     * Values and labels are identical and shown as is; "128x128" matches the registered default.
     */
    public static Select SELECT_QV_THUMBNAIL = new Select(getFormName("qv_thumbnail_size"), new Option[]{
            new Option("64x64","64x64", true), new Option("128x128","128x128", true), new Option("256x256","256x256", true)});
    /**
     * Labels are message keys; the value "500" matches the registered default for animations.
     */
    public static Select SELECT_ANIMATION = new Select(getFormName("animations"), new Option[] {
        new Option("0", "ANIMATION_DISABLED"),
        new Option("100", "ANIMATION_FASTER"),
        new Option("250", "ANIMATION_FAST"),
        new Option("500", "ANIMATION_NORMAL")
    });

    /**
     * Builds a new select on each call: the flags add the system, group and latest entries first
     * and in that order, then one raw-labelled option for each version found on the server. For
     * example, (true, false, true) with server versions a and b gives SYSTEM, LATEST, a, b.
     */
    public static Select getSelectViewerVersion(boolean addSystemSpec, boolean addGroupSpec, boolean addLatest ) {
        LinkedList<Option> optionsList = new LinkedList<Option>();
        List<String> files = DicomSrvToolbox.getViewerVersionsOnServer();
        if( addSystemSpec ) {
            optionsList.addLast(new Option(IViewerVer.SYSTEM.getValue(), LocalizedMessage.getSimpleMessage("VIEWER_VERSION_SYSTEM"), true));
        }
        if( addGroupSpec ) {
            optionsList.addLast(new Option(IViewerVer.GROUP.getValue(), LocalizedMessage.getSimpleMessage("VIEWER_VERSION_GROUP"), true));
        }
        if( addLatest ) {
            optionsList.addLast(new Option(IViewerVer.LATEST.getValue(), LocalizedMessage.getSimpleMessage("VIEWER_VERSION_LATEST"), true));
        }
        for( String version : files ) {
            optionsList.addLast(new Option( version, version, true));
        }

        return new Select(getFormName("viewer_version"), optionsList.toArray(new Option[0]));
    }

    /**
     * Each option has its own element id; the select has id "up_media_type" and runs
     * onMediaTypeSelected( true ) on change. The default "CD" is one of the values.
     */
    public static Select SELECT_MEDIA_TYPE = new Select(getFormName("burn_media_type"),
        new Option[] {
            new Option("CD", "BURN_MEDIA_TYPE_CD", "up_mt_cd"),
            new Option("CF", "BURN_MEDIA_TYPE_CF", "up_mt_cf"),
            new Option("DVD", "BURN_MEDIA_TYPE_DVD", "up_mt_dvd"),
            new Option("DVD-RAM", "BURN_MEDIA_TYPE_DVDRAM", "up_mt_ram"),
            new Option("MMC", "BURN_MEDIA_TYPE_MMC", "up_mt_mmc"),
            new Option("SD", "BURN_MEDIA_TYPE_SD", "up_mt_sd"),
            new Option("USB", "BURN_MEDIA_TYPE_USB", "up_mt_usb")}, "up_media_type", "onMediaTypeSelected( true )");
    /**
     * Only the "AsIs" option has an inline style; the default "Uncompressed" is the last value.
     */
    public static Select SELECT_MEDIA_COMPRESSION = new Select(getFormName("burn_compression"),
        new Option[] {
            new Option("AsIs", "BURN_COMPRESSION_ASIS", "up_mc_asis", "color: GoldenRod;", false),
            new Option("JPEG", "BURN_COMPRESSION_JPEG", "up_mc_jpeg"),
            new Option("JP2K", "BURN_COMPRESSION_JP2K", "up_mc_jp2k"),
            new Option("Uncompressed", "BURN_COMPRESSION_UNCOMPRESSED", "up_mc_uncomp") }, "up_media_compression", "onMediaCompressionSelected()");

    /**
     * Takes its form name from PreferenceEnum instead of getFormName, and its values and message
     * keys from the WebViewerDynamicHelp constants.
     */
    public static Select SELECT_DYNAMIC_HELP = new Select(PreferenceEnum.WEBVIEWER_DYNAMIC_HELP.getFormName(), 
        new Option[] {
            new Option(WebViewerDynamicHelp.HIDE.getId(), WebViewerDynamicHelp.HIDE.getLocalizedMessageId(), "up_dh_0"),
            new Option(WebViewerDynamicHelp.HELP_ONLY.getId(), WebViewerDynamicHelp.HELP_ONLY.getLocalizedMessageId(), "up_dh_1"),
            new Option(WebViewerDynamicHelp.HELP_AND_PANEL.getId(), WebViewerDynamicHelp.HELP_AND_PANEL.getLocalizedMessageId(), "up_dh_2")
        });

    /**
     * Values "0" to "2", where "0" matches the registered default for
     * webviewer_default_panel_count.
     */
    public static Select SELECT_DEFAULT_PANEL_COUNT = new Select(PreferenceEnum.WEBVIEWER_DEFAULT_PANEL_COUNT.getFormName(),
        new Option[] {
            new Option("0", "EPVWEB_SETTINGS_PANEL_SERIES"),
            new Option("1", "EPVWEB_SETTINGS_PANEL_SINGLE"),
            new Option("2", "EPVWEB_SETTINGS_PANEL_DOUBLE")
        });

    /**
     * Creates a new select on each call because the option list depends on the session's rights
     * and user.
     */
    public static SelectUserProfile getSelectForUserprofile(Session session)
    {
        return new SelectUserProfile(getFormName("burn_profile_user"), session);
    }

    /** Return form name, used in form and as SettingInfo key.
     */
    public static String getFormName(String preference)
    {
        // Lookup is exact and case-sensitive, so an unknown name, or "LOGIN_IGNORED_USER_CONTACTS"
        // in upper case, throws IllegalArgumentException instead of returning null.
        SettingInfo si = KNOWN_SETTINGS.get(preference);
        if (si == null)
        {
            throw new IllegalArgumentException("Unrecognized preference: " + preference);
        }
        return si.m_formName;
    }

    /** return default value for some preference
     */
    @Deprecated
    private static String getDefaultValue(String preference)
    {
        // Goes through SettingInfo.getDefaultValue, so the three report panel settings may return
        // their config file value here.
        SettingInfo si = KNOWN_SETTINGS.get(preference);
        if (si == null)
        {
            throw new IllegalArgumentException("Unrecognized preference: " + preference);
        }
        return si.getDefaultValue();
    }

    /** return system config file name
     */
    public static String getDefaultConfigFileName(String preference)
    {
        // Returns the config file path only for OverrideSettingInfo entries (the three report
        // panel settings), null for every other known name, and throws for unknown names.
        SettingInfo si = KNOWN_SETTINGS.get(preference);
        if (si == null)
        {
            throw new IllegalArgumentException("Unrecognized preference: " + preference);
        }
        if (si instanceof OverrideSettingInfo)
        {
            return ((OverrideSettingInfo) si).m_systemConfigFile;
        }
        return null;
    }

    /**
     * Raised when the language value changes or the time zone is submitted; nothing after the
     * constructor clears it, so once true it stays true for this object.
     */
    private boolean m_refreshNeeded = false;

    public boolean isRefreshNeeded()
    {
        return m_refreshNeeded;
    }

    /**
     * User id used both as the key for the config tag and as the SQL parameter for the time zone
     * queries.
     */
    String m_user;
    /**
     * Current values keyed by KNOWN_SETTINGS names, plus any extra keys that load copies in.
     */
    IMProperties m_properties;
    /**
     * True once setPreference stores a different value; save writes only when it is true and then
     * clears it.
     */
    boolean m_isChanged;

    /**
     * Trace text appended by load-free operations such as set, form processing and save; it only
     * grows and is read through getDebug.
     */
    StringBuilder m_debug;
    /**
     * Passed unchanged to loadUserTag and saveUserTag.
     */
    private boolean m_doNotCache = false;

    @Deprecated
    private UserPreferences(String user)
    {
        // Same as the two-argument constructor with caching left on (doNotCache false).
        this(user, false);
    }
    @Deprecated
    private UserPreferences(String user, boolean doNotCache)
    {
        // Seeds each registered default in sorted key order, so getPreference works before load;
        // override defaults are read from their config file at this point.
        m_user = user;

        m_properties = new IMProperties();

        for (Iterator<String> iter = KNOWN_SETTINGS.keySet().iterator(); iter.hasNext();)
        {
            String name = iter.next();

            // The time zone has no entry in the map, so getPreference("timezone") throws unless
            // load found a stored "timezone" value.
            if (name.equals("timezone"))
            {
                continue;
            }
            String value = KNOWN_SETTINGS.get(name).getDefaultValue();
            m_properties.setProperty(name, value);
        }

        // Defaults count as unchanged, so a save right after construction writes nothing.
        m_isChanged = false;
        m_refreshNeeded = false;

        m_debug = new StringBuilder();
        m_doNotCache = doNotCache;
    }

    public String getDebug()
    {
        return m_debug.toString();
    }

    @Override
    public void load()
    {
        Preferences pref;
        
        try
        {
            pref = ConfigIOPreferences.INSTANCE.loadUserTag(m_user, m_doNotCache);
            if (pref == null) {
                return; // no preferences for the user => nothing to load
            }
        }
        catch (OwnXMLParseException e)
        {
            // A parse error is handled like a missing tag: the defaults stay in place.
            return; // no preferences for the user => nothing to load
        }

        java.lang.String value;

        if ( (value = pref.getLanguage() )!=null) m_properties.setProperty("language", value );
        // "tz" and, below, "webviewer_default_ruler" are not in KNOWN_SETTINGS, so they appear in
        // the map only when the stored tag has them.
        if ( (value = pref.getTz() )!=null) m_properties.setProperty("tz", value );
        if ( (value = pref.getTimezone() )!=null) m_properties.setProperty("timezone", value );
        if ( (value = pref.getTheme() )!=null) m_properties.setProperty("theme", value );
        if ( (value = pref.getIconScheme() )!=null) m_properties.setProperty("icon_scheme", value );
        if ( (value = pref.getBaseColor() )!=null) m_properties.setProperty("base_color", value );
        if ( (value = pref.getActiveColor() )!=null) m_properties.setProperty("active_color", value );
        if ( (value = pref.getDefaultPage() )!=null) m_properties.setProperty("default_page", value );
        if ( (value = pref.getQvThumbnailSize() )!=null) m_properties.setProperty("qv_thumbnail_size", value );
        if ( (value = pref.getAnimations() )!=null) m_properties.setProperty("animations", value );
        if ( (value = pref.getWorklistAutorefresh() )!=null) m_properties.setProperty("worklist_autorefresh", value );
        if ( (value = pref.getWorklistPolltime() )!=null) m_properties.setProperty("worklist_polltime", value );
        if ( (value = pref.getDashboardPolltime() )!=null) m_properties.setProperty("dashboard_polltime", value );
        if ( (value = pref.getLogoutConfirm() )!=null) m_properties.setProperty("logout_confirm", value );
        if ( (value = pref.getMultilineIcons() )!=null) m_properties.setProperty("multiline_icons", value );
        if ( (value = pref.getAutoOpen() )!=null) m_properties.setProperty("auto_open", value );
        if ( (value = pref.getDashletAutoTop() )!=null) m_properties.setProperty("dashlet_auto_top", value );
        if ( (value = pref.getBurnMediaType() )!=null) m_properties.setProperty("burn_media_type", value );
        if ( (value = pref.getBurnCompression() )!=null) m_properties.setProperty("burn_compression", value );
        if ( (value = pref.getBurnAddViewer() )!=null) m_properties.setProperty("burn_add_viewer", value );
        if ( (value = pref.getBurnOmitSr() )!=null) m_properties.setProperty("burn_omit_sr", value );
        if ( (value = pref.getBurnProfileUser() )!=null) m_properties.setProperty("burn_profile_user", value );
        if ( (value = pref.getViewerVersion() )!=null) m_properties.setProperty("viewer_version", value );
        if ( (value = pref.getWebviewerDoubleclickSpeed() )!=null) m_properties.setProperty("webviewer_doubleclick_speed", value );
        if ( (value = pref.getWebviewerDynamicHelp() )!=null) m_properties.setProperty("webviewer_dynamic_help", value );
        if ( (value = pref.getWebviewerReportareaSize() )!=null) m_properties.setProperty("webviewer_reportarea_size", value );
        if ( (value = pref.getWebviewerShowScanned() )!=null) m_properties.setProperty("webviewer_show_scanned", value );
        if ( (value = pref.getWebviewerShowAnnotations() )!=null) m_properties.setProperty("webviewer_show_annotations", value );
        if ( (value = pref.getWebviewerLongclickSpeed() )!=null) m_properties.setProperty("webviewer_longclick_speed", value );
        if ( (value = pref.getWebviewerPopupAnimationSpeed() )!=null) m_properties.setProperty("webviewer_popup_animation_speed", value );
        if ( (value = pref.getWebviewerDefaultLinking() )!=null) m_properties.setProperty("webviewer_default_linking", value );
        if ( (value = pref.getWebviewerThumbnailPanel() )!=null) m_properties.setProperty("webviewer_thumbnail_panel", value );
        if ( (value = pref.getWebviewerAutoPopulate() )!=null) m_properties.setProperty("webviewer_auto_populate", value );
        if ( (value = pref.getWebviewerDefaultPanelCount() )!=null) m_properties.setProperty("webviewer_default_panel_count", value );
        if ( (value = pref.getWebviewerDefaultRuler() )!=null) m_properties.setProperty("webviewer_default_ruler", value );
        if ( (value = pref.getWebviewerBackgroundColor() )!=null) m_properties.setProperty("webviewer_background_color", value );
        if ( (value = pref.getWebviewerMenuColor() )!=null) m_properties.setProperty("webviewer_menu_color", value );
        if ( (value = pref.getWebviewerTextColor() )!=null) m_properties.setProperty("webviewer_text_color", value );
        if ( (value = pref.getWebviewerImageOverlaysColor() )!=null) m_properties.setProperty("webviewer_image_overlays_color", value );
        if ( (value = pref.getWebviewerAnnotationDefaultColor() )!=null) m_properties.setProperty("webviewer_annotation_default_color", value );
        if ( (value = pref.getWebviewerAnnotationDefaultSelectedColor() )!=null) m_properties.setProperty("webviewer_annotation_default_selected_color", value );
        if ( (value = pref.getWebviewerLayoutGridMovement() )!=null) m_properties.setProperty("webviewer_layout_grid_movement", value );
        if ( (value = pref.getWebviewerLayoutGridBackground() )!=null) m_properties.setProperty("webviewer_layout_grid_background", value );
        if ( (value = pref.getWebviewerEnableWindowOpen() )!=null) m_properties.setProperty("webviewer_enable_window_open", value );
        if ( (value = pref.getDoClearMarkers() )!=null) m_properties.setProperty("doClearMarkers", value );
        if ( (value = pref.getFieldMarkerBegin() )!=null) m_properties.setProperty("fieldMarkerBegin", value );
        if ( (value = pref.getFieldMarkerEnd() )!=null) m_properties.setProperty("fieldMarkerEnd", value );
        // Keys are lower-cased to match the registry; getLoginLastUsedContact fills the key
        // derived from LOGIN_LAST_USED_CONFIRM_DEST.
        if ( (value = pref.getLoginIgnoredUserContacts() )!=null) m_properties.setProperty("LOGIN_IGNORED_USER_CONTACTS".toLowerCase(), value );
        if ( (value = pref.getLoginLastUsedContact() )!=null) m_properties.setProperty("LOGIN_LAST_USED_CONFIRM_DEST".toLowerCase(), value );
    }

    /**
     * Builds "SELECT <UTMZ column> FROM <ACCESSTBL> WHERE <USID column>=?" with the column names
     * from TableBrokerFacade and m_user bound as the parameter. If several rows match, the last
     * one wins. A SQL error is logged, not thrown, and the method falls back to the registered
     * default.
     */
    public String getTimeZoneFromDb()
    {
        StringBuilder sbSql = new StringBuilder();
        TableBrokerFacade tb = ((TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller));

        String strTimeZoneDbName = tb.getDbName("UTMZ");

        sbSql.append("SELECT ").append(strTimeZoneDbName).append(" FROM ").append(IMEnvBase.getEnv("ACCESSTBL"));
        sbSql.append(" WHERE ").append(tb.getDbName("USID")).append("=?");
        String timeZoneValue = null;

        try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(sbSql.toString(), this.m_user);
            ResultSet rs = sps.executeQuery()) {
            // Each matching row overwrites timeZoneValue.
            while (rs.next())
                    {
                timeZoneValue = IMTypeUTMZ.getValueFromRS(rs, strTimeZoneDbName);
            }
        } catch (SQLException sqle) {
            Helper.ERRORLOG("UserPreference.getTimeZoneFromDb()", Helper.throwable2String(sqle));
        }

        // No row, an empty column or a query failure all end here and return the registered
        // default, "USE_LOCATION".
        if (timeZoneValue == null || timeZoneValue.length() == 0)
        {
            timeZoneValue = KNOWN_SETTINGS.get("timezone").getDefaultValue();
        }
        return timeZoneValue;
    }

    /**
     * Writes the time zone to the user's row in the access table; it never touches m_properties or
     * m_isChanged.
     */
    public void saveTimeZoneToDb(String timeZoneValue)
    {
        // A null or empty value is ignored, so an absent or blank form field keeps the stored
        // zone.
        if (timeZoneValue == null || timeZoneValue.length() == 0)
        {
            return;
        }
        TableBrokerFacade tb = ((TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller));
        String strTimeZoneDbName = tb.getDbName("UTMZ");
        
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("UPDATE ").append(IMEnvBase.getEnv("ACCESSTBL"));
        sbSql.append(" SET ").append(strTimeZoneDbName).append("=?");
        sbSql.append(" WHERE ").append(tb.getDbName("USID")).append("=?");

        try {
             // Failures are logged and swallowed; callers get no sign that the update did not
             // happen.
             EPDBConnector.executeCachedUpdate(sbSql.toString(), timeZoneValue, this.m_user);
        } catch (SQLException sqle) {
            Helper.ERRORLOG("UserPreference.saveTimeZoneToDb()", Helper.throwable2String(sqle));
        }
    }

    @Override
    public void save()
    {
        // Saves the full personal set, not the reduced group set.
        save( false );
    }
    /**
     * When group is true only default_page and viewer_version go into the tag; otherwise every
     * known field does. Both paths write under m_user.
     */
    public void save( boolean group )
    {
        if (!m_isChanged)
        {
            m_debug.append(" NOT CHANGED\n");
            return;
        }
        Preferences pref = null;
        if( group ) {
            // A null result from the converters skips the write, yet the flag below is still
            // cleared.
            pref = getGroupPreferences(m_properties);
        } else {
            pref = getPreferences(m_properties);
        }
        if (pref != null)
        {
            m_debug.append(" SAVING Preferences into config.xml\n");

            try {
                ConfigIOPreferences.INSTANCE.saveUserTag(m_user, pref, m_doNotCache);
            } catch (OwnXMLParseException e) {
                // A failed write is only logged; since m_isChanged is cleared afterwards, a later
                // save does not retry unless another value changes.
                Helper.ERRORLOG("UserPreference.save()", Helper.throwable2String(e));
            }
        }

        m_isChanged = false;
    }

    /**
     * Copies every key it knows from props into a new Preferences, leaving fields for absent keys
     * unset; if any setter throws OwnXMLParseException, the whole result is null, never a partial
     * object.
     */
    public static com.calretro.pacs.viewer.generate.generatedFiles.Preferences getPreferences(IMProperties props)
    {
        Preferences pref = new Preferences();

        try{
            java.lang.String value;

            if( (value =props.getProperty("language")) != null) pref.setLanguage(value);
            if( (value =props.getProperty("tz")) != null) pref.setTz(value);
            // The "timezone" key is copied only if present; setPreference never stores it, so it
            // is there only when load found one.
            if( (value =props.getProperty("timezone")) != null) pref.setTimezone(value);
            if( (value =props.getProperty("theme")) != null) pref.setTheme(value);
            if( (value =props.getProperty("icon_scheme")) != null) pref.setIconScheme(value);
            if( (value =props.getProperty("base_color")) != null) pref.setBaseColor(value);
            if( (value =props.getProperty("active_color")) != null) pref.setActiveColor(value);
            if( (value =props.getProperty("default_page")) != null) pref.setDefaultPage(value);
            if( (value =props.getProperty("qv_thumbnail_size")) != null) pref.setQvThumbnailSize(value);
            if( (value =props.getProperty("animations")) != null) pref.setAnimations(value);
            if( (value =props.getProperty("worklist_autorefresh")) != null) pref.setWorklistAutorefresh(value);
            if( (value =props.getProperty("worklist_polltime")) != null) pref.setWorklistPolltime(value);
            if( (value =props.getProperty("dashboard_polltime")) != null) pref.setDashboardPolltime(value);
            if( (value =props.getProperty("logout_confirm")) != null) pref.setLogoutConfirm(value);
            if( (value =props.getProperty("multiline_icons")) != null) pref.setMultilineIcons(value);
            if( (value =props.getProperty("auto_open")) != null) pref.setAutoOpen(value);
            if( (value =props.getProperty("dashlet_auto_top")) != null) pref.setDashletAutoTop(value);
            if( (value =props.getProperty("burn_media_type")) != null) pref.setBurnMediaType(value);
            if( (value =props.getProperty("burn_compression")) != null) pref.setBurnCompression(value);
            if( (value =props.getProperty("burn_add_viewer")) != null) pref.setBurnAddViewer(value);
            if( (value =props.getProperty("burn_omit_sr")) != null) pref.setBurnOmitSr(value);
            if( (value =props.getProperty("burn_profile_user")) != null) pref.setBurnProfileUser(value);
            if( (value =props.getProperty("viewer_version")) != null) pref.setViewerVersion( value );
            if( (value =props.getProperty("webviewer_doubleclick_speed")) != null) pref.setWebviewerDoubleclickSpeed(value);
            if( (value =props.getProperty("webviewer_dynamic_help")) != null) pref.setWebviewerDynamicHelp(value);
            if( (value =props.getProperty("webviewer_reportarea_size")) != null) pref.setWebviewerReportareaSize(value);
            if( (value =props.getProperty("webviewer_show_scanned")) != null) pref.setWebviewerShowScanned(value);
            if( (value =props.getProperty("webviewer_show_annotations")) != null) pref.setWebviewerShowAnnotations(value);
            if( (value =props.getProperty("webviewer_longclick_speed")) != null) pref.setWebviewerLongclickSpeed(value);
            if( (value =props.getProperty("webviewer_popup_animation_speed")) != null) pref.setWebviewerPopupAnimationSpeed(value);
            if( (value =props.getProperty("webviewer_default_linking")) != null) pref.setWebviewerDefaultLinking(value);
            if( (value =props.getProperty("webviewer_thumbnail_panel")) != null) pref.setWebviewerThumbnailPanel(value);
            if( (value =props.getProperty("webviewer_auto_populate")) != null) pref.setWebviewerAutoPopulate(value);
            if( (value =props.getProperty("webviewer_default_panel_count")) != null) pref.setWebviewerDefaultPanelCount(value);
            if( (value =props.getProperty("webviewer_default_ruler")) != null) pref.setWebviewerDefaultRuler(value);
            if( (value =props.getProperty("webviewer_background_color")) != null) pref.setWebviewerBackgroundColor(value);
            if( (value =props.getProperty("webviewer_menu_color")) != null) pref.setWebviewerMenuColor(value);
            if( (value =props.getProperty("webviewer_text_color")) != null) pref.setWebviewerTextColor(value);
            if( (value =props.getProperty("webviewer_image_overlays_color")) != null) pref.setWebviewerImageOverlaysColor(value);
            if( (value =props.getProperty("webviewer_annotation_default_color")) != null) pref.setWebviewerAnnotationDefaultColor(value);
            if( (value =props.getProperty("webviewer_annotation_default_selected_color")) != null) pref.setWebviewerAnnotationDefaultSelectedColor(value);
            if( (value =props.getProperty("webviewer_layout_grid_movement")) != null) pref.setWebviewerLayoutGridMovement(value);
            if( (value =props.getProperty("webviewer_layout_grid_background")) != null) pref.setWebviewerLayoutGridBackground(value);
            if( (value =props.getProperty("webviewer_enable_window_open")) != null) pref.setWebviewerEnableWindowOpen(value);
            if( (value =props.getProperty("doClearMarkers")) != null) pref.setDoClearMarkers(value);
            if( (value =props.getProperty("fieldMarkerBegin")) != null) pref.setFieldMarkerBegin(value);
            if( (value =props.getProperty("fieldMarkerEnd")) != null) pref.setFieldMarkerEnd(value);
            // Reads the same lower-cased keys that load and the registry use.
            if( (value =props.getProperty("LOGIN_IGNORED_USER_CONTACTS".toLowerCase())) != null) pref.setLoginIgnoredUserContacts(value);
            if( (value =props.getProperty("LOGIN_LAST_USED_CONFIRM_DEST".toLowerCase())) != null) pref.setLoginLastUsedContact(value);
        }
        catch(com.calretro.pacs.modules.gwt.exception.OwnXMLParseException e){
            return null;
        }
        return pref;
    }

    /**
     * Group variant: copies only default_page and viewer_version, and on a setter failure prints
     * the stack trace and returns null.
     */
    public static com.calretro.pacs.viewer.generate.generatedFiles.Preferences getGroupPreferences(IMProperties props)
    {
        Preferences pref = new Preferences();

        try{
            java.lang.String value;

            if( (value =props.getProperty("default_page")) != null) pref.setDefaultPage(value);
            if( (value =props.getProperty("viewer_version")) != null) pref.setViewerVersion( value );
        }
        catch(com.calretro.pacs.modules.gwt.exception.OwnXMLParseException e){
            e.printStackTrace();
            return null;
        }
        return pref;
    }

    // -----------------------------------------------------------------

    public String getPreference(String preference)
    {
        // Every registered name except timezone is seeded by the constructor, so the exception is
        // reached by unknown names and by timezone or tz when load did not set them.
        String value = m_properties.getProperty(preference);
        if (value == null)
        {
            throw new IllegalArgumentException("Unrecognized preference: " + preference);
        }
        return value;
    }

    @Override
    public void setPreference(String preference, String value)
    {
        if (preference != null && preference.equals("timezone")) {
            m_refreshNeeded = true;
            m_debug.append("Setting [" + preference + "] to [" + value + "] is not needed to Preferences in config.xml.");
            return;
        }
        m_debug.append("Setting [" + preference + "] to [" + value + "]\n");
        // The null check comes after the debug line, so a null value is logged and then rejected
        // with NullPointerException, leaving the map unchanged.
        if (value == null)
        {
            throw new NullPointerException("Null value was provided for " + preference + " preference");
        }
        // The previous value is null for a new key; value.equals(null) is false, so storing a new
        // key counts as a change.
        String prevValue = (String) m_properties.setProperty(preference, value);
        m_debug.append("Previous value of  [" + preference + "] was [" + prevValue + "]\n");
        // OR-assignment keeps the flag true once set; for example, setting theme to its current
        // value leaves it unchanged, while changing language from "system" to "en" raises both
        // flags.
        m_isChanged |= !value.equals(prevValue);
        m_refreshNeeded |= !value.equals(prevValue) && "language".equals(preference);
        m_debug.append("is changed: " + m_isChanged + " \n");
    }

    /**
     * Reads the request parameter under the registered form name. Timezone goes to the database, a
     * present value goes through setPreference, and an absent one stores m_formNull when defined;
     * otherwise nothing changes. For example, a form without cUPOmitSr sets burn_omit_sr to
     * "false".
     */
    void processFormElement(HttpServletRequest request, String name)
    {

        m_debug.append("Process Form Element " + name);

        SettingInfo si = KNOWN_SETTINGS.get(name);
        if (si == null)
        {
            throw new IllegalArgumentException("Unrecognized preference: " + name);
        }
        String formName = si.m_formName;
        m_debug.append("  Checking " + name + " [" + formName + "]\n");

        String newValue = request.getParameter(formName);
        m_debug.append("  New value for " + name + " [" + formName + "] : [" + newValue + "]\n");

        // Timezone is handled before the null check because saveTimeZoneToDb already ignores null
        // or blank values.
        if(name.equals("timezone"))
        {
            m_refreshNeeded = true;
            saveTimeZoneToDb(newValue);
        }
        else if (newValue != null)
        {
            setPreference(name, newValue);
        }
        else if (si.m_formNull != null)
        {
            setPreference(name, si.m_formNull);
        }
        m_debug.append("\n");
    }

    /**
     * Applies every registered preference in sorted key order and always returns true. Nothing is
     * persisted until save is called, and an exception for one name stops the loop with earlier
     * names already applied.
     */
    public boolean processForm(HttpServletRequest request)
    {
        for (Iterator<String> iter = KNOWN_SETTINGS.keySet().iterator(); iter.hasNext();)
        {
            String name = iter.next();
            processFormElement(request, name);
        }
        return true;
    }

    /**
     * Each name must be a KNOWN_SETTINGS key; an unknown one throws IllegalArgumentException
     * midway, and names processed before it keep their new values.
     */
    public boolean processForm(HttpServletRequest request, String[] preferenceNames)
    {
        for (int i = 0; i < preferenceNames.length; i++)
        {
            processFormElement(request, preferenceNames[i]);
        }
        return true;
    }

    /**
     * Select of user ids for burn_profile_user, whose options depend on the session's rights.
     */
    public static class SelectUserProfile extends Select
    {
        /**
         * createOptions runs before the Select constructor, so it may use only the session, not
         * instance fields.
         */
        SelectUserProfile(String name, Session session)
        {
            super(name, createOptions(session));
        }
        SelectUserProfile(String name, Option[] options)
        {
            super(name, options);
        }

        /** Check that given value is valid for this select.
         *
         *  @param  session     given session
         *  @param  curVal      checked value
         *
         *  @return return given value, if it is one of select options,
         *      or system default for given session, if the given value
         *      is not one of select options.
         */
        public String getCurrentValue( Session session, String curVal )
        {
            // A null value, or one matching no option value exactly (case-sensitive), is replaced
            // by the system default; for example, a stored id of a user no longer listed falls
            // back to getSystemValue.
            if( curVal == null) {
                return getSystemValue( session );
            }
            for ( int i=0; i<m_options.length; i++ )
            {
                if( curVal.equals(m_options[i].m_value ) ) {
                    return curVal;
                }
            }
            return getSystemValue( session );
        }

        /** Return system default for given session.
         *
         *  @param  session     given session
         *
         */
        public static String getSystemValue( Session session )
        {
            // Reads "profileuser" from cdburn.conf through DualPropsConfigReader, given one path
            // under CONF and one under CASES_HOME/cfg.
            DualPropsConfigReader burnCfg = new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/cdburn.conf", IMEnvBase.getEnv("CASES_HOME") + "/cfg/cdburn.conf");
            String defUser = burnCfg.getProperty("profileuser", "_self_" );
            // The marker "_self_" (also the default when the property is absent) stands for the
            // session's own user id.
            if( defUser.equals("_self_") ) {
                defUser = session.getUser().getUserId();
            }
            return defUser;
        }

        /* create options
         */
        public static Option[] createOptions(Session session)
        {
            // Admins get one option for each non-null USERID in the Access table, sorted by id.
            // Other users get the system default plus their own id.
            List<Option> opts = new ArrayList<Option>();
            if ( session.getRights().hasRight( PacsRight.Admin ) )
            {
                try ( SmartPreparedStatement stUser = EPDBConnector.getCachedSps("SELECT USERID FROM Access ORDER BY USERID");
                        ResultSet resUser = stUser.executeQuery() )
                {
                    while (resUser.next())
                    {
                        String userID = resUser.getString("USERID");
                        if (userID != null) {
                            opts.add(new Option(userID, userID, true));
                        }
                    }
                }
                catch (final Throwable th)
                {
                    // Any failure during the query is passed to Helper.defaultCatch, and the
                    // options collected up to that point are still returned, which may be none.
                    Helper.defaultCatch(th);
                }
            } else
            {
                String defUser = getSystemValue( session );
                opts.add(new Option(defUser, defUser, true));
                // Adds the user's own id only when it differs from the default, so the list never
                // holds the same id twice.
                if( !defUser.equals(session.getUser().getUserId()) ) {
                    opts.add(new Option(session.getUser().getUserId(), session.getUser().getUserId(), true));
                }
            }
            return opts.toArray(new Option[0]);
        }
    }
}
