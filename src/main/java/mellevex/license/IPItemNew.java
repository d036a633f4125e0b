/*
 * Holds the newer IP identifier, which stores the local host's address as dotted decimal text in
 * encoded form; check formats the current address the same way and compares the two.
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
 * Contains one new IP Item
 *
 */
public class IPItemNew extends Item {
   public IPItemNew(Element el, IMProperties invProps) {
      super(el, invProps);
      m_xmltag = XMLTAG;
   }

   public static String formatIp(byte[] ip) {
      // Works for any array length, so a four-byte IPv4 address gives four dot-separated fields
      // and a sixteen-byte IPv6 address gives sixteen.
      String[] ipStr = new String[ip.length];

      for (int i = 0; i < ip.length; i++) {
         byte b = ip[i];
         // Masking with 0xff turns the signed byte into 0..255, so a byte holding -1 becomes "255"
         // rather than "-1".
         ipStr[i] = Integer.toString(b & 0xff);
      }

      return String.join(".", ipStr);
   }

   public static String getIP() throws UnknownHostException, UnsupportedEncodingException {
      byte[] localIP = InetAddress.getLocalHost().getAddress();
      if (localIP == null) {
         Helper.ERRORLOG("Couldn't get IP address!");
         return null;
      }
      return formatIp(localIP);
   }

   /**
    * 
    * @throws NoSuchAlgorithmException
    * @throws InvalidKeySpecException
    */
   public IPItemNew(IMProperties invProps, String IP)
         throws NoSuchAlgorithmException, InvalidKeySpecException {
      this(null, invProps);
      m_props.setProperty(PROP_NAME, VALUE_IPNEW);
      m_props.setProperty(PROP_VALUE, Helper.encodePwd(IP));
   }

   @Override
   public void createTree() throws Exception {
      // nothing
   }

   @Override
   public void createTreeFromXML() throws Exception {
      // nothing
   }

   /*
    * * @returns true if the IP was the right address
    */
   @Override
   public boolean check() throws Exception {
      String actIP = getIP();
      Helper.DEBUG("IPNew actual to check against license:" + actIP);
      String coded = m_props.getProperty(PROP_VALUE);
      // A missing address or value property counts as a mismatch, not an error.
      if ((actIP == null) || (coded == null)) {
         return false;
      }
      return Helper.checkPwd(actIP, coded);
   }
}
