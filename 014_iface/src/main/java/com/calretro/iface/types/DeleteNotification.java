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
 * Empty propOrder: the elements may arrive in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "DeleteNotification")
public class DeleteNotification {

	// Collapsed as an xs:token.
	@XmlElement(name = "Study", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String study;

	// Whitespace is collapsed, but no schema token type is declared and no set of allowed values
	// is checked.
	@XmlElement(name = "Mode", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	protected String mode;

	// No default value is declared; null means the element was absent and must be handled
	// separately from false.
	@XmlElement(name = "KeepReports")
	protected Boolean keepReports;

	// Uses NotificationContextType, not the MessageContextType that the request classes use.
	@XmlElement(name = "Context")
	protected NotificationContextType context;

	/**
	 * Gets the value of the study property.
	 * 
	 */
	public String getStudy() {
		return study;
	}

	/**
	 * Sets the value of the study property.
	 * 
	 */
	public void setStudy(String value) {
		this.study = value;
	}

	/**
	 * Gets the value of the mode property.
	 * 
	 */
	public String getMode() {
		return mode;
	}

	/**
	 * Sets the value of the mode property.
	 * 
	 */
	public void setMode(String value) {
		this.mode = value;
	}

	/**
	 * Gets the value of the keepReports property.
	 * 
	 */
	public Boolean isKeepReports() {
		// Boolean wrapper, so this can return null.
		return keepReports;
	}

	/**
	 * Sets the value of the keepReports property.
	 * 
	 */
	public void setKeepReports(Boolean value) {
		this.keepReports = value;
	}

	/**
	 * Gets the value of the context property.
	 * 
	 */
	public NotificationContextType getContext() {
		return context;
	}

	/**
	 * Sets the value of the context property.
	 * 
	 */
	public void setContext(NotificationContextType value) {
		this.context = value;
	}

	
}
