/*
 * Seven categories stored as nukedType on each NukedStudiesRowItem.
 */
package com.calretro.pacs.modules.gwt.descriptors.nukedstudies;

public enum NukedTypeEnum {
	ORDER_DELETE,
	ORDER_TO_STUDY,
	INVALIDATE,
	MERGE_OR_SPLIT,
	MOVED_TO_HUB,
	WHOLE_OBS,
	PARTIAL_DELETE;
}
