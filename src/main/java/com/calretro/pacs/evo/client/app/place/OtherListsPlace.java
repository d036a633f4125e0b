/*
 * A list place preset to the other-lists worklist type that requires only the ListSaving right.
 */
package com.calretro.pacs.evo.client.app.place;

import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import java.util.function.Predicate;

public class OtherListsPlace extends ListPlace {

	@Override
	public Predicate<EffectiveRight> getRequiredRights() {
		return ur -> ur.hasRight(PacsRight.ListSaving);
	}

	public OtherListsPlace() {
		super(ListType.OTHERLISTS_WORKLIST);
	}
	public OtherListsPlace(ListType listType) {
		super(listType);
	}

	@Override
	public boolean equals(Object obj) {
		// Matches any ListPlace whose type equals this one, including plain ones, and ignores
		// mode, ID, user and name.
		return obj instanceof ListPlace && ((ListPlace) obj).getType().equals(this.getType());
	}
}
