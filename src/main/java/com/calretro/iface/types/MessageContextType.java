package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for MessageContextType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MessageContextType", propOrder = {
        "messageID",
        "session",
        "keepSessionAlive"
})
public class MessageContextType {

    // All three fields are optional. MessageID and Session are plain strings that keep their
    // whitespace as sent.
    @XmlElement(name = "MessageID")
    protected String messageID;
    @XmlElement(name = "Session")
    protected String session;
    // The default of true applies only when the element is present but empty. When the element is
    // absent the field stays null, and isKeepSessionAlive returns that null, so unboxing it to a
    // boolean would throw.
    @XmlElement(name = "KeepSessionAlive", defaultValue = "true")
    protected Boolean keepSessionAlive;

    /**
     * Gets the value of the messageID property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMessageID() {
        return messageID;
    }

    /**
     * Sets the value of the messageID property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMessageID(String value) {
        this.messageID = value;
    }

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

    /**
     * Gets the value of the keepSessionAlive property.
     *
     * @return possible object is
     * {@link Boolean }
     */
    public Boolean isKeepSessionAlive() {
        return keepSessionAlive;
    }

    /**
     * Sets the value of the keepSessionAlive property.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setKeepSessionAlive(Boolean value) {
        this.keepSessionAlive = value;
    }

}
