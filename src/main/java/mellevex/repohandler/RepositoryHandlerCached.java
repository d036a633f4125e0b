package mellevex.repohandler;

import mellevex.util.IdMutexProvider;

/**
 * Abstract base class for *Cached RepositoryHandler classes (ie. with memory caching of location results.)
 *
 */
public abstract class RepositoryHandlerCached extends RepositoryHandlerBase
{
	/**
	 * Get responsible cache.
	 */
	protected abstract RHCache getCache();

	/**
	 * Get cache key - consisting of repository & resource name.
	 */
	protected abstract String getCacheKey( String resource );

	/**
	 * Get mutex for the given cache key.
	 */
	protected abstract IdMutexProvider.Mutex getMutex( String resource );

	/**
	 * Constructor.
	 */
	public RepositoryHandlerCached( String repositoryPath )
	{
		super( repositoryPath );
	}

	
	/**
	 * createDirectoryXxx handler. We deal with caches and necessary synchronization here.
	 */
	private ResourceLocationResult createDirectoryWithStat( String name, boolean mustBeNew, boolean bNotify, 
		boolean bCallBack, boolean acceptNonOK )
	{
		if( name == null || name.length() == 0 )
			throwError( "createDirectoryWithStat", "Called with " + ((name==null)?"null":"empty") + " dir parameter" );
		
		String key = getCacheKey( name );

		// Get out if not mustBeNew & in cache
		ResourceLocationResult rlr;
		// Fast path without locking. When mustBeNew is set, the cache is skipped so the native
		// call always runs and can report that the directory already exists.
		if( !mustBeNew && (( rlr = getCache().get( key, acceptNonOK ) ) != null) )
			return rlr;

		// Now synchronize on the key and check the cache again.
		synchronized( getMutex( key ) )
		{
			// Double check under the per-key mutex. Another thread may have filled the entry while
			// this one waited, so only one native create runs per key.
			if( !mustBeNew && (( rlr = getCache().get( key, acceptNonOK ) ) != null) )
				return rlr;

			rlr = createDirectoryNative( repositoryPath, name, mustBeNew, bNotify, bCallBack );
				
			// Only results with a location are cached, so a failed lookup is retried on the next
			// call rather than remembered.
			if( rlr != null && rlr.m_location != null )
				getCache().put( key, rlr );
		
			return rlr;
		}
	}
	
	@Override
	public String createDirectory( String name, boolean mustBeNew, boolean bNotify, boolean bCallBack )
	{
		// The public String variant passes acceptNonOK=true, so a cached entry with a non-OK
		// status may still be returned. Only the location is used here.
		ResourceLocationResult rlr = createDirectoryWithStat( name,  mustBeNew, bNotify, bCallBack , true );
		return ( rlr == null )?null:rlr.m_location; 
	}

	@Override
	public ResourceLocationResult createDirectoryWithStat( String name, boolean mustBeNew, boolean bNotify, 
		boolean bCallBack )
	{
		// The WithStat variant passes acceptNonOK=false so callers that inspect the status do not
		// get a stale non-OK entry from the cache.
		return createDirectoryWithStat( name, mustBeNew, bNotify, bCallBack, false );
	}

	/**
	 * createLocationXxx handler. We deal with caches and necessary synchronization here.
	 */
	// @param checkArchive	Stands for mustBeNew
	private ResourceLocationResult createLocationWithStat( String name, boolean checkArchive, boolean acceptNonOK )
	{
		if( name == null || name.length() == 0 )
			throwError( "createLocation", "Called with " + ((name==null)?"null":"empty") + " parameter." );
		
		String key = getCacheKey( name );

		// Get out if not checkArchive (ie. if checkArchive is not required) and it's in cache.
		ResourceLocationResult rlr;
		// checkArchive plays the role of mustBeNew here. When it is set, the cache is bypassed and
		// the native call always runs.
		if( !checkArchive && (( rlr = getCache().get( key, acceptNonOK ) ) != null) )
			return rlr;

		// Now synchronize on the key and check the cache again.
		synchronized( getMutex( key ) )
		{
			if( !checkArchive && (( rlr = getCache().get( key, acceptNonOK ) ) != null) )
				return rlr;
	
			rlr = createLocationNative( repositoryPath, name, checkArchive );

			if( rlr != null && rlr.m_location != null )
				getCache().put( key, rlr );
			
			return rlr;
		}
	}
	
	@Override
	public String createLocation( String name, boolean checkArchive )
	{
		ResourceLocationResult rlr = createLocationWithStat( name, checkArchive, true );
		return ( rlr == null )?null:rlr.m_location; 
	}

	@Override
	public ResourceLocationResult createLocationWithStat( String name, boolean checkArchive )
	{
		return createLocationWithStat( name, checkArchive, false );
	}


	/**
	 * getLocationXxx handler. We deal with caches and necessary synchronization here.
	 */
	private ResourceLocationResult getLocationWithStat( String resource, GetLocationBits glb, boolean acceptNonOK )
	{
		if( resource == null || resource.length() == 0 )
			throwError( "getLocation", "Called with " + ((resource==null)?"null":"empty") + " parameter." );
		
		String key = getCacheKey( resource );
		
		// Get out if it's in cache.
		ResourceLocationResult rlr = getCache().get( key, acceptNonOK );
		if( rlr != null )
			return rlr;

		// Now synchronize on the key and check the cache again.
		synchronized( getMutex( key ) )
		{
			rlr = getCache().get( key, acceptNonOK );
			if( rlr != null )
				return rlr;

			rlr = getLocationNative( repositoryPath, resource, glb );
			
			if( rlr != null && rlr.m_location != null )
				getCache().put( key, rlr );
		
			return rlr;
		}
	}

	@Override
	String getLocation( String resource, GetLocationBits glb )
	{
		ResourceLocationResult rlr = getLocationWithStat( resource, glb, true );
		return ( rlr == null )?null:rlr.m_location; 
	}

	@Override
	ResourceLocationResult getLocationWithStat( String resource, GetLocationBits glb )
	{
		return getLocationWithStat( resource, glb, false );
	}

	/**
	 * checkResourceStatus handler. Not cached.
	 */
	@Override
	public int checkResourceStatus( String resource )
	{
		if( resource == null || resource.length() == 0 )
			throwError( "checkResourceStatus", "Called with " + ((resource==null)?"null":"empty") + " parameter." );

		// Status is always read from native code because a cached entry could be stale.
		return checkResourceStatusNative( repositoryPath, resource );
	}
	
	/**
	 * removeResource handler. Invalidates the cached location.
	 */
	@Override
	public int removeResource( String resource,  boolean bNotify, boolean bCallback )
	{
		if( resource == null || resource.length() == 0 )
			throwError( "removeResource", "Called with " + ((resource==null)?"null":"empty") + " parameter." );

		// The cache entry is invalidated before the native remove. If the remove fails, the next
		// lookup goes to native code instead of a cached location.
		getCache().invalidate( getCacheKey( resource ) );
		
		// No non-native locking needed.
		return removeResourceNative( repositoryPath, resource, bNotify, bCallback );
	}
	
	/**
	 * unAge handler. Caches the new location.
	 */
	@Override
	public String unAge( String resource )
	{
		if( resource == null || resource.length() == 0 )
			throwError( "unAge", "Called with " + ((resource==null)?"null":"empty") + " parameter." );
		
		// 	Add status info to cached result.
		String newLoc = unAgeNative( repositoryPath, resource );
		
		if( newLoc != null )
		{
			// The cached entry is replaced with an OK status and the new location, so later
			// lookups see the unaged location. A null result leaves the cache untouched.
			getCache().put( getCacheKey( resource ), 
				new ResourceLocationResult( newLoc, ResourceStatus.OK.getValue(), 0 ) );
		}
		
		return newLoc;
	}

	/**
	 * getMountPath handler. Checks the argument and delegates to native code.
	 */
	@Override
	public String getMountPath( String repositoryLocation )
	{
		if( repositoryLocation == null || repositoryLocation.length() == 0 )
			throwError( "getMountPath", "Called with " + ((repositoryLocation==null)?"null":"empty") + " parameter." );
		
		return getMountPathNative( repositoryPath, repositoryLocation );
	}
}
