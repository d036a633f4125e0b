package mellevex.license;

import mellevex.util.IMProperties;

import org.w3c.dom.Element;

/**
 * helper object to hold on/off services
 */
public class Service extends IMLicenseElement {
    /**
     * Attribute holding "true" or "false" for whether the service is enabled.
     */
    public static final String PROP_LICENSE = "license";
    public static final String VALUE_TRUE = "true";
    public static final String VALUE_FALSE = "false";

    public Service(Element el, IMProperties invProps, String xmltag) {
        super(el,invProps);
        m_xmltag = xmltag;
    }

    public Service(Element el, IMProperties invProps, String xmltag, String enabled) {
        this(el, invProps, xmltag);
        m_props.setProperty(PROP_LICENSE, enabled);
    }

    @Override
    public void createTree() throws Exception {
       // no children to use this
    }

    @Override
    public void createTreeFromXML() throws Exception {
       // no children to use this
    }
}
