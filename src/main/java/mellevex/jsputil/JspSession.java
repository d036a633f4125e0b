package mellevex.jsputil;

import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.MultipartRequest;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JspSession
{
	private Properties m_sessionVariables = new Properties();
	
	/** Session information. */
	public final Session m_session;

	/** HTTP request information. */
	public final HttpServletRequest m_request;
	
	/** Browser information. */
	public final BrowserInfo m_browserInfo;

	/** Request information. */
	public final RequestInfo m_requestInfo;

	/** The HTTP response. */
	public HttpServletResponse m_response=null;

	/** The PrintWriter to send output. */
	public PrintWriter m_out=null;
	
	private static final String DISABLED = "null";

	/**
	 * The JspSession constructor
	 * @param session the current session.
	 * @param out the out of the JSP.
	 */
	public JspSession(Session session,
                    HttpServletRequest request,
                    HttpServletResponse response,
                    Writer out)
	{
		m_session = session;
		m_requestInfo = new RequestInfo(request);
		m_browserInfo = m_requestInfo.getBrowserInfo();
		m_request = request;
		m_response = response;
		m_out = new PrintWriter(out);
	}
	
	/**
	 * The JspSession constructor
	 * @param session the current session.
	 * @param request the HTTP request.
	 */
	public JspSession(Session session, HttpServletRequest request)
	{
		m_session = session;
		m_requestInfo = new RequestInfo(request);
		m_browserInfo = m_requestInfo.getBrowserInfo();
		m_request = request;
	}
	
	/**
	 * This constructor may be used if HTTP Request is not available.
	 * @param session the current session.
	 * @param requestInfo the request information (must not be <code>null</code>).
	 */
	public JspSession(Session session, RequestInfo requestInfo)
	{
		m_session = session;
		m_requestInfo = requestInfo;
		m_browserInfo = m_requestInfo.getBrowserInfo();
		m_request = null;
	}

  /**
   * Gets a variable from request.
   * @param par the variable name, a non-<code>null</code> string.
   * @return the values of all variables of the given name,
   * <code>null</code> if the variable doesn't exist
   * or there is no request at all.
   */
  public String[] getRequestVals(final String par)
  {
    return (m_request == null)? null : m_request.getParameterValues(par);
  }

  /**
   * Gets a variable from request.
   * @param par the variable name, a non-<code>null</code> string.
   * @return the value of the variable, <code>null</code> if the
   * variable doesn't exist or there is no request at all.
   */
  public String getRequestVal(String par)
  {
    return getRequestVal(par, null);
  }

  /**
   * Gets a variable from request.
   * @param par the variable name, a non-<code>null</code> string.
   * @param def the default value, can be with <code>null</code> value.
   * @return the value of the variable, <code>def</code> if the
   * variable doesn't exist or there is no request at all.
   */
  public String getRequestVal(String par, String def)
  {
    if (m_request == null)
    {
      return def;
    }
    String res = m_request.getParameter(par);
    return (res == null)? def : res;
  }

  public void setSessionVariables(Properties sessVar)
  {
    m_sessionVariables = sessVar;
  }

  public Properties getSessionVariables()
  {
    return m_sessionVariables;
  }

  public String getSessionVariable(String varName)
  {
    return getSessionVariable(varName, null);
  }

  public String getSessionVariable(String varName, String defVal)
  {
    return m_sessionVariables.getProperty(varName, defVal);
  }

  public void setSessionVariable(String varName, String value)
  {
    m_sessionVariables.setProperty(varName, value);
  }

  /**
   * Test whether this session has specific-type user's rights.
   * @param right a non-<code>null</code> type of the user's rights to test.
   * @return <code>true</code> if this session has rights of the given type,
   * <code>false</code> otherwise.
   */
  public boolean hasRight(Right right)
  {
    return m_session.getRights().hasRight(right);
  }

  public String getUserId()
  {
    return m_session.getUser().getUserId();
  }

  /**
   * Adds the session's authorization parameters to a proxied multipart request.
   * @param mpRequest the request to extend.
   */
  public void addToMultipartProxyRequest(MultipartRequest mpRequest)
  {
    if (mpRequest.getParameter("cSessionUser") != null)
    {
      // nothing to do if the user is sent in the request:
      return;
    }

    // Proxy mode: Append authorization information to form
    if (m_session.getUser().getUserId() == null)
    {
      return;
    }
    String sessionID = m_session.getSessionId();
    if (sessionID != null)
    {
      mpRequest.addParam("cSessionID", sessionID, 0);
    }

    mpRequest.addParam("cRegID", m_session.getUser().getUserId(), 0);

    if (!"true".equals(mpRequest.getParameter("cServerRequestor")))
    {
      mpRequest.addParam("cServerRequestor", "true", 0);
    }
  }

  /**
   * Gets the parameter value of the given button (clicked by user).
   *
   * @param buttonName a non-<code>null</code> name of the button,
   *          same as the name of the corresponding HTML FORM button element.
   * @return non-<code>null</code> common value of the button (visible to the user),
   *         if the button was clicked, <code>null</code> otherwise.
   */
  public String getButtonParam(String buttonName)
  {
    String result = m_request.getParameter(buttonName);
    if (DISABLED.equals(result))
    {
      result = null;
    }
    return result;
  }

  public boolean isButtonParam(String buttonName)
  {
    return getButtonParam(buttonName) != null;
  }

}
