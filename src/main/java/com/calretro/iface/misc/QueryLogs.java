/*
 * Log-table variant of the query, which skips the real-table check. Its getResult decides whether
 * logs are collected from child nodes or read from the local database. It then builds a field
 * manager from the list layout, picks the matching Result implementation and attaches both to the
 * shared descriptor.
 */
package com.calretro.iface.misc;

import com.calretro.iface.impl.WSResponse;
import com.calretro.iface.types.GenericResponse;
import com.calretro.pacs.app.broker.table.internals.imtables.CollectedLogsResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.DBLogsResultImpl;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.modules.gwt.descriptors.list.params.LogsListParams;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedFilterStringPart;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.filters.IMFilterString;
import mellevex.layout.datasource.EntryLayoutFactory;

import org.apache.logging.log4j.Logger;

public class QueryLogs<T extends GenericResponse> extends QueryTable<T> {

	public QueryLogs(TableType table, Session session, Logger logger, WSResponse<T> wsResponse) {
		super(table, session, logger, wsResponse);
	}

	@Override
	protected boolean hasRealTable() {
		return false;
	}

	@Override
	public Result getResult() {
		LogsListParams listParams = new LogsListParams();
		// Collection is the default and is turned off only by the checks below.
		boolean collect = true;

		// Collect logs from child nodes unless there are none or the filter targets only this node
		try {
			// With no own id, or with no child nodes, there is nothing to collect from, so only
			// the local database is read.
			if ((DotcomConfig.selfId() == null) || (DotcomConfig.selfChildren() == null) || (DotcomConfig.selfChildren().length == 0)) {
				collect = false;
			} else {
				IMFilterString fs = new IMFilterString();
				// Parses the filter already stored for this column. If it has exactly one part and
				// that part equals this node's id, the query targets only this node and collection
				// is skipped.
				fs.parseFilterString(tparams.getFilters().getProperty("0LLS"));
				SharedFilterStringPart[] parts = fs.getFilterStringParts();
				if ((parts.length == 1) && (parts[0].getContent(true, true).equals(DotcomConfig.selfId()))) {
					collect = false;
				}
			}
		} catch (IMException | EPException ime) {
			logger.debug("Exception when calculating 'collect' mode");
			collect = false;
		}
		logger.info("collect " + Boolean.toString(collect));

		listParams.setCollect(collect);
		// The field manager comes from the layout of params whose collect flag was just set, and
		// it is shared with the descriptor and the collected result.
		fm = EntryLayoutFactory.getDefaultFieldManager(session, listParams.getLayout());
		tdesc.setFieldManager(fm);

		Result result = null;

		// Each branch passes its own list of column ids. If building the database result throws,
		// the stack trace is printed and null is stored on the descriptor and returned.
		if (collect) {
			result = new CollectedLogsResultImpl(fm, tparams, new String[] { "0LLD", "0LID", "0LTP", "0LTD" }, session, false);
		} else {
			try {
				result = new DBLogsResultImpl(tdesc, session, new String[] { "0LID", "0LOI", "0LED" }, false, false);
			} catch (IMException imex) {
				imex.printStackTrace();
			}

		}

		tdesc.setResult(result);
		return result;
	}

}
