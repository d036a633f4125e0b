/*
 * Builds the basic fingerprint section, either by probing the local machine or by re-reading an
 * existing XML element, and keeps the identifiers it finds as Item children. createTree queries
 * six static probes in a fixed order (new IP, IP, new MAC, MAC, machine id, host id), adds one
 * item for each non-null result, and rejects the section when fewer than VALUE_MIN were found.
 * createTreeFromXML instead dispatches each child Item element on its name attribute to the
 * matching item class. Every child gets a new IMProperties built from this section's invisible
 * properties.
 */
package mellevex.license;

import mellevex.exception.IMException;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Basic section of the license
 *
 */
public class BasicSection extends Section {
   public static final String XMLTAG = "BasicSection";
   /**
    * Lower bound on how many identifiers createTree must obtain; the constructor without an
    * element also writes it as the valuemin property, which becomes an XML attribute when the
    * element is serialized.
    */
   public static final int VALUE_MIN = 2;
   public BasicSection(Element el, IMProperties invProps) {
      super(el, invProps);
      m_xmltag = XMLTAG;
   }
   
   public BasicSection(IMProperties invProps) {
      this(null, invProps);
      // Only the machine-probing path sets valuemin; when reading from XML the attribute comes
      // from the parsed element instead.
      m_props.setProperty("valuemin", String.valueOf(VALUE_MIN));
   }

   @Override
   public void createTree() throws Exception{
      // Full list
      // Basic section (Fingerprint)
      // =valuemin="2"
      // Items
      // IP (new), IP,  MAC (new), MAC, MACHINEID, HOSTID
      int attr = 0;
      // (1) IPNew
      String IPNew = IPItemNew.getIP();
      // A null result means the probe could not read that identifier, so it is skipped rather than
      // encoded; an exception from any probe ends createTree.
      if (IPNew != null) {
         m_children.add(new IPItemNew(new IMProperties(m_invisibleProps), IPNew));
         Helper.DEBUG("IPNew created:" + IPNew);
         attr++;
      }
      // (2) IP
      String IP = IPItem.getIP();
      if (IP != null) {
         m_children.add(new IPItem(new IMProperties(m_invisibleProps), IP));
         attr++;
      }
      // (3) MacNew
      String macNew = MacItemNew.getMac();
      if (macNew != null) {
         m_children.add(new MacItemNew(new IMProperties(m_invisibleProps), macNew));
         Helper.DEBUG("MacNew created:" + macNew);
         attr++;
      }
      // (4) Mac
      String mac = MacItem.getMac();
      if (mac != null) {
         m_children.add(new MacItem(new IMProperties(m_invisibleProps), mac));
         attr++;
      }
      // (5) Machineid
      String machine = MachineIDItem.getMachineid();
      if (machine != null) {
         m_children.add(new MachineIDItem(new IMProperties(m_invisibleProps), machine));
         attr++;
      }
      // (6) Hostid
      String host = HostIDItem.getHostid();
      if (host != null) {
         m_children.add(new HostIDItem(new IMProperties(m_invisibleProps), host));
         attr++;
      }
      // check
      if (attr < VALUE_MIN) {
         throw new IMException("Couldn't get the minimum basic fingerprint ("+VALUE_MIN+") - see also error.log");
      }
   }

   @Override
   public void createTreeFromXML() throws Exception{
      // Full list
      // Basic section (Fingerprint)
      // =valuemin="2"
      // Items
      // IP (new), IP,  MAC (new), MAC, MACHINEID, HOSTID
      
      //  Obtain list of value from element (parsing) 
      NodeList nList = m_element.getChildNodes();
      for (int temp = 0; temp < nList.getLength(); temp++) {
         Node nNode = nList.item(temp);
         if (nNode.getNodeType() == Node.ELEMENT_NODE) {
               Element eElement = (Element) nNode;
               // Only elements named Item are considered; an Item whose name attribute matches
               // none of the six values is ignored, and no minimum count is enforced when reading.
               if (Item.XMLTAG.equals(nNode.getNodeName())) {
                  if (IPItem.VALUE_IP.equals(eElement.getAttribute(IPItem.PROP_NAME))) {
                     // create
                     m_children.add(new IPItem(eElement, new IMProperties(m_invisibleProps)));
                  }
                  else if (MacItem.VALUE_MAC.equals(eElement.getAttribute(MacItem.PROP_NAME))) {
                     // create
                     m_children.add(new MacItem(eElement, new IMProperties(m_invisibleProps)));
                  }
                  else if (HostIDItem.VALUE_HOSTID.equals(eElement.getAttribute(HostIDItem.PROP_NAME))) {
                     // create
                     m_children.add(new HostIDItem(eElement, new IMProperties(m_invisibleProps)));
                  }             
                  else if (MachineIDItem.VALUE_MACHINEID.equals(eElement.getAttribute(MachineIDItem.PROP_NAME))) {
                     // create
                     m_children.add(new MachineIDItem(eElement, new IMProperties(m_invisibleProps)));
                  }
                  else if (IPItemNew.VALUE_IPNEW.equals(eElement.getAttribute(IPItemNew.PROP_NAME))) {
                     // create
                     m_children.add(new IPItemNew(eElement, new IMProperties(m_invisibleProps)));
                  }
                  else if (MacItemNew.VALUE_MACNEW.equals(eElement.getAttribute(MacItemNew.PROP_NAME))) {
                     // create
                     m_children.add(new MacItemNew(eElement, new IMProperties(m_invisibleProps)));
                  }             
               }
         }
      }
   }
}
