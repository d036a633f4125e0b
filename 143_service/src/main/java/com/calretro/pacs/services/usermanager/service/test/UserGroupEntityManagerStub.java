/*
 * Stands in for the user-group store without holding any data: the find methods return new empty
 * lists, writes and removals only print a notice, and isEmpty reports false. getTable reads the
 * table name from the USERGROUPTBL entry through IMEnv on every call, and the field getters return
 * fixed names.
 */
package com.calretro.pacs.services.usermanager.service.test;

import com.calretro.pacs.services.usermanager.service.entities.UserGroupEntity;
import com.calretro.pacs.services.usermanager.service.entities.UserGroupEntityManagerIf;

import mellevex.imsession.IMEnv;

import java.util.ArrayList;
import java.util.List;

public class UserGroupEntityManagerStub implements UserGroupEntityManagerIf {
    private final static String FIELD_USERID = "fieldUserId";
    private final static String FIELD_GROUPID = "fieldGroupId";

    private static UserGroupEntityManagerStub manager = null;
    /**
     * Set only by init, so it stays null until getTable is first called.
     */
    private String USERGROUPTBL;

    public synchronized static UserGroupEntityManagerStub getInstance() {
        if ( manager == null )
            manager = new UserGroupEntityManagerStub();
        return manager;
    }

    protected UserGroupEntityManagerStub() {
        
    }

    public String getTable() {
        // Re-reads the setting on each call, so a changed environment value shows up on the next
        // call.
        init();
        return USERGROUPTBL;
    }

    private void init() {      
        USERGROUPTBL = IMEnv.getEnv("USERGROUPTBL");
    }

    public String getFieldUserId() {
        return FIELD_USERID;
    }

    public String getFieldGroupId() {
        return FIELD_GROUPID;
    }

    @Override
    public List<UserGroupEntity> findByUserId(String userId) {
      List<UserGroupEntity> entities = new ArrayList<UserGroupEntity>();
      return entities;
    }

    @Override
    public List<UserGroupEntity> findByGroupId(String groupId) {
      List<UserGroupEntity> entities = new ArrayList<UserGroupEntity>();
      return entities;
    }

    @Override
    public void persist(UserGroupEntity entity) {
      System.out.println( "Not implemented." );

    }

    @Override
    public void remove(String userId, String groupId) {
      System.out.println( "Not implemented." );
    }

    @Override
    public void removeByUserId(String userId) {
      System.out.println( "Not implemented." );        
    }

    @Override
    public void removeByGroupId(String groupId) {
      System.out.println( "Not implemented." );        
    }

    @Override
    public void fill78Upgrade() {
      System.out.println( "Not implemented." );        
    }

    @Override
    public boolean isEmpty() {
      // Always false, independent of any persist or remove call.
      return false;
    }

}
