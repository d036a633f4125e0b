/*
 * Report status type built on the "st" type. It offers only that type's image value set. Field
 * text uses the parent's display text, HTML-encoded for display, and no select field is printed.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

public class IMTypeRPST extends IMTypest {

  public IMTypeRPST() {
  }

  /**
   * array of possible enum strings
   */
  @Override
  public String[] enumValues() {
    // Uses the parent's image value set rather than its normal enum values.
    return super.enumImageValues();
  }

  @Override
  public String displayFieldText(Session session, String value, String colid, Properties extraParams ){
    // colid and extraParams are ignored; the text depends only on the value.
    return super.displayText(session, value);
  }

  @Override
  public String displayField(String value, String colid, Result resultSet, Properties extraParams, Session session ){
    // Encodes the text so it is safe to insert as HTML text.
    return Helper.htmlEncode(displayFieldText(session, value, colid, extraParams));
  }

  /**
   * Not used here
   */
  @Override
  public void printSelectField(PrintWriter out, String name, String table,
                               String accessFilterClause, IMBaseFieldManager fm)
          throws IOException {
    // Prints only a non-breaking space in place of a select field.
    out.print("&nbsp;");
  }
}
