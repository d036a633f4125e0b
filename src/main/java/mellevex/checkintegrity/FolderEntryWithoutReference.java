package mellevex.checkintegrity;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.ReferenceCounter;

import java.io.IOException;
import java.io.Serializable;

/**
 * <code>FolderEntryWithoutReference</code> class represents a collection of errors of folder entries without STUDYDB reference in the folder table of study.exp file.
 *
 * This class is developed for handling only that kind of checkintegrity errors which are connected to the incorrect/broken study extension handling and the folder table of the study.export file.
 *
 */
@Deprecated
public class FolderEntryWithoutReference extends IntegrityError implements Serializable
{
  private static final long serialVersionUID   = -2083869634552322772L;
  String m_study;
  String m_folder;

  /**
   * Class constructor
   *
   * @param study  study in which the error was found
   * @param folder folder ID
   */
  public FolderEntryWithoutReference(String study, String folder)
  {
    m_study  = study;
    m_folder = folder;
  }
  
  public String toString() { return "Folder study table entry without STUDYDB reference: " + m_folder; }
  
  /**
   * {@inheritDoc}
   */ 
  public int calcRecoveryMethod(ErrorList errorList) throws IOException
  {
    // Spaces in the folder id become dots, so the setting key is a single token; for example, "a
    // b" gives "...MissingFolderReference.a.b".
    m_settingName = "Reference.STUDYDB.MissingFolderReference." + m_folder.replace(' ', '.');
    m_validSettings.add("addReference");

    m_settingValue   = errorList.getSetting(m_settingName, m_validSettings);
    m_recoveryMethod = m_settingValue;

    return 0;
  }

  /**
   * {@inheritDoc}
   *
   * It recovers additional reference for folder in folder table.
   */ 
  public int recover(Session session) throws IOException
  {
    DEBUG("Recovering FolderEntryWithoutReference started. Recovery method is " + m_recoveryMethod);

    // No usable configuration setting was found, so the error stays unhandled.
    if (m_recoveryMethod == null)
      return 2;

    if ("addReference".equals(m_recoveryMethod))
    {
      DEBUG("Add folder reference to STUDYDB");

      // A failed reference-counter update leaves the error unrecovered, with result 2.
      if (!ReferenceCounter.addReference("STUDYDB", m_study, m_folder))
      {
        DEBUG("Adding folder reference to STUDYDB reference counter failed");
        return 2;
      }
    }
    else
    {
      DEBUG("Invalid recovery method for Folder Entry Without Reference Error: " + m_recoveryMethod);
      return 2;
    }

    return 0;
  }

  /**
   * First compares base classes works, then compare two extra attributes:
   * study and folder.
   */
  public int compareTo(IntegrityError object) throws ClassCastException {
    
    int res = super.compareTo(object);
    if (res != 0) return res;
    
    FolderEntryWithoutReference error = (FolderEntryWithoutReference) object;
    if (!m_study.equals(error.m_study))
      return m_study.compareTo(error.m_study);
    
    return m_folder.compareTo(error.m_folder);
  }
}
