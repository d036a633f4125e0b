package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With an empty propOrder the child elements form an xs:all group, so they may arrive in any order
 * but each at most once.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "AddNoteRequest")
public class AddNoteRequest {
	
	// Marked required in the schema, yet unmarshalling does not enforce it; the field stays null
	// when the element is absent.
	@XmlElement(name = "Identifiers", required = true)
	protected RecordType identifiers;

	@XmlElement(name = "Data", required = true)
	protected String data;

	@XmlElement(name = "Context")
	protected MessageContextType context;

	/**
	 * Gets the value of the identifiers property.
	 * 
	 */
	public RecordType getIdentifiers() {
		return identifiers;
	}

	/**
	 * Sets the value of the identifiers property.
	 * 
	 */
	public void setIdentifiers(RecordType value) {
		this.identifiers = value;
	}

	// Returns the note text exactly as received; no trimming or whitespace collapsing is applied
	// to it.
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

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

	

}
