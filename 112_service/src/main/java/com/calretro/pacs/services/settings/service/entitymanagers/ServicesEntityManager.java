/*
 * Keeps device-to-service pairs in a table whose name comes from the DEVSERVTBL environment
 * setting. Insert, delete, update and lookup each run one parameterised statement. No method
 * throws: an exception is printed and the call returns normally, so callers cannot tell a failed
 * write from a successful one.
 */
package com.calretro.pacs.services.settings.service.entitymanagers;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnv;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class ServicesEntityManager {
    protected String tableName = IMEnv.getEnv("DEVSERVTBL");
    
    public void insertEntity(String device, String service){
        try{
            String q = "INSERT INTO "+tableName + " (DEVICE,SERVICE) VALUES (?,?)";
            EPDBConnector.executeCachedUpdate(q, device, service);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public void deleteEntity(String device, String service){
        try{
            String q = "DELETE FROM "+tableName + " WHERE DEVICE=? AND SERVICE=?";
            EPDBConnector.executeCachedUpdate(q, device, service);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
       
    /**
     * Changes only the row matching both device and oldService. Parameters are bound as
     * newService, device, oldService to follow the placeholder order in the statement.
     */
    public void updateEntity(String device,  String newService, String oldService){
        try{
            String q = "UPDATE "+tableName + " SET SERVICE=? WHERE DEVICE=? AND SERVICE=?";
            EPDBConnector.executeCachedUpdate(q, newService, device, oldService);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Returns an empty list, never null, when the device has no services or when the query fails
     * part way.
     */
    public List<String> getServicesForDevice(String device){
        List<String> ret = new ArrayList<>();
        try{
            String q = "SELECT SERVICE FROM " + tableName+ " WHERE DEVICE=?";
            
            try(SmartPreparedStatement statement = EPDBConnector.getCachedSpsWithParams(q, device)) {
                try(ResultSet rs = statement.executeQuery()) {
                    while (rs.next()) {
                        ret.add(rs.getString("SERVICE"));
                    }
                }
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }
    
}
