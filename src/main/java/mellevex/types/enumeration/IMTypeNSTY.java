/*
 * Takes its enum values from the NukedTypeEnum names and displays each one through the
 * localization key "NUKEDSTUDIES_NSTY_" plus the name.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.NukedTypeEnum;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.LocalizedMessage;

import java.util.ArrayList;
import java.util.List;

public class IMTypeNSTY extends IMTypeEnum {

  @Override
  public String[] enumValues() {
    // Builds a new array on every call, in enum declaration order.
    List<String> valueList = new ArrayList<>();
    for(NukedTypeEnum type : NukedTypeEnum.values()) {
      valueList.add(type.name());
    }
    return valueList.toArray(new String[]{});
  }

  @Override
  public String displayText(Session session, String value) {
    // Null or empty shows as "-".
    if(null == value || value.length() == 0) return "-";
    // valueOf throws IllegalArgumentException for a value that is not a NukedTypeEnum name.
    return LocalizedMessage.getSimpleMessage("NUKEDSTUDIES_NSTY_"+NukedTypeEnum.valueOf(value));
  }
}
