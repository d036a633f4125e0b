/*
 * Manages user-to-location link records through the generic entity manager base: lookups by user
 * or location, a test for one user and location pair, and deletion of one link or all of a user's
 * links. The single instance lives in UserLocationEntity.MANAGER. Each method catches its own
 * exceptions, returning null, false or nothing instead of throwing.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.entities.DVCLEntityFilter;
import com.calretro.pacs.entities.DVCLEntityManagerBase;

import mellevex.layout.datasource.DBLDSRecord;
import mellevex.util.Helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//-----------------------------------------------------------------
public class UserLocationEntityManager extends DVCLEntityManagerBase<UserLocationEntityEnum, UserLocationEntity> implements UserLocationEntityManagerIf {
    //-----------------------------------------------------------------
    public static synchronized UserLocationEntityManager getInstance() {
        // Returns the instance created when UserLocationEntity loads; nothing is constructed here.
        return UserLocationEntity.MANAGER;
    }
    //-----------------------------------------------------------------

    //-----------------------------------------------------------------
    protected UserLocationEntityManager() {
        super(UserLocationEntityEnum.class);
    }
    //-----------------------------------------------------------------

    //-----------------------------------------------------------------
    public List<UserLocationEntity> findByUserId(String userId) {
        try {
            return getEntitiesByField(UserLocationEntityEnum.userId, userId);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        // Reached only after a failure, so callers get null rather than an empty list and must
        // check for it.
        return null;
    }
    //-----------------------------------------------------------------

    //-----------------------------------------------------------------
    public List<UserLocationEntity> findByLocationId(int locationId) {
        try {
            return getEntitiesByField(UserLocationEntityEnum.locationId, locationId);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    //-----------------------------------------------------------------
    public boolean exists(String usrId, int locId) {
        try {
            // Counts records matching a filter on the user id together with one on the location
            // id; any count above zero means the link exists.
            Map<UserLocationEntityEnum, DVCLEntityFilter> filters = new HashMap<>();
            filters.put(UserLocationEntityEnum.userId, new DVCLEntityFilter(usrId));
            filters.put(UserLocationEntityEnum.locationId, new DVCLEntityFilter(locId));
            final int cnt = getEntitiesCountByFilters(filters);
            return cnt > 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A failed count also yields false, so an error looks the same as a missing link.
        return false;
    }
    //-----------------------------------------------------------------

    //-----------------------------------------------------------------
    @Override
    public void remove(String userId) {
        // A null location id tells the two-argument remove to delete every link of the user.
        remove(userId, null);
    }
    //-----------------------------------------------------------------

    //-----------------------------------------------------------------
    @Override
    public void remove(String usrId, Integer locId) {
        // With no user id nothing is deleted, so a call can never remove links across all users.
        if (usrId == null) {
            return;
        }
        try {
            // For example, remove("u1", 5) deletes only u1's link to location 5, while
            // remove("u1", null) deletes all of u1's links.
            if (locId != null) {
                deleteEntitiesByFields(UserLocationEntityEnum.userId, usrId, UserLocationEntityEnum.locationId, locId);
            } else {
                deleteEntitiesByField(UserLocationEntityEnum.userId, usrId);
            }
        } catch (Exception ex) {
            Helper.defaultCatch(ex);
        }
    }
    //-----------------------------------------------------------------

    //-----------------------------------------------------------------
    @Override
    protected UserLocationEntity createNewEntity(DBLDSRecord record) {
        UserLocationEntity entity = new UserLocationEntity(record);
        return entity;
    }
    //-----------------------------------------------------------------
}
//-----------------------------------------------------------------
