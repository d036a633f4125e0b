package mellevex.jsputil;

import mellevex.exception.IMException;

import java.util.LinkedList;

class IPMaskWithExceptions extends IPMask
{
  /** A node connects an IPMask to its
   * exceptions.
   *     A  <--- this
   *    /
   *   e1    <--- exception
   *    \
   *     f   <--- exception
   *      
   *      A has 2 exceptions: e1 and f
   *      The exceptions are stored in the LinkedList.
   */
  IPMaskWithExceptions m_parent;
  LinkedList<IPMaskWithExceptions> m_exceptionList; 

  public IPMaskWithExceptions(String ipmask, IPMaskWithExceptions parent) throws IMException
  {
    super(ipmask);
    m_parent = parent;
    m_exceptionList = new LinkedList<IPMaskWithExceptions>();
  }

  public IPMaskWithExceptions getParent()
  {
    return m_parent;
  }
  
  public LinkedList<IPMaskWithExceptions> getExceptionList()
  {
    return m_exceptionList;
  }

}
