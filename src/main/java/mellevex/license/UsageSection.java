/*
 * Ties a license to a set of device UIDs and grades how many are still present. The list
 * constructor sets a default minimum of "50%", and createTree then adds one DeviceItem per UID.
 * createTreeFromXML instead keeps only child Item elements whose name attribute is "u". check
 * counts the stored items matched by any current UID and compares that count with thresholds
 * derived from the valuemin property, returning OK, WARN or FAIL.
 */
package mellevex.license;

import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Usage info section
 */
public class UsageSection extends Section {
    public static final String XMLTAG = "UsageSection";

    /**
     * Set only by the list constructor, and createTree iterates it, so that constructor must be
     * used before createTree.
     */
    private List<String> m_deviceUIDs; // device UIDs to create the device items from

    public enum UsageState { OK, FAIL, WARN };

    public UsageSection(IMProperties invProps) {
        this(null, invProps);
    }

    public UsageSection(Element el, IMProperties invProps) {
        super(el,invProps);
        m_xmltag = XMLTAG;
    }

    public UsageSection(IMProperties invProps, List<String>deviceUIDs) {
        this(invProps);
        super.m_props.setProperty(Section.PROP_MIN, "50%");
        m_deviceUIDs = deviceUIDs;
    }

    @Override
    public void createTree() throws Exception {
        for (int i=0;i<m_deviceUIDs.size();i++) {
            m_children.add(new DeviceItem(new IMProperties(m_invisibleProps), m_deviceUIDs.get(i)));
        }
    }
    @Override
    public void createTreeFromXML() throws Exception {
        NodeList nList = m_element.getChildNodes();
        for (int temp = 0; temp < nList.getLength(); temp++) { 
            Node nNode = nList.item(temp);
            if(nNode.getNodeType() == Node.ELEMENT_NODE) {
                Element eElement = (Element) nNode;
                if("Item".equals(nNode.getNodeName())
                    && "u".equals(eElement.getAttribute("name"))) {
                    m_children.add(new DeviceItem(eElement, new IMProperties(m_invisibleProps)));
                }
            }
        }
    }

    public UsageState check(List<String> actUIDs) throws NoSuchAlgorithmException, NumberFormatException {
        if(actUIDs==null) {
            return UsageState.FAIL;
        }

        // No current devices counts as OK; this is checked before the case of a license with no
        // items.
        if(actUIDs.size()==0) {
            return UsageState.OK;
        }
        
        if(m_children.size()==0) {
            return UsageState.FAIL;
        }
        int match = 0;
        // Each stored item is counted at most once, because the inner loop stops at its first
        // matching UID. One current UID can still match several items.
        for(int i=0;i<this.m_children.size();i++) {
            IMLicenseElement el = m_children.get(i);
            if(el instanceof DeviceItem) {
                DeviceItem de = (DeviceItem)el;
                String coded = de.m_props.getProperty("value");
                for(int j=0;j<actUIDs.size();j++) {
                   if (Helper.checkPwd(actUIDs.get(j), coded)) {
                       Helper.DEBUG("matched:"+actUIDs.get(j));
                       match++;
                       break;
                   }
                }
            }
        }
        Helper.DEBUG("matched number:"+match);
        String minval = m_props.getProperty(Section.PROP_MIN);
        
        if(minval==null) {
            Helper.ERRORLOG("no minval property in Usage");
            return UsageState.FAIL;
        }
        // The value is trimmed before the % is removed, so "50% " works, but "50 %" leaves "50 "
        // and parseInt throws NumberFormatException.
        minval=minval.trim();
        int needMatch = 0;
        int warnMatch = 0;

        // should be either xx% or just ordinal number
        if(minval.endsWith("%")) {
            minval=minval.substring(0, minval.length()-1);
            int perc = Integer.parseInt(minval);
            // Rounds half up. With 4 items and 50%, 4*50/100 + 0.5 = 2.5 gives needMatch 2; the
            // warn threshold uses 65%, and 2.6 + 0.5 = 3.1 gives warnMatch 3.
            needMatch = (int)((float)m_children.size() * perc / 100.0f + 0.5);
            // the percentage for a potential warning is 15% more than guaranteed to be valid...
            int warnPerc = perc+15;
            warnMatch = (int)((float)m_children.size() * warnPerc / 100.0f + 0.5);
        } else {
           // absolute count, warning with 3 matches more
           needMatch =  Integer.parseInt(minval);
           // For example, valuemin "2" gives needMatch 2 and warnMatch 5.
           warnMatch = needMatch+3;
        }
        
        Helper.DEBUG("needmatch:"+needMatch);
        Helper.DEBUG("warnmatch:"+warnMatch);

        // Only a count strictly above warnMatch is OK, and counts from needMatch up to warnMatch
        // are WARN. In the 4-item, 50% case, 4 matches is OK, 2 or 3 is WARN, and fewer is FAIL.
        if (match > warnMatch) return UsageState.OK;
        if (match >= needMatch) return UsageState.WARN;
        return UsageState.FAIL;
        
    }
}
