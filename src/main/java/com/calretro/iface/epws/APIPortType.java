package com.calretro.iface.epws;

import com.calretro.iface.types.AddNoteRequest;
import com.calretro.iface.types.AddNoteResponse;
import com.calretro.iface.types.CheckDicomMediaRequest;
import com.calretro.iface.types.CheckDicomMediaResponse;
import com.calretro.iface.types.CreateDicomMediaRequest;
import com.calretro.iface.types.CreateDicomMediaResponse;
import com.calretro.iface.types.CreateUserRequest;
import com.calretro.iface.types.CreateUserResponse;
import com.calretro.iface.types.DeleteDicomMediaRequest;
import com.calretro.iface.types.DeleteDicomMediaResponse;
import com.calretro.iface.types.DeleteNoteRequest;
import com.calretro.iface.types.DeleteNoteResponse;
import com.calretro.iface.types.DeleteObjectRequest;
import com.calretro.iface.types.DeleteObjectResponse;
import com.calretro.iface.types.DeleteReportRequest;
import com.calretro.iface.types.DeleteReportResponse;
import com.calretro.iface.types.DeleteStudyRequest;
import com.calretro.iface.types.DeleteStudyResponse;
import com.calretro.iface.types.DeleteUserRequest;
import com.calretro.iface.types.DeleteUserResponse;
import com.calretro.iface.types.EditRequest;
import com.calretro.iface.types.EditResponse;
import com.calretro.iface.types.ForwardStudyRequest;
import com.calretro.iface.types.ForwardStudyResponse;
import com.calretro.iface.types.GetFrameInfoRequest;
import com.calretro.iface.types.GetFrameInfoResponse;
import com.calretro.iface.types.GetNotesRequest;
import com.calretro.iface.types.GetNotesResponse;
import com.calretro.iface.types.GetStudyDataRequest;
import com.calretro.iface.types.GetStudyDataResponse;
import com.calretro.iface.types.GetStudyInfoRequest;
import com.calretro.iface.types.GetStudyInfoResponse;
import com.calretro.iface.types.LoginUserRequest;
import com.calretro.iface.types.LoginUserResponse;
import com.calretro.iface.types.MonitorRequest;
import com.calretro.iface.types.MonitorResponse;
import com.calretro.iface.types.OrderRequest;
import com.calretro.iface.types.OrderResponse;
import com.calretro.iface.types.PrepareStudyRequest;
import com.calretro.iface.types.PrepareStudyResponse;
import com.calretro.iface.types.QueryRequest;
import com.calretro.iface.types.QueryResponse;
import com.calretro.iface.types.ReportRequest;
import com.calretro.iface.types.ReportResponse;
import com.calretro.iface.types.RetrieveDicomMediaRequest;
import com.calretro.iface.types.RetrieveDicomMediaResponse;
import com.calretro.iface.types.StoreUserRequest;
import com.calretro.iface.types.StoreUserResponse;
import com.calretro.iface.types.StudyQueryRequest;
import com.calretro.iface.types.StudyQueryResponse;
import com.calretro.iface.types.UpdateUserRequest;
import com.calretro.iface.types.UpdateUserResponse;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * API service port.
 */
@WebService(targetNamespace = "http://iface.calretro.com/epws/", name = "APIPortType")
@XmlSeeAlso({com.calretro.iface.types.ObjectFactory.class, ObjectFactory.class})
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface APIPortType {

    @WebMethod(operationName = "Ping", action = "http://iface.calretro.com/epws/API/Ping")
    @WebResult(name = "PingResponse", targetNamespace = "http://iface.calretro.com/epws/", partName = "parameter")
    public PingResponse ping(
        @WebParam(partName = "parameter", name = "PingRequest", targetNamespace = "http://iface.calretro.com/epws/")
        java.lang.String parameter
    );

    @WebMethod(operationName = "Order", action = "http://iface.calretro.com/epws/API/Order")
    @WebResult(name = "OrderResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public OrderResponse order(
        @WebParam(partName = "parameter", name = "OrderRequest", targetNamespace = "http://iface.calretro.com/Types")
        OrderRequest parameter
    );

    // This is the first of four DICOM media operations (create, check, delete, retrieve). The
    // interface shares no state between them and imposes no call order.
    @WebMethod(operationName = "CreateDicomMedia", action = "http://iface.calretro.com/epws/API/CreateDicomMedia")
    @WebResult(name = "CreateDicomMediaResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public CreateDicomMediaResponse createDicomMedia(
        @WebParam(partName = "parameter", name = "CreateDicomMediaRequest", targetNamespace = "http://iface.calretro.com/Types")
        CreateDicomMediaRequest parameter
    );

    // Renaming the Java method does not change the wire format, because operationName, the action
    // and both element names come from the annotations.
    @WebMethod(operationName = "CheckDicomMedia", action = "http://iface.calretro.com/epws/API/CheckDicomMedia")
    @WebResult(name = "CheckDicomMediaResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public CheckDicomMediaResponse checkDicomMedia(
        @WebParam(partName = "parameter", name = "CheckDicomMediaRequest", targetNamespace = "http://iface.calretro.com/Types")
        CheckDicomMediaRequest parameter
    );

    // No checked fault exceptions are declared, so a SOAP fault from the server surfaces as a
    // runtime exception thrown by the proxy.
    @WebMethod(operationName = "DeleteDicomMedia", action = "http://iface.calretro.com/epws/API/DeleteDicomMedia")
    @WebResult(name = "DeleteDicomMediaResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public DeleteDicomMediaResponse deleteDicomMedia(
        @WebParam(partName = "parameter", name = "DeleteDicomMediaRequest", targetNamespace = "http://iface.calretro.com/Types")
        DeleteDicomMediaRequest parameter
    );

    // The @WebResult name and namespace tell the runtime which body element of the reply to
    // unmarshal into RetrieveDicomMediaResponse.
    @WebMethod(operationName = "RetrieveDicomMedia", action = "http://iface.calretro.com/epws/API/RetrieveDicomMedia")
    @WebResult(name = "RetrieveDicomMediaResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public RetrieveDicomMediaResponse retrieveDicomMedia(
        @WebParam(partName = "parameter", name = "RetrieveDicomMediaRequest", targetNamespace = "http://iface.calretro.com/Types")
        RetrieveDicomMediaRequest parameter
    );

    // The request and response classes come from com.calretro.iface.types. They are bound through
    // that package's ObjectFactory, which is listed in @XmlSeeAlso.
    @WebMethod(operationName = "GetStudyInfo", action = "http://iface.calretro.com/epws/API/GetStudyInfo")
    @WebResult(name = "GetStudyInfoResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public GetStudyInfoResponse getStudyInfo(
        @WebParam(partName = "parameter", name = "GetStudyInfoRequest", targetNamespace = "http://iface.calretro.com/Types")
        GetStudyInfoRequest parameter
    );

    // The operation name Edit has no suffix, but the elements still follow the Request/Response
    // pattern: EditRequest goes in and EditResponse comes out.
    @WebMethod(operationName = "Edit", action = "http://iface.calretro.com/epws/API/Edit")
    @WebResult(name = "EditResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public EditResponse edit(
        @WebParam(partName = "parameter", name = "EditRequest", targetNamespace = "http://iface.calretro.com/Types")
        EditRequest parameter
    );

    // This is one of four user operations (create, update, store, delete), each with its own
    // request type. The proxy sends whichever element the called method declares.
    @WebMethod(operationName = "CreateUser", action = "http://iface.calretro.com/epws/API/CreateUser")
    @WebResult(name = "CreateUserResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public CreateUserResponse createUser(
        @WebParam(partName = "parameter", name = "CreateUserRequest", targetNamespace = "http://iface.calretro.com/Types")
        CreateUserRequest parameter
    );

    // The partName must match the single part of this operation's WSDL message, which is named
    // parameter here as in every operation of this interface.
    @WebMethod(operationName = "UpdateUser", action = "http://iface.calretro.com/epws/API/UpdateUser")
    @WebResult(name = "UpdateUserResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public UpdateUserResponse updateUser(
        @WebParam(partName = "parameter", name = "UpdateUserRequest", targetNamespace = "http://iface.calretro.com/Types")
        UpdateUserRequest parameter
    );

    // StoreUser and UpdateUser are kept apart on the wire by separate actions (.../API/StoreUser
    // versus .../API/UpdateUser) and separate request elements.
    @WebMethod(operationName = "StoreUser", action = "http://iface.calretro.com/epws/API/StoreUser")
    @WebResult(name = "StoreUserResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public StoreUserResponse storeUser(
        @WebParam(partName = "parameter", name = "StoreUserRequest", targetNamespace = "http://iface.calretro.com/Types")
        StoreUserRequest parameter
    );

    // Each call is a synchronous exchange: the method returns only after the DeleteUserResponse
    // element has been read from the reply.
    @WebMethod(operationName = "DeleteUser", action = "http://iface.calretro.com/epws/API/DeleteUser")
    @WebResult(name = "DeleteUserResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public DeleteUserResponse deleteUser(
        @WebParam(partName = "parameter", name = "DeleteUserRequest", targetNamespace = "http://iface.calretro.com/Types")
        DeleteUserRequest parameter
    );

    // The argument is marshalled as the body element exactly as built by the caller. This
    // interface adds no fields of its own to GetFrameInfoRequest.
    @WebMethod(operationName = "GetFrameInfo", action = "http://iface.calretro.com/epws/API/GetFrameInfo")
    @WebResult(name = "GetFrameInfoResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public GetFrameInfoResponse getFrameInfo(
        @WebParam(partName = "parameter", name = "GetFrameInfoRequest", targetNamespace = "http://iface.calretro.com/Types")
        GetFrameInfoRequest parameter
    );

    // The request element is ReportRequest, sent under action .../API/Report. It is unrelated to
    // the outbound interface's ReportNotification operation, which has its own types and
    // namespace.
    @WebMethod(operationName = "Report", action = "http://iface.calretro.com/epws/API/Report")
    @WebResult(name = "ReportResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public ReportResponse report(
        @WebParam(partName = "parameter", name = "ReportRequest", targetNamespace = "http://iface.calretro.com/Types")
        ReportRequest parameter
    );

    // On the wire this is the body element DeleteReportRequest in the Types namespace with
    // SOAPAction .../epws/API/DeleteReport, and the reply body must hold DeleteReportResponse.
    @WebMethod(operationName = "DeleteReport", action = "http://iface.calretro.com/epws/API/DeleteReport")
    @WebResult(name = "DeleteReportResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public DeleteReportResponse deleteReport(
        @WebParam(partName = "parameter", name = "DeleteReportRequest", targetNamespace = "http://iface.calretro.com/Types")
        DeleteReportRequest parameter
    );

    // This is one of several study-level operations (DeleteStudy, ForwardStudy, GetStudyData,
    // GetStudyInfo, StudyQuery, PrepareStudy), each bound to its own action and element pair.
    @WebMethod(operationName = "DeleteStudy", action = "http://iface.calretro.com/epws/API/DeleteStudy")
    @WebResult(name = "DeleteStudyResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public DeleteStudyResponse deleteStudy(
        @WebParam(partName = "parameter", name = "DeleteStudyRequest", targetNamespace = "http://iface.calretro.com/Types")
        DeleteStudyRequest parameter
    );

    // The returned ForwardStudyResponse is a new object unmarshalled from the reply and shares no
    // state with the request passed in.
    @WebMethod(operationName = "ForwardStudy", action = "http://iface.calretro.com/epws/API/ForwardStudy")
    @WebResult(name = "ForwardStudyResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public ForwardStudyResponse forwardStudy(
        @WebParam(partName = "parameter", name = "ForwardStudyRequest", targetNamespace = "http://iface.calretro.com/Types")
        ForwardStudyRequest parameter
    );

    // The single @WebParam has no header flag, so the whole LoginUserRequest, including whatever
    // credentials it holds, goes inside the SOAP body. No other parameters are declared.
    @WebMethod(operationName = "LoginUser", action = "http://iface.calretro.com/epws/API/LoginUser")
    @WebResult(name = "LoginUserResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public LoginUserResponse loginUser(
        @WebParam(partName = "parameter", name = "LoginUserRequest", targetNamespace = "http://iface.calretro.com/Types")
        LoginUserRequest parameter
    );

    // Despite the shared GetStudy prefix, this is a separate operation from getStudyInfo, with its
    // own action and its own request and response types.
    @WebMethod(operationName = "GetStudyData", action = "http://iface.calretro.com/epws/API/GetStudyData")
    @WebResult(name = "GetStudyDataResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public GetStudyDataResponse getStudyData(
        @WebParam(partName = "parameter", name = "GetStudyDataRequest", targetNamespace = "http://iface.calretro.com/Types")
        GetStudyDataRequest parameter
    );

    // A single MonitorRequest is exchanged for a single MonitorResponse. The interface has no
    // polling or repeat logic, so any periodic checking is up to the caller.
    @WebMethod(operationName = "Monitor", action = "http://iface.calretro.com/epws/API/Monitor")
    @WebResult(name = "MonitorResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public MonitorResponse monitor(
        @WebParam(partName = "parameter", name = "MonitorRequest", targetNamespace = "http://iface.calretro.com/Types")
        MonitorRequest parameter
    );

    // Query and StudyQuery are separate operations, and QueryRequest is not reused by studyQuery.
    @WebMethod(operationName = "Query", action = "http://iface.calretro.com/epws/API/Query")
    @WebResult(name = "QueryResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public QueryResponse query(
        @WebParam(partName = "parameter", name = "QueryRequest", targetNamespace = "http://iface.calretro.com/Types")
        QueryRequest parameter
    );

    // The call sends StudyQueryRequest under action .../API/StudyQuery, and its results come back
    // as one StudyQueryResponse element.
    @WebMethod(operationName = "StudyQuery", action = "http://iface.calretro.com/epws/API/StudyQuery")
    @WebResult(name = "StudyQueryResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public StudyQueryResponse studyQuery(
        @WebParam(partName = "parameter", name = "StudyQueryRequest", targetNamespace = "http://iface.calretro.com/Types")
        StudyQueryRequest parameter
    );

    // This completes the delete family (DicomMedia, Report, Study, User, Note, Object). Each has
    // its own request element, so one request instance cannot serve two of them.
    @WebMethod(operationName = "DeleteObject", action = "http://iface.calretro.com/epws/API/DeleteObject")
    @WebResult(name = "DeleteObjectResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public DeleteObjectResponse deleteObject(
        @WebParam(partName = "parameter", name = "DeleteObjectRequest", targetNamespace = "http://iface.calretro.com/Types")
        DeleteObjectRequest parameter
    );

    // This is the first of three note operations. At the binding level, AddNote, GetNotes and
    // DeleteNote differ only in their action and element names.
    @WebMethod(operationName = "AddNote", action = "http://iface.calretro.com/epws/API/AddNote")
    @WebResult(name = "AddNoteResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public AddNoteResponse addNote(
        @WebParam(partName = "parameter", name = "AddNoteRequest", targetNamespace = "http://iface.calretro.com/Types")
        AddNoteRequest parameter
    );

    // The operation name is the plural GetNotes, and both elements keep that plural:
    // GetNotesRequest and GetNotesResponse.
    @WebMethod(operationName = "GetNotes", action = "http://iface.calretro.com/epws/API/GetNotes")
    @WebResult(name = "GetNotesResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public GetNotesResponse getNotes(
        @WebParam(partName = "parameter", name = "GetNotesRequest", targetNamespace = "http://iface.calretro.com/Types")
        GetNotesRequest parameter
    );

    // The name is the singular DeleteNote, unlike GetNotes, so the element names here use the
    // singular form.
    @WebMethod(operationName = "DeleteNote", action = "http://iface.calretro.com/epws/API/DeleteNote")
    @WebResult(name = "DeleteNoteResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public DeleteNoteResponse deleteNote(
        @WebParam(partName = "parameter", name = "DeleteNoteRequest", targetNamespace = "http://iface.calretro.com/Types")
        DeleteNoteRequest parameter
    );

    // A new operation needs the same three pieces shown here: a @WebMethod action, request and
    // response element names, and JAXB types registered through the Types ObjectFactory.
    @WebMethod(operationName = "PrepareStudy", action = "http://iface.calretro.com/epws/API/PrepareStudy")
    @WebResult(name = "PrepareStudyResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public PrepareStudyResponse prepareStudy(
        @WebParam(partName = "parameter", name = "PrepareStudyRequest", targetNamespace = "http://iface.calretro.com/Types")
        PrepareStudyRequest parameter
    );
}
