package com.calretro.iface.types;

import com.calretro.iface.edgesynctypes.DeviceRegistrationResponse;
import com.calretro.iface.edgesynctypes.GetDeviceDetailsResponse;
import com.calretro.iface.mctypes.CreateMediaResponse;
import com.calretro.iface.mctypes.DeleteMediaResponse;
import com.calretro.iface.mctypes.MediaInfoResponse;
import com.calretro.iface.mctypes.MediaQueryResponse;
import com.calretro.iface.mctypes.ProgressInfoResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for GenericResponse complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GenericResponse", propOrder = {
    "result",
    "errorType",
    "errors",
    "warnings",
    "context"
})
@XmlSeeAlso({
    // Every class listed here must be known to the JAXB context so that a subclass instance can be
    // written and read back with its own type; a new response subclass left off this list fails to
    // marshal as itself.
    PrepareStudyResponse.class,
    StudyQueryResponse.class,
    MonitorResponse.class,
    QueryResponse.class,
    LoginUserResponse.class,
    GetFrameInfoResponse.class,
    ForwardStudyResponse.class,
    DeleteStudyResponse.class,
    DeleteNoteResponse.class,
    GetNotesResponse.class,
    AddNoteResponse.class,
    DeleteObjectResponse.class,
    CheckIntegrityResponse.class,
    DeleteUserResponse.class,
    StoreUserResponse.class,
    UpdateUserResponse.class,
    CreateUserResponse.class,
    OperLocationResponse.class,
    EditResponse.class,
    GetStudyInfoResponse.class,
    RetrieveDicomMediaResponse.class,
    DeleteDicomMediaResponse.class,
    CheckDicomMediaResponse.class,
    CreateDicomMediaResponse.class,
    GetInfoResponse.class,
    GetStudyDataResponse.class,
    DeleteReportResponse.class,
    ReportResponse.class,
    OrderResponse.class,
    GetDeviceDetailsResponse.class,
    DeviceRegistrationResponse.class,
    ProgressInfoResponse.class,
    MediaQueryResponse.class,
    MediaInfoResponse.class,
    DeleteMediaResponse.class,
    CreateMediaResponse.class
})
public class GenericResponse {

    // Unlike the notification types, propOrder is fixed, so Result must come first, followed by
    // ErrorType, Errors, Warnings and Context, in that order.
    @XmlElement(name = "Result", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String result;
    // ErrorType is optional and collapsed the same way as Result; it is null when the element is
    // absent.
    @XmlElement(name = "ErrorType")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String errorType;
    // Errors and Warnings are whole list wrapper objects; an absent element leaves the field null
    // rather than holding an empty list.
    @XmlElement(name = "Errors")
    protected ErrorList errors;
    @XmlElement(name = "Warnings")
    protected WarningList warnings;
    // Context is the last element in the sequence; a subclass adds its own elements after these
    // inherited ones.
    @XmlElement(name = "Context")
    protected MessageContextType context;

    /**
     * Gets the value of the result property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getResult() {
        return result;
    }

    /**
     * Sets the value of the result property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setResult(String value) {
        this.result = value;
    }

    /**
     * Gets the value of the errorType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getErrorType() {
        return errorType;
    }

    /**
     * Sets the value of the errorType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setErrorType(String value) {
        this.errorType = value;
    }

    /**
     * Gets the value of the errors property.
     * 
     * @return
     *     possible object is
     *     {@link ErrorList }
     *     
     */
    public ErrorList getErrors() {
        return errors;
    }

    /**
     * Sets the value of the errors property.
     * 
     * @param value
     *     allowed object is
     *     {@link ErrorList }
     *     
     */
    public void setErrors(ErrorList value) {
        this.errors = value;
    }

    /**
     * Gets the value of the warnings property.
     * 
     * @return
     *     possible object is
     *     {@link WarningList }
     *     
     */
    public WarningList getWarnings() {
        return warnings;
    }

    /**
     * Sets the value of the warnings property.
     * 
     * @param value
     *     allowed object is
     *     {@link WarningList }
     *     
     */
    public void setWarnings(WarningList value) {
        this.warnings = value;
    }

    /**
     * Gets the value of the context property.
     * 
     * @return
     *     possible object is
     *     {@link MessageContextType }
     *     
     */
    public MessageContextType getContext() {
        return context;
    }

    /**
     * Sets the value of the context property.
     * 
     * @param value
     *     allowed object is
     *     {@link MessageContextType }
     *     
     */
    public void setContext(MessageContextType value) {
        this.context = value;
    }

}
