package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "session"
})
@XmlRootElement(name = "LoginUserResponse")
public class LoginUserResponse
        extends GenericResponse {

    // Session is optional, so a reply can carry a Result with no Session at all. Callers must
    // check for null before using it.
    @XmlElement(name = "Session")
    protected String session;

    /**
     * Gets the value of the session property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSession() {
        return session;
    }

    /**
     * Sets the value of the session property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSession(String value) {
        this.session = value;
    }

}
