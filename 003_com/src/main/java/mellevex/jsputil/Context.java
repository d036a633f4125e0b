package mellevex.jsputil;

import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import mellevex.http.IMRequest;
import mellevex.users.UserDir;
import mellevex.users.UserFile;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * Context class, saving web context variables to disk, indexed by session Id.
 */
public class Context extends IMProperties
{
	private static final long serialVersionUID = 1L;

	/** request parameter holding the context ID */
	private static final String PARAMSFILE = "cContext";

	/** context ID */
	private final String m_contextId;
	/** session user */
	private final String m_user;
	/** session */
	private final Session m_session;

	/** name prefix of the per-session directories */
	private static final String SESSIONDIRPREFIX = "Session_";

	/**
	 * Session directory retrieval.
	 * @param user The username
	 * @param session The session
	 * @return UserFile
	 */
	private static UserFile getSessionDir( String user, Session session )
	{
		final UserDir userDir = new UserDir( user );
		// The session ID is URL-encoded so that it forms one safe file name; the cleanup loop
		// decodes the same suffix to get the ID back.
		final UserFile sessionDir = userDir.getUserFile( SESSIONDIRPREFIX + Helper.URLEncodeUTF8( session.getSessionId() ) );
		if( sessionDir.exists() )
			return sessionDir;

		// A user with no directory yet has no old sessions to clean up, so the scan is skipped.
		if( !userDir.exists() )
			{
			sessionDir.mkdirs();
			return sessionDir;
			}

		// Delete old session directories (which are owned by invalid or expired sessions)
		final File parent = sessionDir.getParent();
		if( null != parent && parent.exists() )
			{
			// This scan runs only when the current session's directory is new, which bounds
			// cleanup to once per session.
			final File[] oldSessionDirs = parent.listFiles( new FilenameFilter()
			{
				@Override
				public boolean accept( File dir, String name )
				{
					return name.startsWith( SESSIONDIRPREFIX );
				}
			});
			final UserManagerFacade um = (UserManagerFacade)Connector.getInstance().get( (Caller)UserManagerFacade.Caller );
			// Every Session_ directory is checked, the current one included; it does not exist
			// yet, so it cannot be deleted here.
			for( File oldSession : oldSessionDirs )
				{
				String oldSessionId = Helper.URLDecodeUTF8( oldSession.getName().substring( SESSIONDIRPREFIX.length() ) );
				try
					{
					// Check if the session is still valid:
					um.checkSession( oldSessionId );
					}
				catch (SessionException e)
					{
					// Session is invalid, delete corresponding directory:
					Helper.removeDirectoryRecursively( oldSession.getAbsolutePath() );
					}
				}
			}
		// The directory is created only after cleanup, so the new session is never among the
		// scanned entries.
		sessionDir.mkdirs();
		return sessionDir;
	}

	/**
	 * Cookie- or form-parameter - Context-controlled SESSION.
	 * @param request HTTP request
	 * @return true if context defined in request
	 */
	public static boolean hasContext( HttpServletRequest request )
	{
		return( request.getParameter( PARAMSFILE ) != null );
	}

	/**
	 * Retrieve a file in the session directory.
	 * @param context The context
	 * @return UserFile
	 */
	public UserFile getContextFile( String context )
	{
		final UserFile sessionDir = getSessionDir( m_user, m_session );
		final UserFile contextFile = sessionDir.resolve( context + ".rec" );
		// Canonical paths resolve ".." and symlinks, so a context such as "../x" that escapes the
		// session directory is refused here before any read, write or delete.
		if( !isInsideDir( sessionDir.toFile(), contextFile.toFile() ) )
			throw new IllegalArgumentException( "Invalid context: " + context );
		return contextFile;
	}

	/**
	 * Checks whether a file lies within the given directory.
	 * @param dir The directory
	 * @param file The file
	 * @return true if the file is located inside the directory
	 */
	private static boolean isInsideDir( File dir, File file )
	{
		try
			{
			final String dirPath = dir.getCanonicalPath();
			final String filePath = file.getCanonicalPath();
			// The separator is appended so that a sibling like "Session_ab2" does not pass as
			// inside "Session_ab"; the directory itself also fails, since it never starts with its
			// own path plus a separator.
			return filePath.startsWith( dirPath + File.separator );
			}
		catch( IOException e )
			{
			// If a path cannot be canonicalized, the file is treated as outside, so getContextFile
			// throws.
			return false;
			}
	}

	/**
	 * Opens a context and loads its stored values if the context file exists.
	 * @param session pre-authorized user
	 * @param contextId context identifier. Should be internally self-generated, i.e. secure.
	 */
	public Context( final Session session, final String contextId )
	{
		m_user = session.getUser().getUserId();
		m_session = session;
		m_contextId = contextId;
		// A null ID yields an empty context; save() on it would resolve "null.rec".
		if( m_contextId != null )
			{
			final UserFile contextFile = getContextFile( m_contextId );
			if( contextFile.exists() )
				recRead( contextFile.toString() );
			}
	}

	/**
	 * Creates a context based on parameters in HTTP request.
	 * @param session pre-authorized user
	 * @param request Input request
	 */
	public Context( final Session session, final HttpServletRequest request )
	{
		m_user = session.getUser().getUserId();
		m_session = session;
		final String cid = request.getParameter( PARAMSFILE );
		// With no cContext parameter a fresh name is generated, and nothing is loaded even if a
		// file of that name already exists.
		m_contextId = cid == null ? IMRequest.createContextName( session ) : cid;
		final UserFile contextFile = getContextFile( m_contextId );
		if( cid != null && contextFile.exists() )
			recRead( contextFile.toString() );

		// pre-delete contexts - is required because we may not know the context name in advance
		final String[] disposableContext = request.getParameterValues( "cDisposableContext" );
		if( null != disposableContext )
			for( String dispCont : disposableContext )
				deleteContextFile( dispCont );

		// copy request parameters, except cDisposableContext
		final Enumeration< String > parNames = request.getParameterNames();
		while( parNames.hasMoreElements() )
			{
			final String paramName = parNames.nextElement();
			// cContext itself is copied along with the other parameters; for multi-valued
			// parameters only the first value is kept.
			if( !paramName.equals( "cDisposableContext" ) )
				{
				final String val = request.getParameter( paramName );
				if( val != null )
					put( paramName, val );
				}
			}
	}

	/**
	 * Delete context made from request.
	 * @return status
	 */
	public boolean deleteContextFile()
	{
		return deleteContextFile( m_contextId );
	}

	/**
	 * Deletes the context file.
	 * @param dispCont The context to delete
	 * @return Status
	 */
	public boolean deleteContextFile( final String dispCont )
	{
		try
			{
			final UserFile f = getContextFile( dispCont );
			if( !f.exists() )
				return false;
			// The result of delete() is ignored, so true means only that the file existed
			// beforehand.
			f.toFile().delete();
			return true;
			}
		catch( final Throwable th )
			{
			Helper.defaultCatch( th );
			return false;
			}
	}

	/**
	 * Gets a user property.
	 * @param paramName name of the property
	 * @return property value, can be <code>null</code>.
	 */
	public String getValue( final String paramName )
	{
		return getProperty( paramName );
	}

	/**
	 * Sets a user property.
	 * @param paramName Parameter name
	 * @param paramValue Value
	 */
	public void setValue( final String paramName, final String paramValue )
	{
		setProperty( paramName, paramValue );
	}

	/**
	 * Deletes a property from the list.
	 * @param paramName Parameter name to delete
	 */
	public void delValue( final String paramName )
	{
		remove( paramName );
	}

	/**
	 * Saves the current context to disk.
	 */
	public void save()
	{
		final UserFile contextFile = getContextFile( m_contextId );
		// Nothing is written when prepareForWrite fails, and no error is reported.
		if( contextFile.prepareForWrite() )
			recWrite( contextFile.toString() );
	}

	/**
	 * Returns the context identifier (as passed into constructor)
	 * @return contextId context identifier
	 */
	public String getContextId()
	{
		return m_contextId;
	}
}
