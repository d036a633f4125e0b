/*
 * Holds a license's site ID in its "ID" property. The parameter constructor defers to createTree,
 * which takes the ID from the siteid request parameter. The invisible-properties constructor sets
 * the ID at construction from either the licensed or the current site ID. The element constructor
 * sets no ID itself.
 */
package mellevex.license;

import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.http.tabs.TabBean;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.util.IMProperties;

import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Site ID information 
 * 
 */
public class SiteID extends IMLicenseElement {
    public static final String XMLTAG = "SiteID";
    public static final String PROP_ID = "ID";
    public static final String PARAMETER = "siteid";
    
    /**
     * Set only by the parameter constructor. createTree does nothing while it is null, so an ID
     * set at construction is kept.
     */
    private Map<String, String[]> parameters;

    public SiteID(Element el, IMProperties invProps) {
        super(el,invProps);
        m_xmltag = XMLTAG;
    }

    public SiteID(IMProperties invProps, Map<String, String[]> params) {
        this((Element) null, invProps);
        parameters = params;
    }

    public SiteID(IMProperties invProps) throws NoSuchAlgorithmException {
        this((Element) null, invProps);
        // TabBean's licensed site ID is used only when the invisible properties have isreq "true"
        // and type "extension". Any other combination, including missing properties, uses
        // DicomSrvToolbox's current site ID.
        if ("true".equals(m_invisibleProps.getProperty("isreq"))
            && "extension".equals(m_invisibleProps.getProperty("type"))) {
            m_props.setProperty(SiteID.PROP_ID, TabBean.getLicensedSiteID());
        } else {
            m_props.setProperty(SiteID.PROP_ID, DicomSrvToolbox.getSiteID());
        }
    }

    @Override
    public void createTree() throws Exception {
        if (parameters != null) {
            String si = MahagoniToolbox.getValue(parameters, PARAMETER);
            // An absent siteid parameter stores "" rather than leaving the property unset.
            if(si!=null) {
                m_props.setProperty(SiteID.PROP_ID, si);
            } else {
                m_props.setProperty(SiteID.PROP_ID, "");
            }
        }
    }
    @Override
    public void createTreeFromXML() throws Exception {
        // no children to createTreeFromXML
    }
}
