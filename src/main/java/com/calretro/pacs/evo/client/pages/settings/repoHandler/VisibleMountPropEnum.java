/*
 * Pairs each shown mount property with a CSS colour and marks whether it is a limit. The
 * two-argument constructor makes a limit, so the six coloured entries are limits, while DISKSIZE
 * and RESERVEDSIZE carry no colour and are not limits, which keeps them out of the stop-at
 * dropdown.
 */
package com.calretro.pacs.evo.client.pages.settings.repoHandler;

import com.calretro.pacs.modules.gwt.descriptors.repohandler.RepoMountProperties;

public enum VisibleMountPropEnum {
	REMIND(RepoMountProperties.REMIND, "rgb(155,155,0)"),
	SWITCH(RepoMountProperties.SWITCH, "green"),
	FULL(RepoMountProperties.FULL, "orange"),
	CLEAN(RepoMountProperties.CLEAN, "blue"),
	MOVE(RepoMountProperties.MOVE, "purple"),
	HARDFULL(RepoMountProperties.HARDFULL, "red"),
	DISKSIZE(RepoMountProperties.DISKSIZE, null, false),
	RESERVEDSIZE(RepoMountProperties.RESERVEDSIZE, null, false);

	private RepoMountProperties mountProperty;
	private String cssColorCode;
	private boolean limit;

	private VisibleMountPropEnum(RepoMountProperties mountProperty, String cssColorCode) {
		this(mountProperty, cssColorCode, true);
	}

	private VisibleMountPropEnum(RepoMountProperties mountProperty, String cssColorCode, boolean limit) {
		this.mountProperty = mountProperty;
		this.cssColorCode = cssColorCode;
		this.limit = limit;
	}

	public RepoMountProperties getMountProperty() {
		return mountProperty;
	}

	public String getCssColorCode() {
		return cssColorCode;
	}

	public boolean isLimit() {
		return limit;
	}

}
