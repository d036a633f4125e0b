/*
 * Builds and runs a table query for the web service. The static factory picks a subclass by table
 * type. The methods share the broker, descriptor, params and field manager through package-visible
 * fields, so init must run before any process method, because those write into tparams. Each setup
 * method returns null on success or an error response from wsResponse, so a caller stops at the
 * first non-null value. Filters collect in filtersProp, keyed by column id, and are copied into
 * tparams only after every filter in the request succeeds. runQuery then calls the overridable
 * getResult and turns its rows into records.
 */
package com.calretro.iface.misc;

import com.calretro.iface.impl.WSResponse;
import com.calretro.iface.types.DateTimeRangeFilterType;
import com.calretro.iface.types.FieldIDFilterChoicePairType;
import com.calretro.iface.types.FieldIDSortModePairType;
import com.calretro.iface.types.FieldIDValuePairType;
import com.calretro.iface.types.FieldListType;
import com.calretro.iface.types.FieldSortModeListType;
import com.calretro.iface.types.FilterListType;
import com.calretro.iface.types.GenericResponse;
import com.calretro.iface.types.RangeFilterType;
import com.calretro.iface.types.RawFilterType;
import com.calretro.iface.types.RecordListType;
import com.calretro.iface.types.RecordType;
import com.calretro.iface.types.SearchFilterType;
import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.Table;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.filters.IMFilter;
import mellevex.filters.IMFilterSelect;
import mellevex.types.enumeration.IMTypeos;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.Logger;

public class QueryTable<T extends GenericResponse> {

	/**
	 * Table type chosen at construction; the base class reads its tables both for the support
	 * check and for the SQL field manager.
	 */
	TableType table;
	/**
	 * Broker, descriptor, params and field manager are null until init and getResult assign them.
	 */
	TableBrokerFacade tb;
	TableDescriptor tdesc;
	TableParams tparams;
	FieldManager fm;
	/**
	 * Requested column ids in request order; set by processFields and read positionally by
	 * runQueryLegacy.
	 */
	String[] fields;
	/**
	 * Filter strings keyed by column id; a second filter on the same column replaces the first.
	 */
	Properties filtersProp;

	/**
	 * Worklist, logs and archive tables get dedicated subclasses, and every other table type uses
	 * this class's generic SQL path.
	 */
	public static <T extends GenericResponse> QueryTable<T> getQueryTable(TableType table, Session session, Logger logger, WSResponse<T> wsResponse) {
		switch (table) {
			case WORKLIST:
				return new QueryWorklist<>(table, session, logger, wsResponse);

			case LOGS:
				return new QueryLogs<>(table, session, logger, wsResponse);

			case ARCHIVE:
				return new QueryArchive<>(table, session, logger, wsResponse);

			default:
				return new QueryTable<>(table, session, logger, wsResponse);
		}
	}

	/**
	 * Starts false; the worklist variant passes its negation to the broker, so deleted entries are
	 * left out unless this is set.
	 */
	boolean includeDeleted;
	Logger logger;
	Session session;
	WSResponse<T> wsResponse;

	public QueryTable(TableType table, Session session, Logger logger, WSResponse<T> wsResponse) {
		this.includeDeleted = false;
		this.table = table;
		this.session = session;
		this.logger = logger;
		this.wsResponse = wsResponse;

		filtersProp = new Properties();
	}

	public void setIncludeDeleted(boolean includeDeleted) {
		this.includeDeleted = includeDeleted;
	}

	/**
	 * The base query applies no filter-strength restriction and always passes; the worklist
	 * variant overrides this.
	 */
	public T checkQuery(boolean allowRestricted) {
		return null;
	}

	/**
	 * Subclasses that do not query a plain table return false to skip the support check in init.
	 */
	protected boolean hasRealTable() {
		return true;
	}

	/**
	 * For real tables, a type with no tables fails permanently before the broker is touched.
	 * Otherwise it fetches the broker through the Connector, takes a descriptor and params from it
	 * and links them, and returns null.
	 */
	public T init() {
		if (hasRealTable()) {
			if (table.getTables() == null) {
				return wsResponse.error(WSResponse.ErrorType.PERMANENT, "Querying table is not supported", logger);
			}
		}

		tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		tdesc = tb.getTableDescriptor();

		tparams = tb.getTableParams();
		tdesc.setTableParams(tparams);

		return null;
	}

	/**
	 * Builds an SQL field manager over the table type's tables. It stores both the manager and the
	 * result on the descriptor, because runQuery later formats values through fm.
	 */
	protected Result getResult() throws Exception {
		fm = tb.getIMSQLFieldManager("Dcfields", "Dctypes", table.getTables());
		tdesc.setFieldManager(fm);

		Result result = tb.getSQLResult(tdesc);

		tdesc.setResult(result);
		return result;
	}

	/**
	 * For each row, it emits one pair per column in the params' field order, with an empty string
	 * for a missing value. For example, two fields and three rows give three records of two pairs
	 * each.
	 */
	public RecordListType runQuery() throws Exception {
		Result result = getResult();
		RecordListType recordList = new RecordListType();

		int rowNum = 0;
		while (result.next(session)) {
			RecordType record = new RecordType();
			for (String colId : tparams.getFields()) {
				FieldIDValuePairType fv = new FieldIDValuePairType();
				String val = result.getValue(session, colId, "");
				// For the STAT column, the raw value is replaced by its suitable assign value when
				// one exists and differs; the result is then formatted by the field manager like
				// every other column.
				if ("STAT".equals(colId)) {
					String assignValue = IMTypeos.getSuitableAssignValue(val);
					if (assignValue != null && !assignValue.equals(val)) {
						val = assignValue;
					}
				}
				String value = fm.displayProcessable(val, colId);
				fv.setColid(colId);
				fv.setValue(value);
				record.getField().add(fv);
			}
			recordList.getRecord().add(record);
			rowNum++;
		}

		logger.info("Records returned: " + rowNum);
		return recordList;
	}

	/**
	 * Always runs the plain SQL result, whatever the subclass, and maps each column to fields by
	 * position, so processFields must have run. For example, with fields X and Y and row a, b, c,
	 * it yields X=a and Y=b, and c is dropped.
	 */
	public RecordListType runQueryLegacy() throws Exception {
		Result result = tb.getSQLResult(tdesc);
		tdesc.setResult(result);
		Table table = tb.getTable(tdesc);
		List<List<String>> tabSeparatedContent = table.getTabSepTableContent(session, 1, 1);

		RecordListType recordList = new RecordListType();

		int rowNum = 0;
		for (List<String> row : tabSeparatedContent) {
			RecordType r = new RecordType();
			int count = 0;
			for (String col : row) {
				if (count < fields.length) {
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
		return recordList;
	}

	/**
	 * A missing list is a permanent error. toArray keeps list order even on a parallel stream, so
	 * the column order matches the request.
	 */
	public T processFields(FieldListType requestFields) {
		if (requestFields == null) {
			return wsResponse.error(WSResponse.ErrorType.PERMANENT, "Field list cannot be empty", logger);
		}
		fields = requestFields.getColid().parallelStream().toArray(String[]::new);
		tparams.setDefaultFields(fields);
		return null;
	}

	/**
	 * A missing list leaves sorting unchanged. Each entry becomes a prefixed column id, for
	 * example descending on column X gives d_X. Any other mode, including null, aborts with an
	 * error and sets no sorts at all.
	 */
	public T processSorts(FieldSortModeListType requestSorts) {
		if (requestSorts == null) {
			return null;
		}
		List<String> requestedSorts = new ArrayList<>();
		for (FieldIDSortModePairType f : requestSorts.getSort()) {
			if ("ascending".equals(f.getSortMode())) {
				requestedSorts.add("a_" + f.getColid());
			} else if ("descending".equals(f.getSortMode())) {
				requestedSorts.add("d_" + f.getColid());
			} else
				return wsResponse.error(WSResponse.ErrorType.PERMANENT, "Invalid Sort Mode: " + f.getSortMode(), logger);
		}
		String[] sorts = requestedSorts.parallelStream().toArray(String[]::new);
		tparams.setDefaultSort(sorts);
		return null;
	}

	/**
	 * For each filter, only the first non-null kind is used, checked in the order raw, search,
	 * range, then date-time; a filter with none of these is ignored. On the first error the method
	 * returns at once and tparams filters stay unset, though filtersProp keeps the entries already
	 * added.
	 */
	public T processFilters(FilterListType requestFilters) {
		if (requestFilters == null) {
			return null;
		}

		T error = null;
		for (FieldIDFilterChoicePairType filter : requestFilters.getFilter()) {
			String colid = filter.getColid();
			if (filter.getFilterType().getRawFilter() != null) {
				error = processRawFilter(colid, filter.getFilterType().getRawFilter());
				if (error != null)
					return error;
			} else if (filter.getFilterType().getSearchFilter() != null) {
				error = processSearchFilter(colid, filter.getFilterType().getSearchFilter());
				if (error != null)
					return error;
			} else if (filter.getFilterType().getRangeFilter() != null) {
				error = processRangeFilter(colid, filter.getFilterType().getRangeFilter());
				if (error != null)
					return error;
			} else if (filter.getFilterType().getDateTimeRangeFilter() != null) {
				error = processDateTimeRangeFilter(colid, filter.getFilterType().getDateTimeRangeFilter());
				if (error != null)
					return error;
			}
		}

		tparams.setFilters(filtersProp);
		return null;
	}

	/**
	 * The pattern is stored verbatim as the column's filter string.
	 */
	T processRawFilter(String colid, RawFilterType rawFilter) {
		logger.info("Rawfilter: " + colid + " => " + rawFilter.getPattern());
		filtersProp.setProperty(colid, rawFilter.getPattern());
		return null;
	}

	/**
	 * At least one pattern is required. Patterns are quoted and joined with semicolons, and
	 * negation adds a leading exclamation mark. For example, patterns a and b with mode contains
	 * and negate give <searchfilter!~>"a";"b"</searchfilter>.
	 */
	T processSearchFilter(String colid, SearchFilterType searchFilter) {
		List<String> patterns = searchFilter.getPattern();
		String filterStr;
		if (patterns == null || patterns.isEmpty()) {
			return wsResponse.error(WSResponse.ErrorType.PERMANENT, "Required parameter 'Pattern' is missing.", logger);
		}

		String parMode = searchFilter.getMode();
		String modeTag = "";

		Boolean parNegate = searchFilter.isNegate();
		String negateTag = Boolean.TRUE.equals(parNegate) ? "!" : "";

		filterStr = "";
		StringBuilder sbFilters = new StringBuilder(256);

		IMBaseFieldManagerImpl imbfmi = new IMBaseFieldManagerImpl();
		// The column's filter type comes from a fresh base field manager, not from the query's own
		// fm.
		IMFilter imf = (IMFilter) imbfmi.getFilterFor(colid);

		// Select-type columns ignore the mode, so their filter string is just the optional
		// negation mark followed by the quoted list.
		if (imf instanceof IMFilterSelect) {
			logger.info("colid: " + colid + " is instance of IMFilterSelect");
			logger.info("Ignoring parMode: " + parMode);

			for (String pattern : patterns) {
				sbFilters.append(";\"").append(pattern).append("\"");
			}

			filterStr = negateTag + sbFilters.substring(1);

		} else {
			// Other columns need a mode; beginswith, contains and is map to the tags ^, ~ and
			// none.
			if (parMode == null || parMode.length() == 0)
				return wsResponse.error(WSResponse.ErrorType.PERMANENT, "Required parameter 'Mode' is missing.", logger);

			logger.info("Searchfilter: " + colid + ", Mode: " + parMode + ", Negate: " + negateTag);
			switch (parMode) {
				case "beginswith":
					modeTag = "^";
					break;

				case "contains":
					modeTag = "~";
					break;

				case "is":
					modeTag = "";
					break;

				default:
					return wsResponse.error(WSResponse.ErrorType.PERMANENT, "Parameter 'Mode' should be either 'beginswith', 'contains' or 'is'", logger);
			}

			for (String pattern : patterns) {
				sbFilters.append(";\"").append(pattern).append("\"");
			}

			filterStr = "<searchfilter" + negateTag + modeTag + ">" + (sbFilters.length() == 0 ? "" : sbFilters.substring(1)) + "</searchfilter>";
		}

		logger.debug("Filter string: " + colid + " = " + filterStr);
		filtersProp.setProperty(colid, filterStr);

		return null;

	}

	/**
	 * A missing bound becomes empty, so from 5 with no upper bound is stored as 5: and an empty
	 * range is stored as a bare colon.
	 */
	T processRangeFilter(String colid, RangeFilterType rangeFilter) {
		String from = (rangeFilter.getFrom() != null) ? Integer.toString(rangeFilter.getFrom()) : "";
		String to = (rangeFilter.getTo() != null) ? Integer.toString(rangeFilter.getTo()) : "";
		logger.debug("Rangefilter: " + colid + " from: " + from + " to: " + to);
		filtersProp.setProperty(colid, from + ":" + to);
		return null;
	}

	/**
	 * Each bound is optional, but a present one must be eight digits, optionally followed by an
	 * underscore and six digits. The value is stored as the bounds joined by a hyphen inside
	 * parentheses, followed by two empty parenthesis pairs.
	 */
	T processDateTimeRangeFilter(String colid, DateTimeRangeFilterType dtRangeFilter) {
		String from = (dtRangeFilter.getFrom() != null) ? dtRangeFilter.getFrom() : "";
		String to = (dtRangeFilter.getTo() != null) ? dtRangeFilter.getTo() : "";

		final String dateTimePattern = "[0-9]{8}(_[0-9]{6})?";

		if (!from.isEmpty() && !from.matches(dateTimePattern))
			return wsResponse.error(WSResponse.ErrorType.PERMANENT, "'From' DateTime format must be yyyymmdd[_hhmmss]", logger);

		if (!to.isEmpty() && !to.matches(dateTimePattern))
			return wsResponse.error(WSResponse.ErrorType.PERMANENT, "'To' DateTime format must be yyyymmdd[_hhmmss]", logger);

		logger.debug("DateTimeRangeFilter: " + colid + " : (" + from + "-" + to + ")()()");
		filtersProp.setProperty(colid, "(" + from + "-" + to + ")()()");
		return null;
	}

	/**
	 * Null or a negative limit sets the page size to -1, meaning unlimited, and a negative limit
	 * also adds a warning to the response; zero and positive values are used as given.
	 */
	public T processLimits(Integer requestLimit) {
		if (requestLimit == null) {
			logger.debug("Returning unlimited records");
			tparams.setPageSize(-1);
			return null;
		}
		logger.debug("Setting limit records to: " + requestLimit);
		if (requestLimit < 0) {
			logger.debug("Incorrect value for LimitResults. Returning nlimited records.");
			wsResponse.addWarning("Incorrect value for LimitResults. Returning unlimited records.");
			tparams.setPageSize(-1);
		} else {
			logger.debug("Setting limit records to: " + requestLimit);
			tparams.setPageSize(requestLimit);
		}
		return null;
	}

}
