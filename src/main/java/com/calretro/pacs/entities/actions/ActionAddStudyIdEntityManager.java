/*
 * Reads and writes rows that link an action to study ids, using column names resolved by
 * ActionAddStudyIdEntityEnum. Inserts go through SQLBuilder, while lookups and deletes run
 * parameterised JDBC statements on the connection from EPDBConnector.tl_instance().getDB(). Those
 * methods close their statements but leave the connection open. persist skips the insert when a
 * row with the same action id and study id exists, so that pair acts as the key, and the add date
 * plays no part in matching.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.BaseEntityManager;
import com.calretro.pacs.entities.SQLBuilder;
import com.calretro.pacs.store.EPDBConnector;

import mellevex.imsession.IMEnv;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ActionAddStudyIdEntityManager extends BaseEntityManager<ActionAddStudyIdEntityEnum, ActionAddStudyIdEntity>
{
	public ActionAddStudyIdEntityManager()
	{
		super(ActionAddStudyIdEntityEnum.class);
	}

	@Override
	protected ActionAddStudyIdEntity fillInEntity(ResultSet rs) throws SQLException
	{
		// Columns are read by resolved name, not position, so the SELECT * in getStudyIdsByAction
		// works whatever the column order; getTimestamp keeps the add date's time of day.
		ActionAddStudyIdEntity entity = new ActionAddStudyIdEntity();
        entity.setActionId(rs.getString(ActionAddStudyIdEntityEnum.actionid.getFieldName()));
        entity.setStudyId(rs.getString(ActionAddStudyIdEntityEnum.studyid.getFieldName()));
        entity.setAddDate(rs.getTimestamp(ActionAddStudyIdEntityEnum.adddate.getFieldName()));
        return entity;
	}

	@Override
	public void insertEntity(ActionAddStudyIdEntity entity) throws SQLException
	{
        // Each addParam pairs a resolved column with the entity's value, and execute runs the
        // statement built for tableName.
        SQLBuilder sqlBuilder = new SQLBuilder(tableName);
       
        sqlBuilder.addParam(ActionAddStudyIdEntityEnum.actionid.getFieldName(), entity.getActionId());
        sqlBuilder.addParam(ActionAddStudyIdEntityEnum.studyid.getFieldName(), entity.getStudyId());
        sqlBuilder.addParam(ActionAddStudyIdEntityEnum.adddate.getFieldName(), entity.getAddDate());

        sqlBuilder.execute();
	}

	@Override
	public void persist(ActionAddStudyIdEntity entity) throws SQLException
	{
		// Example: persisting action A1 with study S5 twice writes one row; on the second call
		// exists finds it and nothing is written.
		if (!exists(entity)) 
			super.persist(entity);
	}

	private boolean exists(ActionAddStudyIdEntity entity) throws SQLException
	{
		Connection con = EPDBConnector.tl_instance().getDB();

		// SELECT 1 only tests whether a row exists; both ids are bound as parameters rather than
		// concatenated into the text.
		String q = "SELECT 1 FROM " + tableName + " WHERE " + ActionAddStudyIdEntityEnum.actionid.getFieldName() + 
				"=? AND " + ActionAddStudyIdEntityEnum.studyid.getFieldName() + "=?";
        
        try (PreparedStatement select = con.prepareStatement(q)) 
        {     
            select.setString(1, entity.getActionId());
            select.setString(2, entity.getStudyId());

            ResultSet rs = select.executeQuery();

            // True if at least one row matches the pair.
            return rs.next();
        }
	}

	public List<ActionAddStudyIdEntity> getStudyIdsByAction(String actionId) throws SQLException
	{
		// Returns an empty list, not null, when the action has no studies.
		List<ActionAddStudyIdEntity> entities = new ArrayList<ActionAddStudyIdEntity>();
		
		Connection con = EPDBConnector.tl_instance().getDB();

		// Oldest add date comes first, and study id breaks ties between equal dates.
		String q = "SELECT * FROM " + tableName + " WHERE " + ActionAddStudyIdEntityEnum.actionid.getFieldName() + 
				"=? ORDER BY " + ActionAddStudyIdEntityEnum.adddate.getFieldName() + ", " +
						ActionAddStudyIdEntityEnum.studyid.getFieldName();
        
        try (PreparedStatement select = con.prepareStatement(q)) 
        {     
            select.setString(1, actionId);

            ResultSet rs = select.executeQuery();

            while (rs.next())
            	entities.add(fillInEntity(rs));
        }
        
		return entities;
	}

	public void deleteEntity(ActionAddStudyIdEntity entity) throws SQLException
	{
		Connection con = EPDBConnector.tl_instance().getDB();
		
		// Matches on action id and study id only, so every row for that pair is removed whatever
		// its add date; if no row matches, nothing happens and no error is raised.
		String q = "DELETE FROM " + tableName + " WHERE " + ActionAddStudyIdEntityEnum.actionid.getFieldName() + 
				"=? AND " + ActionAddStudyIdEntityEnum.studyid.getFieldName() + "=?";
		
        try (PreparedStatement delete = con.prepareStatement(q))
        {
            delete.setString(1, entity.getActionId());
            delete.setString(2, entity.getStudyId());

            delete.executeUpdate();
        }
		
	}

}
