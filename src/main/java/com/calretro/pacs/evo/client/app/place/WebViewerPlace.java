/*
 * Navigation place for the web viewer, holding a list of study URLs and a map of access keys. The
 * tokenizer writes each URL, encoded, into one argument token and decodes them again on read. The
 * access keys never enter the token, so a place rebuilt from a URL has a null key map.
 */
package com.calretro.pacs.evo.client.app.place;

import com.calretro.pacs.modules.gwt.helper.ArgumentTokenizer;
import com.google.gwt.http.client.URL;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.place.shared.Prefix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WebViewerPlace extends EvoPlace {
    private static final String prefix = "webviewer";

    private List<String> studyURLs;
    private Map<String, String> accessKeys;

    public WebViewerPlace(List<String> studyURLs, Map<String, String> accessKeys) {
        setStudyURLs(studyURLs);
        setAccessKeys(accessKeys);
    }

    public List<String> getStudyURLs() {
        return studyURLs;
    }

    public void setStudyURLs(List<String> studyURLs) {
        this.studyURLs = studyURLs;
    }


    @Prefix(value = prefix)
    public static class Tokenizer implements PlaceTokenizer<WebViewerPlace> {

        public String getToken(WebViewerPlace place) {
            // Array sized to the list, so each encoded URL fills one slot in list order.
            String[] urlArray = new String[place.getStudyURLs().size()];
            int i = 0;
            for(String url : place.getStudyURLs()) {
                // Each URL is encoded here and decoded with URL.decode in getPlace.
                urlArray[i++] = URL.encode(url);
            }
            return ArgumentTokenizer.getToken(urlArray);
        }

        public WebViewerPlace getPlace(String token) {
            List<String> urlList = new ArrayList<>();
            ArgumentTokenizer.ParameterList params = ArgumentTokenizer.getParameterArray(token);
            for(String param : params) {
                urlList.add(URL.decode(param));
            }
            return new WebViewerPlace(urlList, null);
        }
    }

    /**
     * Returns the 'Prefix' value, i.e. the prefix used in the URL
     */
    @Override
    public String getPrefix() {
        return WebViewerPlace.prefix;
    }

    @Override
    public boolean equals(Object obj) {
        if( (obj == null) || !(obj instanceof WebViewerPlace)) {
            return false;
        }

        // Only the URL lists are compared, in order, and access keys play no part in equality.
        return ((WebViewerPlace)obj).studyURLs.equals(this.studyURLs);
    }

    public Map<String, String> getAccessKeys() {
        return accessKeys;
    }

    public void setAccessKeys(Map<String, String> accessKeys) {
        this.accessKeys = accessKeys;
    }
}
