/*
 * Deletes a directory tree with Files.walkFileTree: each file is deleted when visited and each
 * directory after its entries. A remove call resets the result flag, root and mode fields before
 * walking, so one instance must not run two walks at once. With contentOnly the root itself is
 * kept. Entries that cannot be visited are logged and make the result false, while a failed delete
 * throws out of remove.
 */
package mellevex.util;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

public class DirectoryRemover extends SimpleFileVisitor<Path> {

  boolean m_result;
  boolean m_contentOnly;
  Path m_mainDir;

  @Override
  public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
    Files.delete(file);
    return FileVisitResult.CONTINUE;
  }

  @Override
  public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
    // In content-only mode only the root survives; every subdirectory is still deleted once its
    // entries are gone.
    if ( !m_contentOnly || !Files.isSameFile(dir, m_mainDir))
        Files.delete(dir);
    return FileVisitResult.CONTINUE;
  }

  @Override
  public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
    // A root that no longer exists is not an error, so removing an already missing directory
    // returns true.
    if (exc instanceof NoSuchFileException  && Files.isSameFile(file , m_mainDir)) {
      return FileVisitResult.CONTINUE;
    }
    Helper.ERRORLOG("Helper.DirectoryRemover",  "The " +  file.toString() + " file cannot be visited: " + exc.getMessage());
    // failed to remove;
    m_result = false;
    return FileVisitResult.CONTINUE;
  }

  public boolean remove(String path, boolean contentOnly) throws IOException{
    // Only visitFileFailed clears this flag during the walk.
    m_result=true;
    m_mainDir = Paths.get(path);
    m_contentOnly = contentOnly;
    Files.walkFileTree(m_mainDir, this);
    return m_result;
  }

  public boolean remove(Path path, boolean contentOnly) throws IOException {
    m_result=true;
    m_mainDir = path;
    m_contentOnly = contentOnly;
    Files.walkFileTree(m_mainDir, this);
    return m_result;
  }
}
