/*
 * Supplies this field type's enumeration values from the field manager's archive list. Its select
 * and input fields render only a non-breaking space, and input conversion produces null.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.common.interfaces.table.ArchivesFieldManager;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;

import mellevex.exception.IMException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class IMTypeRSRC extends IMTypeEnum
{
  public String[] enumValues(IMBaseFieldManager fm)
  {
    // A manager that is not an ArchivesFieldManager and a null archive list both fall back to the
    // single value NonAFM. An empty archive list gives an empty array, so the result is never
    // null.
    if (!(fm instanceof ArchivesFieldManager))
    {
      return new String[] { "NonAFM" };
    }
    Vector<String> archives = ((ArchivesFieldManager)fm).listArchives();
    if (archives == null) return new String[] { "NonAFM" };
    return archives.toArray( new String[0] );
  }

  public void printSelectField(PrintWriter out, String name, String table, String accessFilterClause, IMBaseFieldManager fm)
    throws IOException
  {
    out.print("&nbsp;");
  }

  public String inputField(String field, String value, Properties extraPar, IMBaseFieldManager manager,
                           boolean doJS, com.calretro.pacs.services.usermanager.client.Session session)
    throws IOException
  {
    return("&nbsp;");
  }

  public String convertInputField(Map<String,String[]> parameters, String field, boolean isIface) throws IMException
  {
    // No parameter is read, so the result is null for any input.
    return(null);
  }
}
