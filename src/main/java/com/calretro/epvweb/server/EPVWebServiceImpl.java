/*
 * Handles the web viewer's server requests: one GET handler and RPC methods for study
 * descriptions, user start data and acknowledgement. doGet resolves a session from the request, or
 * falls back to the current session and user id. It then answers one kind of request, chosen by
 * parameter order: settings, hanging, layouts, a cross-server redirect for cStudy, then the study
 * description XML. Settings, layout and monitor lookups go to inherited methods.
 */
package com.calretro.epvweb.server;

import com.calretro.epvweb.client.EPVWebService;
import com.calretro.epvweb.shared.EPVUserData;
import com.calretro.pacs.helper.RequestHelper;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.helper.AckType;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.UserRequestResponseToolbox;

import mellevex.exception.IMAcknowledgeException;
import mellevex.exception.IMException;
import mellevex.jsputil.RedirectToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.util.Helper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EPVWebServiceImpl extends EPVHangingServiceImpl implements EPVWebService{
    static int next_xhttp_conn_id = 0;

    /**
     * Parameters are checked in a fixed order, and the first match writes the whole body and
     * returns; for example, a request carrying both settings and layouts gets only the settings
     * answer.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException{
    	String refer = request.getParameter("RefererHost");
    	// The allowed origin is set only when RefererHost is present, after URL-decoding it as
    	// UTF-8.
    	if(refer != null){
    		refer = Helper.URLDecodeUTF8(refer);
    		response.addHeader("Access-Control-Allow-Origin", refer);
    	}
    	Session session = null;
    	try{
    		session = UserRequestResponseToolbox.getSessitaSessionNoSessParCheck(request,response);
    	}catch(SessionException sex){
    		Helper.ERRORLOG(sex.getMessage());
    		sex.printStackTrace();
    		response.addHeader("No-Session", "true");
    		return;
    	}
    	Session currentSession = null;
    	String regid = null;
    	// A null session without an exception falls back to getCurrentSession and
    	// getCurrentUserId; regid then feeds the hanging and layouts branches.
    	if(session != null){
    		currentSession = session;
    		regid = session.getUser().getUserId();
    	}else{
    		currentSession = getCurrentSession();
    		regid = getCurrentUserId();
    	}
    	response.addHeader("Expires", "Sat, 1 Jan 2005 00:00:00 GMT");
    	response.addHeader("Cache-Control","no-cache, must-revalidate");
    	response.addHeader("Pragma", "no-cache");
    	String settingsrequest = request.getParameter("settings");
    	if(settingsrequest != null){
    		Helper.DEBUG("APP settings parameter not null:"+settingsrequest);
    		response.getWriter().write( loadSettingsUrl(currentSession.getUser().getUserId(),currentSession.getUser().getPrimaryGroupId(),settingsrequest));
    		return;
    	}
    	String hangingrequest = request.getParameter("hanging");
    	if(hangingrequest != null){
    		Helper.DEBUG("APP hanging parameter not null:"+hangingrequest);
    		response.getWriter().write(getLayoutApp(regid,hangingrequest));
    		return;
    	}
    	String layoutsrequest = request.getParameter("layouts");
    	if(layoutsrequest != null){
    		Helper.DEBUG("APP layouts parameter not null:"+layoutsrequest);
    		response.getWriter().write(getLayoutsListApp(regid));
    		return;
    	}
    	String keyimage = request.getParameter("cKI");
    	request.getParameter("cKC");
    	String userip = RequestHelper.getIp(request);
    	String sessionid = session.getSessionId();
    	String studyid = request.getParameter("cStudy");
    	if(studyid!=null){
    		try{
    			// A non-null result means the study is served elsewhere. The returned prefix P
    			// becomes P + request URI + "?" + query string, plus "&ParentSession=" and this
    			// session id unless the query already names ParentSession. A null result falls
    			// through to local handling.
    			String redirURL = RedirectToolbox.getRedirectForStudy(session, studyid, request.isSecure());
    			if(redirURL != null){
    				redirURL = redirURL + request.getRequestURI() + "?" + request.getQueryString();
    				if(request.getParameter("ParentSession") == null){
    					redirURL += "&ParentSession=" + sessionid; 
    				}
    				response.addHeader("TargetURL", redirURL);
    				// Exposing TargetURL lets cross-origin scripts read the header next to the
    				// <REDIRECT/> body.
    				response.addHeader("Access-Control-Expose-Headers", "TargetURL");
    				response.getOutputStream().print("<REDIRECT/>");
    				return;
    			}
    		}catch(IMException e){
    			Helper.defaultCatch(e);
    			return;
    		}
    	}
    	String connid = request.getParameter("connid");
    	request.getParameter("textonly");
        request.getParameter("primod");
        Helper.DEBUG("doGet request parameter cKI:"+keyimage);
        // Without connid the study XML is produced; with connid the body is an empty string.
        if(connid == null){
            if(sessionid==null){
                Helper.ERRORLOG("SessionID is null");
                return;
            }
            if(studyid==null){
                Helper.ERRORLOG("StudyUID is null");
                return;
            }
            String studyxml = null;
            String userid = null;
            try{
            	userid = session.getUser().getUserId();
            	if(userid == null){
            		Helper.ERRORLOG("Userid is null for session "+sessionid);
            	}else{
	                // An uncooked study answers with the literal text COOKING in place of XML.
	                if(!StudyToolbox.isStudyCooked(studyid, true)){
	                	studyxml = "COOKING";
	                }else{
	                	studyxml = StudyToolbox.getStudyDescriptionXML(session, studyid, userip, request.getParameter("cKey"));
	                }
	                // Empty XML is only logged; it is still written below.
	                if(studyxml==null || studyxml.length()==0) {
	                    Helper.ERRORLOG("Empty XML generated for (" + studyid + ", " + userip + ", " + userid + ")");
	                }
	                response.addHeader("ThisUrl", request.getRequestURL().toString());
	                // ParentSession is echoed with this session's id only when the request named
	                // one.
	                if(request.getParameter("ParentSession") != null){
	                	response.addHeader("ParentSession", session.getSessionId());
	                }
	                response.addHeader("Access-Control-Expose-Headers", "ThisUrl, ParentSession");
	            }
	        }catch(Throwable th){
	            Helper.ERRORLOG(Helper.toString(th));
	        }
		    try{
				response.getWriter().write(studyxml);
				response.getWriter().flush();
			}catch(Throwable th){
		        Helper.defaultCatch(th);
			}
    	}else{
    		response.getWriter().write("");
    	}
    }           
	
    
    
    @Override
    public String getStudyDescriptor(String studyid, String studyKey) {
	       String userip = RequestHelper.getIp( getThreadLocalRequest());
	       String studyxml = null;
        if(studyid.compareTo("ping")==0) return userip;
        try{
            if(!StudyToolbox.isStudyCooked(studyid, true)){
            	return  "COOKING";
            }else{
    		
                studyxml = StudyToolbox.getStudyDescriptionXML(getCurrentSession(), studyid, userip, studyKey);
            }
        }catch(Throwable th){
        	Helper.ERRORLOG(Helper.toString(th));
        }
        return studyxml;
    }
    
    public void init(){
    	
    }

    public void destroy(){
    	
    }

	@Override
	public void test(String p1, String p2, String p3) {
		
		
	}


	@Override
	public EPVUserData getUserData(String browser) {
		EPVUserData ret = new EPVUserData();
		Session session = getCurrentSession();
		String user = session.getUser().getUserId();
		Helper.DEBUG("Loading web viewer settings for user:"+user);
		ret.settings = loadSettings(user, session.getUser().getPrimaryGroupId(), "USER_DEFAULT");
		ret.monitors = getSetup(browser);
		ret.list = this.getLayoutsList(user);
		ret.hanging = getLayout(user, "COMPUTER_DEFAULT");		
		return ret;
	}

	@Override
	public String getAcknowledgeMessage() {
		String ret = null;
		try{
			ret = IMAcknowledgeException.getAcknowledgeMessage(getCurrentUserId(), AckType.WEBVIEWER);
		}catch(Exception th){
			Helper.defaultCatch(th);
		}
		return ret;
	}

	@Override
	public void acknowledgeUser() {
		try{
			IMAcknowledgeException.doAcknowledge(getCurrentSession(), getCurrentUserId(), AckType.WEBVIEWER);
		}catch(Exception th){
			Helper.defaultCatch(th);
		}
	}

    
    
}
