package mellevex.license;

import mellevex.exception.IMException;
import mellevex.util.IMProperties;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The root of a license: the Validity taken over from the license request, the Services and
 * Plugins granted, and the Signature made over the rest by the license server. A license read
 * from XML keeps its original text, since the signature is checked against that text
 * (LicenseToolbox.check), not against a new serialisation.
 */
public class eRADLicense extends IMLicenseElement
{
	static private final String XMLTAG = "eRADLicense";

	static public final String PROP_TYPE = "type";

	/** The text the license was read from, or null for a license built here. */
	private String m_origXML = null;

	/**
	 * no Element in this constructor, only root attributes
	 * @param type license, extension, change (or unknown when it is read from XML)
	 */
	public eRADLicense(String type)
	{
		super(null, new IMProperties());
		m_xmltag = XMLTAG;
		m_props.setProperty(PROP_TYPE, type);
	}

	/**
	 * A license is not made from the machine's values: its children come from the request
	 * (getFromLicenseReq) and the form, so there is nothing to add here.
	 */
	public void createTree() throws Exception
	{
	}

	/**
	 * Takes over the children of the request (its Validity with the fingerprint and site id), no
	 * longer as a request, so Dates can be added and is demanded when the license is read.
	 */
	public void getFromLicenseReq(eRADLicenseRequest req)
	{
		for (IMLicenseElement child : req.getChildren())
		{
			child.changeInvprop(eRADLicenseRequest.PROP_ISREQUEST, "false");
			m_children.add(child);
		}
	}

	/**
	 * The license as XML text, in the same form as the request files.
	 */
	public String getXML() throws Exception
	{
		DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document doc = docBuilder.newDocument();
		Element me = createElement(doc);
		doc.appendChild(me);
		createDocRec(doc, me);

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		StringWriter sw = new StringWriter();
		transformer.transform(new DOMSource(doc), new StreamResult(sw));
		return sw.toString();
	}

	/**
	 * Reads the license from a file.
	 */
	public void createFromXML(String filename) throws Exception
	{
		createFromXML(new ByteArrayInputStream(Files.readAllBytes(Paths.get(filename))));
	}

	/**
	 * Reads the license from a stream, keeping its original text.
	 */
	public void createFromXML(InputStream in) throws Exception
	{
		byte[] bytes = in.readAllBytes();
		m_origXML = new String(bytes, StandardCharsets.UTF_8);

		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// no external entities
		dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbFactory.setXIncludeAware(false);
		dbFactory.setExpandEntityReferences(false);

		Document doc = dbFactory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
		doc.getDocumentElement().normalize();
		m_element = doc.getDocumentElement();
		if (!XMLTAG.equals(m_element.getNodeName()))
			throw new IMException("Not a license: " + m_element.getNodeName());

		createTreeFromXMLRec();
	}

	/**
	 * The original text without its Signature element: the text the signature was made over.
	 * Null when the license was not read from XML.
	 */
	public String getOrigXMLNoSig()
	{
		if (m_origXML == null)
			return null;
		return m_origXML.replaceAll("(?s)<" + Signature.XMLTAG + "\\b[^>]*?/>|<" + Signature.XMLTAG + "\\b.*?</" + Signature.XMLTAG + "\\s*>", "");
	}

	/**
	 * Creates tree from the XML Element
	 */
	public void createTreeFromXML() throws Exception
	{
		boolean t_validFound = false;

		IMProperties inv = new IMProperties(m_props);

		NodeList nList = m_element.getChildNodes();
		for (int temp = 0; temp < nList.getLength(); temp++)
		{
			Node nNode = nList.item(temp);
			if (nNode.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element eElement = (Element) nNode;
			String name = nNode.getNodeName();
			if (Validity.XMLTAG.equals(name))
			{
				m_children.add(new Validity(eElement, new IMProperties(inv)));
				t_validFound = true;
			}
			else if (Services.XMLTAG.equals(name))
				m_children.add(new Services(eElement, new IMProperties(inv)));
			else if (Plugins.XMLTAG.equals(name))
				m_children.add(new Plugins(eElement, new IMProperties(inv)));
			else if (Signature.XMLTAG.equals(name))
				m_children.add(new Signature(eElement, new IMProperties(inv)));
		}

		if (!t_validFound)
			throw new IMException("Validity not found in eRADLicense!");
	}
}
