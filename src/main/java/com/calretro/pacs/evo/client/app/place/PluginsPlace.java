/*
 * Represents the plugins screen under the "plugins" prefix. It holds no state, so its token is
 * always empty and any token yields a fresh place.
 */
package com.calretro.pacs.evo.client.app.place;

import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.place.shared.Prefix;

import java.util.function.Predicate;

public class PluginsPlace extends EvoPlace {

	private static final String prefix = "plugins";

	@Override
	public Predicate<EffectiveRight> getRequiredRights() {
		// Access is allowed when the user's effective rights include Admin or Support, as tested
		// by hasAnyOf.
		return ur -> ur.hasAnyOf(PacsRight.Admin, PacsRight.Support);
	}

	@Prefix(prefix)
	public static class Tokenizer implements PlaceTokenizer<PluginsPlace> {
		@Override
		public String getToken(PluginsPlace place) {
			return "";
		}

		@Override
		public PluginsPlace getPlace(String token) {
			return new PluginsPlace();
		}
	}

	@Override
	public String getPrefix() {
		return prefix;
	}
}
