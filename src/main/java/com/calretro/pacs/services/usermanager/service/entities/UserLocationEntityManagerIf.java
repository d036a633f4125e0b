/*
 * Declares the user-location link operations: lookup by user, persisting without a checked
 * exception, and removal by entity, by user, or by user and location.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import java.util.List;

//-----------------------------------------------------------------
public interface UserLocationEntityManagerIf {
    List<UserLocationEntity> findByUserId(String userId);
    
    void persistNoThrow(UserLocationEntity entity);

    void remove(UserLocationEntity entity);

    void remove(String userId);

    void remove(String usrId, Integer locId);

}
//-----------------------------------------------------------------
