package mellevex.license;

import mellevex.util.IMProperties;

import org.w3c.dom.Element;

/**
 * Contains one Item like usage...
 *  
 * type=x (license/change/extension)
 *  Basic section (Fingerprint)
 *   =valuemin="2"
 *   Items 
 *    =name="bearnew" value="coded"
 *    =name="inlaw" 
 *    =name="inlawnew" 
 *    =name="bear" 
 *    =name="george" 
 *    =name="houston"
 *   Usage section (FingerPrint)
 *   =name="u" value="coded"
 * 
 */
public abstract class Item extends IMLicenseElement {
   protected static final String XMLTAG = "Item";
   public static final String PROP_NAME = "name";
   public static final String VALUE_USAGE = "u";
   
   // basic Fingerprint identifiers
   public static final String VALUE_IP = "bear";
   public static final String VALUE_IPNEW = "bearnew";
   public static final String VALUE_MAC = "inlaw";
   public static final String VALUE_MACNEW = "inlawnew";
   public static final String VALUE_HOSTID= "george";
   public static final String VALUE_MACHINEID = "houston";
   
   public static final String PROP_VALUE = "value";

   public Item(Element el, IMProperties invProps) {
      super(el, invProps);
      m_xmltag = XMLTAG;
   }
   
   /*
    * * @returns true if the item is valid for the current machine
    */
   public abstract boolean check() throws Exception;
}
