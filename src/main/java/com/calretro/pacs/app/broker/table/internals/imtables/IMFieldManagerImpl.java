/*
 * Field manager for image tables that adds table filtering, sortability, filterability and DICOM
 * query building on top of IMBaseFieldManagerImpl. The constructors all funnel into one that
 * stores the table names and extra field ids and then runs initFieldManager.
 * createOrClauseFromTableNames turns those stored lists into one bracketed OR condition.
 * getDicomQuery walks a Properties of field-to-filter pairs and asks getDicomQueryEntry for each
 * clause; that method picks an IMType from the field's tag and VR.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.types.IMType;
import mellevex.util.Helper;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class IMFieldManagerImpl extends IMBaseFieldManagerImpl
  implements DCMFilter, IMFieldManager
{
  public static final String SUB_LEVEL_REPORT = "REPORT";
  public static final String SUB_LEVEL_OBJECT = "OBJECT";

  /**
   * Construct the OR clause from a list of tables --
   * here we have a list of bracketed COLIDS if we use
   * extra fields.
   */
  protected String createOrClauseFromTableNames()
  {
    // Each table adds " or TABLENAME='x'" and each extra field adds " or COLID='y'". For tables A
    // and B this gives "(TABLENAME='A' or TABLENAME='B')".
    String orClause = "";
    if (m_tableNames != null)
    {
      for (int i=0; i < m_tableNames.length; i++)
        orClause += " or TABLENAME='" + m_tableNames[i] + "'";
    }
    if (m_extraFields != null)
    {
      for (int i=0; i < m_extraFields.length; i++)
        orClause += " or COLID='" + m_extraFields[i] + "'";
    }
    // substring(4) drops the leading " or "; with no tables and no extra fields the result stays
    // empty, without brackets.
    if (! "".equals(orClause))
      orClause = "(" + orClause.substring(4) + ")";
    return orClause;
  }

  protected void initFieldManager(String fieldTable, String typeTable)
  {
    try
    {
      super.initFieldManager(fieldTable, typeTable);

      Set<String> tables = new HashSet<String>();
      tables.add("Dcobject");
      tables.add("QR");
    }
    catch(Throwable th)
    {
      // Failures are only logged, so construction still completes with whatever the parent set up.
      Helper.DEBUG("IMFieldManager.initIMFieldManager", Helper.throwable2String(th));
    }
  }
  public IMFieldManagerImpl()
  {
    this(FIELDS_TBL, TYPES_TBL);
  }
  public IMFieldManagerImpl(String fieldTable, String typeTable)
  {
    this(fieldTable, typeTable, ((String[]) null), null);
  }
  public IMFieldManagerImpl(String fieldTable, String typeTable,
                            String[] tableNames)
  {
    this(fieldTable, typeTable, tableNames, null);
  }
  public IMFieldManagerImpl(String fieldTable, String typeTable,
                            String tableName)
  {
    this(fieldTable, typeTable, new String[]{tableName}, null);
  }
  public IMFieldManagerImpl(String fieldTable, String typeTable,
                            String[] tableNames, String[] extraFields)
  {
    // Both lists are stored before initFieldManager runs, so anything it reads during
    // initialization already sees them.
    m_tableNames = tableNames;
    m_extraFields = extraFields;
    initFieldManager(fieldTable, typeTable);
  }
  public IMFieldManagerImpl(String fieldTable, String typeTable,
                            String tableName, String[] extraFields)
  {
    this(fieldTable, typeTable, new String[]{tableName}, extraFields);
  }
  public IMFieldManagerImpl(String tableName)
  {
    this(FIELDS_TBL, TYPES_TBL, tableName);
  }
  public IMFieldManagerImpl(String[] tableNames)
  {
    this(FIELDS_TBL, TYPES_TBL, tableNames);
  }
  public boolean isSortable(String field)
  {
    Set<String> tables = getTableNames(field);
    if (tables == null)
    {
      return false;
    }
    // A field is sortable unless "Dcobject" is its one and only table. A null table set means not
    // sortable.
    boolean result = ((tables.size() != 1) ||
                      (! tables.contains("Dcobject")));
    return result;
  }
  public boolean isFilterable(String field)
  {
    return ! "IMSZ".equals(field);
  }
  public String getFieldSubLevel(String field)
  {
    if ("STAT".equals(field) ||
        "SCHD".equals(field) ||
        "PRST".equals(field))
        return SUB_LEVEL_REPORT;
    return SUB_LEVEL_OBJECT;
  }
  /**
   * We figure out which IMType to use from
   * the field id and its VR, then let it
   * build the query clause.
   */
  public String getDicomQueryEntry(Session session,
                                   String filter, String field)
  {
    String tag = getDicomTag(field);
    // "DATE" always uses this combined tag, even when getDicomTag finds none for it.
    if ("DATE".equals(field))
      tag = "(0008,0020_0008,0030)";
    // Fields without a tag add nothing to the query.
    if ((tag == null) || ("".equals(tag)))
      return "";
    String vr = getVR(field);
    IMType it = IMType.getTypeFor(field, vr);
    return it.createQRClause(session, tag, filter);
  }
  public String getDicomQuery(Session session, Properties filters)
  {
    String result = "";
    for (Enumeration e=filters.propertyNames(); e.hasMoreElements(); )
    {
      String field = (String) e.nextElement();
      String filter = filters.getProperty(field);

      // Clauses are joined with no separator, so each IMType clause must carry its own delimiting.
      result += getDicomQueryEntry(session, filter, field);
    }
    return result;
  }
}
