/*
 * Navigation place for a user's default start screen. It carries no state, so its tokenizer always
 * writes an empty token and builds a fresh place whatever token it reads.
 */
package com.calretro.pacs.evo.client.app.place;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.place.shared.Prefix;

public class UserDefaultStartPlace extends EvoPlace {
    private static final String prefix = "default";

    @Prefix(value = prefix)
    public static class Tokenizer implements PlaceTokenizer<UserDefaultStartPlace> {

        public String getToken(UserDefaultStartPlace place) {
            return "";
        }

        public UserDefaultStartPlace getPlace(String token) {
            return new UserDefaultStartPlace();
        }
    }

    public UserDefaultStartPlace() {
    }

    @Override
    public String getPrefix() {
        return UserDefaultStartPlace.prefix;
    }
}
