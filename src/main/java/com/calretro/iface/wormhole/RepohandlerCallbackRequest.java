package com.calretro.iface.wormhole;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RepohandlerCallbackRequest element declaration.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "repository",
    "repoMount",
    "repoOldMount",
    "repoDirty",
    "study"
})
@XmlRootElement(name = "RepohandlerCallbackRequest")
public class RepohandlerCallbackRequest
    extends RequestBase
{

    // Required by the schema; RepohandlerCallback also rejects the request when this is null.
    @XmlElement(name = "Repository", required = true)
    protected String repository;
    // Optional; when absent no mount point is passed on.
    @XmlElement(name = "RepoMount")
    protected String repoMount;
    // Optional earlier mount, passed on as null when absent.
    @XmlElement(name = "RepoOldMount")
    protected String repoOldMount;
    // Boxed Boolean, so it stays null when the element is absent; the operation treats null as
    // false.
    @XmlElement(name = "RepoDirty")
    protected Boolean repoDirty;
    // Required; checked for null again in processParams.
    @XmlElement(name = "Study", required = true)
    protected String study;

    /**
     * Gets the value of the repository property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRepository() {
        return repository;
    }

    /**
     * Sets the value of the repository property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRepository(String value) {
        this.repository = value;
    }

    /**
     * Gets the value of the repoMount property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRepoMount() {
        return repoMount;
    }

    /**
     * Sets the value of the repoMount property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRepoMount(String value) {
        this.repoMount = value;
    }

    /**
     * Gets the value of the repoOldMount property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRepoOldMount() {
        return repoOldMount;
    }

    /**
     * Sets the value of the repoOldMount property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRepoOldMount(String value) {
        this.repoOldMount = value;
    }

    /**
     * Gets the value of the repoDirty property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isRepoDirty() {
        return repoDirty;
    }

    /**
     * Sets the value of the repoDirty property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setRepoDirty(Boolean value) {
        this.repoDirty = value;
    }

    /**
     * Gets the value of the study property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStudy() {
        return study;
    }

    /**
     * Sets the value of the study property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStudy(String value) {
        this.study = value;
    }

}
