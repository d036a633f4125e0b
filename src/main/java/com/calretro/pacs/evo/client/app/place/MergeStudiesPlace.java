/*
 * Describes a study-merge screen by a list of study identifiers and a back URL kept in encoded
 * form. The tokenizer writes both as two ArgumentTokenizer parameters, with the list flattened by
 * ListUtils.toSimpleString, and rebuilds the place from them. getBackUrl decodes the stored URL
 * only when it is read.
 */
package com.calretro.pacs.evo.client.app.place;

import com.calretro.pacs.modules.gwt.helper.ArgumentTokenizer;
import com.calretro.pacs.modules.gwt.helper.ListUtils;
import com.google.gwt.http.client.URL;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.place.shared.Prefix;

import java.util.List;

public class MergeStudiesPlace extends EvoPlace {
	private static final String prefix = "mergeStudies";
	private List<String> studies;
	/**
	 * Stays encoded: the token and equals use this raw form, and only getBackUrl decodes it.
	 */
	private String encodedBackUrl;

	@Prefix(prefix)
	public static class Tokenizer implements PlaceTokenizer<MergeStudiesPlace> {
		@Override
		public String getToken(MergeStudiesPlace place) {
			return ArgumentTokenizer.getToken(new String[] { ListUtils.toSimpleString(place.studies), place.encodedBackUrl });
		}

		@Override
		public MergeStudiesPlace getPlace(String token) {
			ArgumentTokenizer.ParameterList parameters = ArgumentTokenizer.getParameterArray(token);
			// The first parameter holds the whole study list, turned back into a list by the
			// counterpart of the toSimpleString call in getToken.
			List<String> studies = ListUtils.fromSimpleString(parameters.get(0));
			String backUrl = null;
			try {
				backUrl = parameters.get(1);
			} catch (Exception ex) {
				// Back URL parameter could not be read
				backUrl = "/" + ex.getMessage();
			}

			return new MergeStudiesPlace(studies, backUrl);
		}
	}

	public MergeStudiesPlace(List<String> studies, String encodedBackUrl) {
		this.studies = studies;
		this.encodedBackUrl = encodedBackUrl;
	}

	@Override
	public String getPrefix() {
		return prefix;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (obj != null && obj instanceof MergeStudiesPlace) {
			MergeStudiesPlace sspObj = (MergeStudiesPlace) obj;
			// Studies are compared with List.equals, so the same identifiers in a different order
			// make two places unequal.
			if (this.studies == null) {
				if (sspObj.studies != null) {
					return false;
				}
			} else if (!(this.studies.equals(sspObj.studies))) {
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

	public List<String> getStudies() {
		return studies;
	}

	public String getBackUrl() {
		// A null value stays null; otherwise GWT's query-string decoding is applied.
		return (encodedBackUrl == null ? null : URL.decodeQueryString(encodedBackUrl));
	}
}
