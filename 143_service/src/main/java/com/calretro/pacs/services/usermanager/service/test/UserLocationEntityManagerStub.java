/*
 * Stands in for the user-location store with no stored data: findByUserId returns an empty list,
 * and persist and the two-argument remove do nothing. The other remove overloads reduce to
 * remove(userId, locationId).
 */
package com.calretro.pacs.services.usermanager.service.test;

import com.calretro.pacs.services.usermanager.service.entities.UserLocationEntity;
import com.calretro.pacs.services.usermanager.service.entities.UserLocationEntityManagerIf;

import java.util.ArrayList;
import java.util.List;

public class UserLocationEntityManagerStub implements
        UserLocationEntityManagerIf {

    private static UserLocationEntityManagerStub manager = null;

    public synchronized static UserLocationEntityManagerStub getInstance() {
        if ( manager == null )
            manager = new UserLocationEntityManagerStub();
        return manager;
    }

    @Override
    public List<UserLocationEntity> findByUserId(String userId) {
        List<UserLocationEntity> entities = new ArrayList<UserLocationEntity>();

        return entities;
    }

    @Override
    public void persist(UserLocationEntity entity) {
    }

    @Override
    public void remove(UserLocationEntity entity) {
        // A null entity is ignored; otherwise the location id is boxed and passed on together with
        // the user id.
        if ( entity == null)
            return;
        remove(entity.getUserId(), Integer.valueOf(entity.getLocationId()));
    }

    @Override
    public void remove(String userId) {
        // Delegates with a null location id.
        remove( userId, null );
    }

    @Override
    public void remove(String userId, Integer locationId) {

    }

}
