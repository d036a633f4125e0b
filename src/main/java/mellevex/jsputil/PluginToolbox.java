/*
 * Reads plugin descriptors from the PLUGINSDIR directory and turns them into Plugin objects,
 * key-value lists or HTML fragments for a server info page. Metadata comes from ".plx" files, and
 * version text comes from ".plv" files or, for non-free plugins, ".pvx" XML files. Most lookups
 * try a name that carries the product-type and/or locale string before falling back to the bare
 * plugin name. getAllPlugins finds plugin names by scanning "*.plx" files, and getAllPluginObjs,
 * getPluginsInfoTable and getPluginsInfoData build on its result. getPluginsFor is separate: it
 * works out which right keys a user has from the database.
 */
package mellevex.jsputil;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.XmlToolbox;
import com.calretro.pacs.viewer.XmlRoutines;
import com.jamesmurty.utils.XMLBuilder2;

import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Format;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.w3c.dom.Element;

public class PluginToolbox {

    public static final String PLATFORM_X86 = "x86";
    /**
     * getInfo reads the 64-bit version file from the PLATFORM_X64 subdirectory of PLUGINSDIR.
     */
    public static final String PLATFORM_X64 = "x64";

    /**
     * Keys for the KeyValueList entries built by getInfoData and getPluginsInfoData. VERSION is
     * mixed-case, unlike the others.
     */
    public static class InfoFields {

        public static final String PLUGIN_ID = "PLUGIN_ID";
        public static final String PLUGIN_NAME = "PLUGIN_NAME";
        public static final String MAX_USERS = "MAX_USERS";
        public static final String PLUGIN_VENDOR = "PLUGIN_VENDOR";
        public static final String PLUGIN_SHORTNAME = "PLUGIN_SHORTNAME";
        public static final String INSTALLER = "INSTALLER";
        public static final String IP_ADDRESS = "IP_ADDRESS";
        public static final String VERSION = "Version";
    }

    /**
     * @param pluginName
     *
     * @return -1 if no such plug-in or limit not found
     */
    public static long getLimitForPlugin(String pluginName) {
        // The product-type string goes after the plugin name. The product-specific ".plx" is tried
        // first and the plain one is the fallback.
        String prodTypeSuffix = DicomSrvToolbox.getProductTypePrefix();
        String pluginsDir = PLUGINSDIR.getAbsolutePath() + '/';
        String plx = Helper.readTextFile(pluginsDir + pluginName + prodTypeSuffix + ".plx");
        if (plx == null) {
            plx = Helper.readTextFile(pluginsDir + pluginName + ".plx");
        }
        // If neither file could be read, plx is null and the tokenizer throws; the catch below
        // turns that into a logged error and -1.
        try {
            StringTokenizer st = new StringTokenizer(plx, "\n");
            while (st.hasMoreTokens()) {
                String line = st.nextToken();
                if (line.startsWith("# MaxUsers:")) {
                    // 11 is the length of "# MaxUsers:", so "# MaxUsers: 25" yields 25. A value
                    // that does not parse ends up in the catch and gives -1.
                    long res = Long.valueOf(line.substring(11).trim());
                    // 9999 is stored as 0; getPluginsInfoData shows a max-user count of 0 as the
                    // "unlimited" message.
                    if (res == 9999) {
                        res = 0;
                    }

                    return res;
                }
            }
        } catch (Throwable th) {
            Helper.ERRORLOG("PluginToolbox.getLimitForPlugin", "Could not determine limit for plugin \"" + pluginName + "\": " + Helper.toString(
                            th));
        }
        // Also reached when the file has no "# MaxUsers:" line.
        return -1;
    }

    /**
     * Reads the plugin details from its .plx file.
     *
     * @param pluginName
     *
     * @return the plugin, or null if no .plx file exists
     */
    public static com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin getPluginByName(String pluginName) {
        String prodTypeSuffix = DicomSrvToolbox.getProductTypePrefix();
        String pluginsDir = PLUGINSDIR.getAbsolutePath() + '/';
        // pluginFileName records which file was actually found, with the product suffix or without
        // it, and is stored on the Plugin via setFileName.
        String pluginFileName = pluginName + prodTypeSuffix;
        String plx = Helper.readTextFile(pluginsDir + pluginFileName + ".plx");
        if (plx == null) {
            pluginFileName = pluginName;
            plx = Helper.readTextFile(pluginsDir + pluginFileName + ".plx");
        }
        if (plx == null) {
            return null;
        }
        StringTokenizer st = new StringTokenizer(plx, "\n");
        com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin plugin = new com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin();
        plugin.setFileName(pluginFileName);
        // pluginDetail attributes
        String paramName = "# PluginName:";
        String paramShortName = "# PluginShortName:";
        String paramVersion = "# PluginVersion:";
        String paramVendor = "# PluginVendor:";
        String paramMaxUser = "# MaxUsers:";
        String paramIpAdd = "# IPAddress:";
        String paramInstaller = "# Installer:";

        // Each line is matched against the prefixes in turn and only the first match is used. If a
        // key appears twice, the later line overwrites the earlier value. Lines that match no
        // prefix are ignored.
        while (st.hasMoreTokens()) {
            String line = st.nextToken();
            if (line.startsWith(paramMaxUser)) {
                try {
                    int maxUser = Integer.valueOf(line.substring(paramMaxUser.length()).trim());
                    if (maxUser == 9999) {
                        maxUser = 0;
                    }
                    plugin.setMaxUser(maxUser);
                } catch (NumberFormatException e) {
                    Helper.ERRORLOG("PluginToolbox.getPluginByName",
                                    "Could not determine plugin max user for \"" + pluginName + "\": " + Helper.toString(e));
                }
            } else if (line.startsWith(paramName)) {
                plugin.setName(line.substring(paramName.length()).trim());
            } else if (line.startsWith(paramShortName)) {
                plugin.setShortName(line.substring(paramShortName.length()).trim());
            } else if (line.startsWith(paramVersion)) {
                plugin.setVersion(line.substring(paramVersion.length()).trim());
            } else if (line.startsWith(paramVendor)) {
                plugin.setVendor(line.substring(paramVendor.length()).trim());
            } else if (line.startsWith(paramIpAdd)) {
                plugin.setIpaddress(line.substring(paramIpAdd.length()).trim());
            } else if (line.startsWith(paramInstaller)) {
                plugin.setInstaller(line.substring(paramInstaller.length()).trim());
            }

        }
        // A file without a "# PluginName:" line still returns a Plugin, named "<pluginName>.plx
        // format error", so callers can list it.
        if (plugin.getName() == null) {
            plugin.setName(pluginName + ".plx format error");
        }
        return plugin;
    }

    /**
     * Builds one Plugin per name from getAllPlugins and leaves out any name whose ".plx" cannot be
     * read, since getPluginByName returns null for those.
     */
    public static List<com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin> getAllPluginObjs() {
        List<com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin> plugins = new ArrayList<com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin>();
        for (String name : getAllPlugins()) {
            com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin plugin = getPluginByName(name);
            if (plugin != null) {
                plugins.add(plugin);
            }
        }
        return plugins;
    }

    /**
     * Resolved once, when the class is initialized. Every file path in this class starts from its
     * absolute path.
     */
    public static final File PLUGINSDIR = new File(IMEnvBase.getEnv("PLUGINS_DATA"));

    /**
     * Returns the right keys the user may use, built by replaying group rights and then user
     * rights row by row.
     */
    public static Set<String> getPluginsFor(String user) {

        Set<String> enabledPlugins = new HashSet<String>();
        Set<String> restrictedPlugins = new HashSet<String>();
        // A null or empty user gets an empty set and no query is run.
        if (user == null || user.length() <= 0) {

            return enabledPlugins;
        }
        // Both placeholders are bound to the same user. Keys starting with "PACS-" are excluded
        // from both halves of the union.
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams("select 'g' as level, rightkey, access from UserGroup ug join GroupRights gr on ug.id=gr.id "
                        + "where ug.userid=? and rightkey not like 'PACS-%' " + "union all\t"
                        + "select 'u' as level,rightkey, access from UserRights ur where ur.userid=? and rightkey not like 'PACS-%'",
                        user, user); ResultSet rs = sps.executeQuery()) {

            while (rs.next()) {
                String pluginKey = rs.getString("rightkey");

                String access = rs.getString("access");

                // Group rows: an "r" from any group removes the key and blocks later group grants
                // of it. For example, if group A grants X and group B restricts X, X is not
                // enabled, whichever group's row comes first.
                if ("g".equals(rs.getString("level"))) {
                    if ("a".equals(access) && !restrictedPlugins.contains(pluginKey)) {
                        enabledPlugins.add(pluginKey);
                    } else if ("r".equals(access)) {
                        restrictedPlugins.add(pluginKey);
                        enabledPlugins.remove(pluginKey);
                    }
                } else if ("a".equals(rs.getString("access"))) {
                    enabledPlugins.add(pluginKey);
                } else {
                    enabledPlugins.remove(pluginKey);
                }
            }

        } catch (SQLException se) {
            Helper.ERRORLOG("Failed to query plugins config for user '" + user + "': " + Helper.toString(se));
        }

        return enabledPlugins;
    }




    /**
     * Returns the short names of all installed plugins, one per plugin, filtered by product type and current locale.
     *
     * @return array of plugin short names
     */
    public static String[] getAllPlugins() {
        final String prodTypesuffix = DicomSrvToolbox.getProductTypePrefix();
        final String localeSuffix = LocalizedMessage.getActualLocaleAsNamePostfix();
        // Null here, meaning the directory could not be listed, is passed on to the caller as
        // null.
        String[] listFiles = Helper.getDirectoryContentAsStringArray(PLUGINSDIR.getAbsolutePath(), "*.plx");
        if (listFiles == null) {
            return null;
        }
        List<String> families = new ArrayList<String>();
        Set<String> distinctShortNames = new HashSet<String>();
        for (String fName : listFiles) {
            // Removes the 4-character ".plx" extension.
            String pluginShortName = fName.substring(0, fName.length() - 4);
            // A name ending in a non-empty product-type prefix is kept only if that prefix is the
            // current product type, and the prefix is then removed. For example, with current
            // suffix "P1", "viewerP1" becomes "viewer" and "viewerP2" is dropped. Names with no
            // product suffix pass through unchanged, and the set removes duplicates.
            for (Object _pf : DicomSrvToolbox.PRODUCT_TYPE_PREFIXES.values()) {
                final String pf = _pf.toString();
                if (!"".equals(pf) && pluginShortName.endsWith(pf)) {
                    if (!pf.equals(prodTypesuffix)) {
                        pluginShortName = null;
                    } else {
                        pluginShortName = pluginShortName.substring(0, pluginShortName.length() - pf.length());
                    }

                    break;
                }
            }
            if (pluginShortName != null) {
                distinctShortNames.add(pluginShortName);
                // A name ending in a locale postfix registers its base as a family. For example,
                // "visualizer_de_DE" adds the family "visualizer". families may hold the same base
                // more than once.
                String locale = LocalizedMessage.getLocalePostfix(pluginShortName);
                if (locale != null) {
                    Helper.DEBUG("locale found:" + locale);
                    families.add(pluginShortName.substring(0, pluginShortName.length() - locale.length()));
                    Helper.DEBUG("added to family:" + pluginShortName.substring(0, pluginShortName.length() - locale.length()));
                }
            }
        }

        // Second pass over the raw file names: every name in a family whose locale differs from
        // the current one is removed from the result.
        for (String fName : listFiles) {
            String pluginShortName = fName.substring(0, fName.length() - 4);
            for (int i = 0; i < families.size(); i++) {
                if (pluginShortName.startsWith(families.get(i))) {
                    String actLocale = LocalizedMessage.getLocalePostfix(pluginShortName);
                    // old style plugin shortname, without locale postfix e.g. in a plugin family extends with locales (i.e. visualizer)
                    if (actLocale == null && pluginShortName.equals(families.get(i))) {
                        actLocale = "_en_US";
                    }
                    if (actLocale != null && !actLocale.equals(localeSuffix)) {
                        Helper.DEBUG("removed from list:" + pluginShortName);
                        distinctShortNames.remove(pluginShortName);
                    }
                }
            }
        }

        // Sorted case-insensitively.
        return Helper.sortCaseInSensitive(distinctShortNames.toArray(new String[distinctShortNames.size()]));
    }

    /**
     * pluginsDir must end with a separator. Four names are tried in order: name+locale+product,
     * name+product, name+locale, and plain name. Returns null if none can be read.
     */
    public static String getVersion(String pluginsDir, String pluginName, String localeSuffix, String prodTypeSuffix) {
        String version = Helper.readTextFile(pluginsDir + pluginName + localeSuffix + prodTypeSuffix + ".plv");
        if (version == null) {
            version = Helper.readTextFile(pluginsDir + pluginName + prodTypeSuffix + ".plv");
            if (version == null) {
                version = Helper.readTextFile(pluginsDir + pluginName + localeSuffix + ".plv");
                if (version == null) {
                    version = Helper.readTextFile(pluginsDir + pluginName + ".plv");
                }
            }
        }
        String ret = version;
        if (version != null) {
            // For a version file such as "# RealVersion: 1.2\n# Build 5", the first marker is
            // removed and each remaining "# " becomes an HTML line break followed by indentation.
            // Files without "RealVersion:" are returned unchanged.
            if (version.indexOf("RealVersion:") != -1) {
                ret = version.replaceFirst("# RealVersion:", "");
                ret = ret.replaceAll("# ", "<BR>&nbsp;&nbsp;&nbsp;&nbsp;");
            }

        }
        return ret;
    }

    /**
     * Returns the version of the given plugin from its .plv or .pvx file, or a localized message.
     *
     * @param plugin the plugin
     */
    public static String getNewVersion(com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin plugin) {
        // License-only plugins get only a localized notice and no file is read.
        if (!plugin.getIsLicenseOnly()) {
            String pluginFileName = plugin.getFileName();
            if (pluginFileName != null) {
                // Removes everything from the last dot onward; a name without a dot is left
                // unchanged.
                int pos = pluginFileName.lastIndexOf(".");
                if (pos >= 0) {
                    pluginFileName = pluginFileName.substring(0, pos);
                }
            }
            if (plugin.getIsFree()) {
                String version = Helper.readTextFile(PLUGINSDIR.getAbsolutePath() + "/" + pluginFileName + ".plv");
                if (version != null) {
                    for (String line : version.split("\n")) {
                        if (line.startsWith("# RealVersion:")) {
                            // "# RealVersion:" is 14 characters, so index 15 also skips the
                            // character after it, normally a space. Only the first such line
                            // counts.
                            return line.substring(15);
                        }
                    }
                    // The ".plv" exists but has no "# RealVersion:" line.
                    return LocalizedMessage.getSimpleMessage("EXCEPTION_PLUGIN_PLV_FILE_NO_VERSION");
                } else {
                    return LocalizedMessage.getSimpleMessage("EXCEPTION_PLUGIN_PLV_FILE");
                }
            } else {
                // Non-free plugins keep their version in XML: the root element must be the PVX
                // tag, and the text of its VERSION child is returned.
                File xmlFilePVX = new File(PLUGINSDIR.getAbsolutePath() + "/" + pluginFileName + ".pvx");
                if (xmlFilePVX.exists()) {
                    XMLBuilder2 xmlBuilder = XMLBuilder2.parse(xmlFilePVX);
                    Element xmlPVX = xmlBuilder.xpathFind("/" + XmlRoutines.XML_FIELDS.PVX.getTagName()).getElement();

                    return XmlToolbox.getText(XmlToolbox.child(xmlPVX, XmlRoutines.XML_FIELDS.VERSION));
                } else {
                    return LocalizedMessage.getSimpleMessage("EXCEPTION_PLUGIN_PVX_FILE");
                }
            }
        } else {
            return LocalizedMessage.getSimpleMessage("PLUGIN_LICENSE_ONLY");
        }
    }

    /**
     * Builds an HTML fragment, one "<br>" line per recognized ".plx" header. getPluginsInfoTable
     * places one fragment in each cell.
     */
    public static String getInfo(String pluginName) {
        StringBuffer description = new StringBuffer("");

        String prodTypeSuffix = DicomSrvToolbox.getProductTypePrefix();
        String localeSuffix = LocalizedMessage.getActualLocaleAsNamePostfix();
        String pluginsDir = PLUGINSDIR.getAbsolutePath() + '/';
        // The version from the base directory is shown as x86 and the version from the x64
        // subdirectory as x64; either may be null.
        String version = getVersion(pluginsDir, pluginName, localeSuffix, prodTypeSuffix);

        String version64 = getVersion(pluginsDir + PLATFORM_X64 + '/', pluginName, localeSuffix, prodTypeSuffix);

        // Same four-step name fallback as getVersion, applied to ".plx".
        String plx = Helper.readTextFile(pluginsDir + pluginName + localeSuffix + prodTypeSuffix + ".plx");
        if (plx == null) {
            plx = Helper.readTextFile(pluginsDir + pluginName + prodTypeSuffix + ".plx");
            if (plx == null) {
                plx = Helper.readTextFile(pluginsDir + pluginName + localeSuffix + ".plx");
                if (plx == null) {
                    plx = Helper.readTextFile(pluginsDir + pluginName + ".plx");
                }
            }
        }
        if (plx == null) {
            return "<B>" + LocalizedMessage.getCompoundMessage("EXCEPTION_PLUGIN_PLX_FILE",
                            new Format[]{null}, new Object[]{pluginName},
                            true) + "</b>";
        }
        StringTokenizer st = new StringTokenizer(plx, "\n");
        while (st.hasMoreTokens()) {
            String line = st.nextToken();
            // Only "#" header lines are shown, and the hash line is never included.
            if (!line.startsWith("#") || line.startsWith("# PluginHash:")) {
                continue;
            }

            // The PluginVersion value from ".plx" is never shown; it is replaced by the
            // version-file text for each platform that has one. If neither platform has one, the
            // line matches no branch and is dropped.
            if (line.startsWith("# PluginVersion: ") && (version != null || version64 != null)) {
                description.append(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_PLUGIN_VERSION") + "<br>\n");
                if (version != null) {
                    description.append("&nbsp;&nbsp;" + LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_PLUGIN_PLATFORM") + " x86: " + version.trim()).
                                    append("<br>\n");
                }
                if (version64 != null) {
                    description.append("&nbsp;&nbsp;" + LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_PLUGIN_PLATFORM") + " x64: " + version64.trim()).
                                    append("<br>\n");
                }

            } else if (line.startsWith("# PluginName: ")) {
                description.append(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_PLUGIN_NAME")
                                + " "
                                + line.replace("# PluginName: ", "")).
                                append("<br>\n");
            } else if (line.startsWith("# PluginShortName: ")) {
                description.append(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_PLUGIN_SHORT_NAME") + " " + line.replace("# PluginShortName: ", "")).
                                append("<br>\n");
                // The plugin id shown is the name passed in, written right after the short name.
                description.append(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_PLUGIN_ID") + ": " + pluginName).append("<br>\n");
            } else if (line.startsWith("# PluginVendor: ")) {
                description.append(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_PLUGIN_VENDOR") + " " + line.replace("# PluginVendor: ", "")).
                                append("<br>\n");
            } else if (line.startsWith("# Installer: ")) {
                description.append(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_PLUGIN_INSTALLER") + " " + line.replace("# Installer: ", "")).append(
                                "<br>\n");
            } else if (line.startsWith("# MaxUsers: ")) {
                description.append(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_PLUGIN_MAX_USERS") + " " + line.replace("# MaxUsers: ", "")).
                                append("<br>\n");
            } else if (line.startsWith("# IPAddress: ")) {
                description.append(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_PLUGIN_IPADRESS") + " " + line.replace("# IPAddress: ", "")).append(
                                "<br>\n");
            }
        }
        return description.toString();
    }

    /**
     * Returns plugin info for a specific plugin (without table tags)
     *
     * @param pluginName short name of plugin
     * @return plugin information
     */
    public static KeyValueList<String, String> getInfoData(String pluginName) {
        // the base unit of info data, containing a list of key-value entries
        KeyValueList<String, String> result = new KeyValueList<String, String>();

        // Same lookup order as getInfo, but only the "# RealVersion: " line of the ".plv" is used,
        // not its whole text.
        String prodTypeSuffix = DicomSrvToolbox.getProductTypePrefix();
        String localeSuffix = LocalizedMessage.getActualLocaleAsNamePostfix();
        String pluginsDir = PLUGINSDIR.getAbsolutePath() + '/';
        String versionFile = Helper.readTextFile(pluginsDir + pluginName + localeSuffix + prodTypeSuffix + ".plv");
        if (versionFile == null) {
            versionFile = Helper.readTextFile(pluginsDir + pluginName + prodTypeSuffix + ".plv");
            if (versionFile == null) {
                versionFile = Helper.readTextFile(pluginsDir + pluginName + localeSuffix + ".plv");
                if (versionFile == null) {
                    versionFile = Helper.readTextFile(pluginsDir + pluginName + ".plv");
                }
            }
        }
        String version = null;
        if (versionFile != null) {
            StringTokenizer st = new StringTokenizer(versionFile, "\n");
            while (st.hasMoreTokens()) {
                String line = st.nextToken();
                if (line.startsWith("# RealVersion: ")) {
                    version = line.replace("# RealVersion: ", "");
                    break;
                }
            }
        }

        String plx = Helper.readTextFile(pluginsDir + pluginName + localeSuffix + prodTypeSuffix + ".plx");
        if (plx == null) {
            plx = Helper.readTextFile(pluginsDir + pluginName + prodTypeSuffix + ".plx");
            if (plx == null) {
                plx = Helper.readTextFile(pluginsDir + pluginName + localeSuffix + ".plx");
                if (plx == null) {
                    plx = Helper.readTextFile(pluginsDir + pluginName + ".plx");
                }
            }
        }
        // If no ".plx" is found, the list holds the name and, under VERSION, the localized error
        // message, so the caller still gets one entry.
        if (plx == null) {
            result.add(InfoFields.PLUGIN_NAME, pluginName);
            result.add(InfoFields.VERSION, LocalizedMessage.getCompoundMessage("EXCEPTION_PLUGIN_PLX_FILE",
                            new Format[]{null}, new Object[]{pluginName}, true));
            return result;
        }
        StringTokenizer st = new StringTokenizer(plx, "\n");
        while (st.hasMoreTokens()) {
            String line = st.nextToken();
            // Same filter as getInfo: non-header lines and the hash line are skipped.
            if (!line.startsWith("#") || line.startsWith("# PluginHash:")) {
                continue;
            }

            // VERSION is added only when a ".plv" version was found, and it then appears where the
            // PluginVersion line sits in the ".plx".
            if (line.startsWith("# PluginVersion: ") && version != null) {
                result.add(InfoFields.VERSION, version.trim());
            } else if (line.startsWith("# PluginName: ")) {
                result.add(InfoFields.PLUGIN_NAME, line.replace("# PluginName: ", ""));
            } else if (line.startsWith("# PluginShortName: ")) {
                // As in getInfo, PLUGIN_ID is the name passed in and is added right after the
                // short name.
                result.add(InfoFields.PLUGIN_SHORTNAME, line.replace("# PluginShortName: ", ""));
                result.add(InfoFields.PLUGIN_ID, pluginName);
            } else if (line.startsWith("# PluginVendor: ")) {
                result.add(InfoFields.PLUGIN_VENDOR, line.replace("# PluginVendor: ", ""));
            } else if (line.startsWith("# Installer: ")) {
                result.add(InfoFields.INSTALLER, line.replace("# Installer: ", ""));
            } else if (line.startsWith("# MaxUsers: ")) {
                result.add(InfoFields.MAX_USERS, line.replace("# MaxUsers: ", ""));
            } else if (line.startsWith("# IPAddress: ")) {
                result.add(InfoFields.IP_ADDRESS, line.replace("# IPAddress: ", ""));
            }
        }
        return result;
    }

    public static String getPluginsInfoTable() {
        StringBuffer result = new StringBuffer("&nbsp;<h3>" + LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_PLUGINS_INFO") + "</h3>");
        String[] plugins = getAllPlugins();
        if (plugins != null && plugins.length != 0) {
            // Rows are the ceiling of plugins/4. For example, 9 plugins give (9-1)/4+1 = 3 rows,
            // and the last row has one filled cell and three blank ones.
            int colCount = 4;
            int rowCount = (plugins.length - 1) / colCount + 1;
            result.append("<table cellpadding=2 class=BgMedLight>\n");
            for (int i = 0; i < rowCount; i++) {
                result.append("<tr>\n");
                for (int j = 0; j < colCount; j++) {
                    result.append("<td>\n");
                    // Cells past the end of the array are padded with a non-breaking space so
                    // every row has exactly colCount cells.
                    if (i * colCount + j >= plugins.length) {
                        result.append("&nbsp;\n");
                    } else {
                        result.append(getInfo(plugins[i * colCount + j]));
                    }
                    result.append("</td>\n");
                }
                result.append("</tr>\n");
            }
            result.append("</table>");
        } else {
            result.append(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_NO_PLUGINS"));
        }
        return result.toString();
    }

    /**
     * Returns plugin info for each plugin of an array (without table tags)
     *
     * @return plugin info list of key-value lists
     */
    public static List<KeyValueList<String, String>> getPluginsInfoData() {
        List<KeyValueList<String, String>> result = new ArrayList<KeyValueList<String, String>>();
        // When TabBean.getPluginInfo supplies a map, Plugin objects are used instead of parsing
        // the ".plx" and ".plv" files line by line.
        final TreeMap<String, com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin> serverPlugin = TabBean.getPluginInfo();
        if (serverPlugin == null) {
            // create plugin info from plx/plv files
            String[] plugins = getAllPlugins();
            // Returns null, not an empty list, when no plugin files exist and no map was supplied.
            if (plugins == null || plugins.length == 0) {
                return null;
            }
            for (int i = 0; i < plugins.length; i++) {
                result.add(getInfoData(plugins[i]));
            }
        } else {
            List<com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin> plugins = new ArrayList<com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin>();
            // first layer -> enabled plugins from the serverPlugin map
            for (com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin plugin : serverPlugin.values()) {
                if (plugin.getIsEnabled()) {
                    plugins.add(plugin);
                }
            }
            // second layer -> all plugins from disk which not in the serverPlugin map
            for (com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin plugin : getAllPluginObjs()) {
                if (!serverPlugin.containsKey(plugin.getShortName())) {
                    plugins.add(plugin);
                }
            }
            for (com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin plugin : plugins) {
                KeyValueList<String, String> pluginInfo = new KeyValueList<String, String>();
                // The version comes from getNewVersion, so it may be a localized notice rather
                // than a version number.
                pluginInfo.add(InfoFields.VERSION, PluginToolbox.getNewVersion(plugin));
                pluginInfo.add(InfoFields.PLUGIN_NAME, plugin.getName());
                pluginInfo.add(InfoFields.PLUGIN_SHORTNAME, plugin.getShortName());
                pluginInfo.add(InfoFields.PLUGIN_VENDOR, plugin.getVendor());
                pluginInfo.add(InfoFields.INSTALLER, plugin.getInstaller());
                // A max-user count of 0, which getPluginByName also gives for 9999 in the ".plx",
                // is shown as the localized "unlimited" text.
                pluginInfo.add(InfoFields.MAX_USERS, plugin.getMaxUser() == 0 ? LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_PLUGIN_UNLIMITED") : String.valueOf(plugin.getMaxUser()));
                pluginInfo.add(InfoFields.IP_ADDRESS, plugin.getIpaddress());
                result.add(pluginInfo);
            }
        }
        return result;
    }
    
    /**
     * The directory is built by joining PLUGINSDIR's string form with platformDir, so platformDir
     * must be empty or start with a separator. The product-specific name is returned if that file
     * exists; otherwise the plain name is returned without checking whether it exists.
     */
    public static String getPluginFileName(String platformDir, String pluginName, String suffix) {
    	final String ppp = DicomSrvToolbox.getProductTypePrefix();
    	if(new File(PluginToolbox.PLUGINSDIR + platformDir, pluginName + ppp + suffix).exists())
    			return pluginName+ppp+suffix;
    	else
    		return pluginName+suffix;
    }

}
