/*
 * Place for licensing with the prefix "licensing"; when created in code it carries the
 * LicenseException that led to it.
 */
package com.calretro.pacs.evo.client.app.place;

import com.calretro.pacs.modules.gwt.exception.license.LicenseException;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.place.shared.Prefix;

public class LicensingPlace extends EvoPlace {
	private static final String prefix = "licensing";

	/**
	 * Null when the place is rebuilt from a URL token, since the exception is not encoded in the
	 * token, so callers of getException must handle null.
	 */
	private LicenseException m_exc;

	public LicensingPlace(LicenseException exc) {
		super();
		m_exc = exc;
	}

	@Prefix(prefix)
	public static class Tokenizer implements PlaceTokenizer<LicensingPlace> {

		@Override
		public String getToken(LicensingPlace place) {
			return "";
		}

		@Override
		public LicensingPlace getPlace(String token) {
			return new LicensingPlace(null);
		}
	}

	// Every instance of this place is equal to any other.
	@Override
	public boolean equals(Object obj) {
		return obj instanceof LicensingPlace;
	}

	public LicenseException getException() {
		return m_exc;
	}

	@Override
	public String getPrefix() {
		return prefix;
	}

}
