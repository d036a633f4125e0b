/*
 * Narrows a user list to rows whose LDTY column equals the name of the list type given at
 * construction, by adding an equality test to the where clause the parent builds. Fields that
 * UserWorklistResultImpl lists as dummy fields get its fixed dummy value instead of a database
 * lookup.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.types.QueryPart;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMGeneralException;

import java.sql.SQLException;
import java.util.Set;

public class DBUserListResultImpl extends CommonUserListResultImpl {

	public DBUserListResultImpl(TableDescriptor tableDescriptor, ListType listType, Session sess) throws IMGeneralException {
		super(tableDescriptor, listType, sess ,"OtherLists" );
	}
	
	/**
	 * Built once from the static database name of LDTY; the closing quote goes after the list type
	 * name when the clause is added.
	 */
	private static final String LDTY_FILTER_PREF = " AND " + IMBaseFieldManagerImpl.staticGetDbName("LDTY") + "='";
	
	@Override
	protected QueryPart createWhereClauseQP(Session session, Set<String> innerTables) throws DBLDSWrapperSqlResultImpl.UnionQueryException, SQLException {

		QueryPart res = super.createWhereClauseQP(session, innerTables);
		// The text starts with AND, so it extends the conditions the parent already produced
		// rather than starting a where clause.
		res.m_queryPart.append(LDTY_FILTER_PREF + m_ilistType.name() + "'");
		return res;
	}
	@Override
	public String[] getFieldValues(Session session, String field) {
		if (UserWorklistResultImpl.dummyFields.contains(field)) return UserWorklistResultImpl.dummyVal;
		return super.getFieldValues(session, field);
	}
	
}
