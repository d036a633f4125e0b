/*
 * Parses the ViewerCapabilities request header into capability names with integer versions, and
 * answers version lookups with 0 for anything not announced.
 */
package mellevex.util;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ViewerCapabilitiesHandler
{
   private static final String VIEWERCAPABILITIES = "ViewerCapabilities";

   private final Map<String, Integer> m_capMap = new HashMap<String, Integer>();

   public ViewerCapabilitiesHandler(HttpServletRequest req)
   {
      final String caps = req.getHeader(VIEWERCAPABILITIES);
      if (caps != null && caps.length() > 0)
      {
         final String[] capArray = caps.split(";");
         for (String cap : capArray)
         {
            // Entries without '=' or with an empty name (p == 0) are skipped. "a=2;b=3" gives a→2
            // and b→3, a later duplicate overwrites an earlier one, and a non-integer version
            // makes the constructor throw NumberFormatException.
            int p = cap.indexOf('=');
            if (p > 0)
            {
               final String capName = cap.substring(0, p).trim();
               final int capVer = Integer.parseInt(cap.substring(p + 1).trim());
               m_capMap.put(capName, capVer);
            }
         }
      }
   }

   public int getCapabilityVersion(String cap)
   {
      Integer res = m_capMap.get(cap);
      return res == null ? 0 : res;
   }
}
