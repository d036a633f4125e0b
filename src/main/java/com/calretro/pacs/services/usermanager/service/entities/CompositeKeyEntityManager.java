/*
 * Base manager for tables whose key spans several columns and whose id is one string. The key
 * column names come from the first enum constant's getIdFieldName, split on "&&". The id string is
 * split the same way, and the parts are paired with the columns by position. Each keyed operation
 * builds "WHERE 1 = 1" plus one "AND col=?" per column, binds the id parts in the same order, and
 * runs on the IMEnv connection. Any exception is printed and turned into null, false or no action,
 * so callers never see SQL errors.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.entities.BaseEntityId;
import com.calretro.pacs.entities.BaseEntityIdManager;
import com.calretro.pacs.entities.EntityIdEnum;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

public abstract class CompositeKeyEntityManager<T extends Enum<T> & EntityIdEnum, S extends BaseEntityId<String>>
        extends BaseEntityIdManager<T, S, String> {

    protected CompositeKeyEntityManager(Class<T> clazz) {
        super(clazz);
    }
    
    @Override
    public S getEntityById(String id) {
        try {
            Connection con = IMEnv.getDB();

            StringBuilder query = new StringBuilder();
            
            // Only the first constant is asked, because getIdFieldName describes the whole table.
            // For an enum with no constants this index throws, and the catch below then returns
            // null.
            String fieldNames[] = clazz.getEnumConstants()[0].getIdFieldName().split("&&");
            // String.split drops trailing empty parts. With key columns "a&&b", the id
            // "admins&&view" gives two parts and matches, but "admins&&" gives one part, fails the
            // check below and returns null.
            String[] ids = id.split("&&");
            
            if (fieldNames.length != ids.length) {
                Helper.ERRORLOG("Select by multiple ID failed. FiledNames: " + Arrays.toString(fieldNames) + " Ids: " + Arrays.toString(ids));
                return null;
            }
                
            
            // "1 = 1" lets every key column be appended with the same " AND" prefix. With two
            // columns the query reads "SELECT * FROM t WHERE 1 = 1 AND a=?  AND b=? ".
            query.append("SELECT * FROM " + tableName + " WHERE 1 = 1");
            
            for(int i = 0; i < fieldNames.length; i++) {
                query.append(" AND " + fieldNames[i] + "=? ");
            }
                        
            try (PreparedStatement select = con.prepareStatement(query.toString())) {
                for(int i = 0; i < fieldNames.length; i++) {
                    // JDBC parameters are 1-based, so id part i binds to placeholder i+1. Parts
                    // are bound as strings whatever the column type.
                    select.setObject(i+1, ids[i]);
                }
                ResultSet rs = select.executeQuery();
                // Only the first matching row is mapped. A null return means either no row or a
                // failure above.
                if (rs.next()) {
                    return (S) fillInEntity(rs);
                }
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean exists(String id) {
        try {
            Connection con = IMEnv.getDB();

            StringBuilder query = new StringBuilder();

            String fieldNames[] = clazz.getEnumConstants()[0].getIdFieldName().split("&&");
            String[] ids = id.split("&&");
            
            if (fieldNames.length != ids.length) {
                Helper.ERRORLOG("Exists by multiple ID failed. FiledNames: " + Arrays.toString(fieldNames) + " Ids: " + Arrays.toString(ids));
                return false;
            }
            
            query.append("SELECT 1 FROM " + tableName + " WHERE 1 = 1");
            
            for(int i = 0; i < fieldNames.length; i++) {
                query.append(" AND " + fieldNames[i] + "=?");
            }

            try (PreparedStatement select = con.prepareStatement(query.toString())) {
                for(int i = 0; i < fieldNames.length; i++) {
                    select.setObject(i+1, ids[i]);
                }

                ResultSet rs = select.executeQuery();
                // True as soon as one row matches all key parts.
                return rs.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public void deleteById(String id) {
        try {
            Connection con = IMEnv.getDB();

            StringBuilder query = new StringBuilder();

            String fieldNames[] = clazz.getEnumConstants()[0].getIdFieldName().split("&&");
            String[] ids = id.split("&&");
            
            // A count mismatch only logs and returns, so nothing is deleted and the caller is not
            // told.
            if (fieldNames.length != ids.length) {
                Helper.ERRORLOG("Delete by multiple ID failed. FiledNames: " + Arrays.toString(fieldNames) + " Ids: " + Arrays.toString(ids));
                return;
            }

            query.append("DELETE FROM " + tableName + " WHERE 1 = 1");
            
            for(int i = 0; i < fieldNames.length; i++) {
                query.append(" AND " + fieldNames[i] + "=? ");
            }

            try (PreparedStatement delete = con.prepareStatement(query.toString())) {
                for(int i = 0; i < fieldNames.length; i++) {
                    delete.setObject(i+1, ids[i]);
                }
                // Removes every row matching all key parts. No match is not an error.
                delete.executeUpdate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    
    /**
     * Deletes every row of the table, with no WHERE clause and no key check.
     */
    public void clear() {
        try {
            Connection con = IMEnv.getDB();

            StringBuilder query = new StringBuilder();

            query.append("DELETE FROM " + tableName);
            
            try (PreparedStatement delete = con.prepareStatement(query.toString())) {
                delete.executeUpdate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }        
    }    

}
