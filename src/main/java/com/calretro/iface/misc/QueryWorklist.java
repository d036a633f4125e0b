/*
 * Worklist variant of the query. It uses worklist-specific params, skips the real-table check, and
 * fetches rows from the broker's worklist result, with flags taken from the page size and
 * includeDeleted. It also adds a check that rejects queries whose filters are too weak.
 */
package com.calretro.iface.misc;

import com.calretro.iface.impl.WSResponse;
import com.calretro.iface.types.GenericResponse;
import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.IMSQLFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.lists.ListDescriptorImpl;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imtables.queryqualifier.QueryQualifier;

import org.apache.logging.log4j.Logger;

public class QueryWorklist<T extends GenericResponse> extends QueryTable<T> {

	public QueryWorklist(TableType table, Session session, Logger logger, WSResponse<T> wsResponse) {
		super(table, session, logger, wsResponse);
	}

	@Override
	public T init() {
		tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		tdesc = tb.getTableDescriptor();

		tparams = tb.getWorklistTableParams(new ListDescriptorImpl(), session);
		tdesc.setTableParams(tparams);

		return null;
	}

	@Override
	public Result getResult() {
		fm = new IMSQLFieldManagerImpl("Dcfields", "Dctypes", new String[] { "Dcstudy", "CacheState" });
		fm = tb.getIMSQLFieldManager("Dcfields", "Dctypes", table.getTables());
		tdesc.setFieldManager(fm);

		// The first flag is true when processLimits set a negative page size, meaning unlimited;
		// the second flag leaves deleted entries out unless includeDeleted was set.
		Result result = tb.getWorklistResult(session, tdesc, tparams.getPageSize() < 0, !includeDeleted);
		tdesc.setResult(result);
		return result;
	}

	@Override
	public T checkQuery(boolean allowRestricted) {
		boolean hasRight = session.getRights().hasRight(PacsRight.RestrictedQuery);
		logger.debug("Restricted Query requested: " + allowRestricted + "; has right: " + hasRight);
		if (allowRestricted && hasRight) {
			return null;
		}

		QueryQualifier qq = new QueryQualifier();
		String queryResult = qq.qualifyFilters(session, (WorklistTableParams) tparams, true, false);
		logger.debug("Query category: " + queryResult);
		if ((("medium".equals(queryResult) && !allowRestricted)) || "bad".equals(queryResult)) {
			logger.error("The query has insufficient filters");

			StringBuilder msg = new StringBuilder(1024);
			msg.append("This query has insufficient filters, executing the query is prohibited.");
			msg.append("\nImprove the filters to allow executing the query.");
			String help = qq.getTextHelp();
			if (help != null) {
				msg.append(help);
			}
			return wsResponse.error(msg.toString());
		} else
			return null;
	}
}
