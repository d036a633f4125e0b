/*
 * Describes a user account type field whose values are the names of UserAccountTypeEnum constants.
 * The static converters map names to constants and back, falling back to the enum's default and
 * logging an error when the stored text is not recognised.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserAccountTypeEnum;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.util.stream.Stream;

/**
 * Field type: !!ut - User account type
 */
public class IMTypeut extends IMTypeEnum
   {

   @Override
   public String[] enumValues()
      {
      // Builds a new array on each call, in the enum's declaration order.
      return Stream.of(UserAccountTypeEnum.values())
            .map(Enum::name)
            .toArray(String[]::new);
      }

   @Override
   public String displayText(Session session, String value)
      {
        // Invalid or null values are shown with the default type's label after stringToValue logs
        // them.
        UserAccountTypeEnum enumValue = stringToValue(value);
        return LocalizedMessage.getSimpleMessage(enumValue.getLocalizedKey());
      }

   /**
    * Only exact names are accepted, so "Regular" or "regular " falls back to the default and is
    * logged.
    */
   public static UserAccountTypeEnum stringToValue(String value) {
        if (value == null) {
            Helper.ERRORLOG("Invalid User Account Type field value NULL. " +
                    "Falling back to default value '"+ UserAccountTypeEnum.defaultValue() + "'");
            return UserAccountTypeEnum.defaultValue();
        } else if (UserAccountTypeEnum.webservice.name().equals(value)) {
            return UserAccountTypeEnum.webservice;
        } else if (UserAccountTypeEnum.regular.name().equals(value)) {
            return UserAccountTypeEnum.regular;
        } else {
            Helper.ERRORLOG("Invalid User Account Type field value '" + value + "'. " +
                    "Falling back to default value '" + UserAccountTypeEnum.defaultValue() + "'");
            return UserAccountTypeEnum.defaultValue();
        }
    }

    public static String valueToString(UserAccountTypeEnum value) {
        if (value == null) {
            // Null converts to the default's name, matching how stringToValue treats null.
            return UserAccountTypeEnum.defaultValue().name();
        }
        return value.name();
   }
}
