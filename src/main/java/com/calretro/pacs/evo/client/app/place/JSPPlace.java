/*
 * Wraps a URL as a place with the prefix "jsp"; the URL is the whole token, so the tokenizer
 * stores and restores it unchanged, and two places are equal when their URLs are equal.
 */
package com.calretro.pacs.evo.client.app.place;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.place.shared.Prefix;

public class JSPPlace extends EvoPlace {
    private static final String prefix = "jsp";
    private String url;

    public JSPPlace(String url) {
	super();
	setUrl(url);
    }


    public String getUrl() {
	return url;
    }


    public void setUrl(String url) {
	this.url = url;
    }


    @Prefix(prefix)
    public static class Tokenizer implements PlaceTokenizer<JSPPlace> {

	@Override
	public String getToken(JSPPlace place) {
	    return place.getUrl();
	}

	@Override
	public JSPPlace getPlace(String token) {
	    return new JSPPlace(token);
	}
    }

    @Override
    public boolean equals(Object obj) {
	// A null URL is handled explicitly: two places with null URLs are equal, and a null URL never
	// equals a non-null one.
	if (obj == null || !(obj instanceof JSPPlace)) {
	    return false;
	} else {
	    if (url != null) {
		return url.equals(((JSPPlace) obj).url);
	    } else {
		return ((JSPPlace) obj).url == null;
	    }
	}
    }

    @Override
    public String getPrefix() {
	return prefix;
    }

    public String toString() {
	// For example, the URL "a.jsp" prints as jsp(a.jsp).
	return super.toString() + "(" + url + ")";
    }

}
