/*
 * Represents the server information screen under the "info" prefix, reachable with Admin or
 * Support rights. Its only state is a tab name, which is used verbatim as the history token and
 * appended to toString.
 */
package com.calretro.pacs.evo.client.app.place;

import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.place.shared.Prefix;

import java.util.function.Predicate;

public class ServerInfoPlace extends EvoPlace {
	private static final String prefix = "info";

	private String tab;

	@Override
	public Predicate<EffectiveRight> getRequiredRights() {
		return ur -> ur.hasAnyOf(PacsRight.Admin, PacsRight.Support);
	}

	@Prefix(prefix)
	public static class Tokenizer implements PlaceTokenizer<ServerInfoPlace> {
		@Override
		public String getToken(ServerInfoPlace place) {
			return place.getTab();
		}

		@Override
		public ServerInfoPlace getPlace(String token) {
			return new ServerInfoPlace(token);

		}
	}

	public ServerInfoPlace(String token) {
		// The token is stored unparsed as the tab, so a tokenizer round trip returns exactly the
		// same string, including null.
		tab = token;
	}

	public String getTab() {
		return tab;
	}

	public void setTab(String userName) {
		tab = userName;
	}

	@Override
	public String getPrefix() {
		return prefix;
	}

	@Override
	public String toString() {
		return super.toString() + ":" + tab;
	}
}
