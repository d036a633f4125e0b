package com.calretro.rmisubstitute.param.mcs;

import java.io.Serializable;

/**
 * One item of media content sent between devices: a study, or a series or object of it (the sub
 * item id), with the directory id it is prepared under on the hub.
 */
public class RMIContentItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String study;
	private final String type;
	private final String subItemId;
	private final String dirId;

	public RMIContentItem(String study, String type, String subItemId, String dirId) {
		this.study = study;
		this.type = type;
		this.subItemId = subItemId;
		this.dirId = dirId;
	}

	public String getStudy() {
		return study;
	}

	public String getType() {
		return type;
	}

	public String getSubItemId() {
		return subItemId;
	}

	public String getDirId() {
		return dirId;
	}

}
