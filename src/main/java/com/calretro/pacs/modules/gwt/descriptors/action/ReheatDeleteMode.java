/*
 * Lists the four delete modes an ActionReheatEditData can carry.
 */
package com.calretro.pacs.modules.gwt.descriptors.action;

public enum ReheatDeleteMode {
    NONE,
    BASIC,
    FULL, 
    REPROC
}
