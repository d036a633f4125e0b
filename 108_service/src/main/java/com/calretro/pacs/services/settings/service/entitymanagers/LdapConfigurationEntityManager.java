/*
 * Maps LDAP configuration rows to LdapConfigurationEntity objects and writes them back. Insert and
 * update each come in two forms. The public insert and update pass SQLException on to the caller.
 * The overriding insertEntity and updateEntity wrap them and send failures to Helper.defaultCatch
 * and the console instead. All column names come from LdapConfigurationEntityEnum.
 */
package com.calretro.pacs.services.settings.service.entitymanagers;

import com.calretro.pacs.entities.BaseEntityIdManager;
import com.calretro.pacs.entities.EntityEnum;
import com.calretro.pacs.entities.PreparedStatementBuilder;
import com.calretro.pacs.entities.SQLBuilder;
import com.calretro.pacs.entities.SQLS;
import com.calretro.pacs.services.settings.service.entities.LdapConfigurationEntity;
import com.calretro.pacs.services.settings.service.entities.LdapConfigurationEntityEnum;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class LdapConfigurationEntityManager
		extends BaseEntityIdManager<LdapConfigurationEntityEnum, LdapConfigurationEntity, String> {

	public LdapConfigurationEntityManager() {
		super(LdapConfigurationEntityEnum.class);
	}

	@Override
	protected LdapConfigurationEntity fillInEntity(ResultSet rs) throws SQLException {
		LdapConfigurationEntity entity = new LdapConfigurationEntity();

		entity.setId(rs.getString(LdapConfigurationEntityEnum.id.getFieldName()));
		entity.setUri(rs.getString(LdapConfigurationEntityEnum.serverUri.getFieldName()));
		entity.setSearchBase(rs.getString(LdapConfigurationEntityEnum.searchBase.getFieldName()));
		entity.setSearchBind(rs.getString(LdapConfigurationEntityEnum.searchBind.getFieldName()));
		entity.setSearchPassword(rs.getString(LdapConfigurationEntityEnum.searchPassword.getFieldName()));
		entity.setUidFilter(rs.getString(LdapConfigurationEntityEnum.uidFilter.getFieldName()));

		return entity;
	}

	@Override
	public void updateEntity(LdapConfigurationEntity entity) {

		try {
			update(entity);
		} catch (Exception ex) {
			Helper.defaultCatch(ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Every column except id is overwritten from the entity, nulls included, for the row whose id
	 * matches.
	 */
	public void update(LdapConfigurationEntity entity) throws SQLException {
		String sql = "update " + tableName
				+ SQLS.set(
						new EntityEnum[] { LdapConfigurationEntityEnum.serverUri, LdapConfigurationEntityEnum.searchBase,
								LdapConfigurationEntityEnum.searchBind, LdapConfigurationEntityEnum.searchPassword,
								LdapConfigurationEntityEnum.uidFilter })
				+ " where " + LdapConfigurationEntityEnum.id
				+ "=?";
		Connection con = IMEnv.getDB();
		try (PreparedStatement ps = con.prepareStatement(sql);) {
			PreparedStatementBuilder psb = new PreparedStatementBuilder(ps);

			// Bind order mirrors the column array passed to SQLS.set, with id last for the where
			// placeholder. Reordering one list without the other writes values into the wrong
			// columns.
			psb.add(entity.getUri());
			psb.add(entity.getSearchBase());
			psb.add(entity.getSearchBind());
			psb.add(entity.getSearchPassword());
			psb.add(entity.getUidFilter());
			psb.add(entity.getId());

			// Log only the parameterized SQL so the bind password is not written out
			Helper.DEBUG("update statement: " + sql);
			// The update count is ignored, so an unknown id changes nothing and reports no error.
			ps.execute();
		}
	}

	@Override
	public void insertEntity(LdapConfigurationEntity entity) {
		try {
			insert(entity);
		} catch (SQLException e) {
			Helper.defaultCatch(e);
			e.printStackTrace();
		}
	}

	public void insert(LdapConfigurationEntity entity) throws SQLException {
		// All six columns are written, so the id must be set on the entity before inserting.
		SQLBuilder insertBuilder = new SQLBuilder(tableName);

		insertBuilder.addParam(LdapConfigurationEntityEnum.id.getFieldName(), entity.getId());
		insertBuilder.addParam(LdapConfigurationEntityEnum.serverUri.getFieldName(), entity.getUri());
		insertBuilder.addParam(LdapConfigurationEntityEnum.searchBase.getFieldName(), entity.getSearchBase());
		insertBuilder.addParam(LdapConfigurationEntityEnum.searchBind.getFieldName(), entity.getSearchBind());
		insertBuilder.addParam(LdapConfigurationEntityEnum.searchPassword.getFieldName(), entity.getSearchPassword());
		insertBuilder.addParam(LdapConfigurationEntityEnum.uidFilter.getFieldName(), entity.getUidFilter());

		insertBuilder.execute();
	}

}
