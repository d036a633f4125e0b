/*
 * Represents a licensed numeric limit as a leaf license element. Its XML tag is supplied by the
 * caller and its maximum lives in the "max" property; getMaxValueForXMLTag finds one in a tree by
 * tag and parses that maximum.
 */
package mellevex.license;

import mellevex.util.IMProperties;

import org.w3c.dom.Element;

/**
 * helper object to hold limits
 */
public class Limit extends IMLicenseElement {
    public static final String PROP_MAX = "max";

    public Limit(Element el, IMProperties invProps, String xmltag) {
        super(el,invProps);
        m_xmltag = xmltag;
    }

    public Limit(Element el, IMProperties invProps, String xmltag, String max) {
        this(el, invProps, xmltag);
        // The maximum is stored as given and not parsed; parsing happens only in
        // getMaxValueForXMLTag.
        m_props.setProperty(PROP_MAX, max);
    }

    static public int getMaxValueForXMLTag(IMLicenseElement root, String xmltag) throws Throwable {
        // Whatever element carries the tag is cast, so a non-Limit element with that tag raises
        // ClassCastException.
        Limit lim = (Limit)root.getElementByTag(xmltag);
        if (lim == null) {
            throw new Throwable(xmltag+" not found!");
        }
        
        String max = lim.m_props.getProperty(PROP_MAX);
        try {
            int maxI = Integer.parseInt(max);
            return maxI;
        } catch (Throwable th) {
            throw new Throwable(xmltag+" cannot be parsed, value:"+max);
        }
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
