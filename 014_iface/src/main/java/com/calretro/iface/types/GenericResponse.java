package com.calretro.iface.types;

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
        // Listing subclasses here lets a JAXB context built from GenericResponse also know every
        // concrete response, so an instance read or written through the base type keeps its real
        // type. A new response subclass must be added to this list, or it will not be known to
        // such a context.
        com.calretro.iface.types.PrepareStudyResponse.class,
        com.calretro.iface.types.StudyQueryResponse.class,
        com.calretro.iface.types.MonitorResponse.class,
        com.calretro.iface.types.QueryResponse.class,
        com.calretro.iface.types.LoginUserResponse.class,
        com.calretro.iface.types.GetFrameInfoResponse.class,
        com.calretro.iface.types.ForwardStudyResponse.class,
        com.calretro.iface.types.DeleteStudyResponse.class,
        com.calretro.iface.types.DeleteNoteResponse.class,
        com.calretro.iface.types.GetNotesResponse.class,
        com.calretro.iface.types.AddNoteResponse.class,
        com.calretro.iface.types.DeleteObjectResponse.class,
        com.calretro.iface.types.CheckIntegrityResponse.class,
        com.calretro.iface.types.DeleteUserResponse.class,
        com.calretro.iface.types.StoreUserResponse.class,
        com.calretro.iface.types.UpdateUserResponse.class,
        com.calretro.iface.types.CreateUserResponse.class,
        com.calretro.iface.types.OperLocationResponse.class,
        com.calretro.iface.types.EditResponse.class,
        com.calretro.iface.types.GetStudyInfoResponse.class,
        com.calretro.iface.types.RetrieveDicomMediaResponse.class,
        com.calretro.iface.types.DeleteDicomMediaResponse.class,
        com.calretro.iface.types.CheckDicomMediaResponse.class,
        com.calretro.iface.types.CreateDicomMediaResponse.class,
        com.calretro.iface.types.GetInfoResponse.class,
        com.calretro.iface.types.GetStudyDataResponse.class,
        com.calretro.iface.types.DeleteReportResponse.class,
        com.calretro.iface.types.ReportResponse.class,
        com.calretro.iface.types.OrderResponse.class,
        ProgressInfoResponse.class,
        MediaQueryResponse.class,
        MediaInfoResponse.class,
        DeleteMediaResponse.class,
        CreateMediaResponse.class
})
public class GenericResponse {

    // Result is the only element the schema requires in every response. The collapsed-string
    // adapter trims the value and turns inner runs of whitespace into single spaces on unmarshal,
    // so " OK " is read as "OK".
    @XmlElement(name = "Result", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String result;
    // ErrorType is optional and is collapsed the same way as Result. It stays null when the
    // element is absent.
    @XmlElement(name = "ErrorType")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String errorType;
    // Errors and Warnings are optional wrappers. A reply with neither leaves these fields null
    // rather than holding empty lists, so callers must check for null.
    @XmlElement(name = "Errors")
    protected ErrorList errors;
    @XmlElement(name = "Warnings")
    protected WarningList warnings;
    // Context is optional. It is written last, after any elements a subclass declares in its own
    // propOrder, because a subclass's elements follow all inherited ones.
    @XmlElement(name = "Context")
    protected MessageContextType context;

    /**
     * Gets the value of the result property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getResult() {
        return result;
    }

    /**
     * Sets the value of the result property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setResult(String value) {
        this.result = value;
    }

    /**
     * Gets the value of the errorType property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getErrorType() {
        return errorType;
    }

    /**
     * Sets the value of the errorType property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setErrorType(String value) {
        this.errorType = value;
    }

    /**
     * Gets the value of the errors property.
     *
     * @return possible object is
     * {@link ErrorList }
     */
    public ErrorList getErrors() {
        return errors;
    }

    /**
     * Sets the value of the errors property.
     *
     * @param value allowed object is
     *              {@link ErrorList }
     */
    public void setErrors(ErrorList value) {
        this.errors = value;
    }

    /**
     * Gets the value of the warnings property.
     *
     * @return possible object is
     * {@link WarningList }
     */
    public WarningList getWarnings() {
        return warnings;
    }

    /**
     * Sets the value of the warnings property.
     *
     * @param value allowed object is
     *              {@link WarningList }
     */
    public void setWarnings(WarningList value) {
        this.warnings = value;
    }

    /**
     * Gets the value of the context property.
     *
     * @return possible object is
     * {@link MessageContextType }
     */
    public MessageContextType getContext() {
        return context;
    }

    /**
     * Sets the value of the context property.
     *
     * @param value allowed object is
     *              {@link MessageContextType }
     */
    public void setContext(MessageContextType value) {
        this.context = value;
    }

}
