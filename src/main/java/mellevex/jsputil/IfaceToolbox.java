package mellevex.jsputil;

import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IfaceToolbox
{

  public enum ErrorMode
  {
    TEXT(false, false), XML(true, false), XML_FULL(true, true);
    boolean m_isXML;
    boolean m_isFullMode;

    ErrorMode(boolean isXML, boolean isFullMode)
    {
      m_isXML = isXML;
      m_isFullMode = isFullMode;
    }

    boolean isXML()
    {
      return m_isXML;
    };
  
    boolean isFullMode()
    {
      return m_isFullMode;
    };
  }

  
  /**
   * Creates a text file with the specified prefix and contents in the
   * TMP directory.
   * @param content the contents of the text file.  If <code>null</code>,
   * then an empty text file is created.
   * @param prefix the first part of the file name that will be created.
   * The file name will be in the format <code>prefix</code>xxxx.txt,
   * where xxxx is a system-generated random identifier.
   * @return the filename in the TMP dir, of the temp file, 
   * for example, for prefix = dicomstudy, the filename might be:
   * /tmp/dicomstudy23463.txt
   * @throws IOException
   */ 
  public static String createTmpFile(String content,String prefix) throws IOException
  {
    File tmpFile = File.createTempFile(prefix, ".txt", new File(IMEnvBase.getEnv("TMP")));
    if( content != null )
    {
      FileWriter writer = new FileWriter(tmpFile);
      writer.write(content);
      writer.close();
    }
    return tmpFile.getPath();
  }

  public static Properties processParameters(HttpServletRequest request, IMFieldManager fm, String[] fields)
  {
    Properties prp = new Properties();
    try
    {
      for (int i=0;i<fields.length;i++)
      {
        String strValue = fm.convertInputField( request.getParameterMap(), fields[i] );
        if (strValue == null )
        {
          // now try the old way
          IMType type = IMType.getTypeFor("");
          strValue = type.convertInputField(request.getParameterMap(), fields[i], true);
        }
        if (strValue != null)
        {
          prp.setProperty(fields[i], strValue);
        }
      }
    } catch (Throwable e)
    {
      // ignored: return what was collected so far
    }
    return prp;
  }

  /**
   * @param IPAddress:
   * 
   *     the IP address whose managed groups we are looking for
   * @return List:
   * 
   *     A list of managed group ids, as strings
   */
  public static List<String> getManagedGroupIDsForIP(String IPAddress)
  {
    IMProperties ipPrp = new IMProperties();
    try
    {
      if (new File(IMEnvBase.getEnv("IFACE_VAR") + "/managedgroups.cfg").exists())
          ipPrp.recRead(IMEnvBase.getEnv("IFACE_VAR") + "/managedgroups.cfg");
    } catch (Throwable th)
    {
      // OK, we are done
      return null;
    }
    List<String> groups = new ArrayList<String>();
    String result = null;
    long resMask = -1;
    try
    {
      IPMask remoteIP = new IPMask(IPAddress);
      for (Enumeration<?> e = ipPrp.propertyNames(); e.hasMoreElements();)
      {
        String ipRange = (String) e.nextElement();
        IPMask range = new IPMask(ipRange);
        if (range.contains(remoteIP))
        {
          long mask = range.getMask();
          if (mask > resMask)
          {
            result = ipPrp.getProperty(ipRange);
            resMask = mask;
          }
        }
      }
    } catch (Throwable e)
    {
      // ignored: use the best match found so far
    }
    if (result != null)
    {
      StringTokenizer st = new StringTokenizer(result, ",");
      while (st.hasMoreTokens())
      {
        String group = st.nextToken().trim();
        Helper.DEBUG("group added:" + group);
        groups.add(group);
      }
      return groups;
    }
    return null;
  }

  /**
   *
   * @param session a non-<code>null</code> session.
   * @param dotcomOnly whether to make the registration check only for dotcom
   *          mode or not.
   * @return always <code>true</code>.
   * @throws IMException
   */
  static public boolean isRegOK(Session session, boolean dotcomOnly) throws IMException
  {
	    return true ;
	  }
  
  /**
   *
   * @param session a non-<code>null</code> session.
   * @return always <code>true</code>.
   * @throws IMException
   */
  static public boolean isRegOK(Session session) throws IMException
  {
    return isRegOK(session, false);
  }

  /**
   * Send to the user a redirect HTML page, which redirects to the
   * main/login.jsp page with correct parameters.
   *
   * @param params a non-<code>null</code> set of application parameters.
   * @param requestInfo a non-<code>null</code> context of the client's request
   *          that contains the method <code>getHttpxHost()</code>.
   * @param location a non-<code>null</code> URI of the next HTML/JSP page
   *          that will be loaded after successful login.
   * @param response a non-<code>null</code> place to send the HTML/redirect page.
   * @throws IOException if there is a problem with sending the redirect to the client.
   */
  static public void loginAndRedirect(final Map<String, String[]> params, final RequestInfo requestInfo,
    final String location, final HttpServletResponse response) throws IOException
  {
    String regUser = MahagoniToolbox.getValue(params, "cUser");
    if (regUser == null)
    {
      response.sendRedirect(location);
      return;
    }
    String regPasswd = MahagoniToolbox.getValue(params, "cPasswd");
    if (regPasswd == null)
    {
      regPasswd = "";
    }
    String rq = requestInfo.getHttpxHost()
        + "/main/login.jsp?reg_user=" + Helper.URLEncodeUTF8(regUser)
        + "&reg_passwd=" + Helper.URLEncodeUTF8(regPasswd)
        + "&reg_dest=" + Helper.URLEncodeUTF8(location);
    response.sendRedirect(rq);
  }

  public static void openXMLResult(final Session session, final PrintWriter out) throws IOException
  {
    out.println("<result>");
    out.print(" <userid>");
      out.print(Helper.htmlEncode(session.getUser().getUserId()));
    out.println("</userid>");
  }

  public static void closeXMLResult(final PrintWriter out) throws IOException
  {
    out.println("</result>");
  }

  public static void printXMLErrors(final Session session, Collection<String> errorMsgs, final boolean isFullResult)
    throws IOException
  {
  }

  public static void printErrors(final Session session, Collection<String> errorMsgs) throws IOException
  {
  }

  public static void printXMLError(final Session session, final PrintWriter out, final String errorMsg, final boolean isFullResult)
    throws IOException
  {
    if (isFullResult)
    {
      openXMLResult(session, out);
    }
    out.print(" <error><message>");
      out.print(Helper.htmlEncode(errorMsg));
    out.println("</message></error>");
    if (isFullResult)
    {
      closeXMLResult(out);
    }
  }

  public static void printError(final Session session, final PrintWriter out, final String errorMsg) throws IOException
  {
    out.println("#USERID: " + session.getUser().getUserId());
    out.println("#RESULT: FAILED");
    out.println("#ERROR: " + errorMsg);
  }

  public static void printError(final Session session, final PrintWriter out, final String errorMsg, ErrorMode mode) throws IOException
  {
    if (mode.isXML())
    {
      printXMLError(session, out, errorMsg, mode.isFullMode());
    }
    else
    {
      printError(session, out, errorMsg);
    }
  }

  public static void printXMLWarning(final Session session, final String warning) throws IOException
  {
  }

  public static void printXMLOK(final Session session, Collection<String> warnings, final boolean isFullResult) throws IOException
  {
  }

  public static void printOK(final Session session, Collection<String> warnings) throws IOException
  {
  }

  public static void printOK(final Session session) throws IOException
  {
    printOK(session, null);
  }

  public static void printResult(final Session session, String content) throws IOException
  {
  }
  
  public static void printXMLTag(final PrintWriter out, final String tag, final String value) throws IOException
  {
    if (value == null)
    {
      out.print("<");
      out.print(tag);
      out.print("/>");
      return;
    }
    out.print("<");
    out.print(tag);
    out.print(">");
      out.print(Helper.htmlEncode(value));
    out.print("</");
    out.print(tag);
    out.print(">");
  }
  
  public static void printXMLTagln(final PrintWriter out, final String tag, final String value) throws IOException
  {
    if (value == null)
    {
      out.print("<");
      out.print(tag);
      out.println("/>");
      return;
    }
    out.print("<");
    out.print(tag);
    out.print(">");
      out.print(Helper.htmlEncode(value));
    out.print("</");
    out.print(tag);
    out.println(">");
  }
}
