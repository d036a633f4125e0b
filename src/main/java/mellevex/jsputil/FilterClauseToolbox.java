/*
 * Builds an SQL filter fragment from properties that map colids to filter values. For each colid,
 * its IMType renders an AND clause from the filter, the database name, the VR and the calculated
 * flag. The clauses are joined in the order of the property enumeration.
 */
package mellevex.jsputil;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.types.IMType;

import java.util.Enumeration;
import java.util.Properties;

/*
 * Converts a set of colids with associated values into an SQL ANDs concatenation.
 */
public class FilterClauseToolbox
{

    public static String createFilterClause(Session session , Properties filterProp)
    {
        String filterAnds = "";
        Enumeration<?> eFilter = filterProp.propertyNames();
        while (eFilter.hasMoreElements())
        {
            String colid = (String) eFilter.nextElement();
            String filter = filterProp.getProperty(colid);
            String dbname = IMBaseFieldManagerImpl.staticGetDbName(colid);
            IMType df = IMType.getTypeForColid(colid);
            // Fragments are appended with no separator, so each fragment's own text decides how
            // they join; empty properties return an empty string.
            filterAnds +=
                  df.filterSQLClauseAND(session,
                                        IMBaseFieldManagerImpl.staticGetVR(colid),
                                        dbname,
                                        filter,
                                        IMBaseFieldManagerImpl.staticIsCalculated(colid));
        }
        return filterAnds;
    }

}
