/*
 * Field manager for the "Orders" table. ONUM is marked as an extra field that needs no database
 * access. Quick search uses the standard quick-search fields plus ONUM and PSYU. Values are
 * displayed through the IMType chosen by the field's VR, with a non-breaking space for empty
 * values.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.OrderFieldManager;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnvBase;
import mellevex.types.IMType;
import mellevex.types.quicksearch.IMTypeQSRC;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class OrderFieldManagerImpl extends IMFieldManagerImpl implements OrderFieldManager {
  /**
   * isExtraField matches by equals against each entry, so a null or unknown field gives false.
   */
  static String[] EXTRAFIELDS = new String[] { "ONUM" }; // extra fields not requiring any database access

  public static boolean isExtraField(String field) {
    for (int i = 0; i < EXTRAFIELDS.length; i++)
      if (EXTRAFIELDS[i].equals(field))
        return true;

    return false;
  }

  // The fields always displayed for Quicksearch
  @Override
  public List<String> getQuickSearchFields() {
    IMTypeQSRC dbType = new IMTypeQSRC();
    // Copied into an ArrayList because the list from Arrays.asList has a fixed size, and the adds
    // below would throw UnsupportedOperationException.
    List<String> result = new ArrayList<String>(Arrays.asList(dbType.getQsFields()));
    // add orderlist specific fields
    result.add("ONUM");
    result.add("PSYU");
    return result;

  }

  public OrderFieldManagerImpl() {
    super(IMEnvBase.getEnv("FIELDSTBL"), IMEnvBase.getEnv("TYPESTBL"), "Orders");
    m_filterMode = 0;
  }

  @Override
  public String getTableName(String field) {
    // Every field maps to the same table, whatever its name.
    return "Orders";
  }

  @Override
  public String display(String value, String field, Result result, Properties extraProperties, Session session) {
    // Null or empty values give "&nbsp;", so the cell is not rendered empty.
    if (value == null || "".equals(value))
      return "&nbsp;";

    String vr = getVR(field);
    IMType dct = IMType.getTypeFor(field, vr);
    return dct.displayField(value, field, result, extraProperties, session);
  }

  // TODO: impl display multi field.

  @Override
  public String display(String[] values, String field, Result result, Properties extraProperties, Session session) {
    if (values == null)
      return "&nbsp;";

    // Only the first value is displayed; the others are ignored.
    return display(values[0], field, result, extraProperties, session);
  }

}
