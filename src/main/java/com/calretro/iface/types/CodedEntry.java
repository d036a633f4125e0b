package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for CodedEntry complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="CodedEntry"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="Value" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="Scheme" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="Meaning" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CodedEntry", propOrder = { "value", "scheme", "meaning" })
public class CodedEntry {

	// All three elements are required, and propOrder fixes them to the sequence Value, Scheme,
	// Meaning.
	@XmlElement(name = "Value", required = true)
	protected String value;

	// Stored verbatim; unlike the token fields, no whitespace collapsing is applied here.
	@XmlElement(name = "Scheme", required = true)
	protected String scheme;

	@XmlElement(name = "Meaning", required = true)
	protected String meaning;

	/**
	 * Gets the value of the value property.
	 * 
	 */
	public String getValue() {
		// Null when the element is missing; required is not checked during unmarshalling.
		return value;
	}

	/**
	 * Sets the value of the value property.
	 * 
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Gets the value of the scheme property.
	 * 
	 */
	public String getScheme() {
		return scheme;
	}

	/**
	 * Sets the value of the scheme property.
	 * 
	 */
	public void setScheme(String value) {
		this.scheme = value;
	}

	/**
	 * Gets the value of the meaning property.
	 * 
	 */
	public String getMeaning() {
		return meaning;
	}

	/**
	 * Sets the value of the meaning property.
	 * 
	 */
	public void setMeaning(String value) {
		this.meaning = value;
	}

}
