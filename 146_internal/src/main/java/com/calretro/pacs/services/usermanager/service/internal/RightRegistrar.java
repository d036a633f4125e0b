/*
 * Turns right keys into Right objects and keeps a registry of extra, non-built-in rights in a
 * static list that every instance shares. Keys prefixed "PACS-" resolve to PacsRight enum
 * constants, and other keys are matched by id against the registered extra rights. addExtraRight
 * adds to or merges into the registry, and getExtraRights reads it back as a fresh list.
 */
package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.services.usermanager.client.descriptors.PacsRight;
import com.calretro.pacs.services.usermanager.client.descriptors.Right;
import com.calretro.pacs.services.usermanager.client.descriptors.RightDescription;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RightRegistrar {

    private static final List<Right> PRIVATE_PACS_RIGHTS = Arrays.asList(
            PacsRight.Developer, PacsRight.SupportRightForSupportUser, PacsRight.Login);
    /**
     * Static, so rights registered through one instance are seen by all instances.
     */
    private static List<RightDescription> extraRights = new ArrayList<>();

    public Right getRight(String key) throws NotFoundException {
        // For example, "PACS-Login" becomes PacsRight.Login, while an unknown name after the
        // prefix throws NotFoundException without searching the extra rights.
        if (key.startsWith("PACS-")) {
            String enumName = key.substring("PACS-".length());
            try {
                return PacsRight.valueOf(enumName);
            }
            catch (IllegalArgumentException ex) {
                throw new NotFoundException("Right (" + key + ") does not exists!");
            }
        }

        // A linear scan by id, where the first matching extra right wins.
        for (RightDescription rd : extraRights) {
            if (key.equals(rd.getRight().getId()))
                return rd.getRight();
        }

        throw new NotFoundException("Right (" + key + ") does not exists!");
    }

    public RightDescription getDescription(Right right, String localization) throws NotFoundException {
        // The localization argument is not used, so the description text is fixed per kind.
        if (right instanceof PacsRight) {
            RightDescription rightDesc = new RightDescription(right, true, right.getId(), "Built in PACS Right");
            return rightDesc;
        } else {
            RightDescription rightDesc = new RightDescription(right, false, right.getId(), "Custom Right");
            return rightDesc;
        }
    }

    public List<Right> getPublicPacsRights() {
        // A mutable copy is needed because the Arrays.asList view cannot have elements removed.
        List<Right> rights = new ArrayList<>(Arrays.asList(PacsRight.values()));
        rights.removeAll(PRIVATE_PACS_RIGHTS);

        return rights;
    }

    public List<RightDescription> getExtraRights(String localization) {
        // The registry is never exposed directly; callers get a new list holding the same
        // description objects.
        List<RightDescription> rights = new ArrayList<>();
        for (RightDescription rd : extraRights) {
            rights.add(rd);
        }
        return rights;
    }

    public void addExtraRight(RightDescription rightDesc) {
        if (rightDesc == null)
            return;

        for (RightDescription rd : extraRights) {
            // When a matching right already exists, it is updated in place and keeps its position
            // instead of being added twice.
            if (rightDesc.getRight().equals(rd.getRight())) {
                rd.update(rightDesc);
                return;
            }
        }

        extraRights.add(rightDesc);
    }
}
