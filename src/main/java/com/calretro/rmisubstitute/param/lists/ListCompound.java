package com.calretro.rmisubstitute.param.lists;

import java.io.Serializable;

/**
 * A compound column of a saved list, as sent to a peer.
 */
public class ListCompound implements Serializable {

	private static final long serialVersionUID = 1L;

	private String compoundid;

	public String getCompoundid() {
		return compoundid;
	}

	public void setCompoundid(String compoundid) {
		this.compoundid = compoundid;
	}

}
