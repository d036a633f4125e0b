/*
 * Presents a patient's study folder as a read-only repeatable data source built around one base
 * study. The constructor decides whether the base study is an archive record, a shortcut or a
 * local study. A shortcut gets a single-row result. Other studies get a prior-study result, which
 * collects the last study of each study group and, unless the source is local-only, the
 * auto-retrieve studies. It then finds the base study's row. The repeat pointer moves the result's
 * current row, and getBaseValue visits the base row briefly and then returns.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.Limited;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.result.RelevantResult;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.FieldValueProvider;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.ViewerSession;

import mellevex.dcprocessing.PriorRetrieveManager;
import mellevex.exception.IMException;
import mellevex.imtables.studygrouper.StudyGrouper;
import mellevex.jsputil.PriorToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.SourcePointer;

import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class PatientFolderDataSource extends LayoutDataSource implements FieldValueProvider
{
	private final Result m_result;

	private final int m_basePos;
  private final Set<String> m_relevStudySet;
  private int m_iPointer;
  private final String m_baseStudy;
  private final boolean m_isShortcut;
  private final boolean m_localOnly;
  /**
   * Filled once in the constructor with the last UID of each study group.
   */
  private final Set<String> m_groupLastStudies = new HashSet<String>();
  
	public PatientFolderDataSource(Session session, ListDescriptor listDescriptor, String study, boolean localOnly) throws IMException
	{
	  super(session);
	  boolean bRegisteredViewer = false;
    // True only for a non-null ViewerSession that reports a registered viewer.
    if(null != session) bRegisteredViewer = session.when(ViewerSession.class).<Boolean>thenReturn(v -> v.isRegisteredViewer()).orElse(false);

    TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
    boolean archiveBase = false;
    // The base counts as archived when its source database is null or when the lookup throws
    // anything.
    try
    {
      String ss = StudyToolbox.getSourceStudyDB(study, true);
      if (ss == null)
      {
        archiveBase = true;
      }
    }
    catch (Throwable th)
    {
      archiveBase = true;
    }
    m_baseStudy = study;
    // A shortcut is a non-archived study whose source study differs from its own id.
    m_isShortcut = !archiveBase && !study.equals(StudyToolbox.getSourceStudy(study));
    // The localOnly request applies only to a non-archived, non-shortcut base; otherwise it is
    // false.
    m_localOnly = !m_isShortcut && !archiveBase ? localOnly : false;
    m_relevStudySet = new HashSet<String>();
    
    if (m_isShortcut)
    {
      // Shortcut path: one row, already advanced, with the base and pointer both at 0;
      // setRepeatPointer then does nothing.
      m_result = StudyToolbox.getSingleStudyResult(session, study);
      m_result.next(session);
      m_relevStudySet.add(study);
      m_basePos = 0;
      m_iPointer = 0;
      return;
    }

    TableParams tparams = PriorToolbox.createTableParams(listDescriptor);
    tparams.setCalcOnDemand();
	tparams.setPageSize(-1);
    // exclude shortcut records
    if (!archiveBase && !m_isShortcut)
    {
      Properties filters = new Properties();
      filters.setProperty("DRVD", "!\"shortcut\"");
      tparams.setFilters(filters);
    }
    
    // study table fields, plus cache table fields for registered viewers
	Set<String> fields = new HashSet<String>(tb.getColidSet(EntryLayoutFactory.studyTable));
	if (bRegisteredViewer)
		fields.addAll(tb.getColidSet(EntryLayoutFactory.cacheTable));

    tparams.setFields(fields.toArray(new String[]{}));
    // localOnly is passed as 1 or 0.
    m_result = PriorToolbox.getPriorResult(session, listDescriptor, study, tparams, (m_localOnly ? 1 : 0), null, false);
    m_result.generateResult(session);

    List<StudyGrouper.IMLinkedHashSet<String>> studyGroups = ((RelevantResult) m_result).getStudyGroups();
    for (StudyGrouper.IMLinkedHashSet<String> grp : studyGroups)
    {
      m_groupLastStudies.add(grp.getLast());
    }

    // Reads through the whole result to mark the auto-retrieve studies as relevant, then resets it
    // for the base search below.
    if (!m_localOnly)
    {
      PriorRetrieveManager.SinglePriorRetrieveManager retrieveManager = PriorRetrieveManager.createSingleRetrieveManager(session, study);
      retrieveManager.process((RelevantResult) m_result, session);
      while (m_result.next(session))
      {
        String syui = m_result.getValue(session, "SYUI");
        if (retrieveManager.isAutoRetrieveStudy(syui))
        {
          m_relevStudySet.add(syui);
        }
      }
      m_result.reset();
    }

    // Counts rows up to and including the base study. With rows A, B, C and base B it gives 1. If
    // the base is absent it ends at the last index, 2, or at -1 for an empty result.
    int basePos = -1;
    while (m_result.next(session))
    {
      basePos++;
      if (m_baseStudy.equals(m_result.getValue(session, "SYUI")))
      {
        break;
      }
    }
    m_basePos = basePos;
    ((RelevantResult) m_result).setCurrentRow(0);
    m_iPointer = 0;
  }
	
	public boolean isLocalOnly()
	{
	  return (m_localOnly);
	}

	@Override
	public String getValue_(FieldPointer field)
	{
		return (m_result.getValue(m_session, field.m_sfieldID));
	}

	@Override
	public String getValue(Session session, String colid)
	{
		return (m_result.getValue(session, colid));
	}

	/**
	 * returns the value of the base record
	 * 
	 * @param colid the column to be fetched
	 * @return the fetched value
	 */
	public String getBaseValue(String colid)
	{
	  if (m_isShortcut)
	  {
	    return (getValue(m_session, colid));
	  }
	  else
	  {
  		// Saves the pointer, reads the base row and restores it. A base position of -1 makes
  		// setRepeatPointer throw.
  		int curPos = getRepeatPointer(null);
  		setRepeatPointer(null, m_basePos);
  		String res = m_result.getValue(m_session, colid);
  		setRepeatPointer(null, curPos);
  		return (res);
	  }
	}

  @Override
  public int getRepeatCount(SourcePointer repeatType)
  {
  	return (m_result.countAll(m_session));
  }

	@Override
  public int getRepeatPointer(SourcePointer repeatType)
	{
		return (m_iPointer);
	}

	@Override
  public void setRepeatPointer(SourcePointer repeatType, int pointer)
	{
	  // A shortcut has one row, so any move is ignored.
	  if (m_isShortcut)
	  {
	    return;
	  }
		// The pointer changes only if the result accepts the row; otherwise it is unchanged and an
		// exception follows.
		if (((RelevantResult) m_result).setCurrentRow(pointer))
		{
			m_iPointer = pointer;
			return;
		}

    throw new RuntimeException("RepeatPointerIndex out of range.");
	}

	public String getBaseStudy()
	{
		return (m_baseStudy);
	}

	public void setToBase(Session session)
	{
		// Scans rows from 0 and leaves the pointer on the base study; it throws if none matches.
		for(int i = 0; i < getRepeatCount(null); i++)
		{
			setRepeatPointer(null, i);
			if (m_baseStudy.equals(getValue(session, "SYUI")))
			{
				return;
			}
		}
		throw new RuntimeException("Base study not found in " + this.getClass().getName());
	}

  @Override
  public String getFormInputName(Session session, FieldPointer field)
  {
    return (null);
  }

  /**
   * This is a read-only data source
   */
  @Override
  public boolean isEditable(Session session, FieldPointer field)
  {
    return (false);
  }

  /**
   * This is a read-only data source
   */
  @Override
  public boolean isEditable(SourcePointer field)
  {
    return (false);
  }
  
  public boolean isRelevant(String syui)
  {
    return(m_relevStudySet.contains(syui));
  }
  
  /**
   * returns true if this study is the last item in its study grouper group
   * 
   * @param syui the study that is to be checked
   * 
   * @return true if <code>syui</code> is the last study in its pgroup
   */
  public boolean isGroupLast(String syui)
  {
    return(m_groupLastStudies.contains(syui));
  }
  
  public boolean isComplete()
  {
    // Only a Limited result can report that it is incomplete; every other result counts as
    // complete.
    if (m_result instanceof Limited)
    {
      return (((Limited) m_result).isComplete());
    }
    return (true);
  }

  public String getRecordSource()
  {
	  return (m_result.getRecordSource());
	}
	
}
