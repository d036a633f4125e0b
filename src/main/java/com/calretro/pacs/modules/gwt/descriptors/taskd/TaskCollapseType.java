/*
 * Two collapse modes, Normal and Post; no behavior is attached here.
 */
package com.calretro.pacs.modules.gwt.descriptors.taskd;

public enum TaskCollapseType
{
	Normal,
	Post;
}
