package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Empty propOrder: the elements may appear in any order, each at most once.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "DeleteNoteRequest")
public class DeleteNoteRequest {
	
	// Identifiers and NoteID are both required, but neither is checked during unmarshalling.
	@XmlElement(name = "Identifiers", required = true)
	protected RecordType identifiers;

	@XmlElement(name = "NoteID", required = true)
	protected String noteID;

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

	// Returned verbatim; no whitespace collapsing is applied, unlike the token fields.
	public String getNoteID() {
		return noteID;
	}

	public void setNoteID(String noteID) {
		this.noteID = noteID;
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
