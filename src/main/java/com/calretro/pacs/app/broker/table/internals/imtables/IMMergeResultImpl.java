/*
 * Merges several Result sets through MergeResultImpl, ordering them with an IMResultComparator.
 * initMerge builds the comparator from the table parameters' sort keys and the field manager, and
 * compare hands each pair to it. compare relies on initMerge having run first: its null checks
 * only write debug output and do not stop the call. The field-value getters return exactly what
 * the parent returns.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.MergeResultImpl;
import com.calretro.pacs.common.interfaces.result.IMMergeResult;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.services.usermanager.client.Session;

public class IMMergeResultImpl extends MergeResultImpl
  implements IMMergeResult
{
  int m_sortDepth = -1;
  int[] m_sortType = null;
  String[] m_sortField = null;
  boolean[] m_isDescending = null;
  IMResultComparator m_comparator;

  public IMMergeResultImpl(Result[] results, FieldManager fieldManager,
                           TableParams tableParams, String[] requiredFields)
  {
    super(results, fieldManager, tableParams, requiredFields);
  }
  protected int compare(Result r1, Result r2)
  {
    DEBUG("compare");
    if (r1 == null)
      DEBUG("r1 is NULL");
    if (r2 == null)
      DEBUG("r2 is NULL");
    if (m_comparator == null)
      DEBUG("comparator is NULL");
    // With a null comparator this call throws, since the checks above only log.
    int n = m_comparator.compare(r1, r2);
    // getDebug also clears the comparator's trace, so the trace does not keep growing over many
    // compares.
    DEBUG(m_comparator.getDebug());
    return n;
  }
  protected void initMerge()
  {
    DEBUG("initMerge()");
    String[] sort = getTableParams().getSort();
    // The field manager must implement IMBaseFieldManager, or this cast throws.
    IMBaseFieldManager fm = (IMBaseFieldManager) m_fieldManager;
    // A null sort array gives a comparator that treats every pair as equal.
    m_comparator = new IMResultComparator(sort, fm);
    DEBUG("END initMerge");
  }
  public String getFieldValue(Session session, String field,
                              String defaultValue)
  {
    String value = super.getFieldValue(session, field, defaultValue);
    return value;
  }
  public String[] getFieldValues(Session session, String field)
  {
    String[] values = super.getFieldValues(session, field);
    return values;
  }
}
