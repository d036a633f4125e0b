package com.calretro.rmisubstitute.param.lists;

import java.io.Serializable;

/**
 * A conditional background colour of a saved list, as sent to a peer.
 */
public class ListCondBg implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer condBgid;
	private String bgcolor;

	public Integer getCondBgid() {
		return condBgid;
	}

	public void setCondBgid(Integer condBgid) {
		this.condBgid = condBgid;
	}

	public String getBgcolor() {
		return bgcolor;
	}

	public void setBgcolor(String bgcolor) {
		this.bgcolor = bgcolor;
	}

}
