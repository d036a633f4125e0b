/*
 * Holds a resource location with its status and pre-status codes. m_lastChecked is stamped at
 * creation and stays package-visible and non-final, so code in the same package can update it.
 */
package mellevex.repohandler;

public class ResourceLocationResult
{
  public final String m_location;
  public final int m_status;
  public final int m_preStatus;
  long m_lastChecked;

  public ResourceLocationResult(String location, int status, int preStatus)
  {
    m_location = location;
    m_status = status;
    m_preStatus = preStatus;
    m_lastChecked = System.currentTimeMillis();
  }

  @Override
  public String toString()
  {
    return "ResourceLocationResult( " + (m_location==null ? "null" : ("\"" + m_location + "\"")) + ", " + m_status + " ), " + m_preStatus +" )";
  }
  
}
