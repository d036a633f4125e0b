/*
 * Orders rows or Result objects by a list of sort keys, such as "a_NAME" or "d_NAME". The
 * constructor turns each key into a field name, a direction, a comparison type taken from the
 * field manager's database type, and a position within m_fields. compareFieldArrays reads values
 * by that position and compareResults reads them by field name. Both walk the keys in order
 * through compareValues and stop at the first key that differs. Every step is traced into m_debug,
 * which getDebug hands out and then clears.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;

public class IMComparator
{
  int m_sortDepth;
  int[] m_sortType;
  int[] m_sortIndex;
  String[] m_sortField;
  boolean[] m_isDescending;
  String[] m_fields; // --- for Arrays.

  private static final int ST_INT = 1;
  private static final int ST_FLOAT = 2;
  private static final int ST_CHAR = 3;

  StringBuffer m_debug;

  protected IMComparator(String[] sort, IMBaseFieldManager fm,
                         String[] fields)
  {
    m_fields = fields;
    // -1 is kept when sort is null, so the loops in both compare methods never run and every pair
    // compares equal (0).
    m_sortDepth = -1;
    m_debug = new StringBuffer(256);
    if (sort != null)
    {
      m_sortDepth = sort.length;
      m_sortType = new int[ m_sortDepth ];
      m_sortField = new String[ m_sortDepth ];
      m_sortIndex = new int[ m_sortDepth ];
      m_isDescending = new boolean[ m_sortDepth ];
      for (int i=0; i<m_sortDepth; i++)
      {
        // The first two characters are a direction prefix: "d_PANM" gives field "PANM",
        // descending, and any other prefix ("a_PANM") gives ascending.
        String field = sort[i].substring(2);
        String type = fm.getDbType(field);
        m_isDescending[i] = sort[i].startsWith("d_");
        m_sortField[i] = field;
        // -1 when there is no field array or the field is absent from it; compareFieldArrays then
        // reads a null value for this key.
        m_sortIndex[i] = getIndex(field);
        // Any other type, including a null from getDbType, falls back to case-insensitive text
        // comparison.
        m_sortType[i] = "INT".equals(type) ? ST_INT :
                        "FLOAT".equals(type) ? ST_FLOAT : ST_CHAR;
        m_debug.append(i + ".: " + m_sortField[i] + " " +
                       m_sortIndex[i] + " " + m_sortType[i] + " " +
                       m_isDescending[i] + "\n");
      }
    }
  }
  private int getIndex(String field)
  {
    if (m_fields == null)
      return -1;      // --- basically an error condition
    for (int i=0; i < m_fields.length; i++)
      if (field.equals(m_fields[i]))
        return i;
    return -1;
  }
  private int compareValues(String val1, String val2, int depth)
  {
    int nReturn = 0;
    if (m_sortType[depth] == ST_INT)
    {
      int n1 = 0; int n2 = 0;
      // A null or unparseable number counts as 0, so "abc" and "0" compare equal.
      try { n1 = Integer.parseInt(val1); } catch(Throwable t) { }
      try { n2 = Integer.parseInt(val2); } catch(Throwable t) { }
      nReturn = (m_isDescending[depth] ? n2 - n1 : n1 - n2);
    }
    else if (m_sortType[depth] == ST_FLOAT)
    {
      int n1 = 0; int n2 = 0;
      // Floats are truncated to int before subtracting: 2.7 and 2.1 both become 2 and compare
      // equal, and 3.0 sorts after 2.9.
      try { n1 = (int)Double.parseDouble(val1); } catch(Throwable t) { }
      try { n2 = (int)Double.parseDouble(val2); } catch(Throwable t) { }
      nReturn = (m_isDescending[depth] ? n2 - n1 : n1 - n2);
    }
    else
    {
      // For text, a null value sorts before any non-null value when ascending and after it when
      // descending; two nulls are equal.
      if ((val1 != null) && (val2 != null))
      {
        nReturn = (m_isDescending[depth] ?
                   val2.compareToIgnoreCase(val1) :
                   val1.compareToIgnoreCase(val2));
      }
      else if (val1 != null)
        nReturn = (m_isDescending[depth] ? -1 : 1);
      else if (val2 != null)
        nReturn = (m_isDescending[depth] ? 1 : -1);
      else
        nReturn = 0;
    }
    return nReturn;
  }
  /**
   * Compare two field arrays on the sort fields.
   */
  protected int compareFieldArrays(String[] row1, String[] row2)
  {
    int nReturn = 0;
    for (int i=0; i < m_sortDepth; i++)
    {
      String val1 = null;
      // A -1 index or a row shorter than the index throws, and the throw is swallowed, leaving the
      // value null.
      try { val1 = row1[ m_sortIndex[i] ]; } catch(Throwable t) { }
      String val2 = null;
      try { val2 = row2[ m_sortIndex[i] ]; } catch(Throwable t) { }
      nReturn = compareValues(val1, val2, i);
      if (nReturn != 0)
        break;
    }
    return nReturn;
  }
  protected int compareResults(Result result1, Result result2)
  {
    int nReturn = 0;
    for (int i=0; i < m_sortDepth; i++)
    {
      // Values are looked up by field name with a null session, so the field array and m_sortIndex
      // play no part here.
      String val1 = result1.getValue(null, m_sortField[i]);
      String val2 = result2.getValue(null, m_sortField[i]);
      nReturn = compareValues(val1, val2, i);
      // One trace line per compared key, so the buffer grows on every call until getDebug empties
      // it.
      m_debug.append("Compare(" + i + ") [" +
                     val1 + "] <==> [" + val2 + "] == " + nReturn + "\n");
      if (nReturn != 0)
        break;
    }
    return nReturn;
  }
  public String getDebug()
  {
    String s = m_debug.toString();
    // Clearing after reading means each call returns only what was traced since the previous call.
    m_debug.setLength(0);
    return s;
  }
}
