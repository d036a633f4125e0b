package com.calretro.iface.wormhole;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RequestBase complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestBase", propOrder = {
    "transaction"
})
@XmlSeeAlso({
    // Lists every request subtype so the JAXB context knows them when it is built from this base
    // class.
    StudyMovingRequest.class,
    ImportStudiesRequest.class,
    CleanupStudyRequest.class,
    CleanupObjectRequest.class,
    DeleteStudyRequest.class,
    RepohandlerCallbackRequest.class,
    TransactionTestRequest.class,
    StoreDicomObjectRequest.class,
    ValidateRequest.class
})
public class RequestBase {

    // The operations pass this value to their base constructor as the transaction id.
    @XmlElement(name = "Transaction", required = true)
    protected String transaction;

    /**
     * Gets the value of the transaction property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTransaction() {
        return transaction;
    }

    /**
     * Sets the value of the transaction property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTransaction(String value) {
        this.transaction = value;
    }

}
