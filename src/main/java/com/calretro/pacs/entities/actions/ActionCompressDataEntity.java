/*
 * Holds the settings of one compress-data action part: a compression type, an override rule and a
 * gain rate, keyed by the action id that getId also returns. clearSettings, duplicateSettings and
 * appendChanged all work on the same three setting fields and leave actionId alone. A duplicate
 * therefore starts without an id and needs setActionId before it belongs to an action.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.BaseEntityId;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.AutoActionEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.toolbox.LogToolbox;

public class ActionCompressDataEntity extends BaseEntityId<String> implements
		ActionSpecPart {
	protected String actionId;

	protected String compressionType;
	protected String overrideRule;
	protected Integer gainRate;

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

	public String getCompressionType() {
		return compressionType;
	}

	public void setCompressionType(String compressionType) {
		this.compressionType = compressionType;
	}

	public String getOverrideRule() {
		return overrideRule;
	}

	public void setOverrideRule(String overrideRule) {
		this.overrideRule = overrideRule;
	}

	public Integer getGainRate() {
		return gainRate;
	}

	public void setGainRate(Integer gainRate) {
		this.gainRate = gainRate;
	}

	@Override
	public void clearSettings() {
		this.compressionType = null;
		this.overrideRule = null;
		this.gainRate = null;
	}

	/**
	 * Copies only the three settings, so actionId stays null on the result.
	 */
	public ActionCompressDataEntity duplicateSettings() {
		ActionCompressDataEntity ret = new ActionCompressDataEntity();
		ret.compressionType = this.compressionType;
		ret.overrideRule = this.overrideRule;
		ret.gainRate = this.gainRate;
		return ret;
	}

	/**
	 * Logs each setting whose value differs between oldAction and this one. The event must also be
	 * a LogToFileEvent, otherwise the cast throws ClassCastException.
	 */
	public void appendChanged(AutoActionEvent event, ActionCompressDataEntity oldAction) {
		LogToolbox.appendIfChangedValue((LogToFileEvent) event, "compressionType", oldAction.compressionType, this.compressionType);
		LogToolbox.appendIfChangedValue((LogToFileEvent) event, "overrideRule", oldAction.overrideRule, this.overrideRule);
		LogToolbox.appendIfChangedValue((LogToFileEvent) event, "gainRate", oldAction.gainRate, this.gainRate);
	}
	
}
