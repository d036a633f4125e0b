package com.calretro.pacs.services.settings.client.descriptors.dashlet;

/** Special case: Used also when user downloads report. Some fields can be dashlet specific, but this is useful in every case. <BR>
 */
public class UpdateParamsRefresh extends UpdateParams
{
	// ** Name of user-specified file name to be used in "save as" dialog **/
	public String fileName;
}
