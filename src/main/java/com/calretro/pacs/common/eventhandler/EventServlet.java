/*
 * Handles GET requests that store and read per-session events, choosing the action from the "task"
 * parameter. "add" parses event_type and a pipe-separated event_param into an Event and hands it
 * to EventHandler. "get" reads and "remove" drains the events of one type for a session, while
 * "getall" lists every session. "json" writes a JSON array, optionally wrapped in a JSONP
 * callback. With debug=true the output is wrapped in an HTML page and request text is escaped;
 * without debug, add, get and remove write nothing.
 */
package com.calretro.pacs.common.eventhandler;

import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventUtils;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.FileUploadEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyStatusEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.UserRequestResponseToolbox;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EventServlet  extends HttpServlet {

	private static final long serialVersionUID = -1762669494331046411L;
	
	private static final String LOG_IDENTIFICATION = "EventServlet";

	// Allowed JSONP callback names
	private static final Pattern CALLBACK_PATTERN = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$.]*");

	/**
	 * Key names recognised inside event_param for FILE_UPLOAD events.
	 */
	private final String TMP_FILE_NAME = "TMP_FILE_NAME";
	private final String TMP_FILE_DIR = "TMP_FILE_DIR";
	private final String TARGET_HUB = "TARGET_HUB";
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String sessionId = req.getParameter("session_id");
		String task = req.getParameter("task");
		// Only the exact value "true" enables the HTML debug page.
		boolean debug = "true".equals(req.getParameter("debug"));
		
		ServletOutputStream out = resp.getOutputStream();
		
		if (debug){
			out.println("<html>");
		    out.println("  <head>");
		    out.println("     <title>EventServlet</title>");
		    out.println("  </head>");
		    out.println("  <body>");
		    out.println("Task: " + escapeHtml(task) + "<br/>");
		}
		
		if ("add".equals(task)){
		
			String eventType = req.getParameter("event_type");
			String eventParams =  req.getParameter("event_param");
			
			// createEvent returns null for an unknown or unparsable type, and addEvent returns
			// false for a null event or a null session id, so both cases reach the debug branch
			// below.
			if (EventHandler.addEvent(sessionId, createEvent(eventType, eventParams, req, resp))){
				if (debug){
					out.println("hozzaadva: (" + escapeHtml(sessionId) + ") " + escapeHtml(eventType) + " - " + escapeHtml(eventParams));
				}
			}
			else{
				if (debug){
					out.println("ismeretlen event type: " + escapeHtml(req.getParameter("event_type")) + "<br/>");
					out.println("lehetseges ertekek:<br/>");
					writeEventTypesOut(out);
				}				
			}
		}
		else if ("get".equals(task)){
			try {
				// valueOf throws for an unknown name and also for a missing parameter; both are
				// caught below.
				EventType eventType = EventType.valueOf(req.getParameter("event_type"));
				List<Event> events = EventHandler.getEvents(sessionId, eventType);

				// An unknown session yields null, for which outEvents prints nothing.
				outEvents(out, events, debug);
			}
			catch (Exception e){				
				if (debug){
					out.println("ismeretlen event type: " + escapeHtml(req.getParameter("event_type")) + "<br/>");
					out.println("lehetseges ertekek:<br/>");
					writeEventTypesOut(out);
				}								
			}				
		}
		else if ("getall".equals(task) && debug){
			for (String id : EventHandler.getAllSessionIds()){
				out.println("session: " + escapeHtml(id) + "<br/>");
				List<Event> events = EventHandler.getEvents(id);
				
				outEvents(out, events, debug);
			}
		}
		else if ("remove".equals(task)){
			try {
				EventType eventType = EventType.valueOf(req.getParameter("event_type"));
				List<Event> events = EventHandler.removeEvents(sessionId, eventType);

				outEvents(out, events, debug);
			}
			catch (Exception e){				
				if (debug){
					out.println("ismeretlen event type: " + escapeHtml(req.getParameter("event_type")) + "<br/>");
					out.println("lehetseges ertekek:<br/>");
					writeEventTypesOut(out);
				}								
			}
		}
		else if ("json".equals(task)) {
			String callback = req.getParameter("callback");
			// A callback that fails the pattern is dropped rather than rejected, so the response
			// becomes a bare JSON array; "app.handle_1" passes, "alert(1)" does not.
			if (callback != null && !CALLBACK_PATTERN.matcher(callback).matches()) {
				callback = null;
			}
			if (callback != null) {
				out.print(callback + "(");
			}
			out.print("[");
			if (sessionId != null) {
				List<Event> events = new ArrayList<Event>();
				try {
					EventType eventType = EventType.valueOf(req.getParameter("event_type"));
					// Debug only peeks, while a normal call drains the matching events, so a
					// repeated poll returns only events added since.
					if (debug){
						events = EventHandler.getEvents(sessionId, eventType);
					}
					else{
						events = EventHandler.removeEvents(sessionId, eventType);
					}
				}
				catch (Exception e){	
					// unknown event type: an empty event list is returned
				}
				// If the type is unknown the initialised empty list is used; if the session has no
				// events the handler returns null and the object carries only the session id.
				out.print(eventsToJSON(sessionId, events));
			} else {
				// Without a session id, one object per stored session is written, comma-separated,
				// with all types and nothing removed.
				boolean first = true;
				for (String id : EventHandler.getAllSessionIds()) {
					if (first) {
						first = false;
					}
					else {
						out.print(",");
					}
					out.print(eventsToJSON(id, EventHandler.getEvents(id)));
				}
			}
			out.print("]");
			if (callback != null) {
				out.print(");");
			}
		}
		else {
			// Also reached by "getall" without debug; unlike the other messages, this one is
			// written even when debug is off.
			out.println("ismeretlen task");		
		}
		
		if (debug){
			out.println("  </body>");
			out.println("</html>");
		}
		
	}
	
	/**
	 * JSON format
	 * <pre>
	 * {"sessionId":"sessionId", "eventDataType": [...,...] }
	 * </pre>
	 */
	private String eventsToJSON(String sessionId, List<Event> events) {
		StringBuilder build = new StringBuilder();
		build.append("{" +
				EventUtils.generateJASONData("sessionId", sessionId));
		// A null list omits the eventDataType key entirely, while an empty list produces an empty
		// array.
		if (events != null) {
			build.append("," + EventUtils.generateJASONKey("eventDataType") + "[");
			for (int i = 0 ; i < events.size() ; i++) {
				if (i != 0) {
					build.append(",");
				}
				build.append(events.get(i).convertForJSON());
			}
			build.append("]");
		}
		build.append("}");
		return build.toString();
	}

	private void outEvents(ServletOutputStream out, List<Event> events, boolean debug) throws IOException {
		if (events != null && debug){
			for (int i=0; i<events.size(); i++){
				
				Event event = events.get(i);
				
				out.print("event type: " + event.getType() + "<br/>") ;
				
				Map<String, String> params = event.getParams();
				for (String param : params.keySet()){
					out.print(escapeHtml(param) + " - " + escapeHtml(params.get(param)) + "<br/>");
				}				
			}
		}		
	}
	
	public void writeOut(ServletOutputStream out, boolean debug) throws IOException{
	}

	
	/**
	 * Keeps only name=value pairs whose name is in paramNames; "study=1.2|status=2|x=y" yields
	 * study and status.
	 */
	private Properties params2Prp(String eventParams, Set<String> paramNames){
		Properties prp = new Properties();
		
		// The bar is quoted because it is regex alternation; each piece splits only at its first
		// "=", so values may contain "=".
		for (String eventParam : eventParams.split(Pattern.quote("|"))){
			int pos = eventParam.indexOf("=");
			
			String eventName = null;
			String eventValue  = null;
			// Pieces with no "=" or nothing after it get no value and are dropped.
			if (pos!=-1 && eventParam.length()>pos+1){
				eventName = eventParam.substring(0, pos);
				eventValue = eventParam.substring(pos+1);
			}
			else{
				eventName = eventParam;
			}
			if (eventValue!=null && paramNames.contains(eventName)){
				prp.setProperty(eventName, eventValue);
			}
		}
		return prp;
	}
	
	/**
	 * Any failure while building the event, including a missing event_param or a bad status, makes
	 * this return null.
	 */
	private Event createEvent(String eventType, String eventParams, HttpServletRequest req, HttpServletResponse resp){
		try{
			EventType type = EventType.valueOf(eventType);
			String tmpFileDir, tmpFileName, targetHub;
			String userId = "Unknown";
			String sessionId = null;
			try{
				// If the session lookup throws SessionException, the event is built with user
				// "Unknown" and a null session id.
				Session session = UserRequestResponseToolbox.getEnvelopeManagerSession(req, resp);
				userId = session.getUser().getUserId();
				sessionId = session.getSessionId();
			}catch(SessionException se){
				userId = "Unknown";
			}
			
			switch (type){
			case FILE_UPLOAD: 
					tmpFileDir = "";
					tmpFileName = "";
					targetHub = "";
					// Absent or empty parameters leave all three values as empty strings.
					if (eventParams!=null && !"".equals(eventParams)){
						for (String eventParam : eventParams.split(Pattern.quote("|"))){
							int pos = eventParam.indexOf("=");
							
							String eventName = null;
							String eventValue  = null;
							if (pos!=-1 && eventParam.length()>pos+1){
								eventName = eventParam.substring(0, pos);
								eventValue = eventParam.substring(pos+1);
							}
							else{
								eventName = eventParam;
							}
							// A bare "TARGET_HUB" sets the value to null, while "TARGET_HUB="
							// keeps the whole piece as its name, matches nothing and leaves "".
							if (TMP_FILE_NAME.equals(eventName)){
								tmpFileName = eventValue;
							}
							else if (TMP_FILE_DIR.equals(eventName)){
								tmpFileDir = eventValue;
							}
							else if (TARGET_HUB.equals(eventName)){
								targetHub = eventValue;
							}
						}
					}
					return FileUploadEvent.createUploadEvent(LOG_IDENTIFICATION, userId, sessionId, tmpFileDir, tmpFileName, targetHub);		
			case STUDY_STATUS:
					Properties prp = params2Prp(eventParams, StudyStatusEvent.ParameterNames);
					String study = prp.getProperty("study");
					// A missing or non-numeric status makes parseInt throw, which the outer catch
					// turns into null.
					int status = Integer.parseInt(prp.getProperty("status"));
					return new StudyStatusEvent(study, status);
			default:
					return null;
					
			}
		}
		catch (Exception e){
			return null;
		}
	}
	
	/**
	 * Lists every EventType name as the accepted values in debug error messages.
	 */
	private static void writeEventTypesOut(ServletOutputStream out) throws IOException{
		for (EventType e : EventType.values()){
			out.println(e + "<br/>");
		}		
	}

	// Escapes request supplied text written into the debug HTML page
	private static String escapeHtml(String s){
		// Null is passed through, so the caller's concatenation prints "null".
		if (s == null){
			return null;
		}
		// The ampersand is replaced first so the entities produced by the later replacements are
		// not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

}
