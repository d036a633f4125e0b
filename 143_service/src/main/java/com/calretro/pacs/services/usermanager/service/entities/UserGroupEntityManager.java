/*
 * Reads and writes user-to-group membership rows in one database table, each row pairing a user id
 * with a group id. A single lazily created instance is shared through getInstance. Its first use
 * runs init, which reads the table name from the environment and asks the table broker for the two
 * column names. Every later SQL string is built from those cached names. Queries bind ids as
 * parameters, turn each row into a UserGroupEntity, and print and swallow any exception, answering
 * null, false or nothing instead of throwing.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;

import mellevex.imsession.IMEnv;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserGroupEntityManager implements UserGroupEntityManagerIf 
{
    /**
     * Set once init has filled the table and column names; until then those fields are null, so
     * every method that builds SQL or returns a name calls init first.
     */
    private boolean inited = false;
    private String USERGROUPTBL;

    private String fieldUserId;
    private String fieldGroupId;

    private static UserGroupEntityManager manager;
    
    /**
     * Creates the shared instance on the first call; synchronized so that two threads calling at
     * once cannot each create their own.
     */
    public static synchronized UserGroupEntityManager getInstance()
    {
        if (manager == null) manager = new UserGroupEntityManager();
        return manager;
    }
    
    protected UserGroupEntityManager() {}
   
    @Override
	public String getTable()
	{
		init();
		return USERGROUPTBL;
	}

    /**
     * Does its lookups only once per instance: the environment variable gives the table name, and
     * the broker maps each code to the column name used both in the SQL text and in the ResultSet
     * lookups.
     */
    private void init()
    {
        if (inited)
            return;
        
        USERGROUPTBL = IMEnv.getEnv("USERGROUPTBL");
                
       	TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

    	fieldUserId = tb.getDbName("UGUI");
    	fieldGroupId = tb.getDbName("UGGI");
        
        inited = true;
    }
               
    /**
     * Reads columns by the broker-supplied names, so any SELECT whose rows pass through here must
     * list both columns under exactly those names.
     */
    private UserGroupEntity fillInEntity(ResultSet rs) throws SQLException 
    {
        init();
                
        UserGroupEntity entity = new UserGroupEntity();
        
        entity.setUserId(rs.getString(fieldUserId));
        entity.setGroupId(rs.getString(fieldGroupId));
        
        return entity;
    }

    /**
     * Returns every membership row. An empty table gives an empty list, while any SQL or lookup
     * failure gives null, so callers must check for null separately from emptiness.
     */
    public List<UserGroupEntity> getAll()
    {
        init();
        List<UserGroupEntity> entities = new ArrayList<>();

        try 
        {
            Connection con = IMEnv.getDB();
            String q        = "SELECT " 
                            + fieldUserId + ", "
                            + fieldGroupId
                            + " FROM " + USERGROUPTBL;
            
            try (PreparedStatement select = con.prepareStatement(q)) 
            {
                // The result set is closed along with the statement when the try-with-resources
                // block ends.
                ResultSet rs = select.executeQuery();
                while (rs.next())
                    entities.add(fillInEntity(rs));
            }
        } 
        catch(Exception ex) 
        {
            ex.printStackTrace();
            return null;
        }
        return entities;
    }
    
    /**
     * Same null-on-failure rule as getAll; a user who is in no group gives an empty list.
     */
    @Override
    public List<UserGroupEntity> findByUserId(String userId)
    {
        init();
        List<UserGroupEntity> entities = new ArrayList<>();

        try 
        {
            Connection con = IMEnv.getDB();
            String q        = "SELECT " 
                            + fieldUserId + ", "
                            + fieldGroupId
                            + " FROM " + USERGROUPTBL
                            + " WHERE " + fieldUserId + "=?";
            
            try (PreparedStatement select = con.prepareStatement(q)) 
            {
                select.setString(1, userId);
                
                ResultSet rs = select.executeQuery();
                while (rs.next())
                    entities.add(fillInEntity(rs));
            }
        } 
        catch(Exception ex) 
        {
            ex.printStackTrace();
            return null;
        }
        return entities;
    }
        
    /**
     * Mirror of findByUserId with the filter on the group column; no matches give an empty list, a
     * failure gives null.
     */
    @Override
    public List<UserGroupEntity> findByGroupId(String groupId)
    {
        init();
        List<UserGroupEntity> entities = new ArrayList<>();

        try 
        {
            Connection con = IMEnv.getDB();
            String q        = "SELECT " 
                            + fieldUserId + ", "
                            + fieldGroupId
                            + " FROM " + USERGROUPTBL
                            + " WHERE " + fieldGroupId + "=?";
            
            try (PreparedStatement select = con.prepareStatement(q)) 
            {
                select.setString(1, groupId);
                
                ResultSet rs = select.executeQuery();
                while (rs.next())
                    entities.add(fillInEntity(rs));
            }
        } 
        catch(Exception ex) 
        {
            ex.printStackTrace();
            return null;
        }
        return entities;
    }
    
    /**
     * True when at least one row pairs the two ids. SELECT 1 is enough because only the presence
     * of a row matters. A failed query answers false, the same as no match.
     */
    public boolean exists(String userId, String groupId)
    {
        init();

        try 
        {
            Connection con = IMEnv.getDB();
            String q        = "SELECT 1"
                            + " FROM " + USERGROUPTBL
                            + " WHERE " + fieldUserId  + "=?"
                            + " AND "   + fieldGroupId + "=?";
            
            try (PreparedStatement select = con.prepareStatement(q)) 
            {
                select.setString(1, userId);
                select.setString(2, groupId);
                
                ResultSet rs = select.executeQuery();
                return rs.next();
            }
        } 
        catch(Exception ex) 
        {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Skips the insert when the pair already exists, so calling this twice with the same ids
     * leaves one row; the check and the insert run as two separate statements. Failures are
     * printed and otherwise ignored, so the caller gets no result.
     */
    @Override
    public void persist(UserGroupEntity entity) 
    {
        init();
        
        if (exists(entity.getUserId(), entity.getGroupId())) return;

        try 
        {
            Connection con = IMEnv.getDB();
            String q = "INSERT INTO " + USERGROUPTBL
                     + " (" 
                     + fieldUserId  + ", "
                     + fieldGroupId
                     + ")"
                     + " VALUES (?, ?)";
            
            try (PreparedStatement insert = con.prepareStatement(q)) 
            {
                insert.setString(1, entity.getUserId());
                insert.setString(2, entity.getGroupId());
                insert.execute();
            }
        } 
        catch(Exception ex) 
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void removeByUserId(String userId)
    {
        remove(userId, true);
    }

    @Override
    public void removeByGroupId(String groupId)
    {
        remove(groupId, false);
    }
    
    /**
     * Passes the id on with the other side set to null, so only the chosen column ends up in the
     * WHERE clause.
     */
    private void remove(String userIdOrGroupId, boolean bUserId)
    {
        if (bUserId)
            remove(userIdOrGroupId, (String) null);
        else
            remove((String) null, userIdOrGroupId);
    }

    /**
     * Null and empty ids count as absent. With both absent it returns before init or any SQL, so a
     * DELETE with no condition is never built. Example: remove("u1", null) gives DELETE FROM
     * <table> WHERE <user column>=? with u1 bound at index 1, and two ids give WHERE <user
     * column>=? AND <group column>=? with indexes 1 and 2.
     */
    @Override
    public void remove(String userId, String groupId)
    {
        boolean bUseUserId = (userId != null && !userId.isEmpty());
        boolean bUseGroupId = (groupId != null && !groupId.isEmpty());
        
        if (!(bUseUserId || bUseGroupId)) return;
        init();

        String q    = "DELETE"
                    + " FROM " + USERGROUPTBL
                    + " WHERE" 
                    + (bUseUserId ? " " + fieldUserId + "=?" : "")
                    + ((bUseUserId && bUseGroupId) ? " AND" : "")
                    + (bUseGroupId ? " " + fieldGroupId + "=?" : "");

        try 
        {
            Connection con = IMEnv.getDB();
            try (PreparedStatement delete = con.prepareStatement(q)) 
            {
                // The group id lands on index 2 only when a user id was bound first, otherwise on
                // index 1, matching the placeholders built above.
                int paramIndex = 1;
                if (bUseUserId)
                    delete.setString(paramIndex++, userId);
                if (bUseGroupId)
                    delete.setString(paramIndex, groupId);

                delete.execute();
            }
        } 
        catch(Exception ex) 
        {
            ex.printStackTrace();
        }
    }

    @Override
    public String getFieldUserId()
    {
        init();
        return fieldUserId;
    }

    @Override
    public String getFieldGroupId()
    {
        init();
        return fieldGroupId;
    }

    /**
     * Counts all rows and answers true for a zero count. It also answers true when the query fails
     * or returns no row, because control then falls through to the final return.
     */
    @Override
    public boolean isEmpty()
    {
        init();
        try 
        {
            Connection con = IMEnv.getDB();
            String q        = "SELECT count(*) cnt"
                            + " FROM " + USERGROUPTBL;
            
            try (PreparedStatement select = con.prepareStatement(q)) 
            {
                ResultSet rs = select.executeQuery();
                if (rs.next())
                {
                    return (rs.getInt("cnt") == 0);
                }
            }
        }		               
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }
        return true;
    }
    
    /**
     * Copies every userid/agroup pair from the Access table into this table in one statement. With
     * replace into, a row whose key clashes with an existing one replaces it instead of raising a
     * duplicate error.
     */
    @Override
    public void fill78Upgrade()
    {
        init();
        try 
        {
            Connection con = IMEnv.getDB();
            String q        = "replace into " + USERGROUPTBL
                            + " (" + fieldUserId + ", " + fieldGroupId + ") select userid, agroup from Access";
            
            try (PreparedStatement update = con.prepareStatement(q)) 
            {
                update.executeUpdate();
            }
        }		               
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }
    }
}
