/*
 * Serves read-only study fields for a notification, walking a list of study instance UIDs one at a
 * time. Moving the repeat pointer runs a query on the study table for the current UID and keeps
 * its ResultSet open. getValue_ then reads fields from that row, and close releases the row.
 * showReport decides from the current study's STAT value whether a report may be shown.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.SourcePointer;
import mellevex.types.IMType;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NotifyDataSource extends LayoutDataSource implements AutoCloseable
{
	public static final String USER = "user";

  private List<String> m_lstudies;
	private final String m_slist;
	private final String m_slistDisp;
	private int m_istudyPointer;
	/**
	 * Holds the one open row for the current study; it is replaced each time the pointer moves.
	 */
	private ResultSet m_studyRS;
	private final boolean hasReportRight;

	public NotifyDataSource(Session session, String list, String listDisp, List<String> studies, boolean hasReportRight)
	{
		super(session);
		if (studies != null)
		{
			m_lstudies = studies;
		}
		else
		{
		  m_lstudies = new ArrayList<String>();
		}
		m_slist = list;
		m_slistDisp = listDisp;
		// Starts at -1 so that the call below is not skipped by the unchanged-pointer check.
		m_istudyPointer = -1;
		this.hasReportRight = hasReportRight;

		// Loads the first study at once; with an empty list the pointer stays -1 and no result set
		// is opened.
		setRepeatPointer(new SourcePointer("study"), 0);
	}

	public String getList()
	{
		return (m_slist);
	}

	public String getListDisp()
	{
		return (m_slistDisp);
	}

	@Override
	public String getFormInputName(Session session, FieldPointer field)
	{
		return null;
	}

	@Override
	public int getRepeatCount(SourcePointer repeatType)
	{
		// Only the "study" source repeats; any other source reports -1.
		if ("study".equals(repeatType.m_stable))
			return (m_lstudies.size());
		return (-1);
	}

	@Override
	public int getRepeatPointer(SourcePointer repeatType)
	{
		return (m_istudyPointer);
	}

	@Override
	public void setRepeatPointer(SourcePointer repeatType, int pointer)
	{
		if ("study".equals(repeatType.m_stable))
		{ // there's just one study at a time
			// Ignores a move to the current position or out of range; with three studies, pointer
			// 3 or -1 changes nothing.
			if (m_istudyPointer == pointer || pointer < 0 || pointer > m_lstudies.size() - 1)
				return;
			m_istudyPointer = pointer;
			// Frees the previous study's result set before querying the next.
			close();
			try
			{
				SmartPreparedStatement sps = EPDBConnector.getCachedSps("Select * from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=?");
				sps.setStringArg(1, m_lstudies.get(pointer));
				// When the query throws, the exception is only logged, and the pointer has already
				// moved.
				m_studyRS = sps.executeQuery();
				m_studyRS.next();
			}
			catch (SQLException e)
			{
				Helper.ERRORLOG("NotifyDataSource.setRepeatPointer", Helper.throwable2String(e));
			}
		}
	}

	@Override
	public String getValue_(FieldPointer field)
	{
    // The table broker turns the layout field id into its database column name for the read below.
    TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		if ("study".equals(field.m_source.m_stable))
		{
			try
			{
				return (IMType.getValueFromRS(m_studyRS, tb.getDbName(field.m_sfieldID)));
			}
			catch (SQLException e)
			{
				Helper.ERRORLOG("NotifyDataSource.setRepeatPointer", Helper.throwable2String(e));
				return (null);
			}
		}
		return null;
	}

	@Override
	public boolean isEditable(Session session, FieldPointer field)
	{
		return false;
	}

	@Override
	public boolean isEditable(SourcePointer src)
	{
		return false;
	}
	
	public boolean showReport(Session session)
	{
	  int status = Integer.parseInt(getValue(new FieldPointer("study", "STAT")));
	  
	  // A status of 80 or more always shows the report; a positive status shows it only with the
	  // report right. For example, 50 shows it only when hasReportRight is true.
	  return (status >= 80 || hasReportRight && status > 0);
	}

	@Override
	public void close()
	{
		// Exceptions from closing are swallowed.
		if (m_studyRS != null)
			try { m_studyRS.close(); } catch (SQLException e) {}
	}
}
