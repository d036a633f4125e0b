/*
 * Keeps device-to-service links as (DEVICE, SERVICE) string pairs in the table named by the
 * DEVSERVTBL environment entry. Insert, delete and rename each run one parameterised statement on
 * the IMEnv connection, matching rows by device and service, and getServicesForDevice lists the
 * services of one device. Errors are printed and swallowed, so a failed write leaves no trace for
 * the caller.
 */
package com.calretro.pacs.services.settings.service.entitymanagers;

import mellevex.imsession.IMEnv;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class ServicesEntityManager {

    /**
     * This is read once per instance at construction. Every query splices the name straight into
     * its SQL text, so it must name an existing table.
     */
    protected String tableName = IMEnv.getEnv("DEVSERVTBL");

    public ServicesEntityManager() {

    }

    public void insertEntity(String device, String service) {
        try {
            // shared connection, not closed here
            Connection con = IMEnv.getDB();
            String q = "INSERT INTO " + tableName + " (DEVICE,SERVICE) VALUES (?,?)";
            try (PreparedStatement statement = con.prepareStatement(q)) {
                statement.setString(1, device);
                statement.setString(2, service);
                statement.executeUpdate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes every row holding exactly this device and service pair; if the pair is absent,
     * nothing changes.
     */
    public void deleteEntity(String device, String service) {
        try {
            Connection con = IMEnv.getDB();
            String q = "DELETE FROM " + tableName + " WHERE DEVICE=? AND SERVICE=?";
            try (PreparedStatement statement = con.prepareStatement(q)) {
                statement.setString(1, device);
                statement.setString(2, service);
                statement.executeUpdate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Renames a link: rows for the device with oldService get newService instead. If the pair is
     * absent, no row changes and no error is reported.
     */
    public void updateEntity(String device, String newService, String oldService) {
        try {
            Connection con = IMEnv.getDB();
            String q = "UPDATE " + tableName + " SET SERVICE=? WHERE DEVICE=? AND SERVICE=?";
            try (PreparedStatement statement = con.prepareStatement(q)) {
                statement.setString(1, newService);
                statement.setString(2, device);
                statement.setString(3, oldService);
                statement.executeUpdate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns an empty list, never null, when the device has no links or when the query fails, so
     * callers cannot tell the two cases apart.
     */
    public List<String> getServicesForDevice(String device) {
        List<String> ret = new ArrayList<>();
        try {
            Connection con = IMEnv.getDB();
            String q = "SELECT SERVICE FROM " + tableName + " WHERE DEVICE=?";
            try (PreparedStatement statement = con.prepareStatement(q)) {
                statement.setString(1, device);
                // The result set is closed together with the statement when the try-with-resources
                // block ends.
                ResultSet rs = statement.executeQuery();
                while (rs.next()) {
                    ret.add(rs.getString("SERVICE"));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

}
