/*
 * Builds the Fingerprint node, whose children are a BasicSection and, when available, a
 * UsageSection. When generating, the basic section is always added, while the usage section needs
 * the study volume, the day window derived from it and the device ids seen in that window. When
 * reading XML, each child element is wrapped in the matching section class, and the type invisible
 * property decides which sections must be present.
 */
package mellevex.license;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.util.IMProperties;

import java.io.File;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fingerprint section of the license
 *
 */
public class Fingerprint extends IMLicenseElement {
   public static final String XMLTAG = "Fingerprint";
   public Fingerprint(IMProperties invProps) {
      this(null, invProps);
   }
   
   public Fingerprint(Element el, IMProperties invProps) {
      super(el, invProps);
      m_xmltag = XMLTAG;
   }

   @Override
   public void createTree() throws Exception{
      // Full list
      // Fingerprint
      // -1- Basic section 
      // =valuemin="2"
      // Items // 

      m_children.add(new BasicSection(new IMProperties(m_invisibleProps)));
      
      // - 2-Usage section
      // check prereq 
      // for license fetch
      String type = m_invisibleProps.getProperty("type");
      // For a license request, the usage section is skipped entirely if the .ct file is absent
      // from the CONF directory, leaving only the basic section.
      if ("license".equals(type)) {
         // no usage section if no .ct yet
         if (!new File(IMEnvBase.getEnv("CONF") + "/.ct").exists()) {
            return;
         }
      }
      int studyVolume = LicenseToolbox.getStudyVolume();
      // calculate
      int subDays = LicenseToolbox.calcSubDaysFromStudyVolume(studyVolume);
      // list of devices
      List<String> deviceUIDs = LicenseToolbox.getDeviceIDs(subDays);
      
      // create
      m_children.add(new UsageSection(new IMProperties(m_invisibleProps), deviceUIDs));
   }
   
   @Override
   public void createTreeFromXML() throws Exception{
      // Full list
      // Fingerprint
      // -1- Basic section 
      // =valuemin="2"
      // Items //

      // 2. usage section (exception if missed and necessary elsewhere)
      boolean  basicFound = false;
      boolean  usageFound = false;
      // Obtain list of value from element (parsing)  
      NodeList nList = m_element.getChildNodes();
      for (int temp = 0; temp < nList.getLength(); temp++) {
         Node nNode = nList.item(temp);
         if (nNode.getNodeType() == Node.ELEMENT_NODE) {
               Element eElement = (Element) nNode;
               if (UsageSection.XMLTAG.equals(nNode.getNodeName())) {
                  // Unlike createTree, these sections receive this node's own invisible properties
                  // object rather than a new one, so all of them share it.
                  m_children.add(new UsageSection(eElement, m_invisibleProps));
                  usageFound = true;
               }
               else if (BasicSection.XMLTAG.equals(nNode.getNodeName())) {
                  m_children.add(new BasicSection(eElement, m_invisibleProps));
                  basicFound = true;
               }
         }
      }
      String type = m_invisibleProps.getProperty("type");
      // Usage is required for every type except license, and basic only for license and change; so
      // an extension may omit the basic section and a new license may omit usage.
      if (!usageFound && !"license".equals(type)) {
         throw new IMException("Usage section not found in Fingerprint!");
      }
      if (!basicFound && ("license".equals(type) || "change".equals(type))) {
         throw new IMException("Basic section not found in Fingerprint!");
      }
   }
}
