/*
 * Rights depend on the bound menu item's content: media import needs the ImportCD right, and any
 * other content falls back to the rights EvoPlace requires.
 */
package com.calretro.pacs.evo.client.app.place;

import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuItem;
import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import java.util.function.Predicate;

/**
 * Place without a token prefix, bound to a menu item.
 */
public class NoPrefixPlace extends EvoPlace {

	/**
	 * Must not be null, because getRequiredRights switches on its content.
	 */
	private EPMenuItem item;

	public NoPrefixPlace(EPMenuItem item) {
		this.item = item;
	}

	@Override
	public Predicate<EffectiveRight> getRequiredRights() {
		switch (item.getContent()) {
			case MEDIAIMPORT:
				return ur -> ur.hasRight(PacsRight.ImportCD);

		}
		return super.getRequiredRights();
	}

	@Override
	public String getPrefix() {
		return null;
	}
}
