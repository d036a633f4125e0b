/*
 * Holds one module element bound by JAXB, which uses the no-argument constructor. Name and
 * disabled come from XML attributes. Disabled stays false when the attribute is absent.
 */
package com.calretro.pacs.connector.config;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ModuleConfig 
{
	private ModuleType name;
	private boolean disabled;
	
	public ModuleConfig() {
	}

	public ModuleConfig(ModuleType moduleType) {
        this.name = moduleType;
	}

	@XmlAttribute
	public ModuleType getName() {
		return name;
	}

	public void setName(ModuleType name) {
		this.name = name;
	}

	@XmlAttribute
	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
	
}
