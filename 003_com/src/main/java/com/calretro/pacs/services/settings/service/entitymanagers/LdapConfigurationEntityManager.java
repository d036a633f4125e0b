/*
 * Reads and writes LDAP configuration rows using the column names held by
 * LdapConfigurationEntityEnum. fillInEntity turns one result set row into an entity, and update
 * and insert issue the SQL and throw SQLException. updateEntity and insertEntity wrap them and
 * only log failures, so callers of the overridden methods are not told when a write fails.
 */
package com.calretro.pacs.services.settings.service.entitymanagers;

import com.calretro.pacs.entities.BaseEntityIdManager;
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

public class LdapConfigurationEntityManager extends BaseEntityIdManager<LdapConfigurationEntityEnum, LdapConfigurationEntity, String>{

	public LdapConfigurationEntityManager(){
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
		entity.setSearchPwVersion(rs.getString(LdapConfigurationEntityEnum.searchPwVersion.getFieldName()));
		entity.setUidFilter(rs.getString(LdapConfigurationEntityEnum.uidFilter.getFieldName()));
		return entity;
	}

	public void update (LdapConfigurationEntity entity) throws SQLException{
		// Concatenating the id constant appends its column name, because toString returns the
		// database field name.
		String sql = "update " + tableName + SQLS.set(
				LdapConfigurationEntityEnum.serverUri,
				LdapConfigurationEntityEnum.searchBase,
				LdapConfigurationEntityEnum.searchBind,
				LdapConfigurationEntityEnum.searchPassword,
				LdapConfigurationEntityEnum.searchPwVersion,
				LdapConfigurationEntityEnum.uidFilter) + " where " + LdapConfigurationEntityEnum.id + "=?";
		
		Connection con = IMEnv.getDB();
		// Values are bound positionally, so they follow the column order given to SQLS.set, with
		// the id last for the where clause; reordering one list without the other writes fields
		// into the wrong columns.
		try (PreparedStatement ps = con.prepareStatement(sql)) {
			PreparedStatementBuilder psb = new PreparedStatementBuilder(ps);
			psb.add(entity.getUri());
			psb.add(entity.getSearchBase());
			psb.add(entity.getSearchBind());
			psb.add(entity.getSearchPassword());
			psb.add(entity.getSearchPwVersion());
			psb.add(entity.getUidFilter());
			psb.add(entity.getId());
			// log the statement without its parameters so the search password stays out of the log
			Helper.DEBUG("update statement: " + sql);
			ps.execute();
		}
	}
	
	@Override
	public void updateEntity(LdapConfigurationEntity entity) {
		try {
			this.update(entity);
		} catch (Exception e) {
			Helper.defaultCatch(e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike update, the id is written as an ordinary column, so the caller has to set it on the
	 * entity beforehand.
	 */
	public void insert(LdapConfigurationEntity entity) throws SQLException{
		SQLBuilder insertBuilder = new SQLBuilder(this.tableName);
		insertBuilder.addParam(LdapConfigurationEntityEnum.id.getFieldName(), entity.getId());
		insertBuilder.addParam(LdapConfigurationEntityEnum.serverUri.getFieldName(), entity.getUri());
		insertBuilder.addParam(LdapConfigurationEntityEnum.searchBase.getFieldName(), entity.getSearchBase());
		insertBuilder.addParam(LdapConfigurationEntityEnum.searchBind.getFieldName(), entity.getSearchBind());
		insertBuilder.addParam(LdapConfigurationEntityEnum.searchPassword.getFieldName(), entity.getSearchPassword());
		insertBuilder.addParam(LdapConfigurationEntityEnum.searchPwVersion.getFieldName(), entity.getSearchPwVersion());
		insertBuilder.addParam(LdapConfigurationEntityEnum.uidFilter.getFieldName(), entity.getUidFilter());	
		insertBuilder.execute();
	}
	@Override
	public void insertEntity(LdapConfigurationEntity entity) {
		try {
			this.insert(entity);
		} catch (SQLException e) {
			Helper.defaultCatch(e);
			e.printStackTrace();
		}
	}

}
