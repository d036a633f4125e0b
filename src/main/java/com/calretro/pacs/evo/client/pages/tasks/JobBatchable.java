/*
 * Batch item that also exposes its Job and accepts a call to enable or disable a button, with a
 * separate flag for retry.
 */
package com.calretro.pacs.evo.client.pages.tasks;

import com.calretro.pacs.evo.client.eptypes.Batchable;
import com.calretro.pacs.modules.gwt.descriptors.taskd.Job;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;

public interface JobBatchable extends Batchable{
	Job getJob();
	public void setButtonsEnabled(boolean enable, ImageButton btn, boolean retryButtonEnabled);
		
	
}
