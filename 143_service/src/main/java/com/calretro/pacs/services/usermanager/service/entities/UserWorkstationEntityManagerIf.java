/*
 * Contract for storing workstation sign-ons: insert, update time, remove by user, clear.
 */
package com.calretro.pacs.services.usermanager.service.entities;

public interface UserWorkstationEntityManagerIf {

    void insertEntity(UserWorkstationEntity entity);

    void updateEntity(UserWorkstationEntity entity);

    void remove(String userId);

    void clear();

}
