/*
 * Describes a study-split screen by a study UID and a back URL kept in encoded form. The tokenizer
 * writes the two as ArgumentTokenizer parameters and reads them back, treating the second as
 * absent when it cannot be read. getBackUrl decodes the stored URL on demand.
 */
package com.calretro.pacs.evo.client.app.place;

import com.calretro.pacs.modules.gwt.helper.ArgumentTokenizer;
import com.google.gwt.http.client.URL;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.place.shared.Prefix;

public class SplitStudyPlace extends EvoPlace {
	private static final String prefix = "splitStudy";
	private String studyuid;
	/**
	 * Stays encoded: the constructor stores its argument unchanged, and only getBackUrl decodes
	 * it.
	 */
	private String encodedBackUrl;

	@Prefix(prefix)
	public static class Tokenizer implements PlaceTokenizer<SplitStudyPlace> {
		@Override
		public String getToken(SplitStudyPlace place) {
			return ArgumentTokenizer.getToken(new String[] { place.studyuid, place.encodedBackUrl });
		}

		@Override
		public SplitStudyPlace getPlace(String token) {
			ArgumentTokenizer.ParameterList parameters = ArgumentTokenizer.getParameterArray(token);
			String studyuid = parameters.get(0);
			String backUrl = null;
			try {
				backUrl = parameters.get(1);
			}
			catch (Exception ex) {
				// The back URL is optional
			}

			// If reading the second parameter threw, backUrl is still null here, and getBackUrl
			// will return null.
			return new SplitStudyPlace(studyuid, backUrl);
		}
	}

	public SplitStudyPlace(String studyuid, String backUrl) {
		this.studyuid = studyuid;
		encodedBackUrl = backUrl;
	}

	@Override
	public String getPrefix() {
		return prefix;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (obj != null && obj instanceof SplitStudyPlace) {
			SplitStudyPlace sspObj = (SplitStudyPlace) obj;
			// Two places are equal only when both the UID and the encoded back URL match, with
			// null matching null.
			if (this.studyuid == null) {
				if (sspObj.studyuid != null) {
					return false;
				}
			} else if (!(this.studyuid.equals(sspObj.studyuid))) {
				return false;
			}

			if (this.encodedBackUrl == null) {
				if (sspObj.encodedBackUrl != null) {
					return false;
				}
			} else if (!(this.encodedBackUrl.equals(sspObj.encodedBackUrl))) {
				return false;
			}

			return true;
		} else {
			return false;
		}
	}

	public String getStudyuid() {
		return studyuid;
	}
	
	public String getBackUrl() {
		return (encodedBackUrl == null ? null : URL.decodeQueryString(encodedBackUrl));
	}
}
