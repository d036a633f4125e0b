/*
 * Holds the root Rule of a comprehensive SR setting together with the list of attributes offered
 * for it. It builds on SettingType, which receives the setting's name.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings.comprehensivesr;

import com.calretro.pacs.modules.gwt.descriptors.localization.EnumDescriptor;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSetting;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;

import java.io.Serializable;
import java.util.List;

public class SettingCSRRules extends SettingType implements Serializable {

	private static final long serialVersionUID = 1L;
	
	Rule									root;
	private List<EnumDescriptor<Attribute>>	supportedAttributes;

	public SettingCSRRules() {
	}
	
	/**
	 * Passes the server setting's enum name to SettingType and starts with no root and no
	 * attribute list.
	 */
	public SettingCSRRules(ServerSetting ss) {
		super(ss.name());
		supportedAttributes = null;
		root = null;
	}

	/**
	 * Replaces only the root with a new Rule built from orig's root; supportedAttributes is left
	 * unchanged.
	 */
	public void setFrom(SettingCSRRules orig) {
		root = new Rule(orig.root);
	}

	public List<EnumDescriptor<Attribute>> getSupportedAttributes() {
		return supportedAttributes;
	}

	public void setSupportedAttributes(List<EnumDescriptor<Attribute>> supportedAttributes) {
		this.supportedAttributes = supportedAttributes;
	}
	
	public void setRoot(Rule root) {
		this.root = root;
	}
	
	public Rule getRoot() {
		return root;
	}

}
