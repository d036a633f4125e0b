package mellevex.types.flag;

import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.types.IMType;

import java.util.Map;
import java.util.Set;

/**
 * Flag: user rights; the support right is kept only if it was already set
 **/
public class IMTypeURGT extends IMTypeur {

    //-----------------------------------------------------------------------
    /** Sets the field value for the change-record.  Verify rights for this user
     * @param recordValues values of the SOURCE DB row
     * @param field the name of the changed fields
     * @param newValue new value, which replaces the existing one.
     * @return the result of the check, with an error code in case of an error
     **/
    @Override
    public IMType.FldResult setValue( Map<String, IMType.FldValue> recordValues, String field, String newValue) {
        if (recordValues == null || field == null || newValue == null) {
            return new IMType.FldResult( IMType.RESULTCODE.ERROR, "Processing error: invalid argument was passed setValue()");
        }

        if (!"URGT".equals(field)) {
            return new IMType.FldResult( IMType.RESULTCODE.ERROR, "Processing error: invalid argument was passed for URGT: " + field);
        }
        boolean hasSupportRight=false;
        IMType.FldValue currentFld = recordValues.get("URGT");

        if (currentFld != null) {
            String currentRights = currentFld.getValue();
            if (currentRights != null) {
                // the record already has the (S)upport right or its (X) form
                hasSupportRight = currentRights.contains(PacsRight.Support.letterString()) || currentRights.contains("X");
            }
        }

        StringBuffer nv = new StringBuffer(newValue.length());

        // support rights are kept only if the record already had one
        for (char right: newValue.toCharArray()) {
            if ((!PacsRight.Support.letterString().equals(""+right)) && !"X".equals(""+right)) {
                nv.append(right);
            }
            else if (hasSupportRight) {
                nv.append(right);
            }
        }

        String correctedValue = nv.toString();

        IMType.FldResult result = new IMType.FldResult();

        String checkedValue = setTotRights(checkRights( rightsToSet( correctedValue ), result));

        super.setValue(recordValues, field, checkedValue);

        return result;
    }

    @Override
    public IMType.FldResult modifyValue( Map<String, IMType.FldValue> recordValues, String field, String modValue) {
        if (recordValues == null || field == null || modValue == null) {
            return new IMType.FldResult( IMType.RESULTCODE.ERROR, "Processing error: invalid argument was passed setValue()");
        }

        if (!"URGT".equals(field)) {
            return new IMType.FldResult( IMType.RESULTCODE.ERROR, "Processing error: invalid argument was passed for URGT: " + field);
        }

        String currentRights =  "";
        IMType.FldValue currentFld = recordValues.get("URGT");

        if (currentFld != null) {
            currentRights = currentFld.getValue();
        }

        String newRights = modValue;

        if (modValue.startsWith("+")) {
             Set<String> cur = rightsToSet(currentRights);
             Set<String> add = rightsToSet(modValue.substring(1));
             add.remove(PacsRight.Support.letterString());
             add.remove("X");
             cur.addAll(add);
             newRights = setTotRights( cur );
        }
        else if (modValue.startsWith("-")) {
             Set<String> cur = rightsToSet(currentRights);
             Set<String> rem = rightsToSet(modValue.substring(1));
             cur.removeAll(rem);
             newRights = setTotRights( cur );
        }

        return setValue(recordValues, field, newRights);

    }

}
