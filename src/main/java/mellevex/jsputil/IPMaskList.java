package mellevex.jsputil;

import mellevex.exception.IMException;
import mellevex.util.Helper;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.StringTokenizer;

/**
 * List of IPMasks, where each IPMask can have
 * multiple "exeption" IPMasks.
 *  
 *  
 *               A <-- IPMaskList
 *              /
 *      B      e1   <- exceptions of A
 *     /
 *   e2        f     <- e2 is subnet of B,
 *  /         /       which is subnet of A, 
 * c        e2       and is also subnet of f,
 *  \                 which is exception of A.
 *   d
 *   
 **/

public class IPMaskList
{

  // Root list of the top-level masks
  LinkedList<IPMaskWithExceptions> m_rootList;

  StringBuffer m_parseResults;

  private int m_errorLevel = 0;
  
  /**
   * @return 0 = OK
   *         1 = Warning
   *         2 = Disaster!
   */
  public int getErrorLevel()
  {
    return m_errorLevel;
  }

  /**
   * 
   * @param ipmask
   *          one rule per line; each leading '-' makes the rule an
   *          exception one level deeper than the rule above it.
   *          Lines starting with '#' are ignored.
   *          
   */
  public IPMaskList(String ipmask)
  {
    ipmask = Helper.replace(ipmask, "\r", "");

    IPMaskWithExceptions currentNode = null;
    int currentLevel = 0;
    m_rootList = new LinkedList<IPMaskWithExceptions>();
    StringTokenizer st = new StringTokenizer(ipmask, "\n");
    IPMaskWithExceptions ip; 
    m_parseResults = new StringBuffer("");
    while (st.hasMoreElements())
    {
      String s = st.nextToken();
      if (s.charAt(0) == '#')
      {
        continue;
      }

      // count the '-' at front
      int level;
      for (level = 0; level < s.length() && s.charAt(level) == '-'; level++)
      {
        ; // just loop
      }

      // # of '-' cannot increase faster than by 1:
      if (level > currentLevel)
      {
        m_errorLevel = 2;
        m_parseResults.append("<FONT color=red>"+Helper.htmlEncode(s)+" &lt;-- exception level too deep</FONT><BR>\n");
        continue;
      }
      // climb back up to the node that is the parent at this level
      for (; level < currentLevel; currentLevel--)
      {
        currentNode = currentNode.getParent();
      }
      ip =  null;
      try
      {
        ip = new IPMaskWithExceptions(s.substring(level), currentNode);
      } catch (NumberFormatException e)
      {
        m_errorLevel = 2;
        m_parseResults.append("<FONT color=red>"+Helper.htmlEncode(s)+" &lt;-- cannot parse rule</FONT><BR>\n");
        continue;
      } catch (IMException e)
      {
        m_errorLevel = 2;
        m_parseResults.append("<FONT color=red>"+Helper.htmlEncode(s)+" &lt;-- cannot parse rule: "+ Helper.htmlEncode(String.valueOf(e.getMessage())) +"</FONT><BR>\n");
        continue;
      }
      
      
      LinkedList<IPMaskWithExceptions> list = (currentNode == null)? 
          m_rootList : currentNode.getExceptionList();
      String warning = "";
      for ( ListIterator<IPMaskWithExceptions> li = list.listIterator() ; li.hasNext(); )
      {
        // New node should be disjoint from all siblings
        IPMaskWithExceptions existing = li.next();
        if ( ip.contains(existing) || existing.contains(ip))
        {
          m_errorLevel = Math.max(m_errorLevel, 1);
          warning = "<FONT color=red> &lt;-- (warning) not disjoint from "
               + existing.toString() + "</FONT>";
        }
      }
      
      if (currentNode != null)
      {
        if (!currentNode.contains(ip))
        {
          m_errorLevel = 2;
          m_parseResults.append("<FONT color=red>"+Helper.htmlEncode(s)+" &lt;-- not subset of parent</FONT><BR>\n");
          continue;
        }
        else if (ip.contains(currentNode))
        {
          m_errorLevel = 2;
          m_parseResults.append("<FONT color=red>"+Helper.htmlEncode(s)+" &lt;-- same as parent</FONT><BR>\n");
          continue;
        }
      }

      list.add(ip);
      for (int j=0;j<level;j++) 
      {
        m_parseResults.append("-");
      }
      m_parseResults.append(ip.toString() + warning + "<BR>\n");
      currentNode = ip;
      currentLevel++;
    }

  } // init
  
  public String getParseResults()
  {
    return m_parseResults.toString();
  }
  
  boolean contains(LinkedList<IPMaskWithExceptions> l, IPMask smaller)
  {
    for (ListIterator<IPMaskWithExceptions> li = l.listIterator(); li.hasNext();)
    {
      IPMaskWithExceptions ip = li.next();
      if (ip.contains(smaller))
      {
        //  yes if not in ip's exceptions:
        return ! contains(ip.getExceptionList(), smaller);
      }
    }
    return false; // no
  }

  
  public boolean contains(IPMask smaller)
  {
    return contains(m_rootList, smaller);
  }
  
  public boolean contains(String smaller)
  {
    IPMask ip;
    try
    {
      ip = new IPMask(smaller);
    } catch (IMException e)
    {
      Helper.DEBUG("IPMaskList.contains", Helper.throwable2String(e));
      return false;
    } catch (NumberFormatException e)
    {
      Helper.DEBUG("IPMaskList.contains", Helper.throwable2String(e));
      return false;
    }
    return contains(m_rootList, ip);
  }


  
} // class IPMaskList
