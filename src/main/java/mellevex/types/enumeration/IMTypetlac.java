/*
 * An IMTypelac subclass with an off/on value range whose display text and list field are always
 * empty strings.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.services.usermanager.client.Session;

import java.util.Properties;

/**
 * Field type: !!tlac Transcriptionist (gr) can change...
 *
 */
public class IMTypetlac extends IMTypelac
   {
   /**
    * Enum values.
    */
   static String[] VALUERANGE={"off", "on"};

   public IMTypetlac()
      {
      super();
      }

   @Override
   public String displayText(Session session, String value)
      {
      return "";
      }

   @Override
   public String displayField(String value, String field, Result row, Properties pars, Session session)
      {
      return "";
      }

   /**
    * The order off, on is the order in which the values are offered.
    */
   @Override
   public String[] enumValues()
      {
      return VALUERANGE;
      }
   }
