/*
 * Abstract base for user-list table results read through a database layout wrapper chosen by
 * layout type. It stores the other list type of the one passed in, and getListType reports that
 * type's legacy number. Non-admin users are limited to entries whose LUSR matches their user id or
 * their access group. isComplete reports a partial result while the move-lists work table exists.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.Limited;
import com.calretro.pacs.common.interfaces.result.UserListResult;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.types.QueryPart;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedFilterStringPart;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.BasicDbConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.MoveListsActionsToolbox;

import mellevex.exception.IMGeneralException;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public abstract class CommonUserListResultImpl
	extends DBLDSWrapperNatSqlResultImpl
	implements UserListResult, Limited
{
	protected ListType m_ilistType;

	public CommonUserListResultImpl(TableDescriptor tableDesc, ListType listType, Session sess, String layoutType) throws IMGeneralException
	{
		super(tableDesc, EntryLayoutFactory.getDefaultDBLDS(layoutType, sess), sess.getUser());

		m_ilistType = listType.getOtherlistType();
	}

	@Override
	protected boolean doHandleGlobalRestriction()
	{
		return true;
	}

	@Override
	protected QueryPart createGlobRestrClause(Session session, int listType, String user, Set<String> innerTables) throws DBLDSWrapperSqlResultImpl.UnionQueryException, SQLException
	{
		QueryPart res = new QueryPart("");

		// Administrators get an empty clause, so no restriction is added.
		if (session.getRights().hasAdminRight())
		{
			return res;
		}
		Properties filters = new Properties();
		filters.setProperty("LLST", "!\".*\"");
		List<String> lUsers = new LinkedList<String>();
		String userId = session.getUser().getUserId();
		lUsers.add(userId);

		// Only the first AGROUP row for the user is used, added as "#" plus the group. Any error
		// here goes to Helper.defaultCatch, and the filter then holds the user id alone.
		try (SmartPreparedStatement sps = BasicDbConnector.getNonCachedSps("SELECT AGROUP FROM " + IMEnvBase.getEnv("ACCESSTBL") + " WHERE USERID=?"))
		{
			sps.setStringArg(1, userId);
			try (ResultSet rs = sps.executeQuery())
			{
				if (rs.next())
				{
					lUsers.add("#" + rs.getString("AGROUP"));
				}
			}
		}
		catch (Throwable t)
		{
			Helper.defaultCatch(t);
		}

		filters.setProperty("LUSR", SharedFilterStringPart.mkExactMatchingFilter(lUsers, false));
		res.append(createFilterClause(session, filters, true));
		return res;
	}

	@Override
	public int getListType()
	{
		return m_ilistType.getLegacyType();
	}

	@Override
	public int getLimit()
	{
		return -1;
	}

	@Override
	public boolean isComplete()
	{
		try
		{
			// On an SQL error the result is logged and reported as complete.
			return (!MoveListsActionsToolbox.isWorkTableExists());
		}
		catch (SQLException e)
		{
			Helper.EXCEPTIONLOG(e);
			return true;
		}
	}

	@Override
	public boolean isPostLimit()
	{
		return true;
	}

	@Override
	public String getMessage()
	{
		return LocalizedMessage.getSimpleMessage("TABLE_PARTIAL_RESULTS_USERLIST");
	}

}
