package com.calretro.iface.edgesynctypes;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for DicomConfig complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DicomConfig", propOrder = { "preferredTS", "storescuFlags",
        "caseInsensitive", "emptyMatching", "hardEdit", "timeZone",
        "removePrivateTags", "queryRetrieveLimit", "sendTimeout",
        "receiveTimeout", "connectionTimeout", "waitTimeout", "sendingUpdates",
        "propagateDelete", "keepAliveBetweenStudies", "migrationMode",
        "cdWriter", "passJobInfo" })
public class DicomConfig {

    // Only this element is required; every other field here is a wrapper type, so null means the
    // element was absent rather than a default.
    @XmlElement(required = true)
    @XmlSchemaType(name = "string")
    protected TransferSyntax preferredTS;
    // Carried as free text; this class does not parse or check it.
    protected String storescuFlags;
    // Boolean wrappers keep absent apart from false, so callers must check for null before
    // unboxing.
    protected Boolean caseInsensitive;
    protected Boolean emptyMatching;
    @XmlSchemaType(name = "string")
    protected AutoYesNo hardEdit;
    protected String timeZone;
    protected Boolean removePrivateTags;
    // Integer wrappers are null when absent; unboxing such a value throws NullPointerException.
    protected Integer queryRetrieveLimit;
    // No unit or range is enforced here; any integer, including zero or negative, passes through.
    protected Integer sendTimeout;
    protected Integer receiveTimeout;
    protected Integer connectionTimeout;
    protected Integer waitTimeout;
    protected Boolean sendingUpdates;
    protected Boolean propagateDelete;
    protected Boolean keepAliveBetweenStudies;
    // Written as the enum name string; an unknown value in the input fails unmarshalling of this
    // enum.
    @XmlSchemaType(name = "string")
    protected MigrationMode migrationMode;
    protected Boolean cdWriter;
    protected Boolean passJobInfo;

    /**
     * Gets the value of the preferredTS property.
     * 
     * @return possible object is {@link TransferSyntax }
     * 
     */
    public TransferSyntax getPreferredTS() {
        // May return null even though the schema requires the element, if it was never set.
        return preferredTS;
    }

    /**
     * Sets the value of the preferredTS property.
     * 
     * @param value
     *            allowed object is {@link TransferSyntax }
     * 
     */
    public void setPreferredTS(TransferSyntax value) {
        this.preferredTS = value;
    }

    /**
     * Gets the value of the storescuFlags property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getStorescuFlags() {
        return storescuFlags;
    }

    /**
     * Sets the value of the storescuFlags property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setStorescuFlags(String value) {
        this.storescuFlags = value;
    }

    /**
     * Gets the value of the caseInsensitive property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public Boolean isCaseInsensitive() {
        // Returns null, not false, when the element was absent.
        return caseInsensitive;
    }

    /**
     * Sets the value of the caseInsensitive property.
     * 
     * @param value
     *            allowed object is {@link Boolean }
     * 
     */
    public void setCaseInsensitive(Boolean value) {
        this.caseInsensitive = value;
    }

    /**
     * Gets the value of the emptyMatching property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public Boolean isEmptyMatching() {
        return emptyMatching;
    }

    /**
     * Sets the value of the emptyMatching property.
     * 
     * @param value
     *            allowed object is {@link Boolean }
     * 
     */
    public void setEmptyMatching(Boolean value) {
        this.emptyMatching = value;
    }

    /**
     * Gets the value of the hardEdit property.
     * 
     * @return possible object is {@link AutoYesNo }
     * 
     */
    public AutoYesNo getHardEdit() {
        // Null when absent; callers decide what that means, since AUTO is not applied by default
        // here.
        return hardEdit;
    }

    /**
     * Sets the value of the hardEdit property.
     * 
     * @param value
     *            allowed object is {@link AutoYesNo }
     * 
     */
    public void setHardEdit(AutoYesNo value) {
        this.hardEdit = value;
    }

    /**
     * Gets the value of the timeZone property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Sets the value of the timeZone property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setTimeZone(String value) {
        this.timeZone = value;
    }

    /**
     * Gets the value of the removePrivateTags property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public Boolean isRemovePrivateTags() {
        return removePrivateTags;
    }

    /**
     * Sets the value of the removePrivateTags property.
     * 
     * @param value
     *            allowed object is {@link Boolean }
     * 
     */
    public void setRemovePrivateTags(Boolean value) {
        this.removePrivateTags = value;
    }

    /**
     * Gets the value of the queryRetrieveLimit property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getQueryRetrieveLimit() {
        // Null when the element was absent, so unbox only after a null check.
        return queryRetrieveLimit;
    }

    /**
     * Sets the value of the queryRetrieveLimit property.
     * 
     * @param value
     *            allowed object is {@link Integer }
     * 
     */
    public void setQueryRetrieveLimit(Integer value) {
        this.queryRetrieveLimit = value;
    }

    /**
     * Gets the value of the sendTimeout property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getSendTimeout() {
        // Null when absent; no default value is supplied by this class.
        return sendTimeout;
    }

    /**
     * Sets the value of the sendTimeout property.
     * 
     * @param value
     *            allowed object is {@link Integer }
     * 
     */
    public void setSendTimeout(Integer value) {
        this.sendTimeout = value;
    }

    /**
     * Gets the value of the receiveTimeout property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getReceiveTimeout() {
        return receiveTimeout;
    }

    /**
     * Sets the value of the receiveTimeout property.
     * 
     * @param value
     *            allowed object is {@link Integer }
     * 
     */
    public void setReceiveTimeout(Integer value) {
        this.receiveTimeout = value;
    }

    /**
     * Gets the value of the connectionTimeout property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getConnectionTimeout() {
        return connectionTimeout;
    }

    /**
     * Sets the value of the connectionTimeout property.
     * 
     * @param value
     *            allowed object is {@link Integer }
     * 
     */
    public void setConnectionTimeout(Integer value) {
        this.connectionTimeout = value;
    }

    /**
     * Gets the value of the waitTimeout property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getWaitTimeout() {
        return waitTimeout;
    }

    /**
     * Sets the value of the waitTimeout property.
     * 
     * @param value
     *            allowed object is {@link Integer }
     * 
     */
    public void setWaitTimeout(Integer value) {
        this.waitTimeout = value;
    }

    /**
     * Gets the value of the sendingUpdates property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public Boolean isSendingUpdates() {
        return sendingUpdates;
    }

    /**
     * Sets the value of the sendingUpdates property.
     * 
     * @param value
     *            allowed object is {@link Boolean }
     * 
     */
    public void setSendingUpdates(Boolean value) {
        this.sendingUpdates = value;
    }

    /**
     * Gets the value of the propagateDelete property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public Boolean isPropagateDelete() {
        return propagateDelete;
    }

    /**
     * Sets the value of the propagateDelete property.
     * 
     * @param value
     *            allowed object is {@link Boolean }
     * 
     */
    public void setPropagateDelete(Boolean value) {
        this.propagateDelete = value;
    }

    /**
     * Gets the value of the keepAliveBetweenStudies property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public Boolean isKeepAliveBetweenStudies() {
        return keepAliveBetweenStudies;
    }

    /**
     * Sets the value of the keepAliveBetweenStudies property.
     * 
     * @param value
     *            allowed object is {@link Boolean }
     * 
     */
    public void setKeepAliveBetweenStudies(Boolean value) {
        this.keepAliveBetweenStudies = value;
    }

    /**
     * Gets the value of the migrationMode property.
     * 
     * @return possible object is {@link MigrationMode }
     * 
     */
    public MigrationMode getMigrationMode() {
        // Null when absent; NONE is not assumed.
        return migrationMode;
    }

    /**
     * Sets the value of the migrationMode property.
     * 
     * @param value
     *            allowed object is {@link MigrationMode }
     * 
     */
    public void setMigrationMode(MigrationMode value) {
        this.migrationMode = value;
    }

    /**
     * Gets the value of the cdWriter property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public Boolean isCdWriter() {
        return cdWriter;
    }

    /**
     * Sets the value of the cdWriter property.
     * 
     * @param value
     *            allowed object is {@link Boolean }
     * 
     */
    public void setCdWriter(Boolean value) {
        this.cdWriter = value;
    }

    /**
     * Gets the value of the passJobInfo property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public Boolean isPassJobInfo() {
        return passJobInfo;
    }

    /**
     * Sets the value of the passJobInfo property.
     * 
     * @param value
     *            allowed object is {@link Boolean }
     * 
     */
    public void setPassJobInfo(Boolean value) {
        this.passJobInfo = value;
    }

}
