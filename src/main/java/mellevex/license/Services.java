/*
 * Builds or reads the Services section, which holds on/off Service entries and numeric Limit
 * entries. createTree fills it from request parameters, with one Service per LicenseService and
 * one Limit per LicenseLimit. createTreeFromXML recreates children from an existing element's
 * child elements, choosing Service or Limit by the attribute each one carries.
 */
package mellevex.license;

import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.util.IMProperties;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * object to hold on/off services
 */
public class Services extends IMLicenseElement {
    public static final String SERVICE_PREFIX = "lic_";
    public static final String LIMIT_PREFIX = "limit_";

    public static final String XMLTAG = "Services";

    private Map<String, String[]> parameters;

    public Services(IMProperties invProps, Map<String, String[]> params) {
        this((Element) null, invProps);
        parameters = params;
    }

    public Services(Element el, IMProperties invProps) {
        super(el,invProps);
        m_xmltag = XMLTAG;
    }

    @Override
    public void createTree() throws Exception {
        if (parameters != null) {
            // Parameter keys use the enum constant name, for example lic_HIS_RIS, while the
            // child's tag is getXml(), for example "HIS-RIS". Any non-empty value enables the
            // service.
            for(LicenseService license : LicenseService.values()) {
                String enabled = "false";
                String ch = MahagoniToolbox.getValue(parameters, SERVICE_PREFIX + license.name());
                if (ch != null && ch.length() > 0) {
                    enabled = "true";
                }
                addChild(new Service(null, new IMProperties(m_invisibleProps), license.getXml(), enabled));
            }
            for(LicenseLimit limit : LicenseLimit.values()) {
                // A missing or empty limit_ parameter yields a maximum of "0". Otherwise the text
                // is stored without checking, and Limit.getMaxValueForXMLTag reports it later if
                // it is not an integer.
                String max = "0";
                String lim = MahagoniToolbox.getValue(parameters, LIMIT_PREFIX + limit.name());
                if (lim != null && lim.length() > 0) {
                    max = lim;
                }
                addChild(new Limit(null, new IMProperties(m_invisibleProps), limit.getXml(), max));
            }
        }
    }

    @Override
    public void createTreeFromXML() throws Exception {
        NodeList nList = m_element.getChildNodes();
        for (int temp = 0; temp < nList.getLength(); temp++) { 
            Node nNode = nList.item(temp);
            if(nNode.getNodeType() == Node.ELEMENT_NODE) {
                Element eElement = (Element) nNode;
                // An absent attribute reads as "", so only elements with a non-empty license
                // attribute become Services. An element with both license and max yields both a
                // Service and a Limit; one with neither adds nothing.
                String lic = eElement.getAttribute(Service.PROP_LICENSE);
                if(lic!=null && !"".equals(lic)) {
                    m_children.add(new Service(eElement, new IMProperties(m_invisibleProps), nNode.getNodeName()));
                }
                String max = eElement.getAttribute(Limit.PROP_MAX);
                if(max!=null && !"".equals(max)) {
                    m_children.add(new Limit(eElement, new IMProperties(m_invisibleProps), nNode.getNodeName()));
                }
           }
       }
    }
}
