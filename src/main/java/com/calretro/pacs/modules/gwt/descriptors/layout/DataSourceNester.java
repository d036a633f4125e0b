/*
 * Id-only layout descriptor, a direct EPLayoutPart subclass that EPLayoutPart's class-name checks
 * map to its own type.
 */
package com.calretro.pacs.modules.gwt.descriptors.layout;

import java.io.Serializable;

public class DataSourceNester extends EPLayoutPart implements Serializable {
	private static final long serialVersionUID = -2773010087603578057L;

	public DataSourceNester() {
		super();
	}

	public DataSourceNester(String id) {
		super(id);
	}

}
