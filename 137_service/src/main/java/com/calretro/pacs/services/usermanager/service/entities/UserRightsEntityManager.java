/*
 * Reads and writes per-user right grants, each row holding a user id, a right key and an access
 * type, in one table whose name comes from the USERRIGHTSTBL environment entry and whose column
 * names come from the table broker. One lazily created instance is shared, and its methods call
 * init before using the cached names, which are resolved once and then concatenated into every SQL
 * statement. Each query takes its connection from IMEnv, binds user and right values as
 * parameters, and sends any exception to Helper.defaultCatch, so callers get a fallback value such
 * as null, false or true instead of an exception.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.imsession.IMEnv;
import mellevex.types.enumeration.IMTypeAR;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserRightsEntityManager implements UserRightsEntityManagerIf {

   /**
    * Set once init has cached the table and column names; checked first so later calls skip the
    * environment and broker lookups.
    */
   private boolean inited = false;

   private String USERRIGHTSTBL;
   
   private String fieldUserId;
   private String fieldRightKey;
   private String fieldAccessType;   
      
   private static UserRightsEntityManager manager;
   /**
    * Creates the instance on the first call; synchronized so concurrent first calls end up sharing
    * one object.
    */
   public static synchronized UserRightsEntityManager getInstance() {
      if(manager == null)
         manager = new UserRightsEntityManager();
      return manager;
   }
   
   /**
    * Protected so callers go through getInstance while subclasses can still construct one.
    */
   protected UserRightsEntityManager() {
      
   }
   /**
    * Resolves the table name from the environment and maps the broker ids USID, RGHT and ACCT to
    * the database column names used by every query below.
    */
   private void init()      {
      if(inited) return;
      this.USERRIGHTSTBL = IMEnv.getEnv("USERRIGHTSTBL");
      TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
      this.fieldUserId = tb.getDbName("USID");
      this.fieldRightKey = tb.getDbName("RGHT");      
      this.fieldAccessType = tb.getDbName("ACCT");      
      inited = true;
   }
   @Override   
   public String getTable() {
      init();
      return this.USERRIGHTSTBL;
   }
   /**
    * Reads the current row by the cached column names, so each caller's query must select all
    * three columns; the access text is converted by IMTypeAR.stringToValue.
    */
   private UserRightsEntity fillInEntity(ResultSet rs) throws SQLException {
      init();
      UserRightsEntity entity = new UserRightsEntity();
      entity.setUserId(rs.getString(fieldUserId));
      entity.setRightKey(rs.getString(fieldRightKey));
      entity.setAccessType(IMTypeAR.stringToValue(rs.getString(fieldAccessType)));      
      return entity;
   }
   
   /**
    * Returns every row; an empty table gives an empty list while any failure gives null, so
    * callers must tell the two apart.
    */
   public List<UserRightsEntity> getAll() {
      init();
      List<UserRightsEntity> entities = new ArrayList<>();
      try {
         Connection con = IMEnv.getDB();
         String q = "SELECT " + fieldUserId + ", " + fieldRightKey + ", " + fieldAccessType +
                    " FROM " + USERRIGHTSTBL;
         try (PreparedStatement select = con.prepareStatement(q);) {
            ResultSet rs = select.executeQuery();
            while(rs.next()) {
               entities.add(fillInEntity(rs));
            }
         }
      } catch (Exception ex) {
         Helper.defaultCatch(ex);
         return null;
      }
      
      return entities;
   }

   /**
    * Looks up one user/right pair and reads only the first row if several match; returns null both
    * when nothing matches and when the query fails.
    */
   public UserRightsEntity getUserRightsEntity(String userId, String rightKey) {
      init();
      UserRightsEntity entity = null;
      try {
         Connection con = IMEnv.getDB();
         String q = "SELECT " + fieldUserId + ", " + fieldRightKey + ", " +fieldAccessType +
                    " FROM " + USERRIGHTSTBL +
                    " WHERE " + fieldUserId + "=? AND " + fieldRightKey + "=?";
         try (PreparedStatement select = con.prepareStatement(q);) {
            select.setString(1, userId);
            select.setString(2, rightKey);
            ResultSet rs = select.executeQuery();
            if(rs.next()) {
               entity = fillInEntity(rs);
            }
         }
      } catch (Exception ex) {
         Helper.defaultCatch(ex);
         return null;
      }
      
      return entity;
   }

   /**
    * Same shape as getAll but filtered by user: no rows gives an empty list, a failure gives null.
    */
   @Override
   public List<UserRightsEntity> findByUserId(String userId) {
      init();
      List<UserRightsEntity> entities = new ArrayList<>();
      try {
         Connection con = IMEnv.getDB();
         String q = "SELECT " + fieldUserId + ", " + fieldRightKey + ", " + fieldAccessType +
                    " FROM " + USERRIGHTSTBL +
                    " WHERE " + fieldUserId + "=?";
         try (PreparedStatement select = con.prepareStatement(q);) {
            select.setString(1, userId);
            ResultSet rs = select.executeQuery();
            while(rs.next()) {
               entities.add(fillInEntity(rs));
            }
         }
      } catch (Exception ex) {
         Helper.defaultCatch(ex); 
         return null;
      }
      return entities;
   }

   /**
    * Selects a constant so only row presence matters; a failed query also reports false.
    */
   public boolean exists(String userid, String rightKey) { 
      init();
      try {
         Connection con = IMEnv.getDB();
         String q = "SELECT 1 FROM " + USERRIGHTSTBL + 
               " WHERE " + fieldUserId + "=? AND " + fieldRightKey + "=?";
         try (PreparedStatement select = con.prepareStatement(q);) {
            select.setString(1, userid);
            select.setString(2, rightKey);
            ResultSet rs = select.executeQuery();
            return rs.next();
         }
      } catch (Exception ex) {
         Helper.defaultCatch(ex);
      }
      return false;
   }
   /**
    * Upserts in two steps: exists decides between updating the access column of the existing
    * user/right row and inserting a new one. Example: persisting (u1, r1) twice inserts on the
    * first call and only rewrites the access type on the second. Failures are logged, not thrown,
    * so the caller cannot tell whether the write happened.
    */
   @Override
   public void persist(UserRightsEntity entity) {
      init();
      if(exists(entity.getUserId(), entity.getRightKey())) {
         try {
            Connection con = IMEnv.getDB();
            String q = "UPDATE " + USERRIGHTSTBL +
                        " SET " + fieldAccessType + "=?" +
                        " WHERE " + fieldUserId + "=? AND " + fieldRightKey + "=?";
            
            try (PreparedStatement update = con.prepareStatement(q);) {
               update.setString(1, IMTypeAR.valueToString(entity.getAccessType()));
               update.setString(2, entity.getUserId());
               update.setString(3, entity.getRightKey());
               update.execute();
            }
         } catch (Exception ex) {
            Helper.defaultCatch(ex);
         }     
      } else {
         try {
            Connection con = IMEnv.getDB();
            String q = "INSERT INTO " + USERRIGHTSTBL +
                        " ("+fieldUserId + ", " + fieldRightKey+ ", " +fieldAccessType+") VALUES (?, ?, ?)";
            
            try (PreparedStatement insert = con.prepareStatement(q);) {
               insert.setString(1, entity.getUserId());
               insert.setString(2, entity.getRightKey());
               insert.setString(3, IMTypeAR.valueToString(entity.getAccessType()));
               insert.execute();
            }
         } catch (Exception ex) {
            Helper.defaultCatch(ex);
         }   
      }
   }

   /**
    * A null entity is ignored; otherwise deletes by its user id and right key, and a null or empty
    * right key there widens the delete to all of that user's rows.
    */
   @Override
   public void remove(UserRightsEntity entity) {
      if(entity==null) return;
      remove(entity.getUserId(), entity.getRightKey());
   }

   @Override
   public void remove(String userId) {
      // Passes a null right key, which makes the shared delete drop every right of the user.
      remove(userId, null);
   }
   
   @Override
   public void remove(String userId, String rightKey) {
      // A null user id returns before init and without touching the table.
      if(userId==null)return;
      init();
      // The same flag decides both the extra WHERE condition and the second bind, so the parameter
      // count always matches the placeholders.
      boolean bUseRightKey = (rightKey != null && !rightKey.isEmpty());
      String q = "DELETE FROM "+USERRIGHTSTBL+
            " WHERE "+fieldUserId+"=?" +
            (bUseRightKey ? " AND "+fieldRightKey+"=?" : "");
      try {
         Connection con = IMEnv.getDB();
         try (PreparedStatement delete = con.prepareStatement(q);) {
            delete.setString(1, userId);
            if(bUseRightKey) {delete.setString(2, rightKey);}
            delete.execute();
         }
      } catch (Exception ex) {
         Helper.defaultCatch(ex);
      }
   }

   @Override
   public IMTypeAR.Value getAccess(String userid, String rightKey) {
      init();
      try {
         Connection con = IMEnv.getDB();
         String q = "SELECT access FROM " + USERRIGHTSTBL + 
               " WHERE " + fieldUserId + "=? AND " + fieldRightKey + "=?";
         try (PreparedStatement select = con.prepareStatement(q);) {
            select.setString(1, userid);
            select.setString(2, rightKey);
            ResultSet rs = select.executeQuery();
            if(rs.next()) {
               return IMTypeAR.stringToValue(rs.getString(fieldAccessType));
            }
         }
      } catch (Exception ex) {
         Helper.defaultCatch(ex);
      }
      return null;
   }   

   @Override
   public String getFieldUserId() {
      init();
      return fieldUserId;
   }

   @Override
   public String getFieldRightKey() {
      init();
      return fieldRightKey;
   }

   @Override
   public String getFieldAccessType() {
      init();
      return fieldAccessType;
   }
   
   @Override
   public boolean isEmpty() {
      init();
      try {
         Connection con = IMEnv.getDB();
         String q = "SELECT count(*) cnt FROM "+USERRIGHTSTBL;
         try (PreparedStatement select = con.prepareStatement(q);) {
            ResultSet rs = select.executeQuery();
            if(rs.next()) {
               return (rs.getInt("cnt")==0);
            }
         }
      } catch (Exception ex) {
         Helper.defaultCatch(ex);
      }
      return true;
   }
   
   @Override
   public void fill78Upgrade() {
      init();
      try {
         Connection con = IMEnv.getDB();
         // Copies the letter-coded rights of the Access table into the user rights table,
         // one query per right.
         for(PacsRight right : PacsRight.values()) {
            // For each right, every Access row whose rights text does not start with g but
            // contains the right's letter string yields a row with that user, the right's id and
            // access 'a'. LIKE BINARY makes both matches case-sensitive, and REPLACE INTO
            // overwrites any row clashing on a unique key.
            String q = "replace into "+USERRIGHTSTBL+" ("+fieldUserId+", "+fieldRightKey+", "+fieldAccessType+") " +
                  "select userid,'"+right.getId()+"' ,'a' from Access " +
                  "where rights not like binary 'g%' and rights like binary '%"+right.letterString()+"%'";
            try (PreparedStatement update = con.prepareStatement(q);) {
               update.executeUpdate();
            }
         }
      } catch (Exception ex) {
         Helper.defaultCatch(ex);
      }
   }
   
   @Override
   public void updateRightKeyChange(String from, String to) {
      init();
      try {
         Connection con = IMEnv.getDB();
         String q = "update "+USERRIGHTSTBL+" set "+fieldRightKey+" = ? where "+fieldRightKey+"=?";
         try (PreparedStatement update = con.prepareStatement(q);) {
            update.setString(1, to);
            update.setString(2, from);
            update.executeUpdate();
         }
         // Reuses the rights table's right-key column name for SearchUserEffectiveRights, so both
         // tables must name that column alike.
         q = "update SearchUserEffectiveRights set "+fieldRightKey+" = ? where "+fieldRightKey+"=?";
         try (PreparedStatement update = con.prepareStatement(q);) {
            update.setString(1, to);
            update.setString(2, from);
            update.executeUpdate();
         }
      } catch (Exception ex) {
         Helper.defaultCatch(ex);
      }
   }

}
