package com.calretro.pacs.modules.gwt.session.right;

/**
 * Common interface hiding the fact Right is an enum.
 *
 */
public interface Right {

	public String getId();

	public RightType getType();

	/**
	 * Declared so implementations are compared by equals, since the right sets are hash sets.
	 */
	public boolean equals(Object other);

	public enum RightType {
		PACS, PLUGIN;
	}
}
