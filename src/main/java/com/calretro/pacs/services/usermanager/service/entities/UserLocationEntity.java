/*
 * Wraps one user-to-location link record: a numeric link id, the user id, a numeric location id
 * and a per-user default flag. Numbers go through the integer accessor, while the default flag is
 * kept as a string and converted to and from an IMTypeyd.Value on each access.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.entities.DVCLEntity;

import mellevex.layout.datasource.DBLDSRecord;
import mellevex.types.enumeration.IMTypeyd;

//-----------------------------------------------------------------
public class UserLocationEntity extends DVCLEntity<UserLocationEntityEnum> {
    /**
     * Shared manager created when the class loads; the no-argument constructor and
     * UserLocationEntityManager.getInstance both use this one instance.
     */
    public static final UserLocationEntityManager MANAGER = new UserLocationEntityManager();

    //-----------------------------------------------------------------
    public UserLocationEntity() {
        this(MANAGER.createNewRecord());
    }
    //-----------------------------------------------------------------

    public UserLocationEntity(DBLDSRecord rec) {
        super(rec);
    }

    //-----------------------------------------------------------------
    public int getUserLocId() {
        // Asks for the id as an int, with 0 given as the default value.
        return getIntValue(UserLocationEntityEnum.id, 0);
    }
    //-----------------------------------------------------------------

    //-----------------------------------------------------------------
    public void setUserLocId(int val) {
        setValue(UserLocationEntityEnum.id, val);
    }
    //-----------------------------------------------------------------

    //-----------------------------------------------------------------
    public String getUserId() {
        return getValue(UserLocationEntityEnum.userId);
    }
    //-----------------------------------------------------------------

    //-----------------------------------------------------------------
    public void setUserId(String val) {
        setValue(UserLocationEntityEnum.userId, val);
    }

    //-----------------------------------------------------------------
    public int getLocationId() {
        return getIntValue(UserLocationEntityEnum.locationId, 0);
    }

    //-----------------------------------------------------------------
    public void setLocationId(int val) {
        setValue(UserLocationEntityEnum.locationId, val);
    }

    //-----------------------------------------------------------------
    public IMTypeyd.Value getBDefaultForUser() {
        // The column holds the flag's string form; stringToValue here and valueToString in the
        // setter must stay paired or stored values will not read back.
        return IMTypeyd.stringToValue(getValue(UserLocationEntityEnum.userLocDef));
    }
    //-----------------------------------------------------------------

    //-----------------------------------------------------------------
    public void setBDefaultForUser(IMTypeyd.Value val) {
        setValue(UserLocationEntityEnum.userLocDef, IMTypeyd.valueToString(val));
    }

    //-----------------------------------------------------------------
}
//-----------------------------------------------------------------
