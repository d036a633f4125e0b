package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;

import mellevex.imsession.IMEnv;
import mellevex.types.enumeration.IMTypetf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * <code>PluginSettingsEntityManager</code> class reads and writes the per-user plug-in enabling/disabling settings
 * in the database
 *
 */
public class PluginSettingsEntityManager {

    /************************************************************************************
     *
     *                                              Members
     * 
     ************************************************************************************/
    
    private boolean inited = false;
    /**
     * Table and column names are resolved once by init() and then concatenated into every SQL
     * string, so they must be set before any query is built.
     */
    private String PLUGINPERUSERTBL, // Table Name: DB Table contains the plug-in per user permission
                          fieldUserId,                // Field Name: MSID/User ID of the user
                          fieldPluginName,          // Field Name: plug-in name
                          fieldPluginEnabled;      // Field Name: true/enabled, and false/disabled

    /************************************************************************************
     *
     *                                           Initializer
     * 
     ************************************************************************************/
    
    private void init () {
        // Every public method that builds SQL calls init() first. inited is set only after all
        // lookups succeed, so a failure partway through is retried on the next call.
        if (inited) return;
        
        PLUGINPERUSERTBL = IMEnv.getEnv ("PLUGINPERUSERTBL");
        // The column names come from the table broker's mapping of the PLUS, PLNM and PLEN keys,
        // not from literals, so the SQL follows whatever names the broker reports.
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance ().get (TableBrokerFacade.Caller);
        fieldUserId = tb.getDbName ("PLUS");
        fieldPluginName = tb.getDbName ("PLNM");
        fieldPluginEnabled = tb.getDbName ("PLEN");
        
        inited = true;
    }
    
    /************************************************************************************
     *
     *                                          Implementation
     * 
     ************************************************************************************/
    
    /**
     * Fill and return an entity with resultset
     * @param rs  the resultset with data returned by database inquiry
     * @return filled entity
     * @throws SQLException
     */
    private PluginSettingsEntity fillInEntity (ResultSet rs) throws SQLException {
        // fillInEntity reads columns by the resolved names, so the SELECT lists in this class must
        // include all three columns.
        init ();
        
        PluginSettingsEntity entity = new PluginSettingsEntity ();
        entity.setUserId (rs.getString (fieldUserId));
        entity.setPluginName (rs.getString (fieldPluginName));
        // The enabled flag is stored as a string and converted through IMTypetf, the same
        // conversion persist uses when writing it.
        entity.setPluginEnabled (IMTypetf.stringToValue (rs.getString (fieldPluginEnabled)));
        return entity;
    }
    
    /**
     * Get a list of all plug-in enabling settings of all users
     * @return the complete list of all plug-in enabling/disabling settings
     */
    public List<PluginSettingsEntity> getAll () {
        // If anything fails, this returns null rather than an empty list. An empty list means the
        // query ran and found no rows.
        init ();
        
        List<PluginSettingsEntity> entities = new ArrayList<> ();
        try {
            Connection con = IMEnv.getDB ();
            String q = "SELECT " + fieldUserId + ", " +
                                  fieldPluginName + ", " +
                                  fieldPluginEnabled +
                              " FROM " + PLUGINPERUSERTBL;
            // try-with-resources closes the statement, and with it the ResultSet, even when
            // fillInEntity throws partway through the loop.
            try (PreparedStatement select = con.prepareStatement (q); ) {
                ResultSet rs = select.executeQuery ();
                while (rs.next ())  entities.add (fillInEntity (rs));
            }
            return entities;
        } catch (Exception ex) {
            ex.printStackTrace ();
        }
        return null;
    }
    
    /**
     * Fetch the complete plug-in enabling/disabling setting for a user with the specified user ID
     * @param userId  the user ID/MSID of the user
     * @param pluginName  the plug-in's name
     * @return the enabling/disabling settings that matches the specified specification
     */
    public PluginSettingsEntity getPluginSettingsEntity (String userId, String pluginName) {
        init ();
        
        // This stays null when no row matches. A null return therefore means either no row or a
        // failed query.
        PluginSettingsEntity entity = null;
        try {
            Connection con = IMEnv.getDB ();
            String q = "SELECT " + fieldUserId + ", " +
                                  fieldPluginName + ", " +
                                  fieldPluginEnabled +
                              " FROM " + PLUGINPERUSERTBL +
                              " WHERE " + fieldUserId + "=?" +
                                  " AND " + fieldPluginName + "=?";
            try (PreparedStatement select = con.prepareStatement (q); ) {
                select.setString (1, userId);
                select.setString (2, pluginName);
                ResultSet rs = select.executeQuery ();
                // Only the first row is read. A duplicate (user, plug-in) pair would be ignored,
                // not reported.
                if (rs.next ())  entity = fillInEntity (rs);
            }
            return entity;
        } catch (Exception ex) {
            ex.printStackTrace ();
        }
        return null;
    }
    
    /**
     * Fetch all the plug-ins' enabling/disabling settings for the user with the specified <code>userId</code>.
     * Users can choose to fetch only the enabling settings or the disabling settings by providing the
     * <code>bEnabled</code> parameter. If the <code>bEnabled</code> parameter is set to <code>null</code>, this
     * function fetches both enabling and disabling setting; otherwise, it fetches only the specified type of
     * enabling/disabling settings.
     * @param userId  the user ID/MSID of the user
     * @param bEnabled  the indicator to fetch only enabling/disabling settings. If <code>bEnabled</code> is set to
     * <code>null</code>, this function fetches all enabling/disabling settings
     * @return the list of all the retrieved enabling/disabling settings
     */
    public List<PluginSettingsEntity> findByUserId (String userId,
                                                                                      Boolean bEnabled)
    {
        init ();
        
        List<PluginSettingsEntity> entities = new ArrayList<> ();
        String optionalQueryCondition;
        // A null bEnabled adds no condition. TRUE yields " AND <enabled column>='true'" and FALSE
        // yields "='false'".
        if (bEnabled == null)
            optionalQueryCondition = "";
        else
            optionalQueryCondition = " AND " + fieldPluginEnabled +
                                                                (bEnabled ? "='true'" : "='false'");
        try {
            Connection con = IMEnv.getDB ();
            String q = "SELECT " + fieldUserId + ", " +
                                  fieldPluginName + ", " +
                                  fieldPluginEnabled +
                              " FROM " + PLUGINPERUSERTBL +
                              " WHERE " + fieldUserId + "=?" +
                                  optionalQueryCondition;
            try (PreparedStatement select = con.prepareStatement (q); ) {
                // Only the user ID is bound as a parameter. The enabled condition is a fixed
                // literal, so parameter 1 is the only one.
                select.setString (1, userId);
                ResultSet rs = select.executeQuery ();
                while (rs.next ())  entities.add (fillInEntity (rs));
            }
            return entities;
        } catch (Exception ex) {
            ex.printStackTrace ();
        }
        return null;        
    }
    
    /**
     * Determine whether the plug-in enabling/disabling setting with the specified user ID and plug-in designator
     * exists in database. The plug-in enabling/disabling setting is a tuple in the plug-in per user table.
     * @param userId  the MSID/ user ID of the user
     * @param pluginName  the plug-in designator
     * @return <code>true</code> if the enabling/disabling setting(s) exists; otherwise <code>false</code>
     */
    public boolean exists (String userId,
                                                  String pluginName)
    {
        init ();
        
        try {
            Connection con = IMEnv.getDB ();
            // SELECT 1 is enough here, because only the presence of a row matters.
            String q = "SELECT 1" +
                              " FROM " + PLUGINPERUSERTBL +
                              " WHERE " + fieldUserId + "=?" +
                                  " AND " + fieldPluginName + "=?";
            try (PreparedStatement select = con.prepareStatement (q); ) {
                select.setString (1, userId);
                select.setString (2, pluginName);
                ResultSet rs = select.executeQuery ();
                return rs.next ();
            }
        } catch (Exception ex) {
            ex.printStackTrace ();
        }
        // A failed query also returns false, so persist would then try an INSERT instead of an
        // UPDATE.
        return false;            
    }
    
    /**
     * Save an enabling/disabling setting for the specified user ID and plug-in name to the database.
     * If the setting already exists in the database, this function updates its enabling/disabling value.
     * @param entity  the new setting to be added
     */
    public void persist (PluginSettingsEntity entity) {
        init ();
        
        // This is an upsert: the existing row is updated in place, or a new one is inserted.
        // exists() and the write run as separate statements.
        if (exists (entity.getUserId (),
                                    entity.getPluginName ())) {
            try {
                Connection con = IMEnv.getDB ();
                String q = "UPDATE " + PLUGINPERUSERTBL +
                                  " SET " + fieldPluginEnabled + "=?" +
                                  " WHERE " + fieldUserId + "=?" +
                                      " AND " + fieldPluginName + "=?";
                try (PreparedStatement update = con.prepareStatement (q); ) {
                    // Parameter order follows the SQL: the new value first, then the two WHERE
                    // keys.
                    update.setString (1,
                                                      IMTypetf.valueToString (entity.getPluginEnabled ()));
                    update.setString (2, entity.getUserId ());
                    update.setString (3, entity.getPluginName ());
                    update.execute ();
                }
            } catch (Exception ex) {
                ex.printStackTrace ();
            }
        } else {
            try {
                Connection con = IMEnv.getDB ();
                String q = "INSERT INTO " + PLUGINPERUSERTBL +
                                  " (" + fieldUserId + ", " +
                                         fieldPluginName + ", " +
                                         fieldPluginEnabled + ")" +
                                  " VALUES (?, ?, ?)";
                try (PreparedStatement insert = con.prepareStatement (q); ) {
                    insert.setString (1, entity.getUserId ());
                    insert.setString (2, entity.getPluginName ());
                    insert.setString (3, IMTypetf.valueToString (entity.getPluginEnabled ()));
                    insert.execute ();
                }
            } catch (Exception ex) {
                ex.printStackTrace ();
            }
        }        
    }
    
    /**
     * Remove the specified plug-in enabling/disabling setting from the database
     * @param entity  the setting to be removed
     */
    public void remove (PluginSettingsEntity entity) {
        // A null entity is ignored. The two-argument remove calls init itself.
        if (entity == null)  return;
        
        remove (entity.getUserId (), entity.getPluginName ());
    }
    
    /**
     * Remove all the plug-in enabling/disabling settings of the user with the specified user ID
     * from the database
     * @param userId  the user ID of the user
     */
    public void remove (String userId) {
        // Passing a null plug-in name drops the plug-in condition, which deletes every setting of
        // the user.
        remove (userId, null);
    }
    
    /**
     * Remove the plug-in enabling/disabling settings of the user with the specified user ID and plug-in designator
     * from the database
     * @param userId  the user ID/MSID of the user
     * @param pluginName  the plug-in designator. If <code>pluginName</code> is <code>null</code> or empty, this
     * function removes all the enabling/disabling settings of the user with the specified <code>userId</code>
     */
    public void remove (String userId,
                                            String pluginName)
    {
        // A null user ID returns before any SQL runs, so a DELETE without a user condition is
        // never issued.
        if (userId == null)  return;
        
        init ();
        
        // An empty name is treated like null. With remove("u1", "") all rows for u1 are deleted,
        // not those with an empty name.
        boolean bUsePluginName = (pluginName != null &&  !pluginName.isEmpty ());
        String q = "DELETE" +
                          " FROM " + PLUGINPERUSERTBL +
                          " WHERE " + fieldUserId + "=?" +
                              (bUsePluginName ? " AND " + fieldPluginName + "=?" : "");
        try {
            Connection con = IMEnv.getDB ();
            try (PreparedStatement delete = con.prepareStatement (q); ) {
                delete.setString (1, userId);
                // The second parameter exists only when bUsePluginName added the extra
                // placeholder. Binding it otherwise would fail.
                if (bUsePluginName) delete.setString (2, pluginName);
                delete.execute ();
            }
        } catch (Exception ex) {
            ex.printStackTrace ();
        }
    }

}
