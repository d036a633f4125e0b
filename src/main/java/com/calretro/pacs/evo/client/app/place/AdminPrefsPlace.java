/*
 * Defines the admin preferences place, open only to users holding Admin or Support rights, with a
 * tokenizer that maps the "adminprefs" prefix to a new place and back without any token content.
 */
package com.calretro.pacs.evo.client.app.place;

import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.place.shared.Prefix;

import java.util.function.Predicate;

public class AdminPrefsPlace extends EvoPlace {
    private static final String prefix = "adminprefs";

    public AdminPrefsPlace() {
	super();
    }

    @Override
    public Predicate<EffectiveRight> getRequiredRights() {
	return ur -> (ur.hasAnyOf(PacsRight.Admin, PacsRight.Support));
    }

    @Prefix(prefix)
    public static class Tokenizer implements PlaceTokenizer<AdminPrefsPlace> {

	/**
	 * There is no state to encode, so the token is empty and getPlace ignores its argument.
	 */
	@Override
	public String getToken(AdminPrefsPlace place) {
	    return "";
	}

	@Override
	public AdminPrefsPlace getPlace(String token) {
	    return new AdminPrefsPlace();
	}
    }

    @Override
    public String getPrefix() {
	return prefix;
    }

}
