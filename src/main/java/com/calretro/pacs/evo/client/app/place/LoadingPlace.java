/*
 * Represents a waiting screen under the "wait" prefix. It has no state, so its token is always
 * empty and any token parses back to a new place.
 */
package com.calretro.pacs.evo.client.app.place;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.place.shared.Prefix;

public class LoadingPlace extends EvoPlace {

	private static final String prefix = "wait";

	@Prefix(prefix)
	public static class Tokenizer implements PlaceTokenizer<LoadingPlace> {
		@Override
		public String getToken(LoadingPlace place) {
			return "";
		}

		@Override
		public LoadingPlace getPlace(String token) {
			return new LoadingPlace();
		}
	}

	@Override
	public String getPrefix() {
		return prefix;
	}
}
