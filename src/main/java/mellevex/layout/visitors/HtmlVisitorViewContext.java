/*
 * Holds the state of one HTML view request. It keeps the servlet request, user session, context id
 * and integration flag given to the constructor, and builds a RequestInfo from that request.
 * Accessors read request parameters, the session's user and rights, and a lock id resolved from
 * both. Session variables start as an empty Properties and are replaced wholesale by the setter.
 */
package mellevex.layout.visitors;

import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.IMLock;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Context for a single HTML view
 */
@Deprecated
public class HtmlVisitorViewContext
{
  
    private RequestInfo requestInfo = null;
    // Liste des variables positionnées dans la session
	private Properties			 sessionVariables = new Properties() ; ;
	private HttpServletRequest   httpRequest ;
    private Session				 session ;
    private String				 contextId ;
    private boolean				 cIntegrated ;

    public HtmlVisitorViewContext( HttpServletRequest httpRequest, Session session, String contextId, boolean cIntegrated
  ) {
        
        // Built once here from the request; getBrowserInfo reads from it.
        this.requestInfo = new RequestInfo(httpRequest);
        
        this.httpRequest = httpRequest;
        this.session = session;
        this.contextId = contextId;
        this.cIntegrated = cIntegrated;
    }
    
    public RequestInfo getRequestInfo() {
        return this.requestInfo;
    }
    
    public BrowserInfo getBrowserInfo() {
        if (requestInfo == null) {
            return null;
        }
        else {
            return requestInfo.getBrowserInfo();
        }
    }
    
    public String getRequestParameter(String name) {
    	return httpRequest.getParameter(name);
    }
    public String getRequestParameter(String name, String def) {
    	// Only an absent parameter yields def; a present but empty value, as in "?x=", returns "".
    	if (null != httpRequest.getParameter(name))
    		return httpRequest.getParameter(name);
    
    	return def;
    }


	/*
	 * Positionner les variables de la session
	 */
	public void setSessionVariables(Properties sessVar) {
	    sessionVariables = sessVar;
	}

	/*
	 * Valeurs des variables de session
	 */
	public Properties getSessionVariables() {
	    return sessionVariables;
	}
  
	public HttpServletRequest getHttpRequest() {
		return httpRequest;
	}
  
	public String getContext() {
		return contextId;
	}

	
	public User getUser() {
		// User and rights are read from the Session passed to the constructor.
		return session.getUser();
	}

	public EffectiveRight getUserRights() {
		return session.getRights();
	}

	
	public Session getSession() {
		return session;
	}

	/**
	 * Fixed answers that do not depend on the request or session.
	 */
	public boolean isGetPbsServlet() {
		return false;
	}

	public String getCOp() {
		return "cOp";
	}

	public String getCOpOrig() {
		return "cOpOrig";
	}
	
	/** Returns the lock id resolved from the session and the request */
	public String getLockId(){
    return IMLock.getLockIDFromRequest( session, httpRequest, null);
	}
	
	/** Le C a-t-il intégré le RIS ? */
	public boolean getCIntegrated() {
		return this.cIntegrated;
	}

	public String getReferrerHost() {
		// Returns "" rather than null when the RefererHost parameter is absent.
		return getRequestParameter("RefererHost" , "");
	}
	
}
