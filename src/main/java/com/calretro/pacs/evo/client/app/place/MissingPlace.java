/*
 * Represents an unresolved location under the "missing" prefix. Its token is carried verbatim, so
 * getToken and getPlace pass the string straight through and the place keeps what was requested.
 */
package com.calretro.pacs.evo.client.app.place;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.place.shared.Prefix;

public class MissingPlace extends EvoPlace {

	private static final String prefix = "missing";
	private String             token;

	public MissingPlace() {
		// The default instance carries no token.
		this(null);
	}

	public MissingPlace(String token) {
		setToken(token);
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Prefix(prefix)
	public static class Tokenizer implements PlaceTokenizer<MissingPlace> {
		@Override
		public String getToken(MissingPlace place) {
			return place.getToken();
		}

		@Override
		public MissingPlace getPlace(String token) {
			return new MissingPlace(token);
		}
	}

	@Override
	public String getPrefix() {
		return prefix;
	}

}
