/*
 * Callback for widgets that pass a chosen user or group back.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet.messages;

import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;

public interface MessagingTargetInterface
{
	public void addTarget(UserGroupName target);
}
