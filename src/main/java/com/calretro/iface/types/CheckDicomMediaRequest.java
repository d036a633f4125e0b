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
 * Empty propOrder: Context and MediaSessionID may appear in either order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "CheckDicomMediaRequest")
public class CheckDicomMediaRequest {

	@XmlElement(name = "Context")
	protected MessageContextType context;

	// The session ID is collapsed as an xs:token, so leading, trailing and repeated inner
	// whitespace are removed before the value is stored.
	@XmlElement(name = "MediaSessionID", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String mediaSessionID;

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
	 * Gets the value of the mediaSessionID property.
	 * 
	 */
	public String getMediaSessionID() {
		// Returns null if the element was missing, even though the schema requires it.
		return mediaSessionID;
	}

	/**
	 * Sets the value of the mediaSessionID property.
	 * 
	 */
	public void setMediaSessionID(String value) {
		this.mediaSessionID = value;
	}

}
