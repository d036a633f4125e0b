/*
 * Holds one user-to-right pair of the effective-rights table, identified by the text userId + "&&"
 * + rightId. getId builds that key and setId splits it back, and commit hands the pair to the
 * UserEffectiveRightsEntityManager singleton.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.entities.BaseEntityId;

import java.sql.SQLException;

public class UserEffectiveRightsEntity extends BaseEntityId<String> {

    private String userId;
    private String rightId;

    public UserEffectiveRightsEntity(String userId, String rightId){
        this.userId = userId;
        this.rightId = rightId;
    }

    @Override
    public String getId() {
        return userId + "&&" + rightId;
    }

    public void setId(String id) {
        // An id without "&&", such as "u1", sets only userId and leaves rightId as it was;
        // "u1&&r7" sets both; a null id clears both.
        if(id != null){
            String[] ids = id.split("&&");
            this.userId = ids[0];
            if (ids.length>1) this.rightId = ids[1];
        } else {
            this.userId = null;
            this.rightId = null;
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRightId() {
        return rightId;
    }

    public void setRightId(String rightId) {
        this.rightId = rightId;
    }


    /** Stores the pair: inserted when it is new, else updated. */
    public void commit() throws SQLException {
        UserEffectiveRightsEntityManager.getInstance().persist(this);
    }
}
