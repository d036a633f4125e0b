/*
 * Base place that gives each subclass a prefix, used as its string form, and a rights predicate
 * that decides eligibility; by default everyone is allowed.
 */
package com.calretro.pacs.evo.client.app.place;

import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.google.gwt.place.shared.Place;

import java.util.function.Predicate;

public abstract class EvoPlace extends Place {

    public abstract String getPrefix();

    public boolean isEligible(EffectiveRight ur) {
        // A subclass that returns a null predicate makes the place ineligible for every user.
        return getRequiredRights() != null ? getRequiredRights().test(ur) : false;
    }

    public EvoPlace() {
    }

    public Predicate<EffectiveRight> getRequiredRights() {
        return ur -> (true);
    };

    public String toString() {
        return getPrefix();
    }

}
