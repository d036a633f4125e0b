/*
 * Represents the settings screen under the "settings" prefix, reachable with Admin or Support
 * rights. It keeps a tab name that serves verbatim as the history token.
 */
package com.calretro.pacs.evo.client.app.place;

import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.place.shared.Prefix;

import java.util.function.Predicate;

public class SettingsPlace extends EvoPlace {
	private static final String prefix = "settings";

	/**
	 * Set from the token when parsing; toString includes it, but equality ignores it.
	 */
	private String tab;

	@Override
	public Predicate<EffectiveRight> getRequiredRights() {
		return ur -> ur.hasAnyOf(PacsRight.Admin, PacsRight.Support);
	}

	@Prefix(prefix)
	public static class Tokenizer implements PlaceTokenizer<SettingsPlace> {
		@Override
		public String getToken(SettingsPlace place) {
			return place.getTab();
		}

		@Override
		public SettingsPlace getPlace(String token) {
			return new SettingsPlace(token);

		}
	}

	public SettingsPlace(String token) {
		tab = token;
	}

	public String getTab() {
		return tab;
	}

	public void setTab(String userName) {
		tab = userName;
	}

	@Override
		public String getPrefix() {
		return prefix;
	}

	@Override
	public String toString() {
		return super.toString() + ":" + tab;
	}

	@Override
	public boolean equals(Object obj) {
		// Any two SettingsPlace instances compare equal whatever their tabs, so a change of tab
		// yields a place equal to the current one.
		if (obj != null && obj instanceof SettingsPlace) {
			return true;
		}
		return false;
	}
}
