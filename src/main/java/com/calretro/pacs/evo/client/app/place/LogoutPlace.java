/*
 * Defines the stateless place for the "logout" history token, whose tokenizer maps any token to a
 * new LogoutPlace.
 */
package com.calretro.pacs.evo.client.app.place;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.place.shared.Prefix;

/**
 * Place of the "logout" token: going there logs the user out.
 */
public class LogoutPlace extends EvoPlace {

	private static final String prefix = "logout";

	@Prefix(prefix)
	public static class Tokenizer implements PlaceTokenizer<LogoutPlace> {
		@Override
		public String getToken(LogoutPlace place) {
			// The place carries no state, so its token is empty and getPlace ignores whatever
			// token it receives.
			return "";
		}

		@Override
		public LogoutPlace getPlace(String token) {
			return new LogoutPlace();
		}
	}

	@Override
	public String getPrefix() {
		return prefix;
	}
}
