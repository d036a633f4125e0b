/*
 * Declares the operations on access entities that AccessEntityManager implements: lookup, listing,
 * custom query, existence check, save, delete and count.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import java.util.List;

public interface AccessEntityManagerIf {
    AccessEntity getAccessByUserId(String userId);

    List<AccessEntity> getAccessEntities();

    List<AccessEntity> findAccessByCustomQuery(String queryEnd, String... where);

    boolean accessExists(String userId);

    void persist(AccessEntity accessEntity);

    void remove(AccessEntity accessEntity);

    int getCount();
}
