/*
 * Lists the delete modes a reheat action can use: none, basic or full.
 */
package com.calretro.pacs.modules.gwt.descriptors.action;

public enum ReheatDeleteMode { 
  NONE,
  BASIC,
  FULL
}
