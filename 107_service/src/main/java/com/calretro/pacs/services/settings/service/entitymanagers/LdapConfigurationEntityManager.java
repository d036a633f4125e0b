/*
 * Reads and writes LDAP configuration rows on top of the generic id-based manager, which supplies
 * tableName. fillInEntity maps one result row to an entity by column name. update and insert build
 * the SQL and throw SQLException. The overridden updateEntity and insertEntity call them, report
 * any failure and return normally.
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

public class LdapConfigurationEntityManager extends
        BaseEntityIdManager<LdapConfigurationEntityEnum, LdapConfigurationEntity, String> {

    public LdapConfigurationEntityManager() {
        // The base is handed the column enum class; tableName used below comes from the base.
        super(LdapConfigurationEntityEnum.class);
    }

    @Override
    protected LdapConfigurationEntity fillInEntity(final ResultSet rs) throws SQLException {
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

    /**
     * Overwrites all six non-id columns of the row with the entity's id. When no row has that id,
     * nothing changes and no error is raised.
     */
    public void update(final LdapConfigurationEntity entity) throws SQLException {
        // The order of this column array must match the add calls below, with the id placeholder
        // last. Reordering one side writes values into the wrong columns.
        String sql = "update " + tableName
                + SQLS.set(new EntityEnum[]{LdapConfigurationEntityEnum.serverUri, LdapConfigurationEntityEnum.searchBase,
                LdapConfigurationEntityEnum.searchBind, LdapConfigurationEntityEnum.searchPassword,
                LdapConfigurationEntityEnum.searchPwVersion, LdapConfigurationEntityEnum.uidFilter})
                + " where "
                + LdapConfigurationEntityEnum.id
                + "=?";
        Connection con = IMEnv.getDB();
        // Only the statement is closed by this block; the connection from IMEnv stays open.
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            PreparedStatementBuilder psb = new PreparedStatementBuilder(ps);
            psb.add(entity.getUri());
            psb.add(entity.getSearchBase());
            psb.add(entity.getSearchBind());
            psb.add(entity.getSearchPassword());
            psb.add(entity.getSearchPwVersion());
            psb.add(entity.getUidFilter());
            psb.add(entity.getId());
            // the bound values include the search password, so only the statement template is logged
            Helper.DEBUG("update statement: " + sql);
            ps.execute();
        }
    }

    @Override
    public void updateEntity(final LdapConfigurationEntity entity) {
        try {
            update(entity);
        } catch (Exception ex) {
            Helper.defaultCatch(ex);
            ex.printStackTrace();
        }
    }

    public void insert(final LdapConfigurationEntity entity) throws SQLException {
        // Unlike update, the id is one of the written columns, so all seven values go to the
        // builder as column–value pairs.
        SQLBuilder insertBuilder = new SQLBuilder(tableName);
        insertBuilder.addParam(LdapConfigurationEntityEnum.id.getFieldName(), entity.getId());
        insertBuilder.addParam(LdapConfigurationEntityEnum.serverUri.getFieldName(), entity.getUri());
        insertBuilder.addParam(LdapConfigurationEntityEnum.searchBase.getFieldName(), entity.getSearchBase());
        insertBuilder.addParam(LdapConfigurationEntityEnum.searchBind.getFieldName(), entity.getSearchBind());
        insertBuilder.addParam(LdapConfigurationEntityEnum.searchPassword.getFieldName(), entity.getSearchPassword());
        insertBuilder.addParam(LdapConfigurationEntityEnum.searchPwVersion.getFieldName(),
                entity.getSearchPwVersion());
        insertBuilder.addParam(LdapConfigurationEntityEnum.uidFilter.getFieldName(), entity.getUidFilter());
        insertBuilder.execute();
    }

    @Override
    public void insertEntity(final LdapConfigurationEntity entity) {
        try {
            insert(entity);
        } catch (SQLException e) {
            Helper.defaultCatch(e);
            e.printStackTrace();
        }
    }
}
