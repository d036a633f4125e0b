/*
 * Builds license request XML documents, writes them to files and reads them back, and asks a
 * license server for automatic extension licenses. The constructor marks the tree as a request
 * through the invisible "isreq" property, and createTree passes that flag to its single Validity
 * child so that Dates is left out. createXML builds the child tree and then serializes the DOM to
 * a file. createFromXML parses a file, stores its root in m_element and rebuilds the children from
 * it. getAutoExtension writes an extension request to a temporary file, posts it over HTTPS,
 * checks the reply and saves it as a license. On failure it notifies the admin group, using the
 * static m_lastNotifTime shared by all calls to limit how often that happens.
 */
package mellevex.license;

import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.EradLicenseReqKeystoreParam;
import com.calretro.pacs.toolbox.LoginServiceToolbox;

import mellevex.dotcom.Dotcom;
import mellevex.dotcom.HttpSettings;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.Helper;
import mellevex.util.IMMessage;
import mellevex.util.IMProperties;
import mellevex.util.MultipartRequest;
import mellevex.util.OperLogEntry;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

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

public class eRADLicenseRequest extends IMLicenseElement
{
	/**
	 * This is a prefix only. Callers append a counter or timestamp and a suffix; for example, with
	 * TMP set to "/tmp" the name becomes "/tmp/bigyo.<n>-automatic.xml".
	 */
	static final public String TMP_FILENAME_ON_SERVER = IMEnvBase.getEnv("TMP") + "/bigyo.";
	static final public String REQFORMDIR = IMEnvBase.getEnv("ATTACHMENT_DATA");
	static final public String SAVENAME_LICENSE = "licreq.xml";
	static final public String SAVENAME_EXTENSION = "extreq.xml";
	static final public String SAVENAME_CHANGE = "chareq.xml";

	static private final String XMLTAG = "eRADLicenseRequest";
	
	/**
	 * attributes for invisible properties
	 */

	static public final String PROP_ISREQUEST = "isreq";	// "true" for a request
	/**
	 * Validity compares "isreq" against this exact string, so any other value leaves request mode
	 * off.
	 */
	static public final String VALUE_TRUE = "true";
	
	/**
	 * attributes of the request
	 */

	static public final String PROP_TYPE = "type";
	
	static public final String VALUE_LICENSE = "license";
	static public final String VALUE_EXTENSION = "extension";
	static public final String VALUE_CHANGE = "change";
	static public final String VALUE_UNKNOWN = "unknown";
	
	static public final String DISPLAY_NOBUTTON = "nobutton";
	
	/**
	 * no Element in this constructor, only root attributes
	 * @param reqtype
	 */
	public eRADLicenseRequest(String reqtype)
	{
		super(null,new IMProperties());
		m_xmltag = XMLTAG;
		m_props.setProperty(PROP_TYPE,reqtype);
		// The request flag goes into the invisible properties, kept apart from the type stored in
		// m_props.
		m_invisibleProps.setProperty(PROP_ISREQUEST,VALUE_TRUE); 
	}
	
	/**
	 * returns the SiteID string
	 * @return (String siteid) returns empty string if not found
	 */
	public String getSiteID()
	{
		// Returns "" and never null, both when no SiteID element exists and when it has no "ID"
		// property.
		IMLicenseElement el = getElementByTag("SiteID");
		String olds = "";
		if (el != null)
		{
			olds = el.m_props.getProperty("ID");
			if (olds == null) olds = "";
		}
		return olds;
	}
	
	/**
	 * Creates tree from real values.
	 */
	public void createTree() throws Exception // only Validity is the child
	{
		// The Validity properties are built from the root's m_props, which includes the type, with
		// "isreq" forced to "true".
		IMProperties validInv = new IMProperties(m_props);
		validInv.setProperty(PROP_ISREQUEST,VALUE_TRUE); 
		m_children.add(new Validity(validInv));
	}

	// ******************** for simple XML Element
	
	/**
	 * Creates XML document from child elements
	 * @param filename
	 * @throws Exception
	 */
	public void createXML(String filename) throws Exception
	{
		// The children must exist before createDocRec walks them, so the tree is built first from
		// current values.
		createTreeRec();
		
		{
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
	
			// root elements
			Document doc = docBuilder.newDocument();
			
			// The root element is created from this element, and createDocRec then appends the DOM
			// nodes of the children below it.
			Element me = createElement(doc);
			doc.appendChild(me);
			
			createDocRec(doc,me);
			
			// write the content into xml file
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// This output key is specific to the Xalan-based JDK transformer and sets a four-space
			// indent.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(new File(filename));
			transformer.transform(source, result);
		}		
	}

	/**
	 * creates child element from an XML file
	 * @param filename
	 * @throws Exception
	 */
	public void createFromXML(String filename) throws Exception
	{
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// no external entities
		dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbFactory.setXIncludeAware(false);
		dbFactory.setExpandEntityReferences(false);
		
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		
		Document doc = dBuilder.parse(new File(filename));
		
		// Merges adjacent text nodes so that child text reads as one node.
		doc.getDocumentElement().normalize();
		
		Element rootEl = doc.getDocumentElement();

		// createTreeFromXMLRec reads m_element through createTreeFromXML, so it must be set first.
		m_element = rootEl;
		
		createTreeFromXMLRec();
	}
	
	/**
	 * Creates tree from the XML Element
	 */
	public void createTreeFromXML() throws Exception
	{
		boolean t_validFound = false;
		
		// 1. find child elements

		IMProperties inv = new IMProperties(m_props);
		// One properties object is shared by every Validity child found in the file.
		inv.setProperty(PROP_ISREQUEST, eRADLicenseRequest.VALUE_TRUE);
		
        NodeList nList = m_element.getChildNodes();
        // Only Validity elements are kept, and every one found is added. At least one must be
        // present, or parsing fails.
        for (int temp = 0; temp < nList.getLength(); temp++) 
        {
            Node nNode = nList.item(temp);
            if (nNode.getNodeType() == Node.ELEMENT_NODE)
            {
               Element eElement = (Element) nNode;
               if (Validity.XMLTAG.equals(nNode.getNodeName()))
               {
            	   m_children.add(new Validity(eElement,inv));
            	   t_validFound = true;
               }
            }
        }
        
        // 2. check child element
        
        if (!t_validFound)
        	throw new IMException("Validity not found in eRADLicenceRequest!");
	}
	
	public static void main(String[] args) throws Throwable
	{
		// With "-o", a license-type request is written to a temporary file named with the current
		// milliseconds. The file is kept on success and deleted on failure.
		if (args != null && args.length > 0 && "-o".equals(args[0]))
		{
			String tmpFileName = eRADLicenseRequest.TMP_FILENAME_ON_SERVER + System.currentTimeMillis() + "-original.xml";
			try
			{
				eRADLicenseRequest licreq = new eRADLicenseRequest(VALUE_LICENSE);
				licreq.createXML(tmpFileName);
				System.out.println("Original License Request Form created, file:" + tmpFileName);
				Helper.DEBUG("Original License Request Form created, file:" + tmpFileName);
			}
			catch (Exception e)
			{
				System.out.println(Helper.throwable2String(e));
				Helper.ERRORLOG(Helper.throwable2String(e));
				new File(tmpFileName).delete();
			}
		}
		else
		{
			// Without "-o", it logs in to the user manager with the license-request keystore
			// parameters and checks the session signature. It then asks for an automatic extension
			// and ignores the boolean result.
			UserManagerFacade um = (UserManagerFacade) Connector.getInstance().get((Caller) UserManagerFacade.Caller);
			Envelope envelope = LoginServiceToolbox.loginService(um, new EradLicenseReqKeystoreParam(), null);
			Session session = um.sessionSignatureCheck(envelope);	
			getAutoExtension(session);
		}
	}	
	
	/**
	 * Static and shared by all calls; 0 means no failure notification has been sent yet.
	 */
	static private long m_lastNotifTime = 0; // in milliseconds
	
	public static boolean getAutoExtension(Session session)
	{
		// Same as the two-argument form, with no extra text added to a failure message.
		return getAutoExtension(session,null);
	}

	/**
	 * Returns true only when a non-empty reply that is not a 500 was parsed as an eRADLicense and
	 * saved. An empty reply, a 500 or any exception gives false, and the temporary request file is
	 * deleted on every path.
	 */
	public static boolean getAutoExtension(Session session,String plusFailMessage)
	{
		String tmpFileName = TMP_FILENAME_ON_SERVER + Helper.getCounter() + "-automatic.xml";
		try
		{
			eRADLicenseRequest licreq = new eRADLicenseRequest(VALUE_EXTENSION);
			licreq.createXML(tmpFileName);
			System.out.println("Extension License Request Form created, file:" + tmpFileName);
			Helper.DEBUG("Extension License Request Form created, file:" + tmpFileName);
			
			// calling Licence Server Getautoextension
			
			Properties responseHeaders = new Properties();
			Properties requestHeaders = new Properties();
			MultipartRequest mp = new MultipartRequest();
			// The request file is sent as the multipart field "extreq", which the server page
			// reads.
			mp.addParam("extreq", tmpFileName, 1);
			String host = "license-server.example"; // default
			String page = "/cases/getautoextension.jsp"; // default
			
			// The defaults above are overridden by the "host" and "page" keys, read from
			// licserver.conf under CONF and under CASES_HOME/cfg.
			DualPropsConfigReader cfg = new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/licserver.conf",IMEnvBase.getEnv("CASES_HOME") + "/"+"cfg/licserver.conf");
			IMProperties cfgProps = cfg.getProperties();
			
			host = cfgProps.getProperty("host",host);
			page = cfgProps.getProperty("page",page);
			
			System.out.println("host:" + host + " page:" + page);
			Helper.DEBUG("host:" + host + " page:" + page);
			
			// The scheme is always https; only the host and page can be configured.
			HttpSettings deviceSettings = new HttpSettings("https", host, -1);
			String result = Dotcom.getMultipartURL(deviceSettings, page, mp, requestHeaders, responseHeaders);
			
			// attempting result code
			String respmess = responseHeaders.getProperty("HTTP_RESPONSE_MESSAGE");
			String message = "Getting automatic extension license failed.";
			
			System.out.println("page called, result:" + result + " code:" + responseHeaders.getProperty("HTTP_RESPONSE_CODE") + "message: " + respmess);
			Helper.DEBUG("page called, result:" + result + " code:" + responseHeaders.getProperty("HTTP_RESPONSE_CODE") + "message: " + respmess);

			// Only a null or blank body, or code "500", counts as an unreachable or failed server.
			// Other codes with a body go on to parsing, where malformed XML throws and reaches the
			// catch.
			if (result == null || result.trim().length() == 0 || "500".equals(responseHeaders.getProperty("HTTP_RESPONSE_CODE")))
			{
				// *********************************** internet called but failed
				System.out.println("couldn't get license from host:" + host + " page:" + page + " because: " + message);
				Helper.ERRORLOG("couldn't get license from host:" + host + " page:" + page + " because: " + message);
				// For a 500, the server's response message is appended straight after the base
				// text with no separator. Otherwise " License server unreachable." is appended,
				// and plusFailMessage is added last in both cases.
				if ("500".equals(responseHeaders.getProperty("HTTP_RESPONSE_CODE")))
				{
					if (respmess != null)
						message += respmess;
				}
				else { message += " License server unreachable."; }
				if (plusFailMessage != null) message += plusFailMessage;
				
				// sending a message to administrator maximum in every 6 hours, so collecting license failures would create a bigger time frame
				
		 		long acttime = System.currentTimeMillis();
				// 21600000 ms is 6 hours. For example, after a notice at time t, failures at t+1h
				// stay silent, while one at t+6h+1ms sends a new notice and resets the time.
				if (m_lastNotifTime == 0 || acttime > m_lastNotifTime + 21600000)
				{
					Helper.DEBUG("notif sent, acttime:" + acttime + " lastnotif:" + m_lastNotifTime);
					m_lastNotifTime = acttime;
					
					// sending an admin information
		
					List<String> targets = new ArrayList<String>();
					targets.add("#" + Group.ADMIN_GROUP_ID);
					String mesName = "license-autoextension";
					List<String> mes = new ArrayList<String>();	
					mes.add(message);
					// The message named "license-autoextension" goes to the admin group.
					IMMessage.createMessage(mesName,mes,null,new String[] { Group.ADMIN_GROUP_ID },10000000L,0L,true);
					
					// setting a log message
					
					OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.ADMIN,"uploadlicense");
					// With no session, for example from main or a scheduler, the log entry records
					// the user "system".
					if (session != null)
						logEntry.setField(OperLogEntry.FIELD.USER, session.getUser().getUserId());
					else logEntry.setField(OperLogEntry.FIELD.USER, "system");
					logEntry.setField(OperLogEntry.FIELD.HOST, host);
					logEntry.setField(OperLogEntry.FIELD.MESSAGE, message);
					logEntry.log(session, "eRADLicenseRequest.java", 0, 3);
				}
				
				new File(tmpFileName).delete();
				return false;
			}

			// Trimming happens before parsing and saving, so surrounding whitespace is neither
			// parsed nor stored.
			result = result.trim();
			eRADLicense lic = new eRADLicense(VALUE_EXTENSION);
			// The license is parsed before it is saved, so an invalid reply throws before le.xml
			// is written.
			lic.createFromXML(new ByteArrayInputStream(result.getBytes("UTF-8")));
			
			// A fixed name is used, so each successful extension overwrites the previous saved
			// one.
			String savename = IMEnvBase.getEnv("VAR") + "/le.xml";
			
			Helper.writeTextFile(savename,result);
			System.out.println("license extension saved");
			Helper.DEBUG("license extension saved");
			
			OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.ADMIN,"uploadlicense");
			if (session != null)
				logEntry.setField(OperLogEntry.FIELD.USER, session.getUser().getUserId());
			logEntry.setField(OperLogEntry.FIELD.HOST, host);
			logEntry.setField(OperLogEntry.FIELD.MESSAGE, "automatic extension license uploaded from " + host);
			logEntry.log(session, "eRADLicenseRequest.java", 0, 6);
		}
		catch (Exception e)
		{
			System.out.println(Helper.throwable2String(e));
			Helper.ERRORLOG(Helper.throwable2String(e));
			// The request file is removed on error too, so temporary files do not build up across
			// retries.
			new File(tmpFileName).delete();
			return false;
		}
		new File(tmpFileName).delete();
		return true;
	}
}
