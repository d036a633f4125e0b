/*
 * Stores links between users and locations; each row holds a row id, a user id, a numeric location
 * id and a per-user default flag. One lazily created instance caches the table name and four
 * broker-supplied column names in init, which every SQL-building method calls first. Reads map
 * rows through fillInEntity. persist updates the flag of an existing user/location pair or inserts
 * a new one, and the remove methods delete by user alone or by user and location. Exceptions are
 * printed and swallowed, leaving null, false or no change.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;

import mellevex.imsession.IMEnv;
import mellevex.types.enumeration.IMTypeyd;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserLocationEntityManager implements UserLocationEntityManagerIf 
{
    /**
     * Guards init so that the environment and broker lookups run once; the name fields stay null
     * until then.
     */
    private boolean inited = false;
    private String USERLOCATIONTBL;

    private String fieldUserLocId;
    private String fieldUserId;
    private String fieldLocationId;
    private String fieldBDefaultForUser;

    private static UserLocationEntityManager manager;
    
    /**
     * Lazily creates the shared instance; synchronized so that concurrent first calls cannot build
     * two.
     */
    public static synchronized UserLocationEntityManager getInstance()
    {
        if (manager == null) manager = new UserLocationEntityManager();
        return manager;
    }
    
    protected UserLocationEntityManager() {}

    /**
     * Resolves the table name from the environment and the four column names from the broker by
     * their codes; every query below relies on these names.
     */
    private void init()
    {
        if (inited)
            return;
        
        USERLOCATIONTBL = IMEnv.getEnv("USERLOCATIONTBL");
                
       	TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

    	fieldUserLocId = tb.getDbName("ULID");
    	fieldUserId    = tb.getDbName("ULUI");
    	fieldLocationId  = tb.getDbName("ULLI");
    	fieldBDefaultForUser = tb.getDbName("ULDU");
        
        inited = true;
    }
               
    /**
     * The default flag is stored as a string and converted by IMTypeyd.stringToValue, while
     * persist writes it back with valueToString, so the two calls must stay paired. The int
     * columns use getInt, which gives 0 for a SQL NULL.
     */
    private UserLocationEntity fillInEntity(ResultSet rs) throws SQLException 
    {
        init();
                
        UserLocationEntity entity = new UserLocationEntity();
        
        entity.setUserLocId(rs.getInt(fieldUserLocId));
        entity.setUserId(rs.getString(fieldUserId));
        entity.setLocationId(rs.getInt(fieldLocationId));
        entity.setBDefaultForUser(IMTypeyd.stringToValue(rs.getString(fieldBDefaultForUser)));
        return entity;
    }

    /**
     * Returns all rows: an empty list for an empty table, and null if anything fails.
     */
    public List<UserLocationEntity> getAll()
    {
        init();
        List<UserLocationEntity> entities = new ArrayList<>();

        try 
        {
            Connection con = IMEnv.getDB();
            String q        = "SELECT " 
                            + fieldUserLocId + ", "
                            + fieldUserId + ", "
                            + fieldLocationId + ", "
                            + fieldBDefaultForUser
                            + " FROM " + USERLOCATIONTBL;
            
            try (PreparedStatement select = con.prepareStatement(q)) 
            {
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
     * Fetches one row by its row id. It returns null both when no row matches and when the query
     * fails, so the two cases cannot be told apart from the result.
     */
    public UserLocationEntity getUserLocationEntity(int userLocId)
    {
        init();
        UserLocationEntity entity = null;

        try 
        {
            Connection con = IMEnv.getDB();
            String q        = "SELECT " 
                            + fieldUserLocId + ", "
                            + fieldUserId + ", "
                            + fieldLocationId + ", "
                            + fieldBDefaultForUser
                            + " FROM " + USERLOCATIONTBL
                            + " WHERE " + fieldUserLocId + "=?";
            
            try (PreparedStatement select = con.prepareStatement(q)) 
            {
                select.setInt(1, userLocId);
                ResultSet rs = select.executeQuery();
                if (rs.next())
                    entity = fillInEntity(rs);
            }
        } 
        catch(Exception ex) 
        {
            ex.printStackTrace();
            return null;
        }
        return entity;
    }
    
    /**
     * An empty list means the user has no location links; null means the query failed.
     */
    @Override
    public List<UserLocationEntity> findByUserId(String userId)
    {
        init();
        List<UserLocationEntity> entities = new ArrayList<>();

        try 
        {
            Connection con = IMEnv.getDB();
            String q        = "SELECT " 
                            + fieldUserLocId + ", "
                            + fieldUserId + ", "
                            + fieldLocationId + ", "
                            + fieldBDefaultForUser
                            + " FROM " + USERLOCATIONTBL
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
     * The location id is bound as an int, matching how fillInEntity reads that column.
     */
    public List<UserLocationEntity> findByLocationId(int locationId)
    {
        init();
        List<UserLocationEntity> entities = new ArrayList<>();

        try 
        {
            Connection con = IMEnv.getDB();
            String q        = "SELECT " 
                            + fieldUserLocId + ", "
                            + fieldUserId + ", "
                            + fieldLocationId + ", "
                            + fieldBDefaultForUser
                            + " FROM " + USERLOCATIONTBL
                            + " WHERE " + fieldLocationId + "=?";
            
            try (PreparedStatement select = con.prepareStatement(q)) 
            {
                select.setInt(1, locationId);
                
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
     * True when some row links this user to this location. A failed query answers false, so
     * persist then takes the insert branch.
     */
    public boolean exists(String userId, int LocationId)
    {
        init();

        try 
        {
            Connection con = IMEnv.getDB();
            String q        = "SELECT 1"
                            + " FROM " + USERLOCATIONTBL
                            + " WHERE "  + fieldUserId    + "=?"
                            + " AND "    + fieldLocationId  + "=?";
            
            try (PreparedStatement select = con.prepareStatement(q)) 
            {
                select.setString(1, userId);
                select.setInt(2, LocationId);
                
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
     * Acts as an upsert keyed on the user/location pair: an existing pair has its row rewritten,
     * and a new pair gets a new row. The row id is never written here.
     */
    @Override
    public void persist(UserLocationEntity entity) 
    {
        init();
        
        if (exists(entity.getUserId(), entity.getLocationId()))
        {
            try 
            {
                Connection con = IMEnv.getDB();
                // The SET clause writes back the same user and location that the WHERE clause
                // matches on, so in effect only the default flag changes; the five parameters are
                // three for SET and two for WHERE.
                String q = "UPDATE " + USERLOCATIONTBL
                         + " SET " 
                         + fieldUserId + "=?, "
                         + fieldLocationId + "=?, "
                         + fieldBDefaultForUser+ "=?"
                         + " WHERE " 
                         + fieldUserId + "=? AND "
                         + fieldLocationId + "=?";

                try (PreparedStatement update = con.prepareStatement(q)) 
                {
                    update.setString(1, entity.getUserId());
                    update.setInt(2, entity.getLocationId());
                    update.setString(3, IMTypeyd.valueToString(entity.getBDefaultForUser()));
                    update.setString(4, entity.getUserId());
                    update.setInt(5, entity.getLocationId());
                    update.execute();
                }
            } 
            catch(Exception ex) 
            {
                ex.printStackTrace();
            }
        }
        else
        {
            try 
            {
                Connection con = IMEnv.getDB();
                String q = "INSERT INTO " + USERLOCATIONTBL
                         + " (" 
                         + fieldUserId  + ", "
                         + fieldLocationId + ", "
                         + fieldBDefaultForUser
                         + ")"
                         + " VALUES (?, ?, ?)";
                
                try (PreparedStatement insert = con.prepareStatement(q)) 
                {
                    insert.setString(1, entity.getUserId());
                    insert.setInt(2, entity.getLocationId());
                    insert.setString(3, IMTypeyd.valueToString(entity.getBDefaultForUser()));
                    insert.execute();
                }
            } 
            catch(Exception ex) 
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Ignores a null entity; otherwise it passes the entity's user and location ids, so the delete
     * is narrowed to that pair.
     */
    @Override
    public void remove(UserLocationEntity entity)
    {
        if (entity == null) return;
        remove(entity.getUserId(), entity.getLocationId());
    }
    
    /**
     * The null location drops that condition, deleting every location link of the user.
     */
    @Override
    public void remove(String userId)
    {
        remove(userId, null);
    }

    /**
     * Only a null user id counts as absent, and an empty string is bound like any other value, so
     * the user condition is always present and no DELETE without a condition is built. A null
     * locationId widens the delete to all of that user's rows. Example: remove("u1", 7) gives
     * WHERE <user column>=? AND <location column>=? with u1 at index 1 and 7 at index 2.
     */
    @Override
    public void remove(String userId, Integer locationId)
    {
        if (userId == null) return;
        init();

        boolean bUseLocationId = (locationId != null);
        String q    = "DELETE"
                    + " FROM " + USERLOCATIONTBL
                    + " WHERE " + fieldUserId + "=?"
                    + (bUseLocationId ? " AND " + fieldLocationId + "=?" : "");

        try 
        {
            Connection con = IMEnv.getDB();
            try (PreparedStatement delete = con.prepareStatement(q)) 
            {
                delete.setString(1, userId);
                // Unboxing is reached only when locationId is non-null, so this call cannot fail
                // on a null.
                if (bUseLocationId)
                    delete.setInt(2, locationId);

                delete.execute();
            }
        } 
        catch(Exception ex) 
        {
            ex.printStackTrace();
        }
    }
}
