package mellevex.repohandler;

import mellevex.exception.IMMultipleMountException;
import mellevex.util.Helper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;

/**
 * Automatic resource Last Access Time and Last Modified Time preservation helper
 *
 */
public class ResourceTimePreserver implements AutoCloseable
{
  private final Repository m_repository;
  private final String     m_resource;
  private final String     m_path;
  private final FileTime   m_atime;
  private final FileTime   m_mtime;
  /**
   * Set only while this object holds the repository lock on the resource.
   */
  private boolean          m_isLocked = false;
  
  /**
   * Lock the resource, create a time preserver and collect current times
   * @param repository repository of the resource
   * @param resource resource to preserve the times of
   */
  public ResourceTimePreserver(Repository repository, String resource)
  {
    m_repository = repository;
    m_resource = resource;
    // When the lock fails, the path and times stay null and close does nothing.
    if (RepositoryHandler.lockResourceStatic(repository, resource))
    {
      m_isLocked = true;
      
      String path = null;
      try
      {
        path = StudyRepositoryWrapper.getLocation(repository, resource, false, false);
      }
      catch (IMMultipleMountException e)
      {
        // ignored, the path stays null
      }
      m_path = path;
      if (m_path == null)
      {
        m_atime = null;
        m_mtime = null;
        // With no location the lock is released at once, and close later skips everything because
        // the path is null.
        unlockOnly(); // no location, no need to hold lock
        return;
      }
      Path p = Paths.get(m_path);
      FileTime atime = null;
      FileTime mtime = null;
      try
      {
        BasicFileAttributes bfa = Files.readAttributes(p, BasicFileAttributes.class);
        atime = bfa.lastAccessTime();
        mtime = bfa.lastModifiedTime();
      }
      catch (IOException e)
      {
        // If reading the times fails, both stay null and close puts no times back, but still
        // unlocks.
        Helper.defaultCatch(e);
      }
      m_atime = atime;
      m_mtime = mtime;
    }
    else
    {
      m_path = null;
      m_atime = null;
      m_mtime = null;
    }

  }
  
  /**
   * retrieve the resource path / null if lock fails or resource not mounted
   * @return the resource path or null
   */
  public String getLocation()
  {
    return m_path;
  }
  
  /**
   * Allows to unlock Repository resource Lock before close.<br>
   * Once called, repeated call or close does nothing.
   */
  public void unlockOnly()
  {
    // isLocked is cleared only when the unlock succeeds, so a failed unlock can be tried again.
    if (m_isLocked && RepositoryHandler.unlockResourceStatic(m_repository, m_resource))
    {
      m_isLocked = false;
    }
  }

  /**
   * if there a mounted filesystem path resource is known, reset times and remove lock.
   */
  @Override
  public void close()
  {
    // Times are restored before the unlock, so no other lock holder sees them while they are being
    // reset.
    if (m_path != null)
    {
      if ((m_atime!=null) || (m_mtime!=null))
      {
        Path p = Paths.get(m_path);
        if (m_atime != null)
        {
          try
          {
            Files.setAttribute(p, "lastAccessTime", m_atime);
          }
          catch (IOException e)
          {
            Helper.defaultCatch(e);
          }
        }
        if (m_mtime != null)
        {
          try
          {
            Files.setAttribute(p, "lastModifiedTime", m_mtime);
          }
          catch (IOException e)
          {
            Helper.defaultCatch(e);
          }
        }
      }
      unlockOnly();
    }
  }

}
