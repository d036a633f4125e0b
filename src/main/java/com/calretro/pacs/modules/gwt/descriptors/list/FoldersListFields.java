/*
 * Plain enum of three constants with no fields or methods of its own.
 */
package com.calretro.pacs.modules.gwt.descriptors.list;

public enum FoldersListFields
{
   LUSR,
   FLDR,
   LITM;
}
