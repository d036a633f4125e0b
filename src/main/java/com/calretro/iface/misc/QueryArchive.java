/*
 * Archive variant of the table query: it skips the real-table check in init and builds its result
 * from the broker's archive listing instead of an SQL query.
 */
package com.calretro.iface.misc;

import com.calretro.iface.impl.WSResponse;
import com.calretro.iface.types.GenericResponse;
import com.calretro.pacs.app.broker.table.internals.imtables.ArchivesFieldManagerImpl;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.ArchivesFieldManager;
import com.calretro.pacs.services.usermanager.client.Session;

import org.apache.logging.log4j.Logger;

public class QueryArchive<T extends GenericResponse> extends QueryTable<T> {

	public QueryArchive(TableType table, Session session, Logger logger, WSResponse<T> wsResponse) {
		super(table, session, logger, wsResponse);
	}

	@Override
	protected boolean hasRealTable() {
		// Returning false lets init proceed even when the table type reports no backing tables.
		return false;
	}

	@Override
	public Result getResult() throws Exception {
		// The field manager is built in archive query mode for the local issuer, and the fields
		// from processFields are pushed again as defaults, so processFields must run first.
		fm = new ArchivesFieldManagerImpl(ArchivesFieldManager.MODE.QR_ARCHIVES, ArchivesFieldManager.ISSUER.LOCAL);
		tparams.setDefaultFields(fields);
		tdesc.setFieldManager(fm);
		Result result = tb.getArchivesResult(session, tdesc, null);
		tdesc.setResult(result);
		return result;
	}

}
