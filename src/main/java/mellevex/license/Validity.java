/*
 * Builds the Validity part of a license tree, either from current values through createTree or
 * from a parsed XML element through createTreeFromXML. Its children are Dates, Fingerprint and
 * SiteID. In request mode (invisible property "isreq" equal to "true"), Dates is neither created
 * nor required. Each child gets a new IMProperties built from this element's invisible properties.
 */
package mellevex.license;

import mellevex.exception.IMException;
import mellevex.util.IMProperties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Validity extends IMLicenseElement
{
	/**
	 * eRADLicenseRequest compares child element names against this tag when it reads a request
	 * file.
	 */
	static final public String XMLTAG = "Validity";
	
	/**
	 * Creates without XML file 
	 */
	public Validity(IMProperties invProps)
	{
		// A null element means the children come from createTree, not from XML.
		this(null,invProps);
	}

	/**
	 * Create with XML file 
	 */
	public Validity(Element el,IMProperties invProps)
	{
		super(el,invProps);
		m_xmltag = XMLTAG;
	}

	/**
	 * Creates tree from real values.
	 */
	public void createTree() throws Exception
	{
		// eRADLicenseRequest sets "isreq" to "true", so request trees hold only Fingerprint and
		// SiteID.
		if (!"true".equals(m_invisibleProps.getProperty("isreq")))
			m_children.add(new Dates(new IMProperties(m_invisibleProps)));
		m_children.add(new Fingerprint(new IMProperties(m_invisibleProps)));
		m_children.add(new SiteID(new IMProperties(m_invisibleProps)));
	}
	
	/**
	 * Creates tree from the XML Element
	 */
	public void createTreeFromXML() throws Exception
	{
		boolean t_datesFound = false;
		boolean t_fingerFound = false;
		
		// 1. find child elements
		
        NodeList nList = m_element.getChildNodes();
        // Non-element nodes such as whitespace text are skipped, and unknown tags are ignored. A
        // repeated known tag adds one more child each time.
        for (int temp = 0; temp < nList.getLength(); temp++) 
        {
            Node nNode = nList.item(temp);
            if (nNode.getNodeType() == Node.ELEMENT_NODE)
            {
               Element eElement = (Element) nNode;
               if ("Dates".equals(nNode.getNodeName()))
               {
            	   m_children.add(new Dates(eElement,new IMProperties(m_invisibleProps)));
            	   t_datesFound = true;
               }
               else if ("Fingerprint".equals(nNode.getNodeName()))
               {
            	   m_children.add(new Fingerprint(eElement,new IMProperties(m_invisibleProps)));
            	   t_fingerFound = true;
               }
               else if ("SiteID".equals(nNode.getNodeName()))
            	   m_children.add(new SiteID(eElement,new IMProperties(m_invisibleProps)));
            }
        }
        
        // 2. check child elements
        
        if (!t_fingerFound)
        	throw new IMException("Fingerprint not found in Validity section!");
        // Fingerprint is required in every mode, but Dates is required only outside request mode.
        // SiteID is never required.
        if (!t_datesFound && !"true".equals(m_invisibleProps.getProperty("isreq")))
        	throw new IMException("Dates not found in Validity!");
	}	
}
