/*
 * A stateless GWT Place under the history prefix "profiles". Its tokenizer writes an empty token
 * and returns a new place for any token it reads.
 */
package com.calretro.pacs.evo.client.app.place;

import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.place.shared.Prefix;

public class ProfilePlace extends Place
{
	@Prefix( "profiles" )
	public static class Tokenizer implements PlaceTokenizer<ProfilePlace>
	{
		public String getToken( ProfilePlace place )
		{
			return "";
		}

		public ProfilePlace getPlace( String token )
		{
			return new ProfilePlace();
		}
	}
}
