/*
 * Request parameters for the tasks dashlet; the constructor only marks the request with the TASKS
 * type.
 */
package com.calretro.pacs.services.settings.client.descriptors.dashlet;

import java.io.Serializable;

/** For "tasks" dashlet <BR>
 */
public class UpdateParamsTasks extends UpdateParams implements Serializable
{
	public UpdateParamsTasks()
	{
		super();
		setType(DashletBase.Type.TASKS);
	}
}
