/*
 * Binds the DeleteDicomMediaRequest root element, holding a required MediaSessionID and an
 * optional Context; the empty propOrder lets the two elements appear in either order.
 */
package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {})
@XmlRootElement(name = "DeleteDicomMediaRequest")
public class DeleteDicomMediaRequest 
{

	// Unmarshalling trims and collapses whitespace, so " s1  x " is stored as "s1 x" before it is
	// used as a session key.
	@XmlElement(name = "MediaSessionID", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String mediaSessionID;
	// Null when the request has no Context element.
	@XmlElement(name = "Context")
	protected MessageContextType context;

	public String getMediaSessionID() {
		return mediaSessionID;
	}

	public void setMediaSessionID(String value) {
		this.mediaSessionID = value;
	}

	public MessageContextType getContext() {
		return context;
	}

	public void setContext(MessageContextType value) {
		this.context = value;
	}
}
