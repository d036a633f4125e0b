package mellevex.types.string;

import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.exception.IMException;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

/**
 * Text type for an id field. Editing shows a text box 16 wide with at most 64 characters, preceded
 * by the old value only in the normal edit case. Reading the submission turns a lone asterisk into
 * null.
 */
public class IMTypePAID extends IMTypeString {
  public String inputField(String colid, String value
                          , Properties extraParams, IMBaseFieldManager fieldManager
                          , boolean alwaysOpen, Session session)
    throws IOException {
    // Always-open forms and forms with EmptyInit skip the old-value part and show only the edit
    // box.
    if (alwaysOpen) {
      return inputTextEdit(colid, value, "16", "64", alwaysOpen);
    }

    if (extraParams.containsKey("EmptyInit")) {
      return inputTextEdit(colid, value, "16", "64", alwaysOpen);
    }
    
    return inputOldValue(colid, value, extraParams, false)
            + inputTextEdit(colid, value, "16", "64", alwaysOpen);

  }

  public String convertNewValue(Session session, Map<String,String[]> parameterMap, String colid) throws IMException {
    String newVal = MahagoniToolbox.getValue(parameterMap, "qe_"+colid);

    // Only an exact * maps to null; every other value, including empty text, is returned as read
    // from qe_<colid>.
    if ("*".equals(newVal)) return null;
    return newVal;
  }

}
