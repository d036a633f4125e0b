/*
 * Keeps the catalogue of rights. Built-in rights come from the PacsRight enum, and every other
 * right type has an in-memory list of registered descriptions. Lookups by key, descriptions and
 * filtered lists all draw on these two sources.
 */
package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.common.descriptors.usermanager.PacsRight;
import com.calretro.pacs.common.descriptors.usermanager.Right;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.RightDescription;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RightRegistrar {

    /**
     * Built-in rights that getPublicPacsRights never offers.
     */
    private static final List<Right> PRIVATE_PACS_RIGHTS = Arrays.asList(PacsRight.Developer, PacsRight.SupportRightForSupportUser, PacsRight.Login);

    private Map<Right.RightType, List<RightDescription>> extraRights = new HashMap<>();

    /**
     * Creates one empty list per right type except PACS, whose rights are not registered here.
     */
    public RightRegistrar() {
        for (Right.RightType type : Right.RightType.values()) {
            if (Right.RightType.PACS.equals(type)) continue;
            extraRights.put(type, new ArrayList<>());
        }
    }

    /**
     * Keys starting with PACS- are resolved only as enum names, so PACS-Login gives
     * PacsRight.Login, and an unknown name throws at once without searching the registered lists.
     * Other keys are matched against the ids of registered rights, and no match throws
     * NotFoundException.
     */
    public Right getRight(String key) throws NotFoundException {
        for (Right.RightType type : Right.RightType.values()) {
            if (Right.RightType.PACS.equals(type)) {
                if (key.startsWith("PACS-")) {
                    String enumName = key.substring("PACS-".length());
                    try {
                        return PacsRight.valueOf(enumName);
                    } catch (IllegalArgumentException ex) {
                        throw new NotFoundException("PACS right (" + key + ") does not exists!");
                    }
                }
            } else {
                for (RightDescription rd : extraRights.get(type)) {
                    if (key.equals(rd.getRight().getId())) {
                        return rd.getRight();
                    }
                }
            }
        }
        throw new NotFoundException("Right (" + key + ") does not exists!");
    }

    public RightDescription getDescription(Right right, String localization) throws NotFoundException {
        // TODO: implement localization
        if (right instanceof PacsRight) {
            // Built-in rights are flagged true with a generic text, and all other rights false.
            RightDescription rightDesc = new RightDescription(right, true, right.getId(), "Built in PACS Right");
            return rightDesc;
        } else {
            RightDescription rightDesc = new RightDescription(right, false, right.getId(), "Custom Right");
            return rightDesc;
        }
    }

    /**
     * For groups, Support is removed as well as the private rights.
     */
    public List<Right> getPublicPacsRights(boolean group) {
        List<Right> rights = new ArrayList<>(Arrays.asList(PacsRight.values()));
        rights.removeAll(PRIVATE_PACS_RIGHTS);
        if (group) {
            rights.remove(PacsRight.Support);
        }
        return rights;
    }

    /**
     * Returns a new list, so callers can change it without touching the registry; the localization
     * argument is not used.
     */
    public List<RightDescription> getExtraRights(String localization, Right.RightType type) {
        List<RightDescription> rights = new ArrayList<>();
        for (RightDescription rd : extraRights.get(type)) {
            rights.add(rd);
        }
        return rights;
    }

    /**
     * A right already registered under the same type is updated in place instead of being added
     * again, so each list holds at most one description per right. Null input, or a description
     * without a right, is ignored.
     */
    public void addExtraRight(RightDescription rightDesc) {
        if (rightDesc == null || rightDesc.getRight() == null) return;

        Right.RightType type = rightDesc.getRight().getType();
        for (RightDescription rd : extraRights.get(type)) {
            if (rightDesc.getRight().equals(rd.getRight())) {
                rd.update(rightDesc);
                return;
            }
        }

        extraRights.get(type).add(rightDesc);
    }

}
