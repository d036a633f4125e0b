/*
 * Enumerates the worklist action filter values: every ActionType name except UNKNOWN. Known names
 * are displayed through localized message keys, and a stored field value's backslash separators
 * are displayed as semicolons.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;


public class IMTypeLACS extends IMTypeEnum {

    static {
        // The string has the form that Class.toString gives for this class, which is the form the
        // shared STRING_ARRAY_TYPES registry holds.
        STRING_ARRAY_TYPES.add("class mellevex.types.enumeration.IMTypeLACS");
    }

    protected static final String[] valueRange;
    static {
        // Keeps the ActionType declaration order and skips only UNKNOWN.
        List<String> atList = new ArrayList<String>();
        for (ActionType at : ActionType.values()) {
            if (at != ActionType.UNKNOWN) {
                atList.add(at.name());
            }
        }
        valueRange = atList.toArray(String[]::new);
    }
    
    /**
     * Maps an ActionType name to its message key; DELETE is shown with the purge key. Names that
     * have no entry look up a null key.
     */
    protected final static Map<String,String> localizedActionMap = new HashMap<>();
    static {
        localizedActionMap.put(ActionType.COMPRESS.name(), "ACTIONS_COMPRESS");
        localizedActionMap.put(ActionType.COMPRESS_DATA.name(), "ACTIONS_COMPRESS_DATA");
        localizedActionMap.put(ActionType.COPY.name(), "ACTIONS_COPY");
        localizedActionMap.put(ActionType.DELETE.name(), "ACTIONS_PURGE");
        localizedActionMap.put(ActionType.EDIT.name(), "ACTIONS_EDIT");
        localizedActionMap.put(ActionType.FORWARD.name(), "ACTIONS_FORWARD");
        localizedActionMap.put(ActionType.NOTIFY.name(), "ACTIONS_NOTIFY");
        localizedActionMap.put(ActionType.PREFETCH.name(), "ACTIONS_PREFETCH");
        localizedActionMap.put(ActionType.PRINT_REP.name(), "ACTIONS_PRINT_REPORT");
        localizedActionMap.put(ActionType.RETRIEVE.name(), "ACTIONS_RETRIEVE");
        localizedActionMap.put(ActionType.STOP_SENDING_UPDATES.name(), "ACTIONS_STOP_SENDING_UPDATES");
        
    }

    @Override
    public String[] enumValues() {
        return valueRange;
    }
    
    @Override
    public String displayText(Session session, String value) {
        if (null == value || value.length() == 0)
            return "";
        // An unmapped value passes null to getSimpleMessage. Whenever no message comes back, the
        // error is logged and the raw value is shown instead.
        String localizedAction = LocalizedMessage.getSimpleMessage(localizedActionMap.get(value));
        if (localizedAction != null)
            return localizedAction;
        
        Helper.ERRORLOG("IMTypeLACS","Unable to localize otherlist worklist action filter value "+value+"!");
        return value;
    }
    
    @Override
    public String displayFieldText(Session session, String value, String colid, Properties extraParams) {
        if (value == null)
            return "";
        // Stored multi-values are separated by backslashes; for example, "COPY\FORWARD" is
        // displayed as "COPY;FORWARD".
        return value.replace('\\', ';');
    }
}
