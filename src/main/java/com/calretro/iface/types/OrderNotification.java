package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An empty propOrder means the child elements may appear in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "OrderNotification")
public class OrderNotification {

    // Required element, but it is only enforced if a schema is attached.
    @XmlElement(name = "Data", required = true)
    protected RecordType data;
    // Optional derivation history, null when absent.
    @XmlElement(name = "DerivationHistory")
    protected DerivationHistoryType derivationHistory;
    // Uses NotificationContextType, not the MessageContextType found on request classes.
    @XmlElement(name = "Context")
    protected NotificationContextType context;

    /**
     * @return possible object is {@link RecordType }
     */
    public RecordType getData() {
        return data;
    }

    /**
     * @param value allowed object is {@link RecordType }
     */
    public void setData(RecordType value) {
        this.data = value;
    }

    /**
     * @return possible object is {@link DerivationHistoryType }
     */
    public DerivationHistoryType getDerivationHistory() {
        return derivationHistory;
    }

    /**
     * @param value allowed object is {@link DerivationHistoryType }
     */
    public void setDerivationHistory(DerivationHistoryType value) {
        this.derivationHistory = value;
    }

    /**
     * @return possible object is {@link NotificationContextType }
     */
    public NotificationContextType getContext() {
        return context;
    }

    /**
     * @param value allowed object is {@link NotificationContextType }
     */
    public void setContext(NotificationContextType value) {
        this.context = value;
    }

}
