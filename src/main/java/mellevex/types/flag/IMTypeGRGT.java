/*
 * Formats group-rights flag strings for display. After hideForcedRights is applied, the letters
 * before an underscore are granted rights and the letters after it are forced-off rights. Each
 * letter is looked up in RIGHTS and localized. The short form instead shows the raw letters with
 * the support letter replaced by X.
 */
package mellevex.types.flag;

import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

/**
 * Flag: group rights, the support right is shown as X
 **/
public class IMTypeGRGT extends IMTypeur {

  // -----------------------------------------------------------------------
  @Override
  public String displayLongText(Session session, String value) {
      // hideForcedRights runs before the emptiness check, so a value it reduces to nothing yields
      // "".
      if (null != value)
          value = hideForcedRights(value);
      if(null == value || 0 == value.length ())
          return "";

      String onRights = value;
      String forcedOffRights = "";

      // Only the first underscore splits: "AB_C" gives granted "AB" and forced-off "C".
      int p = value.indexOf ('_');

      if(-1 != p)
      {
          onRights = value.substring (0, p);
          forcedOffRights = value.substring (p + 1);
      }

      String res = "";
      for( int i = 0; i < onRights.length(); i++ )
      {
           // Letters without a RIGHTS entry, or whose message resolves to null, are skipped.
           String resource = RIGHTS.getProperty (String.valueOf (onRights.charAt (i)));
           if(null != resource)
           {
               String rightName = LocalizedMessage.getSimpleMessage (resource);
               if (rightName != null)
                   res += "\n" + rightName;
           }
      }
      // Forced-off names are listed after all granted names, each prefixed with " - ".
      for( int i = 0; i < forcedOffRights.length(); i++ )
      {
           String resource = RIGHTS.getProperty (String.valueOf (forcedOffRights.charAt (i)));
           if(null != resource)
           {
               String rightName = LocalizedMessage.getSimpleMessage (resource);
               if (rightName != null)
                   res += "\n - " + rightName;
           }
      }
      // Drops the leading newline added before the first name.
      if (!"".equals(res))
          res = res.substring (1);
      return res;

  }

  // -----------------------------------------------------------------------
  @Override
  public String displayText( Session session, String value )
  {
     return (value == null) ? "" : Helper.replace(hideForcedRights(value), PacsRight.Support.letterString(), "X");       // show the support right as X
  }

  // -----------------------------------------------------------------------

}
