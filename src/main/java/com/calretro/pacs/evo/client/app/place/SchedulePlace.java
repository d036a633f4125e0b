/*
 * Represents the scheduling screen, which requires the Scheduling right, for an optional initial
 * identifier that also forms the whole history token. A cancel place can be attached, but it is
 * not written to the token and not compared in equals. It is therefore lost when the place is
 * rebuilt from history.
 */
package com.calretro.pacs.evo.client.app.place;

import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.place.shared.Prefix;

import java.util.function.Predicate;

public class SchedulePlace extends EvoPlace {
	private static final String prefix = "schedule";

	@Override
	public Predicate<EffectiveRight> getRequiredRights() {
		return ur -> ur.hasRight(PacsRight.Scheduling);
	}

	private String initialSYUI;
	/**
	 * Set only through the two-argument constructor or the setter, so a place restored by the
	 * tokenizer has none.
	 */
	private Place  cancelPlace;

	public SchedulePlace() {
		this(null);
	}

	public SchedulePlace(String initialID) {
		setInitialSYUI(initialID);
	}

	public SchedulePlace(String initialID, Place cancelPlace) {
		setInitialSYUI(initialID);
		setCancelPlace(cancelPlace);
	}

	public String getInitialSYUI() {
		return initialSYUI;
	}

	public void setInitialSYUI(String initialID) {
		this.initialSYUI = initialID;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof SchedulePlace) {
			SchedulePlace other = (SchedulePlace) obj;
			// Two places are equal when both identifiers are null or both are equal; the cancel
			// place is ignored.
			return (other.initialSYUI != null && other.initialSYUI.equals(this.initialSYUI)) || (other.initialSYUI == null && this.initialSYUI == null);
		}
		return false;
	}

	public Place getCancelPlace() {
		return cancelPlace;
	}

	public void setCancelPlace(Place cancelPlace) {
		this.cancelPlace = cancelPlace;
	}

	@Prefix(prefix)
	public static class Tokenizer implements PlaceTokenizer<SchedulePlace> {
		@Override
		public String getToken(SchedulePlace place) {
			return place.getInitialSYUI();
		}

		@Override
		public SchedulePlace getPlace(String token) {
			return new SchedulePlace(token);
		}
	}

	@Override
	public String getPrefix() {
		return prefix;
	}
}
