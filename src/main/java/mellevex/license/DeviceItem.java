/*
 * Represents one device identifier in the usage section, stored in encoded form under the usage
 * item name and never checked against the machine.
 */
package mellevex.license;

import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import org.w3c.dom.Element;

/**
 * Contains one device id
 */
public class DeviceItem extends Item {
   public DeviceItem(Element el, IMProperties invProps) {
      super(el, invProps);
      m_xmltag = XMLTAG;
   }
  
   public DeviceItem(IMProperties invProps, String id) {
      this(null, invProps);
      m_props.setProperty(PROP_NAME, VALUE_USAGE);
      try {
         // encode it
         m_props.setProperty(PROP_VALUE, Helper.encodePwd(id));
      } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
         Helper.defaultCatch(e);
         m_props.setProperty(PROP_VALUE, Helper.throwable2String(e));
      }
   }

   @Override
   public void createTree() throws Exception{
      // nothing
   }
   
   @Override
   public void createTreeFromXML() throws Exception{
      // nothing
   }
   
   /*
    * device items are always accepted
    */
   @Override
   public boolean check() throws Exception {
      return true;
   }
}
