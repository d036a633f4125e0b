package com.calretro.pacs.toolbox;

import com.calretro.pacs.modules.gwt.exception.UserDirNotFoundException;

import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.util.Helper;
import mellevex.util.Syslog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class UserDirsManager
{
	/**
	 * Shared instance behind the static helpers; the package-private constructor lets callers in
	 * the package build their own.
	 */
	static final UserDirsManager UD_MANAGER = new UserDirsManager();

	static void debug ( String message)
	{
		if ( ! Syslog.debugLogEnabled()) return;
		
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		StringBuilder sb = new StringBuilder(1024);
		sb.append(message);
		if (stack != null )
		{
			sb.append("<LF>");
			// Starts at index 2 to skip getStackTrace and this method, and stops after the first
			// frame from a generated JSP class.
			for ( int i = 2; i < stack.length; ++i)
			{
				StackTraceElement ste = stack[i];
				sb.append ( ste.getClassName()).append(".").append( ste.getMethodName() ).append( " [" ).append( ste.getFileName())
				  .append(":").append( ste.getLineNumber() ).append("]<LF>");
				if ( ste.getFileName() != null && ste.getFileName().indexOf("jsp.java") != -1) break;
			}
			sb.append("<LF>");
		}
		Helper.DEBUG( "UDM", sb.toString());
	}

	

	/**
	 * This method will determine the existing user directory for the supplied user
	 * 
	 * @param user
	 * @return path to the s/he directory
	 */
	static public Path getDir( String user)
	{
		try
		{
			return UD_MANAGER.get( user);
		}
		catch ( UserDirNotFoundException e)
		{
			return null;
		}
	}

	/**
	 * This method will create the needed user directory for the 
	 * supplied user i.e. if there was already one, this method fails (returns null). 
	 * 
	 * @param user
	 * @return path to the s/he directory
	 */
	static public Path createDir( String user)
	{
		// Passing false means an existing directory makes the creation fail with a null result.
		return UD_MANAGER.create ( user, false);
	}

	/**
	 * This method will check if the needed user directory is already present and create it otherwise.
	 * 
	 * @param user
	 * @return path to the s/he directory
	 */
	static public Path checkAndCreateDir( String user)
	{
		// Passing true accepts an already existing directory and returns its path.
		return UD_MANAGER.create ( user, true);
	}
	
	/**
	 * This method will check to see if a user directory exists 
	 * 
	 * @param user
	 * @return true if the directory exists false otherwise
	 */
	static public boolean existsDir( String user)
	{
		return UD_MANAGER.exists( user);
	}

	/**
	 * This method delete an existing user directory. Make sure that it is what you are intending.
	 * 
	 * @param user
	 * @return true if user directory successfully deleted
	 */
	static public boolean deleteDir ( String user)
	{
		return UD_MANAGER.delete( user);
	}

	
	UserDirsManager()
	{
	}

	/**
	 * Retrieves the user directory for the given user id
	 * @param user
	 * @throws UserDirNotFoundException  
	 * @return path to the directory/link
	 */
	Path get ( String user) throws UserDirNotFoundException
	{
		if ( user == null)
		{
			debug( "get( null ) throws NullPointerException");
			throw new NullPointerException( "User ID is null");
		}
		try
		{
			String path = RepositoryHandler.getLocation( Repository.USER, user);
			if ( path == null)
			{
				debug( "get ('"+user+"') throws UserDirNotFoundException (no location)");
				throw new UserDirNotFoundException ( user, "User '"+user+"' was not found in the repository");
			}
			Path result = Paths.get( path);
			return result;
		}
		catch ( UserDirNotFoundException e)
		{
			throw e;
		}
		catch ( Throwable  th)
		{
			debug( "get ('"+user+"') throws UserDirNotFoundException (exception)");
			Helper.defaultCatch( th);
			throw new UserDirNotFoundException ( user, "User '"+user+"' was not found in the repository", th);
		}
	}
	
	/**
	 * Create (or retrieve) the user path if the user id is found
	 * @param user
	 * @param acceptExisting 
	 * @return the path to the directory/link or null if the path can not be created
	 */
	Path create ( String user, boolean acceptExisting)
	{
		if ( user == null)
		{
			debug( "create( null, "+acceptExisting+" ) throws NullPointerException");
			throw new NullPointerException( "UserID is null");
		}
		String path = RepositoryHandler.createDirectory( Repository.USER, user, ! acceptExisting);
		if ( path == null)
		{
			debug( "create ('"+user+"', "+acceptExisting+") returns null");
			return null;
		}
		Path result = Paths.get( path);
		Helper.DEBUG( "UserDirsManager.create ('"+user+"', "+acceptExisting+") returns '"+result+"'");
		return result;
	}

	/**
	 * This method will check to see if a user directory exists 
	 * 
	 * @param user
	 * @return true if the directory exists false otherwise
	 */
	boolean exists ( String user)
	{
		if ( user == null)
		{
			debug( "exists( null ) throws NullPointerException");
			throw new NullPointerException( "UserID is null");
		}
		String location = RepositoryHandler.getLocation( Repository.USER, user);
		if ( location == null)
		{
			Helper.DEBUG( "UserDirsManager.exists ('"+user+"') returns false (no location)");
			return false;
		}
		// A location that exists but is not a directory also counts as absent.
		boolean result = Files.isDirectory( Paths.get( location));
		return result;
	}
	
	/**
	 * This method delete an existing user directory, if called with null param it throws a NullPointerException.
	 * 
	 * @param user
	 * @return true if user directory successfully deleted or does not exist ( rc=0 or not-found bit set )
	 * false otherwise 
	 */
	boolean delete ( String user)
	{
		if ( user == null)
		{
			debug( "delete( null ) throws NullPointerException");
			throw new NullPointerException( "UserID is null");
		}
		int res = RepositoryHandler.removeResource ( Repository.USER, user);
		Helper.DEBUG( "UserDirsManager.delete( \'"+user+"\' ) : "+ res);
		// bit 4 of the result flags a resource that was not found
		return res == 0 || ( res & 4) == 4;
	}
	
	
}
