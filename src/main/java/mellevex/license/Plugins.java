/*
 * Builds or reads the Plugins section of a license. When built from request parameters, createTree
 * walks every plugin returned by LicenseToolbox.getPluginsFromPld and adds a PluginElement for
 * each. Each element's licensed flag and user count come from the pllic_ and pluser_ parameters
 * named after the plugin's short name. When built from an XML element, createTreeFromXML wraps
 * each child element as a PluginElement. Every child gets a new IMProperties built from this
 * section's invisible properties.
 */
package mellevex.license;

import com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * Plugins XML element
 */ 
public class Plugins extends IMLicenseElement {
    public static final String XMLTAG = "Plugins";

    public static final String LICENSED_PREFIX = "pllic_";
    public static final String USER_PREFIX = "pluser_";

    public static final String XMLTAG_SHORTNAME = "ShortName";
    public static final String XMLTAG_NAME = "Name";
    public static final String XMLTAG_VENDOR = "Vendor";
    public static final String XMLTAG_FREE = "Free";
    public static final String XMLTAG_PLUGINFILE = "PluginFile";
    public static final String XMLTAG_LICENSEONLY = "LicenseOnly";
    public static final String XMLTAG_INSTALLER = "Installer";

    /**
     * Set only by the parameter constructor. createTree needs it, and while it is null createTree
     * logs an error and adds no children.
     */
    private Map<String, String[]> parameters;

    public Plugins(IMProperties invProps, Map<String, String[]> params) {
        this((Element) null, invProps);
        parameters = params;
    }

    public Plugins(Element el, IMProperties invProps) {
        super(el, invProps);
        m_xmltag = XMLTAG;
    }

    @Override
    public void createTree() throws Exception {
        if (parameters != null) {
            Map<String,Plugin> allPlugins = LicenseToolbox.getPluginsFromPld();
            Iterator<Map.Entry<String,Plugin>> it = allPlugins.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<String,Plugin> entry = it.next();
                Plugin plug = entry.getValue();
                String shortName = plug.getShortName();
                // A plugin without a short name has no parameter keys to look up, so it is logged
                // and left out of the license.
                if(shortName==null) {
                    Helper.ERRORLOG("ShortName is null!, filename: " + plug.getFileName());
                } else {
                    String enabled = "false";
                    // Any non-empty value counts as licensed; a pllic_ value of "on" and one of
                    // "1" both yield "true".
                    String ch = MahagoniToolbox.getValue(parameters, LICENSED_PREFIX + shortName);
                    if (ch != null && ch.length() > 0) {
                        enabled = "true";
                    }
                    String users = MahagoniToolbox.getValue(parameters, USER_PREFIX + shortName);
                    // A missing or empty user count becomes "0".
                    if (users == null || users.length() == 0) {
                        users = "0";
                    }
                    addChild(new PluginElement(null, new IMProperties(m_invisibleProps), shortName, enabled, users, plug.getName(), plug.getVendor(), plug.getIsFree()==true?"true":"false",
                                               plug.getFileName(), plug.getIsLicenseOnly()==true?"true":"false", plug.getInstaller()));
                }
            }
        }
        else
        {
            Helper.ERRORLOG("parameters is null!");
        }
    }

    @Override
    public void createTreeFromXML() throws Exception {
        // Expects m_element to be the parsed Plugins element. Text and comment nodes between
        // children are skipped, and every element child becomes a PluginElement whatever its tag.
        NodeList nList = m_element.getChildNodes();
        for (int temp = 0; temp < nList.getLength(); temp++) { 
            Node nNode = nList.item(temp);
            if(nNode.getNodeType() == Node.ELEMENT_NODE) {
                Element eElement = (Element) nNode;
                m_children.add(new PluginElement(eElement, new IMProperties(m_invisibleProps)));
            }
        }
    }
}
