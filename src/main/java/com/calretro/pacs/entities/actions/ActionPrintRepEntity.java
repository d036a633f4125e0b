/*
 * Holds the report-printing settings of one action, an image flag and a printers string, keyed by
 * the action id, with helpers to reset, copy and log changes to them.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.BaseEntityId;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.AutoActionEvent;
import com.calretro.pacs.toolbox.LogToolbox;

public class ActionPrintRepEntity
	extends BaseEntityId<String>
	implements ActionSpecPart {

	protected String actionId;
	protected boolean printImages;
	protected String printers;

	@Override
	public String getId() {
		return actionId;
	}

	@Override
	public String getActionId() {
		return actionId;
	}

	@Override
	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public boolean isPrintImages() {
		return printImages;
	}

	public void setPrintImages(boolean printImages) {
		this.printImages = printImages;
	}

	public String getPrinters() {
		return printers;
	}

	public void setPrinters(String printers) {
		this.printers = printers;
	}

	@Override
	public void clearSettings() {
		// Resets to no images and a null printers string; the action id is untouched.
		printImages = false;
		printers = null;
	}

	public ActionPrintRepEntity duplicateSettings() {
		// The copy gets both settings but no action id.
		ActionPrintRepEntity ret = new ActionPrintRepEntity();
		ret.setPrintImages(printImages);
		ret.setPrinters(printers);
		return ret;
	}

	public void appendChanged(AutoActionEvent event, ActionPrintRepEntity oldAction) {
		// Each field is passed old value first, new value second, under its own name.
		LogToolbox.appendIfChangedValue(event, "printImages", oldAction.printImages, printImages);
		LogToolbox.appendIfChangedValue(event, "printers", oldAction.printers, printers);
	}


}
