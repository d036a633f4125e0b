/*
 * Mutable int holder; the two constants name 0 and 1, but setIntVal accepts any int.
 */
package mellevex.repohandler;

/**
 * PrerunStatus holds an integer status value.
 */
public class PrerunStatus
{
  public static final int NOTEXISTED = 0;
  public static final int EXISTED = 1;

  int m_intval;

  PrerunStatus(int intval)
  {
    m_intval = intval;
  }

  public int getIntVal()
  {
    return m_intval;
  }

  public void setIntVal(int intval)
  {
    m_intval = intval;
  }
}
