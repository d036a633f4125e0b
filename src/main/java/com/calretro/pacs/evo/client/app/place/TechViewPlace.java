/*
 * Navigation place that opens the tech view for one study uid, which the nested tokenizer writes
 * to and reads from the URL token.
 */
package com.calretro.pacs.evo.client.app.place;

import com.calretro.pacs.modules.gwt.helper.ArgumentTokenizer;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.place.shared.Prefix;

public class TechViewPlace extends EvoPlace {
    private static final String prefix = "techview";

    @Prefix(value = prefix)
    public static class Tokenizer implements PlaceTokenizer<TechViewPlace> {

        public String getToken(TechViewPlace place) {
            // The uid is returned as the whole token, with no parameter formatting.
            return place.getStudyuid();
        }

        public TechViewPlace getPlace(String token) {
            ArgumentTokenizer.ParameterList parms = ArgumentTokenizer.getParameterArray(token);
            // Only the first parsed parameter is used, and any further parameters in the token are
            // ignored.
            String studyuid = parms.get(0);
            return new TechViewPlace(studyuid);
        }
    }
    private String m_studyuid;

    public TechViewPlace(String studyuid) {
        m_studyuid = studyuid;
    }

    @Override
    public String getPrefix() {
        return TechViewPlace.prefix;
    }

    @Override
    public boolean equals(Object obj) {
        if( (obj == null) || !(obj instanceof TechViewPlace)) {
            return false;
        }

        // Null-safe comparison: two places match when both uids are null or when the uids are
        // equal.
        return m_studyuid == null ? ((TechViewPlace)obj).m_studyuid ==  null : m_studyuid.equals(((TechViewPlace)obj).m_studyuid);
    }

    public String getStudyuid() {
        return m_studyuid;
    }

    public void setStudyuid(String studyuid) {
        this.m_studyuid = studyuid;
    }
}
