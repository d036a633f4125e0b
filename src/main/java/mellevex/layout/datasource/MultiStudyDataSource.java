/*
 * Presents several existing studies as one layout data source. For each study id the constructor
 * builds a SingleStudyDataSource backed by a DcmLDSEntry loaded from that study, and keeps it in a
 * map keyed by the id. Values can be read per study, or for all studies in constructor order.
 * Editability and the order and shortcut flags are all taken from the first study. The source has
 * no repeat rows.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.SourcePointer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class MultiStudyDataSource extends LayoutDataSource implements Serializable, StudyDataSource
{
  private static final long serialVersionUID = 1L;

  /**
   * Study ids in the order given; this order drives getAllValues, and element 0 answers the flag
   * queries.
   */
  private String[] m_studies;

  /**
   * One single-study source per id; a repeated id replaces the earlier entry.
   */
  private Map<String, SingleStudyDataSource> m_ssdsMap = new HashMap<String, SingleStudyDataSource>();
 
  private Properties m_extraPars;
  
  public MultiStudyDataSource(Properties extraPars, String[] studies, Session session)
  {
    super(session);
    m_studies = studies;
    m_extraPars = extraPars;
    for (String study : m_studies)
    {
      // Studies for which bOrder is true get the "pacsStudyEdit.Order" layout type, others
      // "pacsStudyEdit". The entry is attached to the source before it loads the study.
      SingleStudyDataSource ssds = new SingleStudyDataSource(session, (SingleStudyDataSource.bOrder(study))?"pacsStudyEdit.Order":"pacsStudyEdit");
      DcmLDSEntry entry = new DcmLDSEntry(session, ssds);
      ssds.setEntry(entry);
      try
      {
        entry.initFromExisting(study);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      // The source is stored even when initFromExisting threw, because the exception is only
      // printed.
      m_ssdsMap.put(study, ssds);
    }
  }

  @Override
  public String  getValue_(FieldPointer field)
  {
    // Only STAT gets a combined value: the largest parsed status, starting from -80. For values
    // "20" and "80" the result is "80", and with no studies it is "-80". A null or non-numeric
    // value makes parseInt throw.
    if ("STAT".equals(field.m_sfieldID))
    {
      int res = -80;
      for (String value : getAllValues(field))
      {
        res = Math.max(res, Integer.parseInt(value));
      }
      return("" + res);
    }
    return (null);
  }
  
  public String getValue(String study, FieldPointer field)
  {
    // The id must be one given to the constructor; any other id finds no map entry and the call
    // fails.
    return(m_ssdsMap.get(study).getValue_(field));
  }

  public List<String> getAllValues(FieldPointer field)
  {
    // One entry per study, in constructor order, so a repeated id is read more than once.
    List<String> result = new Vector<String>();
    
    for (String study : m_studies)
    {
      result.add(getValue(study, field));
    }
    
	return result;
  }

  @Override
  public String getFormInputName(Session session, FieldPointer field)
  {
    return (field.m_sfieldID);
  }

  @Override
  public int getRepeatCount(SourcePointer repeatType)
  {
    return (0);
  }

  @Override
  public int getRepeatPointer(SourcePointer repeatType)
  {
    return (0);
  }

  @Override
  public boolean isEditable(Session session, FieldPointer field)
  {
    // Requires at least one study; the first study decides for all of them.
    return (m_ssdsMap.get(m_studies[0]).isEditable(session, field));
  }

  @Override
  public boolean isEditable(SourcePointer field)
  {
    return m_ssdsMap.get(m_studies[0]).isEditable(field);
  }

  @Override
  public void setRepeatPointer(SourcePointer repeatType, int pointer)
  {
    throw new RuntimeException("Unimplemented method.");
  }
  
  @Override
  public boolean isOrder()
  {
    return (m_ssdsMap.get(m_studies[0]).isOrder());
  }
  
  @Override
  public boolean isOrderEdit()
  {
    return (m_ssdsMap.get(m_studies[0]).isOrderEdit());
  }
  
  @Override
  public boolean isOrderCreation()
  {
    return (m_ssdsMap.get(m_studies[0]).isOrderCreation());
  }
  
  @Override
  public boolean isShortcut()
  {
    return (m_ssdsMap.get(m_studies[0]).isShortcut());
  }
  
  @Override
  public boolean isSanitizedShortcut()
  {
    return (m_ssdsMap.get(m_studies[0]).isSanitizedShortcut());
  }

  /**
   * Gets the extra parameters given at construction.
   */
  @Override
  public Properties getExtraPars()
  {
  	return (m_extraPars);
  }

}
