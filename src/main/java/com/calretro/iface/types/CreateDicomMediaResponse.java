/*
 * Binds the CreateDicomMediaResponse root element, adding an optional MediaSessionID token after
 * the GenericResponse content, since JAXB writes superclass elements before a subclass's own.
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
@XmlType(name = "", propOrder = {
	"mediaSessionID"
})
@XmlRootElement(name = "CreateDicomMediaResponse")
public class CreateDicomMediaResponse 
	extends GenericResponse {

    // Unmarshalling trims and collapses whitespace, so "  ab   c " is stored as "ab c"; the field
    // stays null when the element is absent.
    @XmlElement(name = "MediaSessionID")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String mediaSessionID;

    /**
     * Gets the value of the mediaSessionID property.
     * 
     */
    public String getMediaSessionID() {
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
