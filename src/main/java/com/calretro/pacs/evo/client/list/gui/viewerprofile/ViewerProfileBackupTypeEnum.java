/*
 * Names the three backup kinds, each with a raw key and a label read from Messages when the
 * constant is created. Rows pick AUTO, CUSTOM or UNKNOWN by id prefix, and the view offers delete
 * only for CUSTOM.
 */
package com.calretro.pacs.evo.client.list.gui.viewerprofile;

import com.calretro.pacs.modules.gwt.localize.client.Messages;

public enum ViewerProfileBackupTypeEnum
{

	AUTO("save", Messages.INSTANCE.VIEWERPROFILE_BACKUP_TYPE_AUTO()),
	CUSTOM("custom", Messages.INSTANCE.VIEWERPROFILE_BACKUP_TYPE_CUSTOM()),
	UNKNOWN("unknown", Messages.INSTANCE.VIEWERPROFILE_BACKUP_TYPE_UNKNOWN());

	private String rawValue;
	private String localizedValue;

	private ViewerProfileBackupTypeEnum(String rawValue, String localizedValue)
	{
		this.rawValue = rawValue;
		this.localizedValue = localizedValue;
	}

	public String getRawValue()
	{
		return this.rawValue;
	}

	public String getLocalizedValue()
	{
		return this.localizedValue;
	}

}
