/*
 * Answers a study search request. The request's options, return fields, sorts, filter groups and
 * limit are parsed into this object's fields, which then configure one shared worklist
 * table-parameter object. For each filter group, process sets that group's filters and, unless
 * restricted queries were granted, rejects weak filters. It then runs a worklist query and turns
 * every row into a record, adding prior studies when a prior mode was chosen. Records from all
 * groups go into one response dataset. A parse or validation failure returns an error response at
 * once.
 */
package com.calretro.iface.impl;

import com.calretro.iface.types.FieldIDFilterChoicePairType;
import com.calretro.iface.types.FieldIDSortModePairType;
import com.calretro.iface.types.FieldIDValuePairType;
import com.calretro.iface.types.FilterListType;
import com.calretro.iface.types.StudyQueryRequest;
import com.calretro.iface.types.StudyQueryResponse;
import com.calretro.iface.types.StudyRecordListType;
import com.calretro.iface.types.StudyRecordType;
import com.calretro.iface.types.StudyWithPriorsRecordType;
import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.result.DBLDSWrapperNatSqlResult;
import com.calretro.pacs.common.interfaces.result.RelevantResult;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import mellevex.filters.IMFilter;
import mellevex.filters.IMFilterSelect;
import mellevex.imtables.queryqualifier.QueryQualifier;
import mellevex.jsputil.PriorToolbox;
import mellevex.types.enumeration.IMTypeos;
import mellevex.util.IMKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Parsed request state lives in instance fields that are never reset, so one instance serves a
 * single request.
 */
public class StudyQuery extends WSOperation<StudyQueryResponse> {
	private static final Logger logger = LogManager.getLogger("com.calretro.epws.studyquery");

	StudyQueryRequest m_request;
	/**
	 * Only says the client asked for restricted queries; process separately checks the
	 * RestrictedQuery right before granting them.
	 */
	boolean restrictedRequested = false;
	boolean includeKeys = false;
	boolean includeLocation = false;
	String clientSession = null;
	/**
	 * Null means no priors are collected; otherwise the value set in processOptions is handed to
	 * PriorToolbox.getPriorResult unchanged.
	 */
	Integer priorMode = null;
	/**
	 * Column ids to return, in request order; stays null when the request names no fields.
	 */
	String[] fields = null;
	/**
	 * Sort specs prefixed "a_" for ascending or "d_" for descending; null when the request has no
	 * sorts.
	 */
	String[] sorts = null;
	/**
	 * One Properties per request filter list, mapping column id to an encoded filter string; each
	 * entry drives its own query.
	 */
	List<Properties> filterGroups = null;
	/**
	 * -1 stands for unlimited and is passed unchanged as the page size.
	 */
	int limit = -1;

	// session based info
	TableBrokerFacade tb;
	/**
	 * Shared by process, collectPriors and fillRecord; fillRecord reads its field list, so fields
	 * must be set before any result is read.
	 */
	WorklistTableParams tparams;

	public StudyQuery(WebServiceContext wsContext, StudyQueryRequest request) {
		super(wsContext, request.getContext(), StudyQueryResponse.class);
		m_request = request;
	}

	/**
	 * Only logs; a table name in the request is reported and otherwise not used.
	 */
	void processGenericParams() {
		logParam(logger, m_messageID, "Message ID");
		if(m_request.getTableName() != null)
			logParam(logger, m_request.getTableName(), "Table name (ignoring)");
	}

	/**
	 * Each option is applied only when present, so an absent option keeps the field's default.
	 */
	void processOptions(StudyQueryRequest.Options options) {
		if(options.isAllowRestrictedQueries() != null) {
			restrictedRequested = options.isAllowRestrictedQueries();
		}

		if(options.isIncludeKeys() != null) {
			logParam(logger, options.isIncludeKeys(), "Include keys");
			includeKeys = options.isIncludeKeys();
		}

		if(options.isIncludeLocations() != null) {
			logParam(logger, options.isIncludeLocations(), "Include locations");
			includeLocation = options.isIncludeLocations();
		}

		if(options.getClientSession() != null) {
			logParam(logger, options.getClientSession(), "Client session");
			clientSession = options.getClientSession();
		}

		if(options.getIncludePriors() != null) {
			logParam(logger, options.getIncludePriors(), "Include priors (ignoring)");

			// prior modes passed on to PriorToolbox
			String includePriors = options.getIncludePriors().toLowerCase();
			if("relevant".equals(includePriors)) {
				priorMode = 9;
			} else if("all".equals(includePriors)) {
				priorMode = 5;
			}
		}
	}

	void processFieldParams() {
		if(m_request.getFields() != null) {
			// toArray on a list's stream keeps encounter order even when parallel, so the column
			// order of the request is preserved.
			fields = m_request.getFields().getColid().parallelStream().toArray(String[]::new);
		}

		logParam(logger, fields, "Fields");
	}

	/**
	 * Returns null both when no sorts are given and on success, or an error response for the first
	 * mode that is not exactly "ascending" or "descending" (case-sensitive); sorts is assigned
	 * only on success.
	 */
	StudyQueryResponse processSortParams() {
		if(m_request.getSorts() == null) {
			logParam(logger, (String)null, "Sorts");
			return null;
		}

		List<String> requestedSorts = new ArrayList<String>();

		int cnt = 0;
		for(FieldIDSortModePairType f : m_request.getSorts().getSort()) {
			logParam(logger, f.getSortMode() + " " + f.getColid(), "Sort ["+(++cnt)+"]");
			// For example ascending on column X becomes "a_X" and descending becomes "d_X".
			if("ascending".equals(f.getSortMode())) {
				requestedSorts.add("a_" + f.getColid());
			} else if("descending".equals(f.getSortMode())) {
				requestedSorts.add("d_" + f.getColid());
			} else {
				return m_wsResponse.error(WSResponse.ErrorType.PERMANENT, 
						"Invalid Sort Mode: " + f.getSortMode(), logger);
			}
		}

		sorts = requestedSorts.parallelStream().toArray(String[]::new);
		return null;
	}

	/**
	 * Returns null on success, or an error for the first invalid search or date-time filter. Per
	 * filter, the raw, search, range and date-time types are tested in that order, so only the
	 * first one set is used and a filter with none set adds nothing. A column repeated within one
	 * group keeps the last value written.
	 */
	StudyQueryResponse processFilterParams() {
		if(m_request.getFilters() == null)
			return null;

		// Sized to the number of groups; each group is added even if none of its filters produced
		// an entry.
		filterGroups = new ArrayList<Properties>(m_request.getFilters().size());

		int cnt = 0;
		for(FilterListType filterGroup : m_request.getFilters()) {
			logger.info("FilterGroup #"+(++cnt));
			Properties filtersProp = new Properties();
			for(FieldIDFilterChoicePairType filter : filterGroup.getFilter()) {
				// Raw patterns are stored verbatim with no validation.
				if(filter.getFilterType().getRawFilter() != null) {
					logger.info("Rawfilter: " + filter.getColid() + " => " + 
							filter.getFilterType().getRawFilter().getPattern());
					filtersProp.setProperty(filter.getColid(),
							filter.getFilterType().getRawFilter().getPattern());
				} //End RawFilter
				else
				if(filter.getFilterType().getSearchFilter() != null) {
					// Validate input parameters as Mode:String Filter="is|contains|beginswith"
					List<String> parPattern = filter.getFilterType().getSearchFilter().getPattern();
					// A missing or empty pattern list is rejected before any mode check, so the
					// joins below always have at least one part.
					if((parPattern == null) || parPattern.isEmpty()) {
						return m_wsResponse.error(WSResponse.ErrorType.PERMANENT,
								"Required parameter 'Pattern' is missing.", logger);
					}

					String parMode = filter.getFilterType().getSearchFilter().getMode();
					String modeTag = "";
					
					Boolean parNegate = filter.getFilterType().getSearchFilter().isNegate();
					// A null Negate counts as false and adds no "!" marker.
					String negateTag = Boolean.TRUE.equals(parNegate) ? "!" : "";
					
					String filterStr = "";
					StringBuilder sbFilters = new StringBuilder(256);
                    IMBaseFieldManagerImpl imbfmi = new IMBaseFieldManagerImpl();
                    // The column's filter type decides the encoding: select filters take a bare
                    // quoted value list, all others are wrapped in a searchfilter tag.
                    IMFilter imf = imbfmi.getFilterFor(filter.getColid());
                    // Mode is ignored here; patterns [A, B] with negate become !"A";"B", with
                    // substring(1) dropping the leading separator.
                    if(imf instanceof IMFilterSelect) {
                        logger.info("colid: " + filter.getColid() + " is instance of IMFilterSelect");
                        logger.info("Ignoring parMode: " + parMode);
                        for(String patternpart :
                            filter.getFilterType().getSearchFilter().getPattern()) {
                            sbFilters.append(";\"").append(patternpart).append("\"");
                        }
                        filterStr = negateTag + sbFilters.substring(1);
                    } else {
                        // Non-select columns need a mode, checked only after the select case so
                        // select filters work without one.
                        if((parMode == null) || (parMode.length() == 0)) {
                            return m_wsResponse.error(WSResponse.ErrorType.PERMANENT,
                                "Required parameter 'Mode' is missing.", logger);
                        }
    
                        logger.info("Searchfilter: " + filter.getColid() +
                            ", Mode: "+ parMode + ", Negate: " + negateTag);
    
                        // add tag and let filter decide what to use
                        switch (parMode) {
                            case "is":
                                modeTag = "";
                                break;
    
                            case "contains":
                                modeTag = "~";
                                break;
    
                            case "beginswith":
                                modeTag = "^";
                                break;
    
                            default:
                                return m_wsResponse.error(WSResponse.ErrorType.PERMANENT,
                                        "Parameter 'Mode' should be either"
                                        + " 'beginswith', 'contains' or 'is'", logger);
                        }
    
                        for(String patternpart :
                            filter.getFilterType().getSearchFilter().getPattern()) {
                            sbFilters.append(";\"").append(patternpart).append("\"");
                        }
    
                        // For example mode "contains", negate true and patterns [A, B] give
                        // <searchfilter!~>"A";"B"</searchfilter>.
                        filterStr = "<searchfilter" + negateTag + modeTag + ">"
								+ (sbFilters.length() == 0 ? "" : sbFilters.substring(1))
								+ "</searchfilter>";
                    }

					logger.debug("Filter string: " + filter.getColid() + " = "+ filterStr);
					filtersProp.setProperty(filter.getColid(), filterStr);
				} // End SearchFilter
				else
				if(filter.getFilterType().getRangeFilter() != null) {
					// range filter
					String from = (filter.getFilterType().getRangeFilter().getFrom() != null)
							? Integer.toString(filter.getFilterType().getRangeFilter().getFrom().intValue())
							: "";
							String to = (filter.getFilterType().getRangeFilter().getTo() != null)
									? Integer.toString(filter.getFilterType().getRangeFilter().getTo().intValue())
									: "";

									logger.debug("Rangefilter: " + filter.getColid() + " from: " + from + " to: " + to);
									// A missing bound becomes empty, e.g. from 10 with no upper
									// bound encodes as "10:".
									filtersProp.setProperty(filter.getColid(), from + ":" + to);
				} //END RangeFilter
				else 
				if(filter.getFilterType().getDateTimeRangeFilter() != null) {
					// DateTime RangeFilter format (from-to)()()
					String from = (filter.getFilterType().getDateTimeRangeFilter().getFrom() != null)
							? filter.getFilterType().getDateTimeRangeFilter().getFrom()
									: "";
									String to = (filter.getFilterType().getDateTimeRangeFilter().getTo() != null)
											? filter.getFilterType().getDateTimeRangeFilter().getTo()
													: "";

											// Accepts eight digits, optionally followed by an
											// underscore and six digits (yyyymmdd or
											// yyyymmdd_hhmmss).
											String dateTimePattern = "[0-9]{8}(_[0-9]{6})?";

											// An absent bound is left empty and skips the format
											// check; only a supplied but malformed bound is an
											// error.
											if(from != "") { //OK if missing, but not incorrectly defined
												if(!from.matches(dateTimePattern)) {
													return m_wsResponse.error(WSResponse.ErrorType.PERMANENT,
															"'From' DateTime format must be" + " yyyymmdd[_hhmmss]",
															logger);
												}
											}
											if(to != "") { //OK if missing, but not incorrectly defined
												if(!to.matches(dateTimePattern)) {
													return m_wsResponse.error(WSResponse.ErrorType.PERMANENT,
															"'To' DateTime format must be" + " yyyymmdd[_hhmmss]",
															logger);
												}
											}

											logger.debug("DateTimeRangeFilter: " + filter.getColid() + " : ("
													+ from + "-" + to + ")()()");
											// For example only a lower bound of 12345678 gives
											// "(12345678-)()()".
											filtersProp.setProperty(filter.getColid(), "(" + from + "-" + to + ")()()");
				} // END DateTimeRangeFilter
			}

			filterGroups.add(filtersProp);
		}

		return null;
	}

	/**
	 * A negative limit adds a warning and keeps -1 (unlimited); zero is accepted as given.
	 */
	void processLimitParams() {
		if(m_request.getLimitResults() != null) {
			if(m_request.getLimitResults() < 0) {
				logger.debug("Incorrect value ( "+ m_request.getLimitResults() +" ) for LimitResults. Returning unlimited records.");
				m_wsResponse.addWarning("Incorrect value for LimitResults. Returning unlimited records.");
			} else {
				limit = m_request.getLimitResults();
			}
		}

		logParam(logger, (limit == -1 ? "Unlimited" : limit), "Result limit");
	}

	public StudyQueryResponse process() {
		logger.info("StudyQuery request was received from " + m_clientIP);
		try {
			// The client is checked before any parsing, so a rejected client gets no parameter
			// processing.
			if(!checkClient()) {
				return m_wsResponse.error();
			}

			// Note that each parameter would be printed as it is parsed out
			processGenericParams();
			
			if(m_request.getOptions() != null) {
				processOptions(m_request.getOptions());
			}

			// A valid client session replaces the device session for everything that follows,
			// including the rights check, filter qualification and generated keys.
			if(clientSession != null) {
				UserManagerFacade userManager =
						(UserManagerFacade)Connector.getInstance().get(UserManagerFacade.Caller);

				Session session = userManager.getSessionForLogging(m_session, clientSession);
				if(session == null) {
					logger.error("The clientSession (" + clientSession + ") provided in the request is invalid");
					// The reply stays generic; the invalid session id appears only in the log.
					return m_wsResponse.error("An internal error occurred while processig the request");
				}

				logger.info("Override device session " + m_session.getSessionId() +
						" with client session " + session.getSessionId());
				m_session = session;
			}
			
			tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
			// Built after the session override so the table parameters belong to the session the
			// query runs as.
			tparams = tb.getWorklistTableParams(tb.getListDescriptor(), m_session);

			processFieldParams();
			// At least one of return fields, keys or locations must be requested.
			if(fields == null && !includeKeys && !includeLocation)
				return m_wsResponse.error(WSResponse.ErrorType.PERMANENT,
						"Neither return fields nor attributes were requested", logger);

			tparams.setFields(fields);
			tparams.setDefaultFields(fields);

			// sort
			StudyQueryResponse error = processSortParams();
			if(error != null)
				return error;
			// The default sort is overridden only when the request supplied sorts.
			if(sorts != null)
				tparams.setDefaultSort(sorts);

			// filter
			error = processFilterParams();
			if(error != null)
				return error;

			// result limit
			processLimitParams();
			// Applied as page size, so -1 is passed when no valid limit was given.
			tparams.setPageSize(limit);


			// One field manager over the study and cache tables, shared by the descriptor of every
			// filter group.
			FieldManager fm  = tb.getIMBaseFieldManager(
					new String[] { TableEnum.STUDYTBL.getTableSQLName(), 
							TableEnum.CACHETBL.getTableSQLName() });

			// rights for restricted queries	
			boolean restrictedGranted = false;
			// Granted only when requested and the session holds RestrictedQuery; a request without
			// the right is logged and falls back to validation.
			if(restrictedRequested) {
				if(!m_session.getRights().hasRight(PacsRight.RestrictedQuery)) {
					logParam(logger, "Requested, but disabled by insufficient rights", "Restricted queries");
				} else {
					logParam(logger, "Enabled", "Restricted queries");
					restrictedGranted = true;
				}
			}
			
			// Data set where we collect data
			StudyRecordListType responseDataset = new StudyRecordListType();
			
			// Execute one query per filter group
			for(Properties filters : filterGroups) {
				// make sure tparams are up to date
				tparams.setFilters(filters);

				// validate the query unless restricted queries are granted
				if(!restrictedGranted) {
					// Trace: a "bad" result is always rejected; "medium" is rejected unless
					// restricted queries were requested, so a request lacking the right still lets
					// a medium query run; any other result runs.
					QueryQualifier qq = new QueryQualifier();
					String queryResult = qq.qualifyFilters(m_session, tparams, true, false);
					logger.debug("Query category: " + queryResult);
					if(("medium".equals(queryResult) && !restrictedRequested)
							|| "bad".equals(queryResult) ) {
						logger.error("The query has insufficient filters");
						StringBuilder msg = new StringBuilder(1024); //Preallocate space
						msg.append("This query has insufficient filters,"
								+ " executing the query is prohibited.");
						msg.append("\nImprove the filters to allow executing the query.");
						String help = qq.getTextHelp();
						// Help text from the qualifier is added only when it supplies some.
						if(help != null)
							msg.append(help);
						return m_wsResponse.error(msg.toString());
					}
				}

				// set up descriptor
				TableDescriptor tdesc = tb.getTableDescriptor();
				tdesc.setTableParams(tparams);
				tdesc.setSortDepth(3);
				tdesc.setFieldManager(fm);

				// execute query
				Result result = tb.getWorklistResult(m_session, tdesc,
						DBLDSWrapperNatSqlResult.TableMode.SQL_11_MODE, false, true);
				tdesc.setResult(result);

				// iterate through results
				int rowNum = 0;
				while(result.next(m_session)) {
					StudyWithPriorsRecordType studyRecord = new StudyWithPriorsRecordType();

					// The study id is read before filling so it can feed key generation and the
					// prior lookup.
					String study = result.getValue(m_session, ColidEnum.SYUI.toString());

					// set basic fields
					fillRecord(result, studyRecord);

					// set additional fields
					fillStudySpecial(study, studyRecord);
					
					// prep for related query if needed
					if(priorMode != null) {
						collectPriors(study, studyRecord);
					}

					// Records from all groups are appended to one list in query order; no
					// duplicates are removed.
					responseDataset.getRecord().add(studyRecord);
					++rowNum;
				}

				logger.info("Records returned for filter group: " + rowNum);
			}

			StudyQueryResponse okResponse = m_wsResponse.ok();
			okResponse.setData(responseDataset);
			return okResponse;

		} catch(Throwable th) { // === always catch Throwable ===
			logger.catching(th);
			return m_wsResponse.error("An internal error occurred while processig the request");
		} // === always catch Throwable ===
	}

	/**
	 * The key is built from the study id and the current session id, so it reflects the client
	 * session when one overrides the device session.
	 */
	void fillStudySpecial(String study, StudyRecordType record) {
		if(includeKeys) {
			record.setKey(IMKey.genStudyKey(study, m_session.getSessionId()));
		}
	}

	/**
	 * Runs a separate prior query for one study, using the same field list as the main query and
	 * the priorMode set in processOptions. The study's own row is skipped, and each other row
	 * becomes a nested record filled like a main record.
	 */
	void collectPriors(String study, StudyWithPriorsRecordType studyRecord) {
		ListDescriptor listDescriptor = tb.getListDescriptor();
		TableParams relevParams = PriorToolbox.createRelevantTableParams(listDescriptor);
		RelevantResult relevResult = 
				PriorToolbox.getPriorResult(m_session, listDescriptor, study, relevParams,
						priorMode, tparams.getFields(), false);

		// add prior records
		while(relevResult.next(m_session)) {
			String prior = relevResult.getValue(m_session, ColidEnum.SYUI.toString());
			if(study.equals(prior))
				continue;

			StudyRecordType priorRecord = new StudyRecordType();
			fillRecord(relevResult, priorRecord);
			fillStudySpecial(prior, priorRecord);
			studyRecord.getPrior().add(priorRecord);
		}
	}

	void fillRecord(Result result, StudyRecordType record) {
		// Field entries follow the order of tparams fields, and a missing value reads as an empty
		// string.
		for(String colId : tparams.getFields()) {
			FieldIDValuePairType fv = new FieldIDValuePairType();
			String val = result.getValue(m_session, colId, "");

			// map the status to its suitable assign value
			if(ColidEnum.STAT.toString().equals(colId)) {
				// The status value is swapped for its assign value only when one exists and
				// differs, so an unmapped status passes through.
				String assignValue = IMTypeos.getSuitableAssignValue(val);
				if(assignValue != null && !assignValue.equals(val))
					val = assignValue;
			}

			// Formatted by the result's own field manager, so prior rows use the field manager of
			// the prior result.
			String value = result.getFieldManager().displayProcessable(val, colId);
			fv.setColid(colId);
			fv.setValue(value);
			record.getField().add(fv);
		}
	}

	@Override
	protected boolean isPermitted() {
		return true;
	}

}
