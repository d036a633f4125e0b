/*
 * Id-only layout descriptor; LayoutTable, TabArea and ConditionalAreaGroup extend it, and its id
 * handling comes from EPLayoutPart.
 */
package com.calretro.pacs.modules.gwt.descriptors.layout;

import java.io.Serializable;

public class AreaGroup extends EPLayoutPart implements Serializable {
	private static final long serialVersionUID = 2200032439095366215L;

	public AreaGroup() {
		super();
	}

	public AreaGroup(String id) {
		super(id);
	}
}
