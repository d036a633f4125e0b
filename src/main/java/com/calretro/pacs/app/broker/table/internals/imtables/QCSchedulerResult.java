/*
 * Lists studies from the configured study table, tags each one by how many scheduler orders its
 * accession number has, and serves the tagged rows page by page. generateResult builds the SQL
 * through createQuery and createWhereClause, reads STYIUID and ACCNO from each row, asks
 * SchedulerInterface for existing orders and stores a ResultItem with an SCH_ORDER_* code in
 * m_result. nextRow then walks m_result within the requested page and loads each study's
 * properties into m_rowValues, which getFieldValue and getFieldValues read. generateResult must
 * run first, because only it sets m_result and m_numOfResult.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.SQLResultImpl;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.StudyToolbox;
import mellevex.scheduler.SchedulerInterface;
import mellevex.types.IMType;
import mellevex.types.quicksearch.IMTypeqs;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.Syslog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class QCSchedulerResult extends SQLResultImpl
{
	/**
	 * One tagged study: its UID, the scheduler orders found for its accession number (null when
	 * there were none), and its SCH_ORDER_* code.
	 */
	class ResultItem
	{
		String m_study;
		List<String> m_orders;
		int m_status;

		ResultItem(final String study, final List<String> orders, final int status)
		{
			m_study = study;
			m_orders = orders;
			m_status = status;
		}

		public String getStudy()
		{
			return m_study;
		}

		public List<String> getOrders()
		{
			return m_orders;
		}
		
		/**
		 * Treats null orders as zero, so callers need no separate check for the SCH_ORDER_NONE
		 * case.
		 */
		public int countOrders()
		{
			return m_orders == null ? 0 : m_orders.size();
		}

		public int getStatus()
		{
			return m_status;
		}
	}

	/**
	 * Codes stored per ResultItem and exposed on each row as the "=ORM" field; NONE means no
	 * order, MULTIPLE more than one, and NOPACS and STUDY split the single-order case.
	 */
	public static final int SCH_ORDER_NONE = 1;
	public static final int SCH_ORDER_MULTIPLE = 2;
	public static final int SCH_ORDER_NOPACS = 3;
	public static final int SCH_ORDER_STUDY = 4;

	protected static Syslog LOGGER = new Syslog("QCMergeResult", 0, IMEnvBase.getEnv("LOG_FACILITY"));
	protected static final boolean DEBUG = false;
	protected void debug(String msg) {
	}

	/**
	 * All tagged rows; nextRow reads them by index, from m_firstRow up to m_firstRow +
	 * m_countRows, with -1 as the count meaning no upper bound.
	 */
	Vector<ResultItem> m_result;
	private int m_firstRow;
	private int m_countRows;
	private int m_rowCounter;
	private final Properties m_rowValues;
	Session session;

	public QCSchedulerResult(Session session, TableDescriptor tableDescriptor)
	{
		super(tableDescriptor);
		m_sqlTable = m_fieldManager.getTableName();
		m_result = null;
		m_rowValues = new Properties();
		this.session = session;
		// SYUI is both the required field and the only id field returned by getIDFields.
		m_requiredFields = new String[] {"SYUI"};
	}


	@Override
	protected String createSelectFields()
	{
		return "*";
	}

	/**
	 * Turns one quick-search filter into an OR group: the type splits it into subfield props, each
	 * is rendered alone by createFilterClause, and the first four characters of each clause are
	 * swapped for " OR". Example: clauses " AND A=1" and " AND B=2" join to " OR A=1 OR B=2", and
	 * dropping the first four characters gives " AND (A=1 OR B=2)". With no clauses the result is
	 * an empty string.
	 */
	protected String getQuickFilterQueryPart(Session session, String colid, String filter)
	{
		IMTypeqs type = (IMTypeqs)IMType.getTypeForColid(colid);
		StringBuilder qfClause = new StringBuilder();
		IMProperties orFilters = type.getFilterOrProps(session, filter);
		Properties singleProps = new Properties();
		for(String subField:orFilters.stringPropertyNames())
		{
			// Cleared on each pass so each rendered clause covers exactly one subfield.
			singleProps.clear();
			singleProps.setProperty(subField, orFilters.getProperty(subField));
			String qp = m_sqlFilter.createFilterClause(session, singleProps);
			if(qp.length() > 0)
				qfClause.append(" OR" + qp.substring(4));
		}
		if(qfClause.length() > 0)
			return " AND ("+qfClause.substring(4)+")";
		else
			return qfClause.toString();
	}

	@Override
	protected String createWhereClause(final Session session)
	{
		StringBuffer whereClause = new StringBuffer(256);
		whereClause.append(" WHERE MAINST>=0 AND FOLDER='' AND Dcstudy_D!='yes' )");
		Properties parFilters = m_tableParams.getFilters(); // workList request filters
		String filterAnds = "";
		Enumeration<?> eFilter = parFilters.propertyNames();
		while(eFilter.hasMoreElements()) {
			String colid = (String)eFilter.nextElement();
			// Quick-search filters are removed from the filter props after becoming OR groups, so
			// the createFilterClause call below does not render them a second time.
			if(IMBaseFieldManagerImpl.staticIsQuickSearch(colid))
			{
				String filter = (String)parFilters.getProperty(colid);
				String quickFilterQP = getQuickFilterQueryPart(session, colid, filter);
				filterAnds += quickFilterQP;
				parFilters.remove(colid);
			}
		}
		try {
			// If the regular filter clause cannot be built, the error is dropped and only the
			// quick-search parts are kept.
			filterAnds += m_sqlFilter.createFilterClause(session, parFilters);
		} catch( Throwable t ) {}
		if (m_tableParams instanceof WorklistTableParams) {
			try {
				WorklistTableParams wtp = (WorklistTableParams)m_tableParams;
				filterAnds += wtp.getAccessFilterClause(session);
			} catch( Throwable t ) {
				debug("Access filter clause failed: " + t);
				// A failed access filter appends a condition that is never true, so the query then
				// returns no rows.
				filterAnds += " AND 1=0";
			}
		}
		if (!"".equals(filterAnds))
		  whereClause.append(filterAnds);
		debug("WhereClause=" + whereClause);
		return whereClause.toString();
	}

	@Override
	public void createQuery(final Session session)
	{
		String orderClause = createOrderClause();
		String whereClause = createWhereClause(session);
		m_selectQuery = "select STYIUID, ACCNO" +
				" from " + m_sqlTable
				+whereClause
				+ orderClause;
		debug("m_selectQuery=" + m_selectQuery);

		//SET START ROW AND PAGE
		int parPage  = m_tableParams.getPage();
		int parPageSize = m_tableParams.getPageSize();
		// Example: page 3 with page size 20 gives m_firstRow 40 and m_countRows 20; a page or size
		// of zero or less means every row from index 0.
		if (parPage>0 && parPageSize>0){
			m_firstRow = (parPageSize * (parPage-1));
			m_countRows = parPageSize;
		} else {
			m_firstRow = 0;
			m_countRows = -1;
		}
		m_rowCounter = 0;
	}

	@Override
	public boolean generateResult(final Session session)
	{
		createQuery(session);
		// Stays -1 unless the loop completes, and a negative value makes this method return false.
		m_numOfResult = -1;
		if (m_selectQuery == null) {
			return false;
		}

		try {
			runQuery(false, false, session);
			m_result = new Vector<ResultItem>(50);

			while (m_rs.next())
			{
				String study = m_rs.getString("STYIUID");
				String accno = m_rs.getString("ACCNO");

				List<String> schOrders = SchedulerInterface.getExistingOrders(accno, null, false);
				// No order gives SCH_ORDER_NONE with null orders, and two or more give
				// SCH_ORDER_MULTIPLE.
				if(schOrders == null || schOrders.size() == 0)
					m_result.add(new ResultItem(study, null, SCH_ORDER_NONE));
				else if(schOrders.size() > 1)
					m_result.add(new ResultItem(study, schOrders, SCH_ORDER_MULTIPLE));
				else
				{
					// With exactly one order, scans every study-table row not marked
					// Dcstudy_D='yes': any row with MAINST >= 0 and a UID other than this study
					// gives SCH_ORDER_STUDY; otherwise, if any row was seen, this study is left
					// out; with no rows it gets SCH_ORDER_NOPACS.
					ResultSet rs1 = EPDBConnector.tl_instance().getDB().createStatement().executeQuery("select STYIUID, MAINST from "+IMEnvBase.getEnv("STUDYTBL")+" where Dcstudy_D != 'yes'");
					boolean hasOrder = false, hasStudy = false;
					while(rs1.next())
					{
						String sty = rs1.getString("STYIUID");
						int status = rs1.getInt("MAINST");
						if(status >= 0 && !study.equals(sty))
							hasStudy = true;
						else
							hasOrder = true;
					}
					rs1.close();
					if(hasStudy)
						m_result.add(new ResultItem(study, schOrders, SCH_ORDER_STUDY));
					else if(hasOrder)
						continue;
					else
						m_result.add(new ResultItem(study, schOrders, SCH_ORDER_NOPACS));
				}
			}

			m_rs.close();

			try {
				m_numOfResult = m_result.size();
			} catch (NullPointerException npe)	{
			}
		} catch (SQLException sqlEx) {
			// On SQL or IM errors the method returns false; m_result may already hold the items
			// added before the failure.
			Helper.defaultCatch(sqlEx);
			return false;
		} catch( IMException imex) {
			return false;
		}

		if (m_numOfResult < 0) return false;
		return true;
	}
	/**
	 * Loads the study's values for every column id of the table and adds "=ORM" with the status
	 * code. A failed lookup is logged and still returns true, so the row is delivered with only
	 * what was stored before the failure; only a null study gives false.
	 */
	boolean fillStudyPrp(String study, int mode) {
		if (study == null) {
			DEBUG("fillStudyPrp returns null");
			return false;
		}
		m_rowValues.clear();
		DEBUG("getStudyPrp " + study);
		try {
			Set<String> fields = IMBaseFieldManagerImpl.getColidSet(m_sqlTable);
			Properties prp = StudyToolbox.getStudyProperties(study, fields.toArray(new String[0]), session);

			m_rowValues.putAll(prp);
			m_rowValues.setProperty("=ORM", "" + mode);
		} catch(Throwable th) {
			DEBUG("EXCEPTION caught: " + Helper.throwable2String(th) + "\n");
		}
		DEBUG("getStudyPrp filled " + m_rowValues.size() + " entries");	
		return true;
	}

	@Override
	protected boolean nextRow(final Session session)
	{
		if (m_result == null) return false;
		boolean bReturn = false;
		// Jumps the counter straight to the first row of the page; for page 3 of 20 it reads
		// indices 40 to 59 and stops at 60 or at m_numOfResult, whichever comes first.
		while (m_rowCounter < m_firstRow)
		{
			m_rowCounter++;
		}

		if (m_rowCounter >= m_numOfResult) return false; // done

		if (m_countRows != -1)
		{
			if (m_rowCounter >= m_firstRow + m_countRows)
			{
				return false; // done

			}
		}
		ResultItem ri = null;
		m_rowValues.clear();
		try
		{
			ri = m_result.get(m_rowCounter);
			bReturn = fillStudyPrp(ri.getStudy(), ri.getStatus());
		}
		catch (Throwable th)
		{
			bReturn = false;
		}
		// Advanced even when loading failed, so the next call moves on to the following item.
		m_rowCounter++;
		return bReturn;
	}

	@Override
	public String getFieldValue(final Session session, final String strField,
			final String strDefault)
	{
		// m_rs is set only by runQuery, so a read before generateResult returns null rather than
		// the default.
		if (m_rs == null)
		{
			return null;
		}
		String val = m_rowValues.getProperty(strField);
		return val == null ? strDefault : val;
	}

	@Override
	public String[] getFieldValues(final Session session, final String strField)
	{
		String val = getFieldValue(session, strField, null);
		if (val == null) return null;
		String[] vals = new String[1];
		vals[0] = val;
		return vals;
	}


	@Override
	public String getDebug()
	{
		return super.getDebug() + "[" + m_selectQuery + "]";
	}

	@Override
	public String[] getIDFields() {
		return new String[] {"SYUI"};
	}
}
