/*
 * Adapts IMComparator to java.util.Comparator for Result objects; since no field array is given,
 * ordering always goes through compareResults by field name.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;

import java.util.Comparator;

public class IMResultComparator extends IMComparator
  implements Comparator<Result>
{
  public IMResultComparator(String[] sort, IMBaseFieldManager fm)
  {
    super(sort, fm, null);
  }
  public int compare(Result result1, Result result2)
  {
    return compareResults(result1,result2);
  }
}
