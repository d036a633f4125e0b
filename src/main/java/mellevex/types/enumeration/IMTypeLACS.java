/*
 * Offers the names of every ActionType constant except UNKNOWN and TEST as enum values. The class
 * registers itself as a string-array type when it loads. Each value is displayed through a
 * localization key taken from a fixed map. When the key or its translation is missing, it logs an
 * error and shows the raw value.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Otherlist worklist action filter type
 */
public class IMTypeLACS extends IMTypeEnum {

  static {
    // Registered by the Class.toString() form ("class " plus the full name), so any lookup must
    // use that same form.
    STRING_ARRAY_TYPES.add(IMTypeLACS.class.toString());
  }

  protected final static String[] valueRange;

  protected final static Map<String, String> localizedActionMap;

  static {
    // Values keep the declaration order of ActionType.values(), minus the two excluded constants.
    List<String> atList = new ArrayList<>();
    for (com.calretro.pacs.modules.gwt.descriptors.action.ActionType at : com.calretro.pacs.modules.gwt.descriptors.action.ActionType.values()) {
      if (at != com.calretro.pacs.modules.gwt.descriptors.action.ActionType.UNKNOWN && at != com.calretro.pacs.modules.gwt.descriptors.action.ActionType.TEST) {
        atList.add(at.name());
      }
    }
    valueRange = atList.toArray(String[]::new);
    //make sure we have a mapping for every value in off ActionType
    localizedActionMap = new HashMap<String, String>();
    localizedActionMap.put(com.calretro.pacs.modules.gwt.descriptors.action.ActionType.COMPRESS_DATA.name(), "ACTIONS_COMPRESS_DATA");
    localizedActionMap.put(com.calretro.pacs.modules.gwt.descriptors.action.ActionType.COPY.name(), "ACTIONS_COPY");
    // DELETE is shown with the purge text, not a delete text.
    localizedActionMap.put(com.calretro.pacs.modules.gwt.descriptors.action.ActionType.DELETE.name(), "ACTIONS_PURGE");
    localizedActionMap.put(com.calretro.pacs.modules.gwt.descriptors.action.ActionType.EDIT.name(), "ACTIONS_EDIT");
    localizedActionMap.put(com.calretro.pacs.modules.gwt.descriptors.action.ActionType.FORWARD.name(), "ACTIONS_FORWARD");
    localizedActionMap.put(com.calretro.pacs.modules.gwt.descriptors.action.ActionType.NOTIFY.name(), "ACTIONS_NOTIFY");
    localizedActionMap.put(com.calretro.pacs.modules.gwt.descriptors.action.ActionType.PREFETCH.name(), "ACTIONS_PREFETCH");
    localizedActionMap.put(com.calretro.pacs.modules.gwt.descriptors.action.ActionType.PRINT_REP.name(), "ACTIONS_PRINT_REPORT");
    // REHEAT uses the prepare-study text.
    localizedActionMap.put(com.calretro.pacs.modules.gwt.descriptors.action.ActionType.REHEAT.name(), "ACTIONS_PREPARE_STUDY");
    localizedActionMap.put(com.calretro.pacs.modules.gwt.descriptors.action.ActionType.RETRIEVE.name(), "ACTIONS_RETRIEVE");
    localizedActionMap.put(com.calretro.pacs.modules.gwt.descriptors.action.ActionType.STOP_SENDING_UPDATES.name(), "ACTIONS_STOP_SENDING_UPDATES");
  }

  public IMTypeLACS(){
  }

  @Override
  public String[] enumValues() {
    return valueRange;
  }

  @Override
  public String displayText(Session session, String value ){
    // Null or empty shows as an empty string, with no lookup or logging.
    if (null == value || 0 == value.length()) return "";
    String locId = localizedActionMap.get(value);
    if (null != locId && locId.length() != 0) {
      String localizedAction = LocalizedMessage.getSimpleMessage(locId);
      if (localizedAction != null) {
        return localizedAction;
      } else {
        Helper.ERRORLOG("IMTypeLACS", "Unable to localize otherlist worklist action filter value "+value+"!");
      }
    } else {
      Helper.ERRORLOG("IMTypeLACS", "Missing entry in localizedActionMap for '"+value+"'!");
    }
    // Both the missing-key and the missing-translation cases end up here.
    return value;//better something than nothing, rather return the unlocalized value than throwing an exception.
  }

  @Override
  public String displayFieldText(Session session, String value, String colid, Properties extraParams ) {
    if(value == null) return "";
    // Multi-valued fields store backslash-separated names; "COPY\FORWARD" displays as
    // "COPY;FORWARD".
    return value.replace('\\',';');
  }
}
