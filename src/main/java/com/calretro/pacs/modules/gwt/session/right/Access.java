package com.calretro.pacs.modules.gwt.session.right;

/**
 * Represents different sources for actual rights.
 *
 * For a PacsUser/Group/Role, its known PacsRights can only have either ALLOW or RESTRICT status.
 *
 */
public enum Access {
    ALLOW,
    RESTRICT,
    /**
     * DONTCARE means the right is in neither list, so another source decides.
     */
    DONTCARE
}
