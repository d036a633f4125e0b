/*
 * Holds the host id identifier: a static probe runs the hostid command, the constructor stores its
 * output in encoded form, and check reruns the probe to compare the current value with the stored
 * one.
 */
package mellevex.license;

import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.RunCommandResult;

import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class HostIDItem extends Item {
   public HostIDItem(Element el, IMProperties invProps) {
      super(el, invProps);
      m_xmltag = XMLTAG;
   }

   public static String getHostid()
         throws UnknownHostException, SocketException, UnsupportedEncodingException {
      String host = null;
      List<String> cmd = new ArrayList<String>();
      cmd.add("/usr/bin/hostid");
      RunCommandResult runResult = Helper.runCommandEx(cmd.toArray(new String[0])); //$NON-NLS-1$
      // A non-zero exit code returns null, which makes BasicSection skip this item and makes check
      // return false.
      if (runResult.getExitCode() != 0) {
         Helper.ERRORLOG("Command failed: /usr/bin/hostid");
         return null;
      }
      if (runResult.getOutput() != null) {
         // Surrounding whitespace, such as a trailing newline, is trimmed so the stored and
         // rechecked values match.
         host = runResult.getOutput().trim();
      } else {
         Helper.ERRORLOG("Couldn't get Host ID!");
      }
      return host;
   }

   /**
    * 
    * @throws NoSuchAlgorithmException
    * @throws InvalidKeySpecException
    */
   public HostIDItem(IMProperties invProps, String host)
         throws NoSuchAlgorithmException, InvalidKeySpecException {
      this(null, invProps);
      m_props.setProperty(PROP_NAME, VALUE_HOSTID);
      m_props.setProperty(PROP_VALUE, Helper.encodePwd(host));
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
    * * @returns true if the HostID was the correct one, otherwise false
    */
   @Override
   public boolean check() throws Exception {
      String act = getHostid();
      String coded = m_props.getProperty(PROP_VALUE);
      // Both a failed probe and a missing value property count as a mismatch rather than an error.
      if ((act == null) || (coded == null)) {
         return false;
      }
      return Helper.checkPwd(act, coded);
   }
}
