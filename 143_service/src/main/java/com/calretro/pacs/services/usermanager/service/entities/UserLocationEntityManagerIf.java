/*
 * Contract for the user-to-location store: find a user's links, add or update one, and delete by
 * entity, by user, or by user and location.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import java.util.List;

public interface UserLocationEntityManagerIf 
{
    List<UserLocationEntity> findByUserId(String userId);
    void persist(UserLocationEntity model);
    void remove(UserLocationEntity model);
    void remove(String userId);
    void remove(String userId, Integer locationId);
}
