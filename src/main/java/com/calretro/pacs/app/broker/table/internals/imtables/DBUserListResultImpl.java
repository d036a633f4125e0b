/*
 * Lists entries of the OtherLists database layout that belong to one list type by appending an
 * equality test on the LDTY column to the inherited where clause. Fields in
 * UserWorklistResultImpl.dummyFields return a fixed value, and completeness depends on whether the
 * move-lists work table exists.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.Limited;
import com.calretro.pacs.common.interfaces.result.UserListResult;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.types.QueryPart;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.MoveListsActionsToolbox;

import mellevex.exception.IMGeneralException;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.sql.SQLException;
import java.util.Set;

public class DBUserListResultImpl extends DBLDSWrapperNatSqlResultImpl implements UserListResult, Limited {

    ListType m_ilistType;

    public DBUserListResultImpl(TableDescriptor tableDescriptor, ListType listType, Session sess) throws IMGeneralException {
        super(tableDescriptor, EntryLayoutFactory.getDefaultDBLDS("OtherLists", sess), sess.getUser());
        // The given list type is converted to its other-list type; that value's name filters the
        // rows and its legacy type is what getListType returns.
        m_ilistType = listType.getOtherlistType();
    }
    

    @Override
    public int getListType() {
        return m_ilistType.getLegacyType();
    }

    private static final String LDTY_FILTER_PREF =  " AND " + IMBaseFieldManagerImpl.staticGetDbName("LDTY") + "='";
    
    @Override
    protected QueryPart createWhereClauseQP(Session session, Set<String> innerTables) throws DBLDSWrapperSqlResultImpl.UnionQueryException, SQLException {
        QueryPart res = super.createWhereClauseQP(session, innerTables);

        //Adding the list restriction.
        res.m_queryPart.append(LDTY_FILTER_PREF + m_ilistType.name() + "'");
        return res;
    }

    @Override
    public String[] getFieldValues(Session session, String field) {
        if (UserWorklistResultImpl.dummyFields.contains(field)) {
            return UserWorklistResultImpl.dummyVal;
        }
        return super.getFieldValues(session, field);
    }

    /**
     * @return -1: no limit
     */
    @Override
	public int getLimit() {
		return -1;
	}

    @Override
    public boolean isComplete() {
        try {
            // The result counts as partial while the work table exists; a database error is logged
            // and the result is then reported complete.
            return !MoveListsActionsToolbox.isWorkTableExists();
        } catch (SQLException e) {
            Helper.EXCEPTIONLOG(e);
        }
        return true;
    }

    @Override
    public boolean isPostLimit() {
        return true;
    }

    /**
     * @return i18n text about the partial user list result.
     */
    @Override
    public String getMessage() {
        return LocalizedMessage.getSimpleMessage("TABLE_PARTIAL_RESULTS_USERLIST");
    }
}
