/*
 * Maps rows of the location table to LocationEntity objects and back. init lazily resolves the
 * table name from IMEnv and each column name through the table broker, and every public method
 * calls it before composing SQL. Reads go through fillInEntity, which converts the stored deleted
 * flag with IMTypeyn. persist reverses that conversion with valueToString and chooses UPDATE or
 * INSERT by first calling exists on the id. Failures are printed and reported as null, as false,
 * or as a write that is silently skipped.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;

import mellevex.imsession.IMEnv;
import mellevex.types.enumeration.IMTypeyn;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LocationEntityManager {
    private boolean inited = false;
    /**
     * Filled by init. The UPDATE and INSERT in persist bind parameters by position, so their
     * indexes must follow the order in which these columns appear in each statement.
     */
    private String LOCATIONTBL, fieldId, fieldName, fieldLabel, fieldAddress,
        fieldCity, fieldState, fieldZipCode, fieldDeleted, fieldTimezone;

    private void init() {
        if (inited) {
            return;
        }
    
        LOCATIONTBL = (String) IMEnv.getEnv("LOCATIONTBL");
        TableBrokerFacade tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
        fieldId      = tb.getDbName("LOID");
        fieldName    = tb.getDbName("LOUI");
        fieldLabel   = tb.getDbName("LONA");
        fieldAddress = tb.getDbName("LOSA");
        fieldCity    = tb.getDbName("LOCI");
        fieldState   = tb.getDbName("LOST");
        fieldZipCode = tb.getDbName("LOZI");
        fieldDeleted = tb.getDbName("LODD");
        fieldTimezone= tb.getDbName("LOTZ");
        
        inited = true;
    }

    private LocationEntity fillInEntity(ResultSet rs)
        throws SQLException {
        init();

        LocationEntity entity = new LocationEntity();
        // getInt yields 0 for a SQL NULL, so a missing id reads as 0 rather than failing.
        entity.setId(rs.getInt(fieldId));
        entity.setName(rs.getString(fieldName));
        entity.setLabel(rs.getString(fieldLabel));
        entity.setAddress(rs.getString(fieldAddress));
        entity.setCity(rs.getString(fieldCity));
        entity.setState(rs.getString(fieldState));
        entity.setZipCode(rs.getString(fieldZipCode));
        // The flag is stored as a string and converted with IMTypeyn; persist writes it back
        // through valueToString, so the two forms round-trip.
        entity.setDeleted(IMTypeyn.stringToValue(rs.getString(fieldDeleted)));
        entity.setTimezone(rs.getString(fieldTimezone));
        return entity;
    }

    /**
     * No filter is applied, so rows marked deleted are returned too; the result is null on failure
     * and an empty list when the table is empty.
     */
    public List<LocationEntity> getLocationEntities() {
        init();

        List<LocationEntity> entities = new ArrayList<LocationEntity>();

        try {
            Connection con = IMEnv.getDB();
            String q =
                "SELECT " + fieldId + ", " + fieldName + ", " + fieldLabel +
                ", " + fieldAddress + ", " + fieldCity + ", " + fieldState +
                ", " + fieldZipCode + ", " + fieldDeleted + ", " +fieldTimezone+" FROM " + LOCATIONTBL;

            try (PreparedStatement select = con.prepareStatement(q)) {

                ResultSet rs = select.executeQuery();

                while (rs.next()) {
                    entities.add(fillInEntity(rs));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            return null;
        }

        return entities;
    }

    /**
     * Unlike getLocationEntities and exists, this lookup skips rows whose Location_D column equals
     * 'yes', and it names that column literally instead of using fieldDeleted. It returns null
     * when no row matches, when the row is filtered out, or on error.
     */
    public LocationEntity getLocationEntityById(int id) {
        init();

        LocationEntity entity = null;

        try {
            Connection con = IMEnv.getDB();
            String q =
                "SELECT " + fieldId + ", " + fieldName + ", " + fieldLabel +
                ", " + fieldAddress + ", " + fieldCity + ", " + fieldState +
                ", " + fieldZipCode + ", " + fieldDeleted + ", " +fieldTimezone+" FROM " + LOCATIONTBL +
                " WHERE " + fieldId + "=? AND Location_D!='yes'";

            try (PreparedStatement select = con.prepareStatement(q)) {
                select.setInt(1, id);

                ResultSet rs = select.executeQuery();

                if (rs.next()) {
                    entity = fillInEntity(rs);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            return null;
        }

        return entity;
    }

    /**
     * Matches any row with the id, deleted or not, so persist updates a deleted location instead
     * of inserting a second row with the same id.
     */
    public boolean exists(int id) {
        init();

        try {
            Connection con = IMEnv.getDB();
            String q = "SELECT " + fieldId + " FROM " + LOCATIONTBL +
                " WHERE " + fieldId + "=?";

            try (PreparedStatement select = con.prepareStatement(q)) {
                select.setInt(1, id);

                ResultSet rs = select.executeQuery();

                return rs.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            return false;
        }
    }

    /**
     * Works as an upsert keyed by id, with exists deciding the branch; a failed exists check
     * returns false and sends the entity down the insert path.
     */
    public void persist(LocationEntity entity) {
        init();

        if (exists(entity.getId())) {
            // update
            try {
                Connection con = IMEnv.getDB();
                String q =
                    "UPDATE " + LOCATIONTBL + " SET " + fieldName + "=?, " +
                    fieldLabel + "=?, " + fieldAddress + "=?, " + fieldCity +
                    "=?, " + fieldState + "=?, " + fieldZipCode + "=?, " +
                    fieldDeleted + "=?, " +fieldTimezone +"=?"+ " WHERE " + fieldId +
                    "=?";

                try (PreparedStatement update = con.prepareStatement(q)) {
                    update.setString(1, entity.getName());
                    update.setString(2, entity.getLabel());
                    update.setString(3, entity.getAddress());
                    update.setString(4, entity.getCity());
                    update.setString(5, entity.getState());
                    update.setString(6, entity.getZipCode());
                    update.setString(7, IMTypeyn.valueToString(entity.getDeleted()));
                    update.setString(8, entity.getTimezone());
                    // The id is the ninth placeholder, after the eight SET columns; it only
                    // selects the row and is never changed by an update.
                    update.setInt(9, entity.getId());
                    update.execute();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // insert
            try {
                Connection con = IMEnv.getDB();
                String q =
                    "INSERT INTO " + LOCATIONTBL + " (" + fieldId + ", " +
                    fieldName + ", " + fieldLabel + ", " + fieldAddress +
                    ", " + fieldCity + ", " + fieldState + ", " + fieldZipCode +
                    ", " + fieldDeleted + ", "+fieldTimezone+")" +
                    " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

                try (PreparedStatement insert = con.prepareStatement(q)) {
                    // The id is taken from the entity as given and is not generated here.
                    insert.setInt(1, entity.getId());
                    insert.setString(2, entity.getName());
                    insert.setString(3, entity.getLabel());
                    insert.setString(4, entity.getAddress());
                    insert.setString(5, entity.getCity());
                    insert.setString(6, entity.getState());
                    insert.setString(7, entity.getZipCode());
                    insert.setString(8, IMTypeyn.valueToString(entity.getDeleted()));
                    insert.setString(9, entity.getTimezone());

                    insert.execute();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
