package mellevex.types.enumeration;

import com.calretro.pacs.app.broker.table.internals.imtables.ConfigFileResultImpl;

import mellevex.util.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * STRL: an enumeration whose values are the configured value list of the field, STRL.lst in the
 * user's type configuration folder, else in the system's (one value a line, the lists that the
 * custom label settings edit).
 */
public class IMTypeSTRL extends IMTypeEnum {
    static final String LIST_FILE = "STRL.lst";

    public String[] enumValues() {
        String content = Helper.readTextFile(ConfigFileResultImpl.getUserTypeConfDir() + "/" + LIST_FILE);
        if (content == null) {
            content = Helper.readTextFile(ConfigFileResultImpl.getSystemTypeConfDir() + "/" + LIST_FILE);
        }
        List<String> values = new ArrayList<String>();
        if (content != null) {
            for (String line : content.split("\n")) {
                if (line.trim().length() > 0) {
                    values.add(line.trim());
                }
            }
        }
        return values.toArray(new String[0]);
    }
}
