/*
 * Navigation place for the preferences screen, whose tab string is the whole URL token in both
 * directions. Users holding the support-user right are kept out by its rights predicate.
 */
package com.calretro.pacs.evo.client.app.place;

import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.place.shared.Prefix;

import java.util.function.Predicate;

public class UserPreferencesPlace extends EvoPlace {
    private static final String prefix = "preferences";

    @Override
    public Predicate<EffectiveRight> getRequiredRights() {
        // Passes only when the user lacks this right, the reverse of a normal requirement.
        return ur -> !ur.hasRight(PacsRight.SupportRightForSupportUser);
    }


    private String tab;

    public UserPreferencesPlace(String token) {
        tab = token;
    }

    public String getTab() {
        return tab;
    }

    public void setTab(String userName) {
        tab = userName;
    }

    @Prefix(value = prefix)
    public static class Tokenizer implements PlaceTokenizer<UserPreferencesPlace> {

        public String getToken(UserPreferencesPlace place) {
            return place.getTab();
        }

        public UserPreferencesPlace getPlace(String token) {
            return new UserPreferencesPlace(token);
        }
    }

    /**
     * Returns the 'Prefix' value, i.e. the prefix used in the URL
     */
    @Override
    public String getPrefix() {
        return UserPreferencesPlace.prefix;
    }

    @Override
    public String toString() {
        // Adds the tab after a colon, so a tab of general gives the parent's text followed by
        // :general.
        return super.toString() + ":" + tab;
    }

    @Override
    public boolean equals(Object obj) {
        if( (obj == null) || !(obj instanceof UserPreferencesPlace)) {
            return false;
        }
        // The tab is not compared, so any two preferences places are equal whatever tab they show.
        return true;
    }
}
