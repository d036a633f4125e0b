package com.calretro.pacs.modules.gwt.session.user;

/**
 * Here's where the names of the pre-defined groups are listed.
 *
 */
public enum DefaultGroupIdEnum {
	Admin,
	Everyone,
	Physician,
	Radiologist,
	Technologist,
	Transcriptionist;
}
