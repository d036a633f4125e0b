/*
 * Cached handler whose location cache and mutex provider are static, so every instance shares
 * them; cache keys are prefixed with the repository path to keep entries of different repositories
 * apart.
 */
package mellevex.repohandler;

import mellevex.util.IdMutexProvider;

/**
 * Common Cached RepositoryHandler implementation.
 *
 */
public class RepositoryHandlerCommon extends RepositoryHandlerCached
{
	/**
	 * Common & general caching parameters.
	 */
	private static RHCache LOCATION_CACHE = new RHCache( 
		100, 
		60000 );

	private static final String LOCATION_SEPARATOR = "#@#";

	@Override
	protected RHCache getCache()
	{
		return LOCATION_CACHE;
	}
	
	@Override
	protected String getCacheKey( String res )
	{
		// For example, repository "/r" and resource "a" give the key "/r#@#a".
		return repositoryPath + LOCATION_SEPARATOR + res;
	}
	
	/**
	 * IdMutexProvider.
	 */
	private static IdMutexProvider IMP = new IdMutexProvider();
	
	@Override
	protected IdMutexProvider.Mutex getMutex( String key )
	{
		return IMP.getMutex( key );
	}

	/**
	 * Constructor.
	 */
	public RepositoryHandlerCommon( String repositoryPath )
	{
		super( repositoryPath );
	}
}
