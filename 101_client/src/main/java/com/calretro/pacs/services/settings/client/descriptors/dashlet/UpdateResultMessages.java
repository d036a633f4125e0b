/*
 * Result of a messages dashlet update: newMessages rides along with the refresh settings inherited
 * from UpdateResult.
 */
package com.calretro.pacs.services.settings.client.descriptors.dashlet;

import com.calretro.pacs.services.settings.client.descriptors.messaging.MessagingData;

import java.io.Serializable;

/** For messages updates<BR>
 */
public class UpdateResultMessages extends UpdateResult implements Serializable
{
	public MessagingData newMessages;
}
