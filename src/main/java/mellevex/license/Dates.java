/*
 * Builds the Dates section of a license. When generating, it adds one dated child for the current
 * moment and an Expiry child some days later; when reading XML, it collects the date children and
 * checks that the ones required for the current type are present. The invisible property type
 * (change, extension or license) selects the tag of the first date and which tag is mandatory on
 * reading. The request parameters given to the second constructor supply an optional expiry length
 * in days.
 */
package mellevex.license;

import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.exception.IMException;
import mellevex.exception.IMGeneralException;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Date section for the license
 *
 */
public class Dates extends IMLicenseElement {
   /**
    * Upper bound and default for the expiry offset in days; valid parameter values run from 1 to
    * this number.
    */
   public static final int GLOBAL_EXPIRY_MAX_DAYS = 183;// about 6 months
   public static final String EXPIRY_PAREMETER = "expiry";
   public static final String XMLTAG = "Dates";
   
   /**
    * Stays null unless the parameter-map constructor was used, in which case createTree looks up
    * the expiry entry.
    */
   private Map<String, String[]> parameters;
   
   public Dates(IMProperties invProps) {
      this((Element)null, invProps);
   }
   
   public Dates(IMProperties invProps, Map<String, String[]> params) {
      this((Element)null, invProps);
      parameters = params;
   }
   
   public Dates(Element el, IMProperties invProps) {
      super(el, invProps);
      m_xmltag = XMLTAG;
   }

   @Override
   public void createTree() throws Exception{
      // Full list
      // Date (type="change" resp. type = "extension" resp. type="license)
      // Expiry = now + 6 month  

      // Date
      GregorianCalendar cal = new GregorianCalendar();
      String xmltag = "Unknown";
      // Any other or missing type leaves the tag as "Unknown", and that name is still used for the
      // element.
      if ("change".equals(m_invisibleProps.getProperty("type"))) {
         xmltag = Date.XMLTAG_CHANGE;
      }
      else if ("extension".equals(m_invisibleProps.getProperty("type"))) {
         xmltag = Date.XMLTAG_EXTENSION;
      }
      if ("license".equals(m_invisibleProps.getProperty("type"))) {
         xmltag = Date.XMLTAG_LICENSE;
      }
      // Date formats cal in its constructor, so this child keeps the current date even though cal
      // is advanced below.
      m_children.add(new Date(null, new IMProperties(m_invisibleProps), xmltag, cal));
      
      // Expiry
      // try to fetch expiry days from parameters
      int toadd = GLOBAL_EXPIRY_MAX_DAYS;
      if (parameters != null) {
         String expDays = MahagoniToolbox.getValue(parameters, EXPIRY_PAREMETER);
         if (expDays != null) {
            try {
               int expInt = Integer.parseInt(expDays);
               // Example: "30" gives 30 days; "0" or "200" fall outside 1..183 and raise an error;
               // a missing entry keeps the 183-day default.
               if (expInt > GLOBAL_EXPIRY_MAX_DAYS || expInt < 1) {
                  throw new IMGeneralException("The Expiry time "+expInt+" is incorrect, should be between 1 and "+GLOBAL_EXPIRY_MAX_DAYS,
                           "melvilor/srvinfo.jsp", "Expiry time is incorrect", null);
               }
               toadd = expInt;
            } catch (NumberFormatException t) {
               Helper.ERRORLOG("couldn't parse expiry days:" + expDays);
               throw new IMGeneralException("The Expiry time "+expDays+" cannot be parsed",
                        "melvilor/srvinfo.jsp", "Expiry time cannot be parsed", null);
            }
         }
      }
      cal.add(Calendar.DATE, toadd);
      m_children.add(new Date(null, new IMProperties(m_invisibleProps), Date.XMLTAG_EXPIRY, cal));
   }
   
   @Override
   public void createTreeFromXML() throws Exception{
      // correct dates (ChangeDate, ExtensionDate, LicenseDate) children 
      // check expire exception
      boolean  expiry = false;
      boolean  change = false;
      boolean  extension = false;
      boolean  license = false;
      NodeList nList = m_element.getChildNodes();
      for (int temp = 0; temp < nList.getLength(); temp++) {
         Node nNode = nList.item(temp);
         if (nNode.getNodeType() == Node.ELEMENT_NODE) {
               Element eElement = (Element) nNode;
               if (Date.XMLTAG_EXPIRY.equals(nNode.getNodeName())) {
                  expiry = true;
                  m_children.add(new Date(eElement, new IMProperties(m_invisibleProps), nNode.getNodeName()));
               }
               else if (Date.XMLTAG_CHANGE.equals(nNode.getNodeName())) {
                  change = true;
                  m_children.add(new Date(eElement, new IMProperties(m_invisibleProps), nNode.getNodeName()));
               }
               else if (Date.XMLTAG_EXTENSION.equals(nNode.getNodeName())) {
                  extension = true;
                  m_children.add(new Date(eElement, new IMProperties(m_invisibleProps), nNode.getNodeName()));
               }
               else if (Date.XMLTAG_LICENSE.equals(nNode.getNodeName())) {
                  license = true;
                  m_children.add(new Date(eElement, new IMProperties(m_invisibleProps), nNode.getNodeName()));
               }
         }
      }
      // Expiry is required for every type; each of the other three tags is required only when it
      // matches type, and extra date elements are accepted.
      if (!expiry) {
         throw new IMException("Expiry not found in Dates section!");
      }
      String type = m_invisibleProps.getProperty("type");
      if (!license && "license".equals(type)) {
         throw new IMException("License not found in Dates section!");
      }
      if (!extension && "extension".equals(type)) {
         throw new IMException("Extension not found in Dates section!");
      }
      if (!change && "change".equals(type)) {
         throw new IMException("Change not found in Dates section!");
      }
   }
}
