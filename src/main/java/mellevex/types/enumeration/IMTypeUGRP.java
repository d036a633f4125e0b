/*
 * Validates a user's group before storing it: setValue rejects null arguments and any field other
 * than UGRP, then requires the new value to exist as an ID in the groups table named by GROUPSTBL,
 * and only then delegates to the inherited setValue.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.store.SpsTools;

import mellevex.imsession.IMEnvBase;
import mellevex.types.IMType;

import java.sql.SQLException;
import java.util.Map;

/**
 * User group for user routines.
 * "ID" of group this user belongs to.
 */
public class IMTypeUGRP extends IMTypegr {

    public IMType.FldResult setValue(Map<String, IMType.FldValue> recordValues,
                              String field, String newValue) {
        if (recordValues == null || field == null || newValue == null) {
            return new IMType.FldResult(IMType.RESULTCODE.ERROR, "Processing error: invalid argument was passed setValue()");
        }
        
        if (!"UGRP".equals(field)) {
            return new IMType.FldResult(IMType.RESULTCODE.ERROR, "Processing error: invalid argument was passed for URGP: " + field);
        }

        try {
            // The group id is bound as a parameter; an empty result and a database error both
            // return an ERROR result without touching recordValues.
            if (SpsTools.isResultEmpty("select ID from " + IMEnvBase.getEnv("GROUPSTBL")
                                      + " where ID=?", newValue)) {
                return new IMType.FldResult(IMType.RESULTCODE.ERROR, "Processing error: Group " + newValue + " does not exist");
                
            }
        } catch (SQLException e) {
            return new IMType.FldResult(IMType.RESULTCODE.ERROR, "Processing error: Error checking if group " + newValue + " exists");
        }
        
        return super.setValue(recordValues, field, newValue);
    }
}
