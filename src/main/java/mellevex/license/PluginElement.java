/*
 * Holds one plugin's license entry as a leaf element tagged "Plugin". It records whether the
 * plugin is licensed, its user count, and descriptive data copied from the plugin descriptor.
 * Plugins.createTree fills entries through the long constructor, while Plugins.createTreeFromXML
 * uses the element-only one.
 */
package mellevex.license;

import mellevex.util.Helper;
import mellevex.util.IMProperties;

import org.w3c.dom.Element;

/**
 * plugin information
 */
public class PluginElement extends IMLicenseElement {
    public static final String XMLTAG = "Plugin";

    public static final String PROP_LICENSE = "license";
    public static final String VALUE_TRUE = "true";
    public static final String VALUE_FALSE = "false";
    public static final String PROP_USERS = "users"; 
    
    public PluginElement(Element el, IMProperties invProps) {
        super(el,invProps);
        m_xmltag = XMLTAG;
    }

    public PluginElement(Element el, IMProperties invProps, String shortName, String enabled, String users,
            String longName, String vendor, String free, String fileName, String licenseOnly, String installer) {
        this(el, invProps);
        // Property keys reuse the Plugins XMLTAG_ constants, except license and users, which use
        // this class's own names.
        m_props.setProperty(Plugins.XMLTAG_SHORTNAME, shortName);
        // Each missing value is logged and its property left unset; construction does not fail.
        if(enabled==null) {
            Helper.ERRORLOG("No enabled found in: "+shortName);
        } else { 
            m_props.setProperty(PluginElement.PROP_LICENSE, enabled);
        }
        if(longName==null) {
            Helper.ERRORLOG("No long name found in: "+shortName);
        } else { 
            m_props.setProperty(Plugins.XMLTAG_NAME, longName);
        }
        if(vendor==null) {
            Helper.ERRORLOG("No vendor found in: "+shortName);
        } else { 
            m_props.setProperty(Plugins.XMLTAG_VENDOR, vendor);
        }
        if(free==null) {
            Helper.ERRORLOG("No free found in: "+shortName);
        } else { 
            m_props.setProperty(Plugins.XMLTAG_FREE, free);
        }
        if(users==null) {
            Helper.ERRORLOG("No users found in: "+shortName);
        } else { 
            m_props.setProperty(PluginElement.PROP_USERS, users);
        }
        if(licenseOnly==null) {
            Helper.ERRORLOG("No licenseOnly found in: "+shortName);
        } else { 
            m_props.setProperty(Plugins.XMLTAG_LICENSEONLY, licenseOnly);
        }
        if(fileName==null) {
            // A missing plugin file is expected for license-only plugins, so it is logged only
            // when licenseOnly is not "true".
            if(!"true".equals(licenseOnly)) {
                Helper.ERRORLOG("No pluginfile found in: "+shortName);
            }
        } else { 
            m_props.setProperty(Plugins.XMLTAG_PLUGINFILE, fileName);
        }
        // The installer is optional, and its absence is not logged.
        if(installer!=null) {
            m_props.setProperty(Plugins.XMLTAG_INSTALLER, installer);
        }
    }

    @Override
    public void createTree() throws Exception {
        // no children to createTree
    }
    @Override
    public void createTreeFromXML() throws Exception {
        // no children to createTreeFromXML
    }
}
