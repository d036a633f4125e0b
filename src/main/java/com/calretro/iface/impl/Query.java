/*
 * Answers a web-service query against one of four tables. The constructor resolves the requested
 * table name to a Table constant. isPermitted checks that the session holds the table's right.
 * process turns the request's field ids, sort pairs, filters and result limit into table
 * parameters, then picks a field manager and result source for the chosen table. Worklist queries
 * must also pass a filter-quality check unless restricted queries are both asked for and granted.
 * The rows read back are mapped by column position onto the requested field ids to build the
 * response records, and invalid input returns a permanent error instead.
 */
package com.calretro.iface.impl;

import com.calretro.iface.impl.WSResponse.ErrorType;
import com.calretro.iface.types.FieldIDFilterChoicePairType;
import com.calretro.iface.types.FieldIDSortModePairType;
import com.calretro.iface.types.FieldIDValuePairType;
import com.calretro.iface.types.QueryRequest;
import com.calretro.iface.types.QueryResponse;
import com.calretro.iface.types.RecordListType;
import com.calretro.iface.types.RecordType;
import com.calretro.pacs.app.broker.table.internals.SQLResultImpl;
import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.app.broker.table.internals.TableImpl;
import com.calretro.pacs.app.broker.table.internals.TableParamsImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.CollectedLogsResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.DBLogsResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.IMFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.IMSQLFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistTableParamsImpl;
import com.calretro.pacs.app.broker.table.internals.lists.ListDescriptorImpl;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.modules.gwt.descriptors.list.params.LogsListParams;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedFilterStringPart;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.filters.IMFilter;
import mellevex.filters.IMFilterSelect;
import mellevex.filters.IMFilterString;
import mellevex.imsession.IMEnvBase;
import mellevex.imtables.queryqualifier.QueryQualifier;
import mellevex.layout.datasource.EntryLayoutFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Query extends WSOperation<QueryResponse> {

	private static final Logger logger = LogManager.getLogger("com.calretro.epws.query");
	
	QueryRequest m_request;
	Table table;
	
	/**
	 * The tables a query may target, each with the right the session must hold; a null right, as
	 * for Worklist, means no right is checked.
	 */
	enum Table {
		Worklist(null), 
		Logs(PacsRight.Admin),
		Devices(PacsRight.Admin),
		Locations(PacsRight.Admin);
		
		PacsRight right;
		Table(PacsRight right)	{
			this.right = right;
		}
		PacsRight getRight()	{
			return right;
		}
		
		/**
		 * Matches the constant name case-insensitively, so "logs" and "LOGS" both give Logs; a
		 * null or unknown name gives null, which isPermitted reports as an error.
		 */
		static Table fromString(String tableName)	{
			if (tableName == null)
				return null;
			for (Table t : Table.values())	{
				if (tableName.equalsIgnoreCase(t.name()))
					return t;
			}
			return null;
		}
	}
	
	public Query(WebServiceContext wsContext, QueryRequest request) {
		super(wsContext, request.getContext(), QueryResponse.class);
		m_request = request;
		// Resolved once here so that isPermitted and process work from the same constant; it stays
		// null for an unrecognized name.
		table = Table.fromString(m_request.getTableName());	
	}

	void logRequest()	{
		logger.debug("Query Request");
		if (m_messageID != null)
			logger.debug(" Message ID: " + m_messageID);
		else
			logger.debug(" Message ID is [NULL]");
		if (m_request.getTableName() != null)
			logger.debug(" Table Name: " + m_request.getTableName());
		else
			logger.debug(" Table Name is [NULL]");
	}
	
	public QueryResponse process() {
		logger.info("Query request was received from " + m_clientIP);
		logRequest();
		// When the client check fails, the response already holds the error, so nothing is built.
		if (!checkClient())
			return m_wsResponse.error();
		
		TableDescriptorImpl tdesc = new TableDescriptorImpl();
		// Only worklist queries get worklist parameters, which the restricted-query check below
		// casts to WorklistTableParams.
		TableParamsImpl params = (table == Table.Worklist ? new WorklistTableParamsImpl(new ListDescriptorImpl(),m_session) : new TableParamsImpl());
		
		if (m_request.getFields() == null)
			return m_wsResponse.error(ErrorType.PERMANENT, "Field list cannot be empty", logger);
		
		// The order of these ids matters: the same array later names each result column by its
		// position.
		String[] fields = m_request.getFields().getColid().parallelStream().toArray(String[]::new);
		params.setDefaultFields(fields);
		if (m_request.getSorts() != null)	{
			List<String> requestedSorts = new ArrayList<>();
			// Each sort becomes a prefixed column id; for example, colid X ascending gives "a_X"
			// and descending gives "d_X". Any other mode, including null, rejects the whole
			// request.
			for(FieldIDSortModePairType f : m_request.getSorts().getSort())	{
				if ("ascending".equals(f.getSortMode()))
					requestedSorts.add("a_" + f.getColid());
				else if ("descending".equals(f.getSortMode()))
					requestedSorts.add("d_" + f.getColid());
				else
					return m_wsResponse.error(ErrorType.PERMANENT, "Invalid Sort Mode: " + f.getSortMode(), logger);
			}
			String[] sorts = requestedSorts.parallelStream().toArray(String[]::new);
			params.setDefaultSort(sorts);
		}
		if (m_request.getFilters() != null)	{
			Properties filtersProp = new Properties();
			for(FieldIDFilterChoicePairType filter : m_request.getFilters().getFilter())	{
				// The kinds are tried in the order raw, search, range, date-time, so the first one
				// set wins and a filter with none set adds nothing. A raw pattern is stored
				// unchanged.
				if (filter.getFilterType().getRawFilter() != null)	{
					logger.info("Rawfilter: " + filter.getColid() + " => " + filter.getFilterType().getRawFilter().getPattern());
					filtersProp.setProperty(filter.getColid(), filter.getFilterType().getRawFilter().getPattern());
				} else if (filter.getFilterType().getSearchFilter() != null)	{
					
					List<String> parPattern = filter.getFilterType().getSearchFilter().getPattern();
					if (parPattern.isEmpty() || parPattern == null)	{
						return m_wsResponse.error(ErrorType.PERMANENT, "Required parameter 'Pattern' is missing.", logger);
					}
					String parMode          = filter.getFilterType().getSearchFilter().getMode();
					String modeTag          = "";
					Boolean parNegate          = filter.getFilterType().getSearchFilter().isNegate();
					String negateTag        = Boolean.TRUE.equals(parNegate)  ? "!" : "";
					String filterStr = "";
					StringBuilder sbFilters = new StringBuilder(256);
					IMBaseFieldManagerImpl  imbfmi = new IMBaseFieldManagerImpl();
					IMFilter imf = imbfmi.getFilterFor(filter.getColid());
					// Select-type columns use only the quoted patterns and ignore the mode. For
					// example, patterns a and b with negate give !"a";"b", because substring(1)
					// drops the leading separator.
					if (imf instanceof IMFilterSelect)	{
						logger.info("colid: " + filter.getColid() + " is instance of IMFilterSelect");
						logger.info("Ignoring parMode: " + parMode);
						// use just the pattern:
						for (String patternpart : filter.getFilterType().getSearchFilter().getPattern())	{
							sbFilters.append(";\"").append(patternpart).append("\"");
						}
						filterStr = negateTag + sbFilters.substring(1);
					} else {
						// Return an error if parMode is missing or not one of the accepted strings
						if (parMode == null || parMode.length() == 0)	{
							return m_wsResponse.error(ErrorType.PERMANENT, "Required parameter 'Mode' is missing.", logger);
						} 
						logger.info("Searchfilter: " + filter.getColid() + ", Mode: " + parMode + ", Negate: " + negateTag);  // Request contains 'searchfilter'
						// Maps the mode to its tag. For example, mode contains with negate and
						// pattern x gives <searchfilter!~>"x"</searchfilter>.
						switch (parMode)	{
							case "beginswith":
								modeTag  = "^";
								break;
							case "is":
								modeTag  = "";
								break;
							case "contains":
								modeTag  = "~";
								break;
							default: 
								return m_wsResponse.error(ErrorType.PERMANENT, "Parameter 'Mode' should be either 'beginswith', 'contains' or 'is'", logger);
						}
						for (String patternpart : filter.getFilterType().getSearchFilter().getPattern())	{
							sbFilters.append(";\"").append(patternpart).append("\"");
						}
						filterStr = "<searchfilter" + negateTag + modeTag + ">" + (sbFilters.length() == 0 ? "" : sbFilters.substring(1)) + "</searchfilter>";
					}
					logger.debug("Filter string: " + filter.getColid() + " = " + filterStr);
					filtersProp.setProperty(filter.getColid(), filterStr);
				} else if (filter.getFilterType().getRangeFilter() != null)	{
					// A missing bound becomes empty, so from 5 with no upper bound gives "5:".
					String from = (filter.getFilterType().getRangeFilter().getFrom() != null? Integer.toString(filter.getFilterType().getRangeFilter().getFrom()) : "");
					String to = (filter.getFilterType().getRangeFilter().getTo() != null? Integer.toString(filter.getFilterType().getRangeFilter().getTo()) : "");
					logger.debug("Rangefilter: " + filter.getColid() + " from: " + from + " to: "+ to);
					filtersProp.setProperty(filter.getColid(), from + ":" + to);
				} else if (filter.getFilterType().getDateTimeRangeFilter() != null) {
					String from = (filter.getFilterType().getDateTimeRangeFilter().getFrom() != null ? filter.getFilterType().getDateTimeRangeFilter().getFrom() : "");
					String to 	= (filter.getFilterType().getDateTimeRangeFilter().getTo() != null ? filter.getFilterType().getDateTimeRangeFilter().getTo() : "");
					// Eight digits, optionally followed by an underscore and six more digits.
					// Empty bounds skip this check and leave that side of the range open.
					String dateTimePattern = "[0-9]{8}(_[0-9]{6})?";
					if (!from.isEmpty() && !from.matches(dateTimePattern))
						return m_wsResponse.error(ErrorType.PERMANENT, "'From' DateTime format must be yyyymmdd[_hhmmss]" , logger);
					if (!to.isEmpty() && !to.matches(dateTimePattern))
						return m_wsResponse.error(ErrorType.PERMANENT, "'To' DateTime format must be yyyymmdd[_hhmmss]" , logger);
					logger.debug("DateTimeRangeFilter: " + filter.getColid() + " : (" + from + "-" + to + ")()()");
					filtersProp.setProperty(filter.getColid(), "(" + from + "-" + to + ")()()");
				} 
			}
			params.setFilters(filtersProp);
		}
		if (m_request.getLimitResults() != null)	{
			logger.debug("Setting limit records to: " + m_request.getLimitResults());
			// A negative limit gives unlimited rows with a warning rather than an error; a page
			// size of -1 is the same value used when no limit is given.
			if (m_request.getLimitResults() < 0)	{
				logger.debug("Incorrect value for LimitResults. Returning nlimited records.");
				m_wsResponse.addWarning("Incorrect value for LimitResults. Returning unlimited records.");
				params.setPageSize(-1);
			} else	{
				logger.debug("Setting limit records to: " + m_request.getLimitResults());
				params.setPageSize(m_request.getLimitResults());
			}
		} else	{
			logger.debug("Returning unlimited records");
			params.setPageSize(-1);
		}
		FieldManager fm = null;
		tdesc.setTableParams(params);
		tdesc.setSortDepth(3);
		@SuppressWarnings("rawtypes")
		Result result = null;
		switch (table)	{
			case Worklist:
				// Check justification for query, if the user does not have the right to perform restricted queries
				boolean isRequested = false;
				try {
					// If the options or the flag cannot be read, the request counts as not asking
					// for restricted queries.
					isRequested = m_request.getOptions().isAllowRestrictedQueries();
				} catch(Throwable e)	{
				}
				boolean hasRight = m_session.getRights().hasRight(PacsRight.RestrictedQuery);
				logger.debug("Restricted Query requested: " + isRequested + "; has right: " + hasRight);
				// Qualification is skipped only when restricted queries are both requested and
				// granted by the session's rights.
				if (!isRequested || !hasRight)	{
					QueryQualifier qq = new QueryQualifier();
					String queryResult = qq.qualifyFilters(m_session, (WorklistTableParams)params, true, false);
					logger.debug("Query category: " + queryResult);
					// "bad" always blocks the query, while "medium" blocks it only when restricted
					// queries were not requested. For example, requested but without the right, a
					// medium query still runs.
					if ("medium".equals(queryResult) && !isRequested || "bad".equals(queryResult))	{
						logger.error("The query has insufficient filters");
						StringBuilder msg = new StringBuilder(1024);
						msg.append("This query has insufficient filters, executing the query is prohibited.");
						msg.append("\nImprove the filters to allow executing the query.");
						String help = qq.getTextHelp();
						if (help != null) {
							msg.append(help);
						}
						return m_wsResponse.error(msg.toString());
					}
				}
				// Worklist rows come from an SQL field manager, and WorklistResultImpl reads them
				// through the descriptor that now holds the parameters.
				fm = new IMSQLFieldManagerImpl("Dcfields", "Dctypes", new String[] {"Dcstudy", "CacheState"});	// new field manager
				tdesc.setFieldManager(fm);
				result = new WorklistResultImpl(m_session, tdesc);
				break;
			case Logs:
				LogsListParams listParams = new LogsListParams();
				 // if not a dotcom machine or if filtering only on this site's Id, do not collect logs
				boolean collect = true;
				try {
					// Logs are collected only on a machine that has its own id and at least one
					// child, and only when the 0LLS filter is not exactly one part equal to that
					// id. Any parsing exception turns collection off.
					if (DotcomConfig.selfId() == null || DotcomConfig.selfChildren() == null || DotcomConfig.selfChildren().length == 0)
						collect = false;
					else {
						IMFilterString fs = new IMFilterString();
						fs.parseFilterString(params.getFilters().getProperty("0LLS"));
						SharedFilterStringPart[] parts = fs.getFilterStringParts();
						if (parts.length != 1 || ! parts[0].getContent(true, true).equals(DotcomConfig.selfId()))
							collect = true;
						if (parts.length == 1 && parts[0].getContent(true, true).equals(DotcomConfig.selfId()))
							collect = false;
					}
				}
				catch (EPException | IMException e) {
					logger.debug("Exception when calculating 'collect' mode");
					collect = false;
				}
				logger.info("collect " + Boolean.toString(collect));
				listParams.setCollect(collect);
				fm = EntryLayoutFactory.getDefaultFieldManager(m_session, listParams.getLayout());
				tdesc.setFieldManager(fm);
				// Collected logs are built from the field manager and parameters directly, while
				// database logs go through the table descriptor.
				if (collect) {
					result = new CollectedLogsResultImpl(fm, params, new String[]{"0LLD", "0LID", "0LTP","0LTD"}, m_session, false);
				} else {
					try {
						result = new DBLogsResultImpl(tdesc, m_session, new String[]{"0LID", "0LOI", "0LED"}, false, false);
					} catch (IMException e) {
						e.printStackTrace();
					}
				}
				break;
			case Devices:
				// Devices and Locations share the field and type tables from the environment and
				// differ only in their target table variable.
				fm = new IMFieldManagerImpl(IMEnvBase.getEnv("FIELDSTBL"), IMEnvBase.getEnv("TYPESTBL"), IMEnvBase.getEnv("TARGETTBL"));	// new field manager
				tdesc.setFieldManager(fm);
				result = new SQLResultImpl(tdesc);
				break;
			case Locations:
				fm = new IMFieldManagerImpl(IMEnvBase.getEnv("FIELDSTBL"), IMEnvBase.getEnv("TYPESTBL"), IMEnvBase.getEnv("LOCATIONTBL"));	// new field manager
				tdesc.setFieldManager(fm);
				result = new SQLResultImpl(tdesc);
				break;
		}
		// The result must be attached before TableImpl is built, since the table reads from this
		// descriptor.
		tdesc.setResult(result);
		TableImpl table = new TableImpl(tdesc);
		
		List<List<String>> tabSeparatedContent = null;
		try	{
			// An IOException becomes a permanent error carrying its message.
			tabSeparatedContent = table.getTabSepTableContent(m_session, 1, 1);
		} catch (IOException e)	{
			return m_wsResponse.error(ErrorType.PERMANENT, e.getMessage(), logger);
		}
		RecordListType recordList = new RecordListType();
		int rowNum = 0;
		for(List<String> row : tabSeparatedContent)	{
			RecordType r = new RecordType();
			int count = 0;
			for(String col : row)	{
				// Columns beyond the requested field count are dropped; for example, fields [A,B]
				// with row [x,y,z] give A=x and B=y.
				if (count < fields.length)	{
					FieldIDValuePairType fv = new FieldIDValuePairType();
					fv.setColid(fields[count]);
					fv.setValue(col);
					r.getField().add(fv);
				}
				count++;
			}
			recordList.getRecord().add(r);
			rowNum++;
		}
		logger.info("Records returned: " + rowNum);
		// The ok response is created first and the records are then set as its data.
		QueryResponse okResponse = m_wsResponse.ok();
		okResponse.setData(recordList);
		return okResponse;
	}
	
	
	/**
	 * An unknown table adds an error and denies the query; a table with no right, namely Worklist,
	 * is allowed; every other table needs its right in the session.
	 */
	@Override
	protected boolean isPermitted()	{
		if (table == null)	{
			m_wsResponse.addError("Unrecognized table name: " + m_request.getTableName());
			return false;
		} else if (table.getRight() == null)	{
			return true;
		}
		return m_session.getRights().hasRight(table.getRight());
	}

}
