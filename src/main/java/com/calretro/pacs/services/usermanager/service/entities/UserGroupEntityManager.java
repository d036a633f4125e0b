/*
 * Stores and queries user-to-group memberships in a table whose name comes from the USERGROUPTBL
 * environment key. The user and group column names come from the table broker. Each query and
 * update calls init before building SQL, so those three names are resolved once per instance and
 * every statement reads them from shared fields. Reads map each row through fillInEntity. persist
 * inserts a pair only when exists finds none, and every remove variant ends in one DELETE filtered
 * by whichever ids are non-empty. Exceptions are printed and swallowed: list queries then return
 * null, exists returns false and isEmpty returns true.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.entities.DVCLEntityManagerBase;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.session.user.Group;

import mellevex.imsession.IMEnv;

import mellevex.layout.datasource.DBLDSRecord;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserGroupEntityManager extends DVCLEntityManagerBase<UserGroupEntityEnum, UserGroupEntity> implements UserGroupEntityManagerIf {
   /**
    * Set only at the end of init, so a lookup that throws leaves it false and the next call
    * retries the whole resolution.
    */
   private boolean inited = false;
   private String USERGROUPTBL;
   private String fieldUserId;
   private String fieldGroupId;

   private static UserGroupEntityManager manager;
   /**
    * Synchronized so that concurrent first calls create just one instance; later calls return that
    * same object.
    */
   public static synchronized UserGroupEntityManager getInstance() {
      if (manager == null)
         manager = new UserGroupEntityManager();
      return manager;
   }
   protected UserGroupEntityManager() {
      super(UserGroupEntityEnum.class);
   }

   @Override
   public String getTable() {
      init();
      return USERGROUPTBL;
   }

   /**
    * The broker maps column id UGUI to the name kept in fieldUserId and UGGI to the name kept in
    * fieldGroupId; every query below is built from these names.
    */
   private void init() {
      if (inited)
         return;
      USERGROUPTBL = IMEnv.getEnv("USERGROUPTBL");
      TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
      this.fieldUserId = tb.getDbName("UGUI");
      this.fieldGroupId = tb.getDbName("UGGI");
      inited = true;
   }

   /**
    * Reads both columns by their resolved names, so any SELECT whose rows come here must return
    * them under those exact names.
    */
   public UserGroupEntity fillInEntity(ResultSet rs) throws SQLException {
      init();
      UserGroupEntity entity = new UserGroupEntity();
      entity.setUserId(rs.getString(fieldUserId));
      entity.setGroupId(rs.getString(fieldGroupId));
      return entity;
   }

   /**
    * An empty table yields an empty list, while any exception yields null, so callers must tell
    * the two apart.
    */
   public List<UserGroupEntity> getAll() {
      init();
      List<UserGroupEntity> entities = new ArrayList<>();
      try {
         Connection con = IMEnv.getDB();
         String q = "SELECT " + fieldUserId + ", " + fieldGroupId + " FROM " + USERGROUPTBL;
         try (PreparedStatement select = con.prepareStatement(q)) {
            ResultSet rs = select.executeQuery();
            while (rs.next()) {
               entities.add(fillInEntity(rs));
            }
         }
         return entities;
      }catch(Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   @Override
   public List<UserGroupEntity> findByUserId(String userId) {
      init();
      List<UserGroupEntity> entities = new ArrayList<>();
      try {
         Connection con = IMEnv.getDB();
         String q = "SELECT " + fieldUserId + ", " + fieldGroupId + " FROM " + USERGROUPTBL + " WHERE " + fieldUserId + "=?";
         try (PreparedStatement select = con.prepareStatement(q)) {
            // A null userId binds SQL NULL, which the = comparison never matches, so the result is
            // then an empty list.
            select.setString(1, userId);
            ResultSet rs = select.executeQuery();
            while (rs.next()) {
               entities.add(fillInEntity(rs));
            }
         }
         return entities;
      }catch(Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   @Override
   public List<UserGroupEntity> findByGroupId(String groupId) {
      init();
      List<UserGroupEntity> entities = new ArrayList<>();
      try {
         Connection con = IMEnv.getDB();
         String q = "SELECT " + fieldUserId + ", " + fieldGroupId + " FROM " + USERGROUPTBL + " WHERE " + fieldGroupId + "=?";
         try (PreparedStatement select = con.prepareStatement(q)) {
            select.setString(1, groupId);
            ResultSet rs = select.executeQuery();
            while (rs.next()) {
               entities.add(fillInEntity(rs));
            }
         }
         return entities;
      }catch(Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * True as soon as one matching row exists; an exception also reports false, which lets persist
    * go on to try the insert.
    */
   public boolean exists(String userId, String groupId) {
      init();
      try {
         Connection con = IMEnv.getDB();
         String q = "SELECT 1 FROM " + USERGROUPTBL + " WHERE " + fieldUserId + "=? AND " + fieldGroupId + "=?";
         try (PreparedStatement select = con.prepareStatement(q)) {
            select.setString(1, userId);
            select.setString(2, groupId);
            ResultSet rs = select.executeQuery();
            return rs.next();
         }
      }catch(Exception ex) {
         ex.printStackTrace();
         return false;
      }
   }

   @Override
   public void persist(UserGroupEntity entity) {
      init();
      // The existence check keeps this method from inserting the same user/group pair twice; the
      // check and the insert run as separate statements.
      if (exists(entity.getUserId(), entity.getGroupId()))
         return;
      try {
         Connection con = IMEnv.getDB();
         String q = "INSERT INTO " + USERGROUPTBL + " (" + fieldUserId + ", " + fieldGroupId + ") VALUES (?, ?)";
         try (PreparedStatement insert = con.prepareStatement(q)) {
            insert.setString(1, entity.getUserId());
            insert.setString(2, entity.getGroupId());
            insert.execute();
         }
      }catch(Exception ex) {
         ex.printStackTrace();
      }
   }

   @Override
   public void removeByUserId(String userId){
      remove(userId, true);
   }

   @Override
   public void removeByGroupId(String groupId){
      remove(groupId, false);
   }

   /**
    * Puts the single id into the matching slot of the two-argument remove and null into the other,
    * which drops that column from the WHERE clause.
    */
   private void remove(String userIdOrGroupId, boolean bUserId){
      if (bUserId)
         remove(userIdOrGroupId, null);
      else
         remove(null, userIdOrGroupId);
   }

   @Override
   public void remove(String userId, String groupId){
      // Null and empty strings count alike as absent; with both absent the method returns before
      // any SQL, so no delete ever runs without a filter.
      boolean bUseUserId = (userId != null && ! userId.isEmpty());
      boolean bUseGroupId = (groupId != null && ! groupId.isEmpty());
      if (! bUseUserId && ! bUseGroupId)
         return;

      init();
      // With userId u1 and no group the text is DELETE FROM T WHERE <user column>=?; with both ids
      // it becomes WHERE <user column>=? AND <group column>=?.
      String q = "DELETE FROM " + USERGROUPTBL + " WHERE" +
              (bUseUserId ? " " + fieldUserId + "=?" : "") +
              (bUseUserId && bUseGroupId ? " AND" : "") +
              (bUseGroupId ? " " + fieldGroupId + "=?" : "");
      try {
         Connection con = IMEnv.getDB();
         try (PreparedStatement delete = con.prepareStatement(q)) {
            // Placeholders follow clause order, so the group id is parameter 2 when a user id
            // precedes it and parameter 1 otherwise.
            int paramIndex = 1;
            if (bUseUserId) {
               delete.setString(paramIndex, userId);
               paramIndex++;
            }
            if (bUseGroupId) {
               delete.setString(paramIndex, groupId);
            }
            delete.execute();
         }
      }catch(Exception ex) {
         ex.printStackTrace();
      }
   }

   @Override
   public String getFieldUserId() {
      init();
      return fieldUserId;
   }

   @Override
   public String getFieldGroupId() {
      init();
      return fieldGroupId;
   }

   @Override
   public boolean isEmpty() {
      init();
      try {
         Connection con = IMEnv.getDB();
         String q = "SELECT count(*) cnt FROM " + USERGROUPTBL;
         try (PreparedStatement select = con.prepareStatement(q)) {
            ResultSet rs = select.executeQuery();
            // A missing count row and a failed query are both reported as empty.
            if (rs.next()) {
               return rs.getInt("cnt") == 0;
            }else {
               return true;
            }
         }
      }catch(Exception ex) {
         ex.printStackTrace();
         return true;
      }
   }

   @Override
   public void fill78Upgrade() {
      init();
      try {
         Connection con = IMEnv.getDB();
         String qPrimary = "replace into " + USERGROUPTBL + " (" + fieldUserId + ", " + fieldGroupId + ") select userid, agroup from " + AccessEntityEnum.tbl();
         try (PreparedStatement update = con.prepareStatement(qPrimary)) {
            update.executeUpdate();
         }
         // The group id is spliced into the SQL text as a quoted literal rather than bound, so the
         // same id is written for every row.
         String qEveryone = "replace into " + USERGROUPTBL + " (" + fieldUserId + ", " + fieldGroupId + ") select userid, '" + Group.EVERYONE_GROUP_ID + "' from " + AccessEntityEnum.tbl();
         try (PreparedStatement update = con.prepareStatement(qEveryone)) {
            update.executeUpdate();
         }
      }catch(Exception ex) {
         ex.printStackTrace();
      }
   }

    @Override
    protected UserGroupEntity createNewEntity(DBLDSRecord record) {
        return new UserGroupEntity(record);
    }
}
