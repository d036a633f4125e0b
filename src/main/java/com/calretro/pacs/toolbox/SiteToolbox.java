/*
 * Reads every user ID from the Access table in ascending order and returns them as a list of
 * strings.
 */
package com.calretro.pacs.toolbox;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SiteToolbox {
    public static List <String> getUsers()  throws SQLException {
        List <String> result = new ArrayList<>();

        try (SmartPreparedStatement sps = EPDBConnector.getCachedSps("SELECT USERID FROM Access ORDER BY USERID");
             ResultSet resUser = sps.executeQuery()) {
            while (resUser.next()) {
                result.add(resUser.getString("USERID"));
            }
        }
        return result;
    }
}
