/*
 * Holds one sort column of a saved list as a mutable bean. Every field starts null.
 */
package com.calretro.rmisubstitute.param.lists;

import java.io.Serializable;

/**
 * A sort column of a saved list, as sent to a peer.
 */
public class ListSort implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This field is an Integer and may be null.
	 */
	private Integer order;
	private String colid;
	private String direction;

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public String getColid() {
		return colid;
	}

	public void setColid(String colid) {
		this.colid = colid;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

}
