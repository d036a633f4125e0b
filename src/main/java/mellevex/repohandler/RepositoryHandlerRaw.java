/*
 * Repository handler that checks each string argument for null or empty, reporting failures
 * through throwError, and then passes it with the repository path straight to the matching native
 * call, keeping no cache. The plain String variants of createDirectory, createLocation and
 * getLocation call their WithStat counterparts, which do the check, and return only the m_location
 * of the result. Unlike the cached handler, it also checks the repository path itself, in the
 * constructor.
 */
package mellevex.repohandler;

/**
 * RepositoryHandler without location caching.
 *
 */
public class RepositoryHandlerRaw extends RepositoryHandlerBase
{
	/**
	 * Constructor.
	 */
	public RepositoryHandlerRaw( String repositoryPath )
	{
		super( repositoryPath );
	
		// The check comes after the super call because Java requires that call first, so the base
		// constructor runs with the path before it is rejected.
		if( repositoryPath == null || repositoryPath.length() == 0 )
			throwError( "<constructor>", "Called with " + ((repositoryPath==null)?"null":"empty") + " repository." );
	}
	
	@Override
	public String createDirectory( String name, boolean mustBeNew, boolean bNotify, boolean bCallBack )
	{
		// Reads the location from the result of the WithStat variant, which validates the name and
		// calls the native code.
		return createDirectoryWithStat( name, mustBeNew, bNotify, bCallBack ).m_location;
	}

	@Override
	public ResourceLocationResult createDirectoryWithStat( String name, boolean mustBeNew, boolean bNotify, 
		boolean bCallBack )
	{
		if( name == null || name.length() == 0 )
			throwError( "createDirectory", "Called with " + ((name==null)?"null":"empty") + " parameter." );

		return createDirectoryNative( repositoryPath, name, mustBeNew, bNotify, bCallBack );
	}
	
	@Override
	public ResourceLocationResult createLocationWithStat( String relativePath, boolean checkArchive )
	{
		if( relativePath == null || relativePath.length() == 0 )
			throwError( "createLocation", "Called with " + ((relativePath==null)?"null":"empty") + " parameter." );

		return createLocationNative( repositoryPath, relativePath, checkArchive );
	}

	@Override
	public String createLocation( String resource, boolean checkArchive )
	{
		// Same pattern: there is no argument check here, because the WithStat call does it.
		return createLocationWithStat( resource, checkArchive ).m_location;
	}
	
	@Override
	ResourceLocationResult getLocationWithStat( String resource, GetLocationBits glb )
	{
		if( resource == null || resource.length() == 0 )
			throwError( "getLocation", "Called with " + ((resource==null)?"null":"empty") + " parameter." );
		
		return getLocationNative( repositoryPath, resource, glb );
	}

	@Override
	String getLocation( String resource, GetLocationBits glb )
	{
		return getLocationWithStat( resource, glb ).m_location;
	}

	@Override
	public int checkResourceStatus( String resource )
	{
		if( resource == null || resource.length() == 0 )
			throwError( "checkResourceStatus", "Called with " + ((resource==null)?"null":"empty") + " parameter." );
	
		return checkResourceStatusNative( repositoryPath, resource );
	}

	@Override
	public int removeResource( String resource,  boolean bNotify, boolean bCallback )
	{
		if( resource == null || resource.length() == 0 )
			throwError( "removeResource", "Called with " + ((resource==null)?"null":"empty") + " parameter." );
		
		// There is no cache to invalidate, so removal goes straight to native code.
		return removeResourceNative( repositoryPath, resource, bNotify, bCallback );
	}

	@Override
	public String unAge( String resource )
	{
		if( resource == null || resource.length() == 0 )
			throwError( "unAge", "Called with " + ((resource==null)?"null":"empty") + " parameter." );
		
		return unAgeNative( repositoryPath, resource );
	}

	@Override
	public String getMountPath( String repositoryLocation )
	{
		if( repositoryLocation == null || repositoryLocation.length() == 0 )
			throwError( "getMountPath", "Called with " + ((repositoryLocation==null)?"null":"empty") + " parameter." );
		
		return getMountPathNative( repositoryPath, repositoryLocation );
	}
}
