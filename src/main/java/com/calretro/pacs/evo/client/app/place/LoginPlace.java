/*
 * Represents the login screen under the "login" prefix and can carry an optional target string.
 * The tokenizer writes the target behind a "TARGET" marker and reads it back, so the target
 * survives a round trip through the history token.
 */
package com.calretro.pacs.evo.client.app.place;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.place.shared.Prefix;

import java.util.Objects;

public class LoginPlace extends EvoPlace {
	private static final String prefix = "login";
	String target = null;

	void setTarget(String target) {
		this.target = target;
	}

	public String getTarget() {
		return target;
	}

	@Prefix(prefix)
	public static class Tokenizer implements PlaceTokenizer<LoginPlace> {
		@Override
		public String getToken(LoginPlace place) {
			if (place.target != null) {
				return "TARGET" + place.target;
			}
			return "";
		}

		@Override
		public LoginPlace getPlace(String token) {
			LoginPlace result = new LoginPlace();
			if (token != null && token.startsWith("TARGET")) {
				// Skips the six characters of the marker, so "TARGETabc" yields the target "abc".
				result.setTarget(token.substring(6));
			}
			return result;
		}
	}

	@Override
	public String getPrefix() {
		return prefix;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof LoginPlace) {
			// Equality depends only on the target, and two null targets count as equal.
			return Objects.equals(target, ((LoginPlace) obj).getTarget());
		}
		return false;
	}
}
