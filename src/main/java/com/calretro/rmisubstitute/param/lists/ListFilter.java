package com.calretro.rmisubstitute.param.lists;

import java.io.Serializable;

/**
 * A filter of a saved list, as sent to a peer; condBgid links it to a conditional background.
 */
public class ListFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer condBgid;
	private String colid;
	private String value;

	public Integer getCondBgid() {
		return condBgid;
	}

	public void setCondBgid(Integer condBgid) {
		this.condBgid = condBgid;
	}

	public String getColid() {
		return colid;
	}

	public void setColid(String colid) {
		this.colid = colid;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
