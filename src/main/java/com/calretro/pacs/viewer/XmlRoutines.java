/*
 * Builds the XML configuration a viewer client receives, and writes edited server-settings values
 * back to disk. The two getXml variants fill a RootConfig from the group or server default
 * profile, the user's own profile part, a trimmed copy of the server settings with extra server
 * info, and combined DICOM coercion text; the session variant also adds licenses, certificates, a
 * plugin list and a help URL. Most optional files are read from directories named by IMEnvBase
 * environment entries, and an absent or empty file leaves its section out rather than failing.
 * putXml parses a fragment, places it at a tag path in the loaded server settings and writes the
 * result to a per-user or CONF file after checking that the names stay relative.
 */
package com.calretro.pacs.viewer;

import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.OwnXMLParser;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagPath;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagRoot;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.settings.service.forms.server.NormalitySection;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.XmlField;
import com.calretro.pacs.toolbox.XmlToolbox;
import com.calretro.pacs.viewer.generate.generatedFiles.Config;
import com.calretro.pacs.viewer.generate.generatedFiles.Gui;
import com.calretro.pacs.viewer.generate.generatedFiles.GuiFormat;
import com.calretro.pacs.viewer.generate.generatedFiles.NameFormat;
import com.calretro.pacs.viewer.generate.generatedFiles.RootConfig;
import com.calretro.pacs.viewer.generate.generatedFiles.RootServerConfig;
import com.calretro.pacs.viewer.generate.generatedFiles.ServerConfig;
import com.calretro.pacs.viewer.generate.generatedFiles.SpmikeTypes;
import com.calretro.pacs.viewer.reader.ConfigFile;
import com.calretro.pacs.viewer.reader.ProfileReader;
import com.calretro.pacs.viewer.reader.ServerConfigReader;
import com.calretro.pacs.viewer.reader.SimpleConfigFile;
import com.jamesmurty.utils.XMLBuilder2;

import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.DicomToolbox;
import mellevex.jsputil.HelpToolbox;
import mellevex.jsputil.PluginToolbox;
import mellevex.jsputil.ReleaseAndPatchInfo;
import mellevex.jsputil.ViewerProfileManager;
import mellevex.users.UserDir;
import mellevex.util.Helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The class has only static helpers and no fields, so each call reads its files and settings
 * afresh and calls need no particular order.
 */
public class XmlRoutines {
    /**
     * The target directory is prepared first; if prepareForWrite reports failure, nothing is
     * written and an IOException is raised. FileWriter opens in overwrite mode, so the text
     * replaces any earlier file content.
     */
    private static void writeFile(final ConfigFile configFile, final String text) throws IOException {
        if (!configFile.prepareForWrite()) {
            throw new IOException("Directory for XML configuration file could not be created");
        }
        FileWriter w = new FileWriter(configFile.toFile());
        w.write(text);
        w.flush();
        w.close();
    }

    /**
     * A path passes only if, after normalizing '.' and inner '..' segments, it has no root and
     * does not begin with '..'. Example: 'a/../b.xml' normalizes to 'b.xml' and passes,
     * 'a/../../b.xml' becomes '../b.xml' and fails, and an absolute path fails. Null is rejected.
     */
    private static boolean isContainedRelativePath(final String relativePath) {
        if (relativePath == null) {
            return false;
        }
        Path p = Paths.get(relativePath).normalize();
        return (p.getRoot() == null) && !p.startsWith("..");
    }

    public static void putXml(final Session sess, final String user, final String fileName, final String tagPath, final String xmlString) throws OwnXMLParseException, IOException {
        // The file name is checked with '.xml' appended, as it will be used; a null user is not
        // checked here.
        if (!XmlRoutines.isContainedRelativePath(fileName + ".xml") || ((user != null) && !XmlRoutines.isContainedRelativePath(user))) {
            throw new IOException("Invalid name for XML configuration file");
        }
        ConfigFile configFile = null;
        // The user name 'server' selects the shared file in the CONF location instead of a file in
        // that user's directory.
        if ("server".equals(user)) {
            configFile = new SimpleConfigFile("CONF", fileName + ".xml");
        }
        else {
            configFile = new UserDir(user).getUserFile(fileName + ".xml");
        }
        // Settings are loaded with false, where getXml passes true; when nothing loads, an empty
        // RootServerConfig is used so the change still goes into a fresh tree.
        RootServerConfig rootServerConfig = ServerConfigReader.loadServerSettings(false);
        if (rootServerConfig == null) {
            rootServerConfig = new RootServerConfig();
        }
        // The fragment is wrapped in a temporary <root> element so that several sibling elements
        // or plain text still parse as one document, and only the parsed content under it is
        // passed on. The return value of change is not used, so when no tag is resolved the
        // settings are written unchanged.
        XmlRoutines.change(rootServerConfig, tagPath, new OwnXMLParser("<root>" + xmlString + "</root>").parse(true).getContent());
        XmlRoutines.writeFile(configFile, rootServerConfig.getXMLValue(true, false));
    }

    /**
     * Resolves the tag path with creation of missing tags, then overwrites the value only when
     * both the found tag and the replacement are TagString; any other pairing leaves the tree as
     * it was but still returns the root. Null comes back only when no tag was resolved.
     */
    private static TagRoot change(final TagRoot root, final String tagPath, final TagBase mod) throws OwnXMLParseException {
        TagBase tag = XmlRoutines.getTag(root, tagPath, true);
        if (tag == null) {
            return null;
        }
        if ((tag instanceof TagString) && (mod instanceof TagString)) {
            ((TagString)tag).setValue(((TagString)mod).getValue());
        }
        return root;
    }

    /**
     * A null root is replaced by a new TagRoot named from the tag path only when createPath is
     * set; without it null is returned at once. The reassigned root is a local variable, so a root
     * made here is not handed back to the caller.
     */
    private static TagBase getTag(TagRoot root, String tagPath, final boolean createPath) throws OwnXMLParseException {
        TagPath theTagPath = new TagPath(tagPath);
        if (root == null) {
            if (!createPath) {
                return null;
            }
            root = new TagRoot(theTagPath.getNextTagName(), new TagComplex());
        }
        return root.getTag(theTagPath, createPath, null, false, false);
    }

    /**
     * Strips or renames the outer element only when the trimmed input starts with exactly <from>
     * and ends with </from>; an opening tag with attributes does not match, and such input comes
     * back trimmed but otherwise unchanged. A null or empty 'to' removes the wrapper. Example: '
     * <user><a/></user> ' with from 'user' and to null gives '<a/>'.
     */
    private static String changeRoot(String input, final String from, final String to) {
        if (input == null) {
            return null;
        }
        input = input.trim();
        String startFrom = "<" + from + ">", endFrom = "</" + from + ">",
                startTo = (to == null) || (to.length() == 0) ? "" : "<" + to + ">",
                endTo = (to == null) || (to.length() == 0) ? "" : "</" + to + ">";
        if ((input != null) && input.startsWith(startFrom) && input.endsWith(endFrom)) {
            return startTo + input.substring(startFrom.length(), input.length() - endFrom.length()) + endTo;
        }
        return input;
    }

    /**
     * Reads line by line and appends '\n' after every line, so a last line without a newline gains
     * one and CRLF endings become LF. A missing file or a read error yields an empty string
     * instead of an exception, which callers take as 'no content'.
     */
    private static String file2string(String filename) {
        Helper.DEBUG("reading " + filename);
        File file = new File(filename);
        String ret = "";
        try {
            FileReader fileReader = new FileReader(file);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String temp = bufferedReader.readLine();
            while (temp != null) {
                ret += (temp + "\n");
                temp = bufferedReader.readLine();
            }
            bufferedReader.close();
            fileReader.close();
        }
        catch (FileNotFoundException e) {
            Helper.DEBUG(filename + " does not exist");
            return "";
        }
        catch (IOException e) {
            Debug.error("error reading " + filename + ": " + e.getMessage());
            return "";
        }
        return ret;
    }

    /**
     * Returns the raw text of speech_recognition.cfg from the CONF directory, or an empty string
     * when it is absent or unreadable.
     */
    private static String getSpeechRecognition() {
        String ret = "";
        String filename = IMEnvBase.getEnv("CONF") + "/speech_recognition.cfg";
        ret = file2string(filename);
        return ret;
    }

    private static String getSeriesDescriptionKeywords() {
        String ret = "";
        String filename = IMEnvBase.getEnv("CONF") + "/series_description_keywords.xml";
        ret = file2string(filename);
        // Only non-empty content gets the <XML> wrapper, so an empty result stays empty and
        // getServerInfo can leave the section out.
        if (!ret.equals("")) {
            ret = "<XML>\n" + ret + "</XML>";
        }
        return ret;
    }

    /**
     * Prefers the stored user profile from ProfileReader; only when that is null does it fall back
     * to ViewerProfileManager, and only when that profile exists. In both cases an outer <user>
     * element is stripped at the end, and null is returned when neither source yields a profile.
     */
    private static String getViewerProfileUserPart(final String userId, final String groupId) throws OwnXMLParseException, ParserConfigurationException {
        String s = ProfileReader.read(UserType.USER, groupId, userId, false);
        if (s == null) {
            ViewerProfileManager profile = new ViewerProfileManager(userId);
            if (profile.exists()) {
                // build the profile as DOM and serialize it without the temporary wrapper element
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                dbFactory.setNamespaceAware(true);
                DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();
                Document doc = documentBuilder.newDocument();
                // This element is only a temporary container for createXML; it is not appended to
                // the document and its tags are removed again by changeRoot on the next step.
                Element configElement = doc.createElement("blabla");
                profile.createXML(doc, configElement);
                s = XmlRoutines.changeRoot(XmlRoutines.getXMLFromElement(configElement), "blabla", null);
            }
        }
        return XmlRoutines.changeRoot(s, "user", null);
    }

    /**
     * Returns null without a session; otherwise the user's primary group, if there is one,
     * supplies the group id for the profile lookups.
     */
    public static String getViewerProfileUserPart(final Session sess) throws OwnXMLParseException, ParserConfigurationException {
        if (sess == null) {
            return null;
        }
        User u = sess.getUser();
        String userId = u.getUserId();
        Group g = u.getPrimaryGroup();
        String groupId = g == null ? null : g.getId();
        return XmlRoutines.getViewerProfileUserPart(userId, groupId);
    }

    /**
     * Media variant: no licenses, certificates, plugins or help URL are added, and media=true
     * makes the server part omit the Gui block and the server version. Any exception is turned
     * into its message and returned in place of the XML, so callers receive either XML text or an
     * error text.
     */
    public static String getXml(final String mediaUser, final String groupId) throws Exception {
        RootConfig rootConfig = null;
        try {
            rootConfig = new RootConfig();
            Config config = rootConfig.getConfig();
            RootServerConfig rootServerconfig = ServerConfigReader.loadServerSettings(true);
            if (rootServerconfig == null) {
                rootServerconfig = new RootServerConfig();
            }
            ServerConfig serverConfig = rootServerconfig.getServerConfig();
            serverConfig.setWrapTag("S");
            String userId = mediaUser;
            String groupProfile = null;
            // A group id selects that group's default profile; without one the server-wide default
            // profile is used.
            if (groupId != null) {
                groupProfile = ProfileReader.read(UserType.GROUP, groupId, null, true);
            }
            else {
                groupProfile = ProfileReader.read(UserType.SERVER, null, null, true);
            }
            config.setUserdefault(groupProfile);
            if (userId != null) {
                config.setUser(XmlRoutines.getViewerProfileUserPart(userId, groupId));
            }
            serverConfig.convertNLInTagStringToSave();
            ServerConfig partServer;
            // The assignment inside the call keeps a reference to the trimmed server part, so the
            // next lines add server info and coercion to the same object already set on config.
            config.setServer(partServer = XmlRoutines.getPartServer(serverConfig, true));
            XmlRoutines.getServerInfo(partServer, true);
            // userId may be null here, in which case the coercion holds only the two global
            // mapping files.
            partServer.setCoercion(Helper.htmlEncode(XmlRoutines.getViewerCoercion(userId, groupId)));
        }
        catch (Exception e) {
            // The exception's own message is preferred and its cause's message is the fallback.
            return e.getMessage() != null ? e.getMessage() : e.getCause().getMessage();
        }
        return rootConfig == null ? null : rootConfig.getXMLValue(false, true);
    }

    /**
     * Full variant for a logged-in session: licenses, certificates and the plugin list come first,
     * then the same profile and server-part steps as the media variant but with media=false, so
     * the Gui block and the server version are kept, plus a help URL for the given viewer version.
     * Exceptions propagate here, and the RootConfig object is returned instead of its XML text.
     */
    public static RootConfig getXml(final Session sess, final String viewerVersion) throws SessionException, OwnXMLParseException, SQLException, ParserConfigurationException {
        RootConfig rootConfig = new RootConfig();
        Config config = rootConfig.getConfig();
        String licenses = XmlRoutines.getLicenses(sess);
        // getLicenses yields null when server plugin info is unavailable; the licenses section is
        // then left unset.
        if (licenses != null) {
            config.setLicenses(licenses);
        }
        // Certificates
        String certificates = Helper.readTextFile(IMEnvBase.getEnv("VIEWERDEFAULTS_HOME") + "/certificate_series.xml");
        // The certificate file's content is wrapped in an <XML> element; when readTextFile yields
        // null the section is left out.
        if (certificates != null) {
            certificates = "<XML>" + certificates + "</XML>";
            config.setCertificates(certificates);
        }
        // true makes getPlugin add RealVersion lines from the .plv files to the plugin list.
        config.setPlugins(XmlRoutines.getPlugin(sess, true));
        RootServerConfig rootServerconfig = ServerConfigReader.loadServerSettings(true);
        if (rootServerconfig == null) {
            rootServerconfig = new RootServerConfig();
        }
        ServerConfig serverConfig = rootServerconfig.getServerConfig();
        serverConfig.setWrapTag("S");
        User u = sess.getUser();
        String userId = u.getUserId();
        String groupProfile = null;
        Group g = u.getPrimaryGroup();
        String groupId = g == null ? null : g.getId();
        if (groupId != null) {
            groupProfile = ProfileReader.read(UserType.GROUP, groupId, null, true);
        }
        else {
            groupProfile = ProfileReader.read(UserType.SERVER, null, null, true);
        }
        config.setUserdefault(groupProfile);
        if (userId != null) {
            config.setUser(XmlRoutines.getViewerProfileUserPart(userId, groupId));
        }
        serverConfig.convertNLInTagStringToSave();
        ServerConfig partServer;
        config.setServer(partServer = XmlRoutines.getPartServer(serverConfig, false));
        XmlRoutines.getServerInfo(partServer, false);
        partServer.setCoercion(Helper.htmlEncode(XmlRoutines.getViewerCoercion(userId, groupId)));
        // The help server comes from the full server config, not from the trimmed part, and is
        // combined with the viewer version supplied by the caller.
        partServer.setHelpurl(HelpToolbox.getCloudHelpURL(serverConfig.getHelpserver(), "Viewer", null, viewerVersion));
        return rootConfig;
    }

    /**
     * Joins three mapping sources in fixed order, each followed by a newline: the global
     * viewer.map, the user's mapping or, when that is null or blank and a group exists, the group
     * mapping looked up as '#' plus the group id, and the global postviewer.map. Parts that yield
     * null are skipped, so with nothing found the result is empty. Example: pre 'A', blank user
     * mapping, group mapping 'G', no post file gives 'A\nG\n'.
     */
    private static String getViewerCoercion(final String userId, final String groupId) {
        StringBuilder co = new StringBuilder();
        String pre = Helper.readTextFile(IMEnvBase.getEnv("DICOM_VAR") + "/mappings/global/viewer.map");
        if (pre != null) {
            co.append(pre).append('\n');
        }
        String usergroup = null;
        if (userId != null) {
            usergroup = DicomToolbox.getMappingUser(userId);
            if (((usergroup == null) || usergroup.trim().isEmpty()) && (groupId != null)) {
                usergroup = DicomToolbox.getMappingUser("#" + groupId);
            }
        }
        if (usergroup != null) {
            co.append(usergroup).append('\n');
        }
        String post = Helper.readTextFile(IMEnvBase.getEnv("DICOM_VAR") + "/mappings/global/postviewer.map");
        if (post != null) {
            co.append(post).append('\n');
        }
        return co.toString();
    }

    /**
     * Serializes a DOM subtree by hand: a node without children is written as its HTML-encoded
     * text content, and any other node as <name>...</name> around its recursively serialized
     * children. Attributes are not written, and an element without children produces only its
     * text, so <a/> yields an empty string.
     */
    private static String getXMLFromElement(final Node element) {
        if (element == null) {
            return "";
        }
        NodeList childs = element.getChildNodes();
        int numOfChilds = childs.getLength();
        if (numOfChilds == 0) {
            return Helper.htmlEncode(element.getTextContent());
        }
        StringBuffer sb = new StringBuffer();
        sb.append("<" + element.getNodeName() + ">");
        for (int i = 0; i < numOfChilds; i++) {
            Node child = childs.item(i);
            sb.append(XmlRoutines.getXMLFromElement(child));
        }
        sb.append("</" + element.getNodeName() + ">");
        return sb.toString();
    }

    /**
     * Copies selected sections into a fresh ServerConfig: the format settings, the Gui block only
     * when media is false, and SpmikeTypes. The name format is carried over only when it has a
     * list name format; every '$-1' is removed from it first, e.g. '$1, $-1 $2' becomes '$1,  $2'.
     * That change is made on the NameFormat object taken from the source config, so the source
     * sees it as well.
     */
    private static ServerConfig getPartServer(final ServerConfig serverConfig, final boolean media) throws OwnXMLParseException {
        ServerConfig partConfig = new ServerConfig();
        GuiFormat guiFormat = serverConfig.getGuiformat();
        if (guiFormat != null) {
            GuiFormat partGuiFormat = new GuiFormat();
            NameFormat nf = guiFormat.getNameformat();
            if (nf != null) {
                String lnf = nf.getListNameFormat();
                if (lnf != null) {
                    nf.setListNameFormat(lnf.replaceAll("\\$-1", ""));
                    partGuiFormat.setNameformat(nf);
                }
            }
            partGuiFormat.setDateformat(guiFormat.getDateformat());
            partGuiFormat.setTimeformat(guiFormat.getTimeformat());
            partGuiFormat.setTimezone(guiFormat.getTimezone());
            partGuiFormat.setIntervalformat(guiFormat.getIntervalformat());
            partGuiFormat.setFirstdayofweek(guiFormat.getFirstdayofweek());
            partGuiFormat.setCurrencyformat(guiFormat.getCurrencyformat());
            partConfig.setGuiformat(partGuiFormat);
        }
        if (!media) {
            Gui gui = serverConfig.getGui();
            if (gui != null) {
                partConfig.setGui(gui);
            }
        }
        SpmikeTypes spmiketypes = serverConfig.getSpmiketypes();
        if (spmiketypes != null) {
            partConfig.setSpmiketypes(spmiketypes);
        }
        return partConfig;
    }

    /**
     * Adds server-side extras to the part config: speech recognition and series description
     * keywords only when their files have content, the server version only outside media mode, and
     * a ComprehensiveSRSetting entry in every call. A null server makes the call do nothing.
     */
    private static void getServerInfo(final ServerConfig server, final boolean media) throws OwnXMLParseException {
        if (server != null) {
            String speechRecognition = XmlRoutines.getSpeechRecognition();
            if (!"".equals(speechRecognition)) {
                server.setSpeech_recognition(speechRecognition);
            }
            String seriesDescriptionKeywords = XmlRoutines.getSeriesDescriptionKeywords();
            if (!"".equals(seriesDescriptionKeywords)) {
                server.setSeries_description_keywords(seriesDescriptionKeywords);
            }
            ReleaseAndPatchInfo patchInfo = ReleaseAndPatchInfo.getInstance();
            if ((patchInfo != null) && !media) {
                server.setVersion(patchInfo.getServerVersion());
            }

            // ComprehensiveSRSetting
            String content = "<allow/>";
            // If the CSR config file cannot be read for any reason, the '<allow/>' default is
            // kept, so the entry is still added.
            try {
                content = Files.readString(NormalitySection.CSR_CONFIG_FILE.toPath());
            }
            catch (Exception e) {
                // do nothing
            }
            server.add("ComprehensiveSRSetting", new TagString("<XML>" + content + "</XML>"));
        }
    }

    /**
     * Builds a plain-text plugin list headed by a PluginPath line, with one block per plugin found
     * in the plugin directory that the user may use. Each block holds a PluginFile line,
     * optionally a RealVersion line from the .plv file, and the text of the matching .plx file
     * read as ISO-8859-1. A failure inside a block appends '# Error reading file' and the loop
     * continues with the next plugin. Returns null when no user plugin set is available or the
     * plugin directory does not exist.
     */
    private static String getPlugin(Session sess, final boolean pluginVersion) throws SessionException, OwnXMLParseException, SQLException {
        Set<String> plugins = PluginToolbox.getPluginsFor(sess.getUser().getUserId());
        if (plugins == null) {
            return null;
        }
        String strPluginListData = "# PluginPath: /download/plugins/\r\n\r\n";
        if (!PluginToolbox.PLUGINSDIR.exists()) {
            return null;
        }
        TreeMap<String, Plugin> serverPlugins = TabBean.getPluginInfo();
        for (Plugin plugin : PluginToolbox.getAllPluginObjs()) {
            // The empty branches act as filters: a plugin outside the user's set, or known to the
            // server and disabled, is skipped; a plugin the server does not know at all is still
            // listed.
            if ((plugins != null) && !plugins.contains(plugin.getShortName())) {
                // Plugin not for user
            }
            else if ((serverPlugins != null) && serverPlugins.containsKey(plugin.getShortName()) && !serverPlugins.get(plugin.getShortName()).getIsEnabled()) {
                // Plugin not enabled for server
            }
            else {
                strPluginListData += "# PluginFile: " + PluginToolbox.getPluginFileName("", plugin.getFileName(), ".dll") + "\r\n";
                try {
                    char[] buffer = new char[2048];
                    int nBytes;
                    // With pluginVersion set, a .plv file that contains 'RealVersion:' is copied
                    // whole, other .plv text is put after '# RealVersion: ', and a missing file or
                    // a null read gives an empty RealVersion line.
                    if (pluginVersion) {
                        // file with version of plugin
                        String fVerName = PluginToolbox.PLUGINSDIR + "/" + PluginToolbox.getPluginFileName("", plugin.getFileName(), ".plv");
                        File fVer = new File(fVerName);
                        if (fVer.exists()) {
                            String plv = Helper.readTextFile(fVerName);
                            if (pluginVersion) {
                                if (plv == null) {
                                    strPluginListData += "# RealVersion: \n";
                                }
                                else if (plv.indexOf("RealVersion:") != -1) { // komplette Zeile kopieren
                                    strPluginListData += plv;
                                }
                                else { // RealVersion einsetzen
                                    strPluginListData += "# RealVersion: " + plv + "\n";
                                }
                            }
                        }
                        else if (pluginVersion) {
                            strPluginListData += "# RealVersion: \n";
                        }
                    }
                    File plxFile = new File(PluginToolbox.PLUGINSDIR, PluginToolbox.getPluginFileName("", plugin.getFileName(), ".plx"));

                    // Try to read latin1 instead of ASCII
                    FileInputStream inStream = new FileInputStream(plxFile);
                    InputStreamReader in = new InputStreamReader(inStream, "ISO-8859-1");
                    // The .plx text is read in chunks of up to 2048 chars, and the loop stops as
                    // soon as one read returns fewer chars than the buffer size.
                    do {
                        nBytes = in.read(buffer, 0, 2048);
                        strPluginListData += new String(buffer, 0, nBytes);
                    } while (nBytes >= 2048);
                    inStream.close();
                }
                catch (Throwable t1) {
                    strPluginListData += "# Error reading file";
                }
            }
        }
        return strPluginListData;
    }

    /**
     * Element names used by getLicenses when it builds the licenses XML through XmlToolbox; each
     * constant only carries the tag name returned by getTagName.
     */
    public enum XML_FIELDS implements XmlField {
        // general fields
        XML("XML"),
        // plugins
        PVX("pvx"),
        LICENSES("licenses"), LICENSE("license"), NAME("name"), SHORT_NAME("shortname"), VENDOR("vendor"),
        LICENSE_ONLY("licenseonly"), INSTALLER("installer"), PLUGIN_FILE("pluginfile"), MIN_VIEWER_VERSION("minviewerversion"),
        VERSION("version"), HASRIGHT("hasright"),
        ;
        private String tagName;

        private XML_FIELDS(final String tagName) {
            this.tagName = tagName;
        }

        @Override
        public String getTagName() {
            return this.tagName;
        }
    }

    /**
     * Builds <XML><licenses>...</licenses></XML> with one <license> per plugin and returns the
     * serialized result of the licenses builder. The first pass covers enabled plugins known to
     * the server, which need a .pvx file unless they are license-only; the second pass covers
     * plugins found on disk but unknown to the server, which need a '# RealVersion:' line in their
     * .plv file. Returns null when server plugin info is unavailable.
     */
    private static String getLicenses(final Session sess) throws SessionException, OwnXMLParseException, SQLException {
        Set<String> pluginsForUser = PluginToolbox.getPluginsFor(sess.getUser().getUserId()); // get all plugins rights
        XMLBuilder2 xml = XMLBuilder2.create(XML_FIELDS.XML.getTagName());
        XMLBuilder2 xmlLicenses = XmlToolbox.addElement(xml, XML_FIELDS.LICENSES);
        TreeMap<String, Plugin> serverPlugins = TabBean.getPluginInfo();
        if (serverPlugins == null) {
            return null;
        }
        for (Plugin plugin : serverPlugins.values()) {
            // check if server plugin is enabled
            if (!plugin.getIsEnabled()) {
                continue;
            }
            File xmlFilePVX = null;
            if (!plugin.getIsLicenseOnly()) {
                String pluginFileName = plugin.getFileName();
                if (pluginFileName != null) {
                    // Drops the last extension so the .pvx name uses the base name, e.g.
                    // 'viewer.dll' becomes 'viewer.pvx'.
                    int pos = pluginFileName.lastIndexOf(".");
                    if (pos >= 0) {
                        pluginFileName = pluginFileName.substring(0, pos);
                    }
                }
                // create .pvx file name
                xmlFilePVX = new File(PluginToolbox.PLUGINSDIR.getAbsolutePath() + "/" + pluginFileName + ".pvx");
                // A plugin that is not license-only and lacks its .pvx file is logged and left out
                // of the licenses.
                if (!xmlFilePVX.exists()) {
                    Helper.ERRORLOG(xmlFilePVX + " file is not exists.");
                    continue;
                }
            }

            XMLBuilder2 xmlLicense = XmlToolbox.addElement(xmlLicenses, XML_FIELDS.LICENSE);
            XmlToolbox.addElement(xmlLicense, XML_FIELDS.NAME, plugin.getName());
            XmlToolbox.addElement(xmlLicense, XML_FIELDS.SHORT_NAME, plugin.getShortName());
            XmlToolbox.addElement(xmlLicense, XML_FIELDS.VENDOR, plugin.getVendor());
            XmlToolbox.addElement(xmlLicense, XML_FIELDS.LICENSE_ONLY, plugin.getIsLicenseOnly());
            XmlToolbox.addElement(xmlLicense, XML_FIELDS.INSTALLER, plugin.getInstaller());
            // indicate which file to download
            XmlToolbox.addElement(xmlLicense, XML_FIELDS.PLUGIN_FILE, plugin.getFileName());
            // hasright is true when the user's plugin set contains the plugin's short name.
            XmlToolbox.addElement(xmlLicense, XML_FIELDS.HASRIGHT, pluginsForUser.contains(plugin.getShortName()));

            // copy all children of the .pvx root element into the license
            if (!plugin.getIsLicenseOnly()) {
                // Every child of the /pvx root element is added to the license as an element with
                // the child's name and text, after the fixed fields above.
                XMLBuilder2 xmlBuilder = XMLBuilder2.parse(xmlFilePVX);
                Element xmlPVX = xmlBuilder.xpathFind("/" + XML_FIELDS.PVX.getTagName()).getElement();
                XmlToolbox
                        .forEachChild(xmlPVX, n -> XmlToolbox.addElement(xmlLicense, n.getNodeName(), XmlToolbox.getText(n)));
            }
        }

        // process all plugins that aren't known to the server
        for (Plugin plugin : PluginToolbox.getAllPluginObjs()) {
            String realVersion = null;
            // Plugins handled in the first pass are skipped here; any other one is listed only
            // when its .plv file exists and has a '# RealVersion:' line, otherwise it is logged
            // and skipped.
            if (!serverPlugins.containsKey(plugin.getShortName())) {
                // file with version of plugin
                String fVerName = PluginToolbox.PLUGINSDIR + "/" + PluginToolbox.getPluginFileName("", plugin.getFileName(), ".plv");
                File fVer = new File(fVerName);
                if (fVer.exists()) {
                    String version = Helper.readTextFile(fVerName);
                    if (version != null) {
                        // read version in .plv file
                        for (String line : version.split("\n")) {
                            if (line.startsWith("# RealVersion:")) {
                                // 15 skips the 14 characters of '# RealVersion:' plus the
                                // character after it, normally a space; e.g. '# RealVersion: 2.1'
                                // yields '2.1'.
                                realVersion = line.substring(15);
                                break;
                            }
                        }
                        // no '# RealVersion' line found
                        if (realVersion == null) {
                            Helper.ERRORLOG("There is no version in file: " + fVer);
                            continue;
                        }

                        XMLBuilder2 xmlLicense = XmlToolbox.addElement(xmlLicenses, XML_FIELDS.LICENSE);
                        XmlToolbox.addElement(xmlLicense, XML_FIELDS.NAME, plugin.getName());
                        XmlToolbox.addElement(xmlLicense, XML_FIELDS.SHORT_NAME, plugin.getShortName());
                        XmlToolbox.addElement(xmlLicense, XML_FIELDS.VENDOR, plugin.getVendor());
                        XmlToolbox.addElement(xmlLicense, XML_FIELDS.LICENSE_ONLY, plugin.getIsLicenseOnly());
                        XmlToolbox.addElement(xmlLicense, XML_FIELDS.INSTALLER, plugin.getInstaller());
                        // indicate which file to download
                        XmlToolbox.addElement(xmlLicense, XML_FIELDS.PLUGIN_FILE, plugin.getFileName() + ".dll"); // with extension
                        XmlToolbox.addElement(xmlLicense, XML_FIELDS.HASRIGHT, pluginsForUser.contains(plugin.getShortName()));
                        // The version element is added only for plugins that are not license-only.
                        if (!plugin.getIsLicenseOnly()) {
                            // version from .plv file
                            XmlToolbox.addElement(xmlLicense, XML_FIELDS.VERSION, realVersion);
                        }
                    }
                    else {
                        Helper.ERRORLOG("There is no version in file: " + fVer);
                        continue;
                    }
                }
                else {
                    Helper.ERRORLOG(fVer + " file is not exists.");
                    continue;
                }
            }
        }
        return xmlLicenses.asString();
    }
}
