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
 * An empty propOrder lets the elements arrive in any order. Binding goes through the fields, not
 * the accessors.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "OrderRequest")
public class OrderRequest {

    // The token adapter collapses whitespace, so the value compared later has no leading, trailing
    // or repeated spaces.
    @XmlElement(name = "Oper", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String oper;
    // Identifiers and data are both of type RecordType but bound to separate elements. Swapping
    // them changes the meaning of the message without any error.
    @XmlElement(name = "OrderIdentifiers", required = true)
    protected RecordType orderIdentifiers;
    @XmlElement(name = "OrderData", required = true)
    protected RecordType orderData;
    // Optional coded procedure, null when absent.
    @XmlElement(name = "RequestedProcedureCode")
    protected CodedEntry requestedProcedureCode;
    // Optional context, null when absent.
    @XmlElement(name = "Context")
    protected MessageContextType context;

    /**
     * @return possible object is {@link String }
     */
    public String getOper() {
        return oper;
    }

    /**
     * @param value allowed object is {@link String }
     */
    public void setOper(String value) {
        this.oper = value;
    }

    /**
     * @return possible object is {@link RecordType }
     */
    public RecordType getOrderIdentifiers() {
        return orderIdentifiers;
    }

    /**
     * @param value allowed object is {@link RecordType }
     */
    public void setOrderIdentifiers(RecordType value) {
        this.orderIdentifiers = value;
    }

    /**
     * @return possible object is {@link RecordType }
     */
    public RecordType getOrderData() {
        return orderData;
    }

    /**
     * @param value allowed object is {@link RecordType }
     */
    public void setOrderData(RecordType value) {
        this.orderData = value;
    }

    /**
     * @return possible object is {@link CodedEntry }
     */
    public CodedEntry getRequestedProcedureCode() {
        return requestedProcedureCode;
    }

    /**
     * @param value allowed object is {@link CodedEntry }
     */
    public void setRequestedProcedureCode(CodedEntry value) {
        this.requestedProcedureCode = value;
    }

    /**
     * @return possible object is {@link MessageContextType }
     */
    public MessageContextType getContext() {
        return context;
    }

    /**
     * @param value allowed object is {@link MessageContextType }
     */
    public void setContext(MessageContextType value) {
        this.context = value;
    }

}
