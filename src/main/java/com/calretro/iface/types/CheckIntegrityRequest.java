package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Empty propOrder: Context and Study may come in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "CheckIntegrityRequest")
public class CheckIntegrityRequest {

	@XmlElement(name = "Context")
	protected MessageContextType context;

	// Study is collapsed as an xs:token, which strips and merges whitespace.
	@XmlElement(name = "Study", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String study;

	/**
	 * Gets the value of the context property.
	 * 
	 */
	public MessageContextType getContext() {
		return context;
	}

	/**
	 * Sets the value of the context property.
	 * 
	 */
	public void setContext(MessageContextType value) {
		this.context = value;
	}

	/**
	 * Gets the value of the study property.
	 * 
	 */
	public String getStudy() {
		// Null if Study was omitted, since the required flag is not enforced on read.
		return study;
	}

	/**
	 * Sets the value of the study property.
	 * 
	 */
	public void setStudy(String value) {
		this.study = value;
	}

	
}
