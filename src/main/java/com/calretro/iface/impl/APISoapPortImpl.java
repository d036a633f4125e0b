/*
 * A SOAP endpoint with MTOM enabled that turns each web-service call into a new operation object,
 * built from the injected WebServiceContext and the request, and returns what that object's
 * process() yields. A static initializer registers the study status event handler before any call
 * is served. A nested handler logs schema-validation problems from the SAX parser, and two helpers
 * turn sets and strings into log text that tells null apart from empty.
 */
package com.calretro.iface.impl;

import com.calretro.iface.epws.APIPortType;
import com.calretro.iface.epws.PingResponse;
import com.calretro.iface.task.StudyStatusReceiver;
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
import com.sun.xml.ws.developer.ValidationErrorHandler;

import java.util.Set;

import javax.annotation.Resource;
import javax.jws.WebService;
import javax.xml.ws.BindingType;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.soap.MTOM;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXParseException;

/**
 * MTOM lets binary payloads travel as MIME attachments instead of inline base64; the binding URL
 * turns it on for SOAP 1.1 over HTTP.
 */
@MTOM
@BindingType(value = "http://schemas.xmlsoap.org/wsdl/soap/http?mtom=true")
@WebService(portName = "APISoapPort", serviceName = "APIService", targetNamespace = "http://iface.calretro.com/epws/", wsdlLocation = "file:/home/medsrv/component/servlets/epws/wsdl/epws.wsdl",
		endpointInterface = "com.calretro.iface.epws.APIPortType")
public class APISoapPortImpl implements APIPortType
{
	
	/**
	 * The container injects this context, and its message context reflects the request being
	 * served on the calling thread, so each operation reads its request details through it.
	 */
	@Resource
	WebServiceContext m_wsContext;
	/**
	 * Static, so the static nested handler and the static initializer can log through it as well.
	 */
	private static final Logger logger = LogManager.getLogger("com.calretro.epws");

	// register the study status event handler once, when the class is loaded
	static
	{
		logger.debug("start StudyStatusReceiver.EventRegistry().registerEventHandler()");
		// Class initialization runs at most once per class loader, so a fresh deployment in a new
		// loader registers the handler again.
		new StudyStatusReceiver.EventRegistry().registerEventHandler();
	}

	/**
	 * Warnings are logged only; errors are logged and rethrown; fatal errors are logged at fatal
	 * level.
	 */
	public static class SchemaValidationErrorHandler extends ValidationErrorHandler
	{
		public void warning(SAXParseException exception)
		{
			logger.warn("SAX parse exception:" + exception.getMessage());
		}

		public void error(SAXParseException exception) throws SAXParseException
		{
			logger.error("SAX parse exception:" + exception.getMessage());
			// Rethrowing makes the validation error abort handling of the message instead of
			// letting processing go on with invalid input.
			throw exception;
		}

		public void fatalError(SAXParseException exception) throws SAXParseException
		{
			logger.fatal("SAX parse exception:" + exception.getMessage());
		}
	}

	/**
	 * Each element is appended with a leading ", " and substring(2) drops the first one, so
	 * {"a","b"} builds ", a, b" and returns "a, b"; an empty set leaves the builder empty and
	 * yields the empty marker.
	 */
	static String setToStr(Set<String> set)
	{
		if (set == null)
			return "__(NULL)__";
		StringBuilder sb = new StringBuilder(64);
		for (String e : set)
			sb.append(", ").append(e);
		return sb.length() > 0 ? sb.substring(2) : "__(EMPTY)__";
	}

	/**
	 * Only null and zero-length strings are replaced by markers; whitespace-only text is returned
	 * unchanged.
	 */
	static String strToStr(String str)
	{
		if (str == null)
			return "__(NULL)__";
		if (str.length() == 0)
			return "__(EMPTY)__";
		return str;
	}

	/**
	 * Every endpoint method below follows this pattern: a fresh operation object per call, so
	 * concurrent requests never share operation state, and in the operations shown here process()
	 * does the logging, the client check and the error mapping.
	 */
	@Override
	public PingResponse ping(String parameter)
	{
		// Ping hands over the raw string, while every other operation receives a generated request
		// type.
		return new Ping(m_wsContext, parameter).process();
	}

	@Override
	public OrderResponse order(OrderRequest parameter)
	{
		return new Order(m_wsContext, parameter).process();
	}

	@Override
	public ReportResponse report(ReportRequest parameter)
	{
		return new Report(m_wsContext, parameter).process();
	}

	@Override
	public CreateDicomMediaResponse createDicomMedia(CreateDicomMediaRequest parameter)
	{
		return new CreateDicomMedia(m_wsContext, parameter).process();
	}

	/**
	 * Progress is looked up by the media session ID carried in the request, as CheckDicomMedia
	 * shows.
	 */
	@Override
	public CheckDicomMediaResponse checkDicomMedia(CheckDicomMediaRequest parameter)
	{
		return new CheckDicomMedia(m_wsContext, parameter).process();
	}

	@Override
	public DeleteDicomMediaResponse deleteDicomMedia(DeleteDicomMediaRequest parameter)
	{
		return new DeleteDicomMedia(m_wsContext, parameter).process();
	}

	@Override
	public RetrieveDicomMediaResponse retrieveDicomMedia(RetrieveDicomMediaRequest parameter)
	{
		return new RetrieveDicomMedia(m_wsContext, parameter).process();
	}

	@Override
	public GetStudyInfoResponse getStudyInfo(GetStudyInfoRequest parameter)
	{
		return new GetStudyInfo(m_wsContext, parameter).process();
	}

	@Override
	public CreateUserResponse createUser(CreateUserRequest parameter)
	{
		return new CreateUser(m_wsContext, parameter).process();
	}

	@Override
	public DeleteUserResponse deleteUser(DeleteUserRequest parameter)
	{
		return new DeleteUser(m_wsContext, parameter).process();
	}

	@Override
	public GetFrameInfoResponse getFrameInfo(GetFrameInfoRequest parameter)
	{
		return new GetFrameInfo(m_wsContext, parameter).process();
	}

	@Override
	public EditResponse edit(EditRequest parameter)
	{
		return new Edit(m_wsContext, parameter).process();
	}

	/**
	 * Like every other operation, login gets its own object and only the shared injected context.
	 */
	@Override
	public LoginUserResponse loginUser(LoginUserRequest parameter)
	{
		return new LoginUser(m_wsContext, parameter).process();
	}

	@Override
	public GetStudyDataResponse getStudyData(GetStudyDataRequest parameter)
	{
		return new GetStudyData(m_wsContext, parameter).process();
	}

	@Override
	public QueryResponse query(QueryRequest parameter)
	{
		return new Query(m_wsContext, parameter).process();
	}

	@Override
	public DeleteReportResponse deleteReport(DeleteReportRequest parameter)
	{
		return new DeleteReport(m_wsContext, parameter).process();
	}

	@Override
	public DeleteStudyResponse deleteStudy(DeleteStudyRequest parameter)
	{
		return new DeleteStudy(m_wsContext, parameter).process();
	}

	@Override
	public DeleteObjectResponse deleteObject(DeleteObjectRequest parameter)
	{
		return new DeleteObject(m_wsContext, parameter).process();
	}

	@Override
	public AddNoteResponse addNote(AddNoteRequest parameter)
	{
		return new AddNote(m_wsContext, parameter).process();
	}

	@Override
	public GetNotesResponse getNotes(GetNotesRequest parameter)
	{
		return new GetNotes(m_wsContext, parameter).process();
	}

	@Override
	public DeleteNoteResponse deleteNote(DeleteNoteRequest parameter)
	{
		return new DeleteNote(m_wsContext, parameter).process();
	}

	@Override
	public ForwardStudyResponse forwardStudy(ForwardStudyRequest parameter)
	{
		return new ForwardStudy(m_wsContext, parameter).process();
	}

	@Override
	public UpdateUserResponse updateUser(UpdateUserRequest parameter)
	{
		return new UpdateUser(m_wsContext, parameter).process();
	}

	@Override
	public StoreUserResponse storeUser(StoreUserRequest parameter)
	{
		return new StoreUser(m_wsContext, parameter).process();
	}

	@Override
	public PrepareStudyResponse prepareStudy(PrepareStudyRequest parameter)
	{
		return new PrepareStudy(m_wsContext, parameter).process();
	}

	@Override
	public StudyQueryResponse studyQuery(StudyQueryRequest parameter)
	{
		return new StudyQuery(m_wsContext, parameter).process();
	}

	@Override
	public MonitorResponse monitor(MonitorRequest parameter)
	{
		// An exception that escapes process() reaches the JAX-WS runtime, which reports it to the
		// client as a SOAP fault.
		return new Monitor(m_wsContext, parameter).process();
	}

}
