/*
 * Checks the group field before storing it: the value must be an ID present in the groups table.
 * Only then does it hand over to IMTypegr.setValue.
 */
package mellevex.types.enumeration;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.types.IMType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;


public class IMTypeUGRP extends IMTypegr {

    @Override
    public IMType.FldResult setValue(Map<String,IMType.FldValue> recordValues, String field, String string_value) {
        // Returns an error result, rather than throwing, for any null argument.
        if (null == recordValues || null == field || null == string_value) {
            return new IMType.FldResult(IMType.RESULTCODE.ERROR, "Processing error: invalid argument was passed setValue()");
        }
        // Only the "UGRP" field is accepted; any other field name is reported as an error.
        if (!"UGRP".equals(field)) {
            return new IMType.FldResult(IMType.RESULTCODE.ERROR, "Processing error: invalid argument was passed for URGP: "+field);
        }
        try {
            PreparedStatement ps = IMEnv.getDB().prepareStatement("select ID from "+IMEnvBase.getEnv("GROUPSTBL")+" where ID=?");
            ps.setString(1, string_value);
            ResultSet rs = ps.executeQuery();
            // No matching row means the group does not exist, and nothing is stored.
            if (!rs.next()) {
                rs.close();
                return new IMType.FldResult(IMType.RESULTCODE.ERROR, "Processing error: Group "+string_value+" does not exist");
            }
            rs.close();
        } catch (SQLException e) {
            // A failed lookup is also an error, so the value is stored only after the group's
            // existence has been confirmed.
            return new IMType.FldResult(IMType.RESULTCODE.ERROR, "Processing error: Error checking if group "+string_value+" exists");
        }
        return super.setValue(recordValues, field, string_value);
    }

}
