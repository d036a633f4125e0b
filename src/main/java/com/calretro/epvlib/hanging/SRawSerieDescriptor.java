/*
 * Builds an augmented series description from seven text slots, one per DESCRIPTOR_TYPES value,
 * all starting empty. Setters fill a slot with given text, with a fixed keyword chosen from a
 * calculated orientation, or with a calculated property name when a condition holds.
 * GetAugmentedSeriesDescription then joins the slots with spaces and appends the attachment
 * keyword when that slot is set.
 */
package com.calretro.epvlib.hanging;

import com.calretro.epvlib.erbase.ERArray;

public class SRawSerieDescriptor {

    // Each entry in the array is a type of description
    // in order designated by the DESCRIPTOR_TYPES enum.
    private ERArray<String> descriptorParts = new ERArray<String>();
    /**
     * Indexed by CALCULATED_PROPERTIES.value, so the order must match that enum's values 0 to 6.
     */
    String[] viewercalculated_names = {"c@AXIAL", "c@CORONAL", "c@SAGITTAL", "c@LOCALIZER",
            "c@ATTACHMENT", "c@FORPROCESSING", "c@FORPRESENTATION"};

    public SRawSerieDescriptor() {
        for (int i = 0; i < HGlobals.DESCRIPTOR_TYPES.NUM_DESCRIPTOR_TYPES.value; i++)
            descriptorParts.add("");
    }

    /**
     * Out-of-range types are ignored without error; the attachment slot gets a "t@" prefix, so val
     * "7" is stored as "t@7".
     */
    public void SetDescriptor(int typ, String val) {
        if (typ < 0 || typ >= HGlobals.DESCRIPTOR_TYPES.NUM_DESCRIPTOR_TYPES.value)
            return;
        if (typ == HGlobals.DESCRIPTOR_TYPES.DESC_ATTACHEMENT.value)
            descriptorParts.set(typ, "t@" + val);
        else
            descriptorParts.set(typ, val);
    }

    /**
     * Only the orientation slot is handled: a negative calcval means none was calculated and
     * leaves the slot unchanged, while 0 to 2 store c@AXIAL, c@CORONAL or c@SAGITTAL, so calcval 1
     * gives "c@CORONAL".
     */
    public void SetOriDescriptor(int typ, int calcval) {

        if (typ == HGlobals.DESCRIPTOR_TYPES.DESC_ORIENTATION.value
                && calcval <= -1)
            return;	// no orientation was calculated

        if (typ == HGlobals.DESCRIPTOR_TYPES.DESC_ORIENTATION.value
                && calcval <= HGlobals.CALCULATED_PROPERTIES.CP_SAGITAL.value)
            descriptorParts.set(typ, GetImplicitKw(calcval));
        else
            assert false;

    }

    /**
     * A false condition clears the slot for any valid type; a true one writes a CP_ name only for
     * the localizer, for-processing and for-presentation slots.
     */
    public void SetDescriptorOnCondition(int typ, boolean cond) {
        if (typ < 0 || typ >= HGlobals.DESCRIPTOR_TYPES.NUM_DESCRIPTOR_TYPES.value) {
            assert false;
            return;
        }
        if (cond) {
            if (typ == HGlobals.DESCRIPTOR_TYPES.DESC_LOCALIZER.value)
                descriptorParts.set(typ, HGlobals.CALCULATED_PROPERTIES.CP_LOCALIZER.name);
            else if (typ == HGlobals.DESCRIPTOR_TYPES.DESC_FORPROCESSING.value)
                descriptorParts.set(typ,
                        HGlobals.CALCULATED_PROPERTIES.CP_FORPROCESSING.name);
            else if (typ == HGlobals.DESCRIPTOR_TYPES.DESC_FORPRESENTATION.value)
                descriptorParts
                        .set(typ, HGlobals.CALCULATED_PROPERTIES.CP_FORPRESENTATION.name);
            else
                assert false;
        } else {
            descriptorParts.set(typ, "");
        }

    }

    // joins all descriptor parts with spaces, adding the attachment keyword if set.
    public String GetAugmentedSeriesDescription() {
        String sumdesc = "";
        boolean first = true;
        for (String ss : descriptorParts) {
            if (first) {
                sumdesc = ss;
                first = false;
            } else {
                sumdesc += (" " + ss);
            }
        }

        // The attachment keyword comes after all seven slots, so a set attachment ends the text
        // with "c@ATTACHMENT".
        if (descriptorParts.get(HGlobals.DESCRIPTOR_TYPES.DESC_ATTACHEMENT.value) != "") {
            String cp_attach =
                    GetImplicitKw(HGlobals.CALCULATED_PROPERTIES.CP_ATTACHEMENT.value);
            sumdesc += (first ? "" : " ") + cp_attach;
        }

        return sumdesc;
    }

    ////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////// Helper methods /////////////////////////////////////

    // converts a calculated property index to the keyword added implicitly
    // to the series descriptor.
    String GetImplicitKw(int idx) {
        if (idx < 0 || idx >= HGlobals.CALCULATED_PROPERTIES.NUM_CALCULATED_PROPERTIES.value)

        {
            assert false;
            return "";
        }
        return viewercalculated_names[idx];
    }

};
