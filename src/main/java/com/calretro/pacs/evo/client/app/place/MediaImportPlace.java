/*
 * A stateless GWT Place under the history prefix "mediaimport". Its tokenizer writes an empty
 * token and ignores whatever token it reads.
 */
package com.calretro.pacs.evo.client.app.place;

import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.place.shared.Prefix;

public class MediaImportPlace extends Place {
	@Prefix("mediaimport")
	  public static class Tokenizer implements PlaceTokenizer< MediaImportPlace > {
	    @Override
		public String getToken( MediaImportPlace place ) {
	      return "";
	    }

	    @Override
		public MediaImportPlace getPlace( String token ) {
	      return new MediaImportPlace( );
	    }
	  }

	  public MediaImportPlace( ) {
	  }

	
	 @Override
	public boolean equals( Object obj ) {
	    // Any two instances are equal because the place carries no state.
	    return obj instanceof MediaImportPlace;
	  }	
}
