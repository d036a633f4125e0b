/*
 * Defines the dashboard place, which is denied to users holding the support-user right and can
 * carry parameters parsed from the URL token by ArgumentTokenizer. The tokenizer builds the place
 * from a token but writes back an empty token, and all instances compare equal whatever their
 * parameters.
 */
package com.calretro.pacs.evo.client.app.place;

import com.calretro.pacs.modules.gwt.helper.ArgumentTokenizer;
import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.place.shared.Prefix;

import java.util.function.Predicate;

public class DashboardPlace extends EvoPlace {
    private static final String prefix = "dashboard";
    /**
     * Null when the place was built with the no-argument constructor; it is set only from a token.
     */
    private ArgumentTokenizer.ParameterList params;

    @Override
    public Predicate<EffectiveRight> getRequiredRights() {
        // Eligibility is a negation: any user who lacks SupportRightForSupportUser passes.
        return ur -> (!ur.hasRight(PacsRight.SupportRightForSupportUser));
    }

    public DashboardPlace() {
        super();
    }

    public ArgumentTokenizer.ParameterList getParams() {
        return params;
    }

    public DashboardPlace(String token) {
        super();
        params = ArgumentTokenizer.getParameterArray(token);
    }

    @Prefix(prefix)
    public static class Tokenizer implements PlaceTokenizer<DashboardPlace> {

        @Override
        public String getToken(DashboardPlace place) {
            return "";
        }

        @Override
        public DashboardPlace getPlace(String token) {
            return new DashboardPlace(token);
        }
    }

    // Every instance of this place is equal to any other.
    @Override
    public boolean equals(Object obj) {
        return obj instanceof DashboardPlace;
    }

    @Override
    public String getPrefix() {
        return prefix;
    }

}
