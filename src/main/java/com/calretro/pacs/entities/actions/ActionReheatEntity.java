/*
 * Stores a reheat action's settings in one database record, reading and writing each setting
 * through a column of ActionReheatEntityEnum. The getters give false or 0 when a flag or the
 * priority has no value. The entity also copies its settings into a new record, resets the cache
 * flag, and appends to a log event each setting whose value differs from an older entity's.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.DVCLEntity;
import com.calretro.pacs.modules.gwt.descriptors.action.ReheatDeleteMode;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.AutoActionEvent;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.layout.datasource.DBLDSRecord;

public class ActionReheatEntity extends DVCLEntity<ActionReheatEntityEnum> implements ActionSpecPart {
	public static final ActionReheatEntityManager MANAGER = new ActionReheatEntityManager();

	/**
	 * A new entity is backed by a fresh record from the shared manager.
	 */
	public ActionReheatEntity() {
		this(MANAGER.createNewRecord());
	}

	public ActionReheatEntity(DBLDSRecord rec) {
		super(rec);
	}

	public String getActionId() {
		return getValue(ActionReheatEntityEnum.actionid);
	}

	public void setActionId(String val) {
		setValue(ActionReheatEntityEnum.actionid, val);
	}

	public boolean isPreserveCache() {
		return getBooleValue(ActionReheatEntityEnum.preserveCache, false);
	}

	public void setPreserveCache(boolean val) {
		setValue(ActionReheatEntityEnum.preserveCache, val);
	}

	public boolean isColdOnly() {
		return getBooleValue(ActionReheatEntityEnum.reheatColdOnly, false);
	}

	public void setColdOnly(boolean val) {
		setValue(ActionReheatEntityEnum.reheatColdOnly, val);
	}

	public int getRelPri() {
		return getIntValue(ActionReheatEntityEnum.relPri, 0);
	}

	public void setRelPri(int val) {
		setValue(ActionReheatEntityEnum.relPri, val);
	}

	public ReheatDeleteMode getReheatDeleteMode() {
		// The stored text must match a ReheatDeleteMode constant name exactly; valueOf throws for
		// any other value, and the setter stores the mode's toString text.
		return ReheatDeleteMode.valueOf(getValue(ActionReheatEntityEnum.reheatDeleteMode));
	}

	public void setReheatDeleteMode(ReheatDeleteMode val) {
		setValue(ActionReheatEntityEnum.reheatDeleteMode, val.toString());
	}

	/**
	 * Only the cache flag is reset; priority, delete mode and cold-only keep their values.
	 */
	public void clearSettings() {
		setPreserveCache(false);
	}

	/**
	 * The action id is not copied, so the copy is linked to an action only once its id is set.
	 */
	public ActionReheatEntity duplicateSettings() {
		ActionReheatEntity ret = new ActionReheatEntity();
		ret.setPreserveCache(isPreserveCache());
		ret.setRelPri(getRelPri());
		ret.setReheatDeleteMode(getReheatDeleteMode());
		ret.setColdOnly(isColdOnly());
		return ret;
	}

	public void appendChanged(AutoActionEvent event, ActionReheatEntity oldAction) {
		// Each setting is passed under its log name with the old value first and the current value
		// second.
		LogToolbox.appendIfChangedValue(event, "preserveCache", oldAction.isPreserveCache(), isPreserveCache());
		LogToolbox.appendIfChangedValue(event, "relPri", oldAction.getRelPri(), getRelPri());
		LogToolbox.appendIfChangedValue(event, "reheatDeleteMode", oldAction.getReheatDeleteMode(), getReheatDeleteMode());
		LogToolbox.appendIfChangedValue(event, "coldOnly", oldAction.isColdOnly(), isColdOnly());
	}
}
