/*
 * Contract for the user-rights store: upsert and removal, access lookup, listing by user, resolved
 * column names, an emptiness check and a bulk fill from the Access table.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import mellevex.types.enumeration.IMTypeAR;

import java.util.List;

public interface UserRightsEntityManagerIf {

    String getTable();	
	
    void persist(UserRightsEntity entity);

    void remove(UserRightsEntity entity);

    void remove(String userId);
    
    /**
     * A null or empty rightKey widens the delete to every right of the user.
     */
    void remove(String userId, String rightKey);

    /**
     * returns Value of access for user ID and rights key
     */    
    IMTypeAR.Value getAccess(String userId, String rightKey);    
    List<UserRightsEntity> findByUserId(String userId);    

    String getFieldUserId();
    String getFieldRightKey();
    String getFieldAccessType();
    
    boolean isEmpty();    
    void fill78Upgrade();
}
