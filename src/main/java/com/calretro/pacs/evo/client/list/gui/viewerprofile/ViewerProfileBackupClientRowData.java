/*
 * Turns one backup file record into a display row: it keeps the id, raw creation stamp and
 * description, formats the stamp through the shared DA and TM domain types, and derives the backup
 * kind from the id prefix. The view builds one row per backup, sorts rows by the raw stamp, and
 * uses getComplexLabelText as the save selector's entry label.
 */
package com.calretro.pacs.evo.client.list.gui.viewerprofile;

import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date.EPTypeSharedDA;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date.EPTypeSharedTM;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.ViewerProfileBackupFileData;

public class ViewerProfileBackupClientRowData
{
	/**
	 * Used by the view as the maximum length of the description input.
	 */
	public final static int DESCR_LENGTH = 200;

	private String id;
	private String rawDateTimeString;
	private String formattedDateTimeString;
	private ViewerProfileBackupTypeEnum type;
	private String description;

	public ViewerProfileBackupClientRowData(ViewerProfileBackupFileData fileData)
	{
		this.id = fileData.getId();

		this.rawDateTimeString = fileData.getCreationDate();
		// Only stamps of at least 17 characters are split: the first 8 characters go to the DA
		// formatter and the rest, 9 or more, go to the TM formatter. Shorter or null stamps are
		// shown as they are.
		if (null != this.rawDateTimeString && this.rawDateTimeString.length() >= 17) {

			String datePart = this.rawDateTimeString.substring(0, 8);
			String timePart = this.rawDateTimeString.substring(8);

			String formattedDateString = ((EPTypeSharedDA) DomainColId.getDomainElem("DA").getSharedType()).displayText(datePart);
			String formattedTimeString = ((EPTypeSharedTM) DomainColId.getDomainElem("TM").getSharedType()).displayText(timePart);

			this.formattedDateTimeString = formattedDateString + " " + formattedTimeString;

		} else {

			this.formattedDateTimeString = this.rawDateTimeString;

		}

		if (fileData.getId().startsWith("save_")) {

			this.type = ViewerProfileBackupTypeEnum.AUTO;

		} else if (fileData.getId().startsWith("custom_")) {

			this.type = ViewerProfileBackupTypeEnum.CUSTOM;

		} else {

			this.type = ViewerProfileBackupTypeEnum.UNKNOWN;

		}

		this.description = fileData.getDescription();

	}

	public String getComplexLabelText()
	{
		// A null description becomes an empty string, so such a label ends in " - ".
		return this.formattedDateTimeString +
			" - " +
			this.type.getLocalizedValue() +
			" - " +
			(this.description == null ? "" : this.description);
	}

	public String getId()
	{
		return this.id;
	}

	public String getRawDateTimeString()
	{
		return this.rawDateTimeString;
	}

	public String getFormattedDateTimeString()
	{
		return this.formattedDateTimeString;
	}

	public ViewerProfileBackupTypeEnum getType()
	{
		return this.type;
	}

	public String getDescription()
	{
		return this.description;
	}

}
