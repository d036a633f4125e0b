/*
 * A list place fixed to the expired-corrections list type, which can start at a given ID in
 * default operating mode.
 */
package com.calretro.pacs.evo.client.app.place;

import com.calretro.pacs.modules.gwt.descriptors.list.ListType;

public class CorrectionsExpiredListPlace extends ListPlace {

    public CorrectionsExpiredListPlace() {
	super(ListType.CORRECTIONS_EXPIRED);
    }

    public CorrectionsExpiredListPlace(String initialID) {
	super(ListType.CORRECTIONS_EXPIRED, OperatingMode.DEFAULT, initialID);
    }

    // Every instance of this place is equal to any other.
    @Override
    public boolean equals(Object obj) {
	// Because the initial ID is not compared, two places that differ only in it count as equal.
	return obj instanceof CorrectionsExpiredListPlace;
    }
}
