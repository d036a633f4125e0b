/*
 * Identifies which device administration page to show, limited to Admin or Support users; the
 * token is the page's enum name in lower case.
 */
package com.calretro.pacs.evo.client.app.place;

import com.calretro.pacs.evo.client.app.DevicesPages;
import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.place.shared.Prefix;

import java.util.function.Predicate;

public class DevicesPlace extends EvoPlace {
    private static final String prefix = "devices";
    private DevicesPages page;

    public DevicesPlace(DevicesPages page) {
	super();
	this.page = page;
    }

    @Override
    public Predicate<EffectiveRight> getRequiredRights() {
	return ur -> (ur.hasAnyOf(PacsRight.Admin, PacsRight.Support));
    }

    public DevicesPages getPage() {
	return page;
    }

    @Prefix(prefix)
    public static class Tokenizer implements PlaceTokenizer<DevicesPlace> {

	@Override
	public String getToken(DevicesPlace place) {
	    // For example, DicomServices becomes "dicomservices".
	    return place.getPage().name().toLowerCase();
	}

	@Override
	public DevicesPlace getPlace(String token) {
	    // The token is compared as given against each lower-cased name, so "DicomServices" finds
	    // no match; an unknown or empty token falls back to the Devices page.
	    for(DevicesPages p: DevicesPages.values())
		if(p.name().toLowerCase().equals(token))
		    return new DevicesPlace(p);
	    return new DevicesPlace(DevicesPages.Devices);
	}
    }

    @Override
    public boolean equals(Object obj) {
	// Two places are equal only when they show the same page.
	return obj!=null && obj instanceof DevicesPlace && page.equals(((DevicesPlace)obj).page);
    }

    @Override
    public String getPrefix() {
	return prefix;
    }

}
