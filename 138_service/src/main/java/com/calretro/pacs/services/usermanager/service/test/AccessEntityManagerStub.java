/*
 * Stands in for the access-entity lookup so that login can be tested without a store: only the
 * user id "testuser" yields an account, built afresh on each call, and every other id yields null.
 * The tests log in with that id and the plain password whose encoded form is stored here.
 */
package com.calretro.pacs.services.usermanager.service.test;

import com.calretro.pacs.services.usermanager.service.entities.AccessEntity;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntityManager;

import mellevex.types.enumeration.IMTypeyd;
import mellevex.util.Helper;

import java.util.ArrayList;

public class AccessEntityManagerStub extends AccessEntityManager {

    @Override
    public AccessEntity getAccessByUserId(String userId) {
        // Stays null for unknown ids; a null userId throws NullPointerException at the equals call
        // below, because equals is invoked on the argument.
        AccessEntity ae = null;
        if (userId.equals("testuser")) {
            // Both password fields get the same encoded value of the password that
            // EnvelopeManagerTest passes to login.
            String password = Helper.encodePwdNoThrow("test-password");
            ae = new AccessEntity();
            ae.setUserId("testuser");
            ae.setPassword(password);
            ae.setPassword2(password);
            ae.setUsername("User^Test");
            ae.setEmail1("testuser@mail.example");
            ae.setEmail2("");
            ae.setEmail3("");
            ae.setAddress("Test Street");
            ae.setPhone1(null);
            ae.setPhone2(null);
            ae.setUserPwExpire("never");
            ae.setUserPwDay(0);
            ae.setUserPwRev("change");
            ae.setUserPwCha(false);
            ae.setUserPwExpDate("");
            ae.setUserPwLoginCount(0);
            ae.setMostUsedLocationIds(new ArrayList<String>());
            ae.setGroupId("Admin");
            ae.setRights("gASBQlDJEFKORTPHWopdsbcxe");
            ae.setUserNote("");
            ae.setRadiologistId(null);
            ae.setFlag("U");
            ae.setAckSystem(false);
            ae.setAckWebViewer(true);
            ae.setRadarGroupId("");
            ae.setVersion(1);
            ae.setUserForwardDev("_all_devs_");
            ae.setCodeForPw(null);
            ae.setLocationNeeded(IMTypeyd.Value.Default);
            ae.setRestrictServer("");
        }
        return ae;
    
    }
}
