/*
 * Holds a license signature as a leaf element tagged "Signature", with its text kept in the
 * "value" property; there are no children to build.
 */
package mellevex.license;

import mellevex.util.IMProperties;

import org.w3c.dom.Element;

/**
 * Signature information
 */
public class Signature extends IMLicenseElement {
    public static final String XMLTAG = "Signature";
    public static final String PROP_VALUE = "value";

    public Signature(IMProperties invProps, String value) {
        // No XML element backs this signature; the value comes only from the argument.
        this(null, invProps);
        m_props.setProperty(PROP_VALUE, value);
    }

    public Signature(Element el, IMProperties invProps) {
        super(el,invProps);
        m_xmltag = XMLTAG;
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
