/*
 * Loads and deletes web viewer settings rows keyed by user id, using the column names from
 * WebViewerSettingsEntityEnum. getEntityById turns the first matching row into a settings entity
 * and remove deletes the user's rows; both take their connection from IMEnv and pass failures to
 * Helper.defaultCatch instead of throwing.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.entities.PreparedStatementBuilder;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.preferences.PreferenceEnum;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.EnumMap;

public class WebViewerSettingsEntityManager {

   private static final String LOGID = "WebViewerSettingsEntityManager";
   
   /**
    * Returns null when no row matches or when anything is thrown, including errors, so null does
    * not mean the user is absent.
    */
   public static WebViewerSettingsEntity getEntityById(String userId){
      try {
         Connection con = IMEnv.getDB();

         StringBuilder query = new StringBuilder();
         query.append("SELECT * FROM ").append(TableEnum.WEBVIEWERSETTINGS.getTableSQLName());
         query.append(" WHERE ").append(WebViewerSettingsEntityEnum.userId.getFieldName()).append("=?");
            
         try(PreparedStatement ps = con.prepareStatement(query.toString());)
         {
            // userId is handed to the builder, which also produces the statement text written to
            // the debug log.
            PreparedStatementBuilder psb = new PreparedStatementBuilder(ps);
            psb.add(userId);
            Helper.DEBUG(LOGID, "query: " + psb.getStatementText(query.toString()));
            ResultSet rs = ps.executeQuery();
            if(rs.next()){
               EnumMap<PreferenceEnum,String> settings = new EnumMap<PreferenceEnum,String>(PreferenceEnum.class);
               // Each constant with a preference copies its column into the map, so a null column
               // value becomes a null entry rather than a missing one.
               for (WebViewerSettingsEntityEnum wv : WebViewerSettingsEntityEnum.values()) {
                  if(wv.getPreference()!=null){
                     settings.put(wv.getPreference(),rs.getString(wv.getFieldName()));
                  }
               }
              
               WebViewerSettingsEntity entity = new WebViewerSettingsEntity(userId,settings);                  
               return entity;
            }
         }
      }
      catch(Throwable t) {
         Helper.defaultCatch(t);
      }
      return null;
   }

    /**
     * Deletes every row for the user; only SQLException is caught, so other runtime exceptions
     * reach the caller.
     */
    public static void remove(String userId){
      try {
         Connection con = IMEnv.getDB();
         
         String q = "DELETE FROM " + TableEnum.WEBVIEWERSETTINGS.getTableSQLName() + 
                     " WHERE " + WebViewerSettingsEntityEnum.userId.getFieldName() + "=?";

            Helper.DEBUG("delete from WebViewerSettings where userid=" + userId);
            try(PreparedStatement ps = con.prepareStatement(q)) 
            {
               ps.setString(1, userId);
               ps.execute();
            }
         }
      catch (SQLException e) {
         Helper.defaultCatch(e);
      }
    }
}
