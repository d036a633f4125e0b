/*
 * Moves resource directories from a source repository into a target repository, both opened
 * without caching. When createBackup has been called first, an existing target directory is
 * renamed into a backup repository before it is overwritten or removed, and restore can bring it
 * back. Each successful move records the resource as new, updated or deleted, and restoreAll uses
 * those lists to undo the run by restoring backed-up resources and removing new ones. replaceAll
 * drives moveResourceDir over every directory listed in the target and then in the source.
 */
package mellevex.repohandler;

import mellevex.tools.cmdline.CmdHelper;
import mellevex.util.Helper;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class RepositoryResourceMover
{
	RepositoryHandlerRaw sourceRepository;
	RepositoryHandlerRaw targetRepository;
	RepositoryHandlerRaw backupRepository;
	List<String> deletedResources;
	List<String> newResources;
	List<String> updatedResources;

	RepositoryResourceMover( String source, String target )
	{
		this.sourceRepository = new RepositoryHandlerRaw( source );
		this.targetRepository = new RepositoryHandlerRaw( target );
		this.backupRepository = null;
		deletedResources = new LinkedList<String>();
		newResources = new LinkedList<String>();
		updatedResources = new LinkedList<String>();
	}
	
	List<String> getDeletedResurces()
	{
		return deletedResources;
	}

	List<String> getNewResurces()
	{
		return newResources;
	}

	List<String> getUpdatedResurces()
	{
		return updatedResources;
	}

	void createBackup( File backupDir ) throws IOException
	{
		// An already existing directory is accepted; only a failed mkdir on a path that is not a
		// directory throws.
		if ( false == backupDir.mkdir() && !backupDir.isDirectory() )
			throw new IOException( String.format("Repository to back-up users '%s' could not be created", backupDir.getAbsolutePath()) );
	    try
		{
			// Creates empty config files; createNewFile leaves files that already exist untouched
			// and returns false rather than throwing.
			new File( backupDir, "repository.cfg" ).createNewFile();
			new File( backupDir, "repositorypart.cfg" ).createNewFile();
		}
		catch( IOException e )
		{
			throw new IOException( String.format("Repository to back-up users '%s' could not be configured", backupDir.getAbsolutePath()), e );
		}
		this.backupRepository = new RepositoryHandlerRaw( backupDir.getAbsolutePath() );
	}

	boolean moveResourceDir( String resource )
	{
		String targetLocation = targetRepository.getLocation(resource);
		File targetDir = ( targetLocation == null ) ? null : new File(targetLocation);

		//backup
		if ( targetDir != null && targetDir.exists() && backupRepository != null )
		{
			CmdHelper.debug( "Move existing directory for '%s' to backup", resource);
			String backupLocation = backupRepository.createLocation(resource, true);
			if ( backupLocation == null )
			{
				CmdHelper.error("Backup location could not be created for '%s'", resource);
				return false;
			}
			File backupDir = new File(backupLocation);
			try
			{
				Helper.renameTo( targetDir, backupDir );
			}
			catch ( IOException ioEx )
			{
				CmdHelper.error("Moving '%s' to backup failed", resource);
				return false;
			}
		}

		//move
		String sourceLocation = sourceRepository.getLocation(resource);
		File sourceDir = ( sourceLocation == null ) ? null : new File(sourceLocation);
		if ( sourceDir != null && sourceDir.exists() )
		{
			// New means the target had no location at all; a target whose directory was just moved
			// to backup, or never existed on disk, still counts as an update and receives the
			// source at its old path.
			boolean isNew = targetDir == null;
			if ( isNew )
			{
				targetLocation = targetRepository.createLocation(resource, true);
				if ( targetLocation == null )
				{
					CmdHelper.error("Repository location could not be created for '%s'", resource);
					return false;
				}
				targetDir = new File(targetLocation);
			}
			CmdHelper.debug( "Import resource directory for '%s'", resource);
			try
			{
				Helper.renameTo( sourceDir, targetDir );
			}
			catch ( IOException ioEx )
			{
				CmdHelper.error("Importing resource directory for '%s' failed", resource);
				// Undoes the partial step: a location created for a new resource is removed, and
				// an existing one is restored from backup.
				if ( isNew )
					targetRepository.removeResource( resource );
				else
					restore( resource );
				return false;
			}
			if ( isNew )
				newResources.add( resource );
			else
				updatedResources.add( resource );
			return true;
		}

		//remove from repository
		if ( targetDir == null )
			return true;
		else
		{
			CmdHelper.debug( "Removing '%s' from the repository", resource );
			int res = targetRepository.removeResource( resource );
			// Zero, or any result with bit 4 set, counts as removed: 4 or 6 succeed, while 2
			// triggers a restore and returns false.
			if ( res != 0 && (res & 4) != 4 )
			{
				restore(resource);
				return false;
			}
			else
			{
				deletedResources.add( resource );
				return true;
			}
		}
	}

	boolean replaceAll()
	{
		boolean result = true;
		String[] allOld = targetRepository.listDirs( true );
		if ( null != allOld)
		{
			for ( String resource : allOld )
			{
				// Using &= keeps processing the remaining resources after a failure while still
				// reporting false overall.
				result &= this.moveResourceDir( resource );
			}
		}
		String[] allNew = sourceRepository.listDirs( true );
		if ( null != allNew)
		{
			for ( String resource : allNew )
			{
				result &= this.moveResourceDir( resource );
			}
		}
		return result;
	}

	void restore( String resource )
	{
		if ( backupRepository == null )
			return;
		String backupLocation = backupRepository.getLocation(resource);
		File backupDir = ( backupLocation == null ) ? null : new File(backupLocation);
		if ( backupDir == null || !backupDir.exists() )
			return;
		String targetLocation = targetRepository.getLocation(resource);
		File targetDir = ( targetLocation == null ) ? null : new File(targetLocation);
		// Without a target location one is created; otherwise the current target directory is
		// moved aside into the source repository, or deleted when no source location can be made,
		// to free the path for the backup.
		if ( targetDir == null )
		{
			targetLocation = targetRepository.createLocation( resource, true );
			if ( targetLocation == null )
			{
				CmdHelper.error("Repository resource '%s' could not be restored for", resource);
				return;
			}
			targetDir = new File(targetLocation);
		}
		else
		{
			String sourceLocation = sourceRepository.createLocation( resource, false );
			if ( sourceLocation != null )
			{
				try
				{
					Helper.renameTo( targetDir, new File(sourceLocation) );
				}
				catch ( IOException e )
				{
					// Ignored
				}
			}
			else
				Helper.removeDirectoryRecursively( targetLocation );
		}
	    try
		{
			Helper.renameTo( backupDir, targetDir );
		}
		catch ( IOException e )
		{
			CmdHelper.error("Repository resource '%s' could not be restored for", resource);
			return;
		}
	}

	void restoreAll()
	{
		// Without a backup nothing is undone, including new resources, since this early return
		// also skips the removal loop.
		if ( backupRepository == null )
			return;
		for ( String deleted : deletedResources )
			restore( deleted );
		for ( String updated : updatedResources )
			restore( updated );
		for ( String newResource : newResources )
		{
			//no need to restore - just delete
			targetRepository.removeResource( newResource );
		}
	}

}
