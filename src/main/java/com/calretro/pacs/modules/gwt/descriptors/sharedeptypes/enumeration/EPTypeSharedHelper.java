/*
 * Holds two shared string constants, "Document" and "Image".
 */
package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration;

public class EPTypeSharedHelper
{
   public static final String IMTYPEbe_STUDY = "Document";
   public static final String IMTYPEbe_IMAGE = "Image";
}
