/*
 * Stands in for the access-entity store with a single fixed account, where only VALID_USERID
 * resolves and each lookup builds a fresh AccessEntity for it. Writes and removals do nothing, the
 * custom query yields an empty list and the count is fixed at 1, so callers see one stable record
 * no matter what they persist. getInstance hands out one lazily created instance.
 */
package com.calretro.pacs.services.usermanager.service.test;

import com.calretro.pacs.services.usermanager.service.entities.AccessEntity;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntityManagerIf;

import mellevex.types.enumeration.IMTypeyd;
import mellevex.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class AccessEntityManagerStub implements AccessEntityManagerIf {
    public static final String VALID_USERID = "tester";
    public static final String VALID_PASSWORD = "susogos";

    /**
     * Created on the first getInstance call; because that method is synchronized, concurrent first
     * calls still share one instance.
     */
    private static AccessEntityManagerStub manager = null;

    public synchronized static AccessEntityManagerStub getInstance() {
        if ( manager == null )
            manager = new AccessEntityManagerStub();
        return manager;
    }


    protected AccessEntityManagerStub() {
    }

    @Override
    public AccessEntity getAccessByUserId(String userId) {
        AccessEntity ae = null;
        // equals is called on the argument, so a null user id throws NullPointerException here,
        // while accessExists compares the other way round and returns false for null.
        if ( userId.equals(VALID_USERID) ) {
            // The entity holds the encoded form that Helper.encodePwdNoThrow produces, not
            // VALID_PASSWORD itself.
            String password = Helper.encodePwdNoThrow(VALID_PASSWORD);

            ae = new AccessEntity();
            ae.setUserId(VALID_USERID);
            ae.setPassword(password);
            ae.setUsername("Tester^Tom");
            ae.setEmail1("tester@mail.example");
            ae.setEmail2("");
            ae.setEmail3("");
            ae.setAddress("Telep");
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

    @Override
    public List<AccessEntity> getAccessEntities() {
        List<AccessEntity> list = new ArrayList<AccessEntity>();
        // Reuses getAccessByUserId, so the list holds exactly one newly built entity on each call.
        list.add(getAccessByUserId(VALID_USERID));
        return list;
    }

    @Override
    public List<AccessEntity> findAccessByCustomQuery(String queryEnd, String... where) {
        return new ArrayList<AccessEntity>();
    }

    @Override
    public boolean accessExists(String userId) {
        return VALID_USERID.equals(userId);
    }

    @Override
    public void persist(AccessEntity accessEntity) {
        // nop
    }

    @Override
    public void remove(AccessEntity accessEntity) {
        // nop
    }

    @Override
    public int getCount() {
        // Matches the single entity that getAccessEntities returns, whatever persist or remove
        // were called with.
        return 1;
    }

}
