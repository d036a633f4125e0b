package mellevex.jsputil;

import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import mellevex.users.UserDir;
import mellevex.users.UserFile;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Path;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 *
 * Provides access to persistent context based param=value pairs.
 * The display of context is assumed to be a series of independant controls. 
 * These controls are nested inside the scriptlets and attached to the display specific to particular context.
 * The purpose influence a single controls value, but this value can/should influence the valued of other controls.
 * After valued of all controls, as they were displayed, are posted back to the server, 
 * it is ended up in a single 'saved context', which is current value of context.
 *  
 *
 */
public class Context extends IMProperties {

	/**
	 * Serial version UID - for serialization
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * the name part of the g/setParameter-s
	 */
	static private final String PARAMSFILE = "cContext";
	
	/**
	 * only for 'are there any context-s' tests
	 * 
	 * @param request the servlet request
	 * @return true if there is context
	 */
	public static boolean hasContext(HttpServletRequest request){
		
		return request.getParameter(PARAMSFILE) != null;
	}
	
	/**
	 * A counter to generate unique context names.
	 */
	private static long COUNTER = 0;
	
	/**
	 * Context id, the name of the current context
	 */
	private final String m_contextId;
	
	/**
	 * generates a unique context name from a counter, extension to be added
	 */
	private static synchronized String createUniqueName(String user, Session session) {
		
		UserFile sessionDir = new UserDir(user).getUserFile(SESSIONDIRPREFIX + session.getSessionId());
		String name;

		for (name = "Context_" + (COUNTER++); sessionDir.resolve(name + ".rec").exists(); name = "Context_" + (COUNTER++));
		
		return name;
	}
	
	
	/**
	 * User associated with the context.
	 */
	private final String m_user;
	
	
	/**
	 * Session associated with the context.
	 */
	private final Session m_session;
	
	
	/**
	 * prefix of the session directory names
	 */
	private static final String SESSIONDIRPREFIX = "Session_";
	
	private static UserFile getSessionDir(String user, Session session) {
		
		UserDir userDir = new UserDir(user);
		UserFile sessionDir = userDir.getUserFile(SESSIONDIRPREFIX + Helper.URLEncodeUTF8(session.getSessionId())); 
		
		if(!sessionDir.exists()) {
			
			// remove directories of sessions that are no longer valid
			if(userDir.exists()) {
				
				File parent = sessionDir.getParent();
				if(parent != null && parent.exists()) {
				
					// scanning old sessions dirs
					File oldSessionDirs[] = parent.listFiles(
						new FilenameFilter() {
							public boolean accept(File dir, String name) {
								
								return name.startsWith(SESSIONDIRPREFIX);
							}
						}
					);
					
					UserManagerFacade um = (UserManagerFacade) Connector.getInstance().get((Caller) UserManagerFacade.Caller);
					for(File oldSession : oldSessionDirs) {
					
						String oldSessionId = Helper.URLDecodeUTF8(oldSession.getName().substring(SESSIONDIRPREFIX.length()));
						
						try {
							
							um.checkSession(oldSessionId);						
						}
						catch( SessionException e) {
							
							Helper.removeDirectoryRecursively(oldSession.getAbsolutePath());							
						}
					}
				}
			}
			
			sessionDir.mkdirs();
		}
		
		return sessionDir;
	}
	
	
	/**
	 * Retrievies the file where, the context is save.
	 * @param contextName the name of the context
	 * @return the context file
	 */
	public UserFile getContextFile( String contextName )
	{
		UserFile sessionDir = getSessionDir(m_user,m_session);
		UserFile contextFile = sessionDir.resolve(contextName+".rec");
		Path base = sessionDir.toFile().toPath().toAbsolutePath().normalize();
		Path target = contextFile.toFile().toPath().toAbsolutePath().normalize();
		if (!target.startsWith(base) || target.equals(base))
			throw new IllegalArgumentException("Invalid context name: " + contextName);
		return contextFile;
	}
	
	
	/**
	 * Constructor
	 * @param session the session of the owner of the context info
	 * @param contextId the identifier of the context
	 */
	public Context(Session session, String contextId){
		
		m_user = session.getUser().getUserId();
		m_session = session;
		m_contextId = contextId;
		if (m_contextId != null) {
			UserFile contextFile = getContextFile(m_contextId);
			if (contextFile.exists())
				recRead(contextFile.toString());
		}
	}
	
	
	/**
	 * Constructor filling the context from the request parameters
	 * @param session the session of the owner of the context info
	 * @param request the servlet request
	 */
	public Context(Session session, HttpServletRequest request){
		
		m_user = session.getUser().getUserId();
		m_session = session;
		
		String cid = request.getParameter(PARAMSFILE);
		
		m_contextId = cid == null ? createUniqueName(m_user,m_session) : cid;
		
		UserFile contextFile = getContextFile(m_contextId);
		
		if(cid != null && contextFile.exists()) {
			
			recRead(contextFile.toString()); 
		}
		
		
		String disposableContext[] = request.getParameterValues("cDisposableContext");
		
		if( null != disposableContext )
			for( String dispCont : disposableContext )
			{
				deleteContextFile(dispCont);
			}
		
		Enumeration<String> parNames = request.getParameterNames();

		while(parNames.hasMoreElements()){
			
			String paramName = parNames.nextElement();
			
			if( paramName.equals("cDisposableContext"))
			{
				continue;
			}
			
			String val = request.getParameter(paramName);
			
			
			if(val != null) {
				
				put(paramName, val);
			}
		}
	}

	public boolean deleteContextFile()
	{
		return deleteContextFile(m_contextId);
	}

	public boolean deleteContextFile(String dispCont)
	{
		try
		{
			UserFile f = getContextFile(dispCont);
			if( !f.exists() ) return false;
			f.toFile().delete();
			return true;
		}
		catch( Throwable th )
		{
			Helper.defaultCatch(th);
			return false;
		}
	}

	public String getValue(String paramName){
		
		return getProperty(paramName);
	}

	public void setValue(String paramName, String paramValue){
		
		setProperty(paramName, paramValue);
	}

	public void delValue(String paramName){
		
		remove(paramName);
	}
	
	public void save(){
		
		UserFile contextFile = getContextFile(m_contextId);
		if (contextFile.prepareForWrite())
			recWrite(contextFile.toString());
	}
	
	public String getContextId() {
		
		return m_contextId;
	}
}
