/*
 * Stores user-right pairs through one lazily created shared instance, built on the composite-key
 * base manager with this enum's columns. Rows become entities in fillInEntity, using the column
 * names resolved by UserEffectiveRightsEntityEnum. Inserts and per-user deletes write into the
 * inherited tableName and only print SQL errors, returning normally.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.entities.SQLBuilder;

import mellevex.imsession.IMEnv;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class UserEffectiveRightsEntityManager extends CompositeKeyEntityManager<UserEffectiveRightsEntityEnum, UserEffectiveRightsEntity> {
	
	private static UserEffectiveRightsEntityManager manager;
	
	public static synchronized UserEffectiveRightsEntityManager getInstance() {
		if (manager == null)
			manager = new UserEffectiveRightsEntityManager();
		return manager;
	}

	protected UserEffectiveRightsEntityManager() {
		super(UserEffectiveRightsEntityEnum.class);
	}

	@Override
	protected UserEffectiveRightsEntity fillInEntity(ResultSet rs) throws SQLException {
		String userId=rs.getString(UserEffectiveRightsEntityEnum.userId.getFieldName());
		String rightId=rs.getString(UserEffectiveRightsEntityEnum.rightId.getFieldName());
		UserEffectiveRightsEntity entity=new UserEffectiveRightsEntity(userId, rightId);
		return entity;
	}

	/**
	 * The entity holds only the two fields that form its id, so an existing row has nothing else
	 * to change. Changing a pair means deleting and inserting.
	 */
	@Override
	public void updateEntity(UserEffectiveRightsEntity entity) {
		//Nothing to update
	}

	@Override
	public void insertEntity(UserEffectiveRightsEntity entity) {
		// Adds both column values under their resolved names before running the statement.
		SQLBuilder sqlBuilder = new SQLBuilder(tableName);
		sqlBuilder.addParam(UserEffectiveRightsEntityEnum.userId.getFieldName(), entity.getUserId());
		sqlBuilder.addParam(UserEffectiveRightsEntityEnum.rightId.getFieldName(), entity.getRightId());
		try {
			sqlBuilder.execute();
		} catch (SQLException e) {
			e.printStackTrace();			
		}		
	}

	/**
	 * Removes every right row of the user in one statement; an unknown user deletes nothing.
	 */
	public void deleteUser(String userId) {
		try {
			Connection con = IMEnv.getDB();
			StringBuilder query=new StringBuilder();
			String sql=
					"DELETE FROM "+tableName+" "+
					"WHERE "+UserEffectiveRightsEntityEnum.userId.getFieldName()+"=?";
			query.append(sql);
			
			try (PreparedStatement delete = con.prepareStatement(query.toString())) {
				delete.setObject(1, userId);					
				delete.executeUpdate();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}

}
