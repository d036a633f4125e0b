/*
 * Holds the older IP identifier: the local host's raw address bytes are decoded as UTF-8 text,
 * then encoded and stored, and check repeats the same conversion before comparing.
 */
package mellevex.license;

import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import org.w3c.dom.Element;

/**
 * Contains obselte IP Item : 
 * TODO this is the wrong way to find IP address
 *
 */
public class IPItem extends Item {
   public IPItem(Element el, IMProperties invProps) {
      super(el, invProps);
      m_xmltag = XMLTAG;
   }
 
   public static String getIP() throws UnknownHostException, UnsupportedEncodingException {
      byte[] localIP = InetAddress.getLocalHost().getAddress();
      if (localIP == null) {
         Helper.ERRORLOG("Couldn't get IP address!");
         return null;
      }
      // The text here is the raw bytes reinterpreted, not a dotted address, so it differs from the
      // form IPItemNew produces for the same host.
      return new String(localIP, "UTF-8");
   }
   
   /** 
    * @throws NoSuchAlgorithmException 
    * @throws InvalidKeySpecException 
    */
   public IPItem(IMProperties invProps, String IP) throws NoSuchAlgorithmException, InvalidKeySpecException {
      this(null, invProps);
      m_props.setProperty(PROP_NAME, VALUE_IP);
      m_props.setProperty(PROP_VALUE, Helper.encodePwd(IP));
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
    * * @returns true if the IP was the right address
    */
   @Override
   public boolean check() throws Exception {
      // An unavailable address or missing value yields false; otherwise the comparison goes
      // through checkPwd rather than plain equality.
      String actIP = getIP();
      String coded = m_props.getProperty(PROP_VALUE);
      if ((actIP == null) || (coded == null)) {
         return false;
      }
      return Helper.checkPwd(actIP, coded);
   }
}
