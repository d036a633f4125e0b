package com.calretro.iface.types;

import com.calretro.iface.edgesynctypes.DeviceRegistrationRequest;
import com.calretro.iface.edgesynctypes.GetDeviceDetailsRequest;
import com.calretro.iface.mctypes.CreateMediaRequest;
import com.calretro.iface.mctypes.DeleteMediaRequest;
import com.calretro.iface.mctypes.MediaInfoRequest;
import com.calretro.iface.mctypes.MediaQueryRequest;
import com.calretro.iface.mctypes.ProgressInfoRequest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Base type for request messages, carrying an optional message context.
 * 
 * <p>
 * Java class for RequestBase complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="RequestBase">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Context" type="MessageContextType" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestBase", propOrder = { "context" })
@XmlSeeAlso({
	// These subclasses live in another package, so JAXB would not find them from this package's
	// ObjectFactory. Listing them here adds them to any context that binds RequestBase, so their
	// xsi:type values can be read and written. If one is dropped, that request type fails to bind
	// when it appears as a RequestBase.
	GetDeviceDetailsRequest.class,
	DeviceRegistrationRequest.class,
	ProgressInfoRequest.class,
	MediaQueryRequest.class,
	MediaInfoRequest.class,
	DeleteMediaRequest.class,
	CreateMediaRequest.class
})
public class RequestBase {

	// The element is named "Context" with a capital letter to match the schema, while the Java
	// field is lower-case. The propOrder entry "context" names the field, not the element, so the
	// two must change together.
	@XmlElement(name = "Context")
	protected MessageContextType context;

	/**
	 * Gets the value of the context property.
	 * 
	 * @return possible object is {@link MessageContextType }
	 * 
	 */
	public MessageContextType getContext() {
		// This returns null when the optional Context element was absent from the message, since
		// minOccurs is zero. Callers must handle a null context.
		return context;
	}

	/**
	 * Sets the value of the context property.
	 * 
	 * @param value
	 *            allowed object is {@link MessageContextType }
	 * 
	 */
	public void setContext(MessageContextType value) {
		// Passing null drops the Context element from the marshalled output, which the schema
		// allows.
		this.context = value;
	}

}
