package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.calretro.iface.types package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: com.calretro.iface.types
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link ReportRequest }
	 * 
	 */
	public ReportRequest createReportRequest() {
		// JAXB scans this @XmlRegistry class when a context is built for the package. Every create
		// method returns a new instance and keeps no state, so one factory can be shared or
		// discarded freely.
		return new ReportRequest();
	}

	/**
	 * Create an instance of {@link DeleteReportRequest }
	 * 
	 */
	public DeleteReportRequest createDeleteReportRequest() {
		// DeleteReportRequest is exposed here so it is known to the context. A type with no create
		// method in this registry would have to be reached some other way.
		return new DeleteReportRequest();
	}

	/**
	 * Create an instance of {@link EditRequest }
	 * 
	 */
	public EditRequest createEditRequest() {
		// Each call returns a new, empty EditRequest. Its fields hold whatever defaults the class
		// declares until the caller fills them in.
		return new EditRequest();
	}

	/**
	 * Create an instance of {@link DeleteStudyRequest }
	 * 
	 */
	public DeleteStudyRequest createDeleteStudyRequest() {
		// No caching is done, so changes to one returned request never affect another.
		return new DeleteStudyRequest();
	}

	/**
	 * Create an instance of {@link ForwardStudyRequest }
	 * 
	 */
	public ForwardStudyRequest createForwardStudyRequest() {
		// ForwardStudyRequest.Options is created by its own method further down. This method does
		// not attach an Options object to the new request.
		return new ForwardStudyRequest();
	}

	/**
	 * Create an instance of {@link QueryRequest }
	 * 
	 */
	public QueryRequest createQueryRequest() {
		// This returns an empty QueryRequest; field, filter and sort lists must be built and
		// attached separately.
		return new QueryRequest();
	}

	/**
	 * Create an instance of {@link MonitorRequest }
	 * 
	 */
	public MonitorRequest createMonitorRequest() {
		// MonitorRequest and its Options are created separately, like the other request types with
		// options.
		return new MonitorRequest();
	}

	/**
	 * Create an instance of {@link StudyQueryRequest }
	 * 
	 */
	public StudyQueryRequest createStudyQueryRequest() {
		// StudyQueryRequest returned here carries no options until createStudyQueryRequestOptions
		// is used and the result attached.
		return new StudyQueryRequest();
	}

	/**
	 * Create an instance of {@link PriorRelevancyResponse }
	 * 
	 */
	public PriorRelevancyResponse createPriorRelevancyResponse() {
		// Nested Study and Study.Prior objects are not created by this call. Build them with their
		// own create methods and add them.
		return new PriorRelevancyResponse();
	}

	/**
	 * Create an instance of {@link ReportRecordType }
	 * 
	 */
	public ReportRecordType createReportRecordType() {
		// ReportRecordType.KeyImage has its own create method below. A new record starts with no
		// key images.
		return new ReportRecordType();
	}

	/**
	 * Create an instance of {@link PriorRelevancyResponse.Study }
	 * 
	 */
	public PriorRelevancyResponse.Study createPriorRelevancyResponseStudy() {
		// The form new Outer.Inner() with no enclosing instance shows that Study is a static
		// nested class. It can therefore be made without a PriorRelevancyResponse.
		return new PriorRelevancyResponse.Study();
	}

	/**
	 * Create an instance of {@link UserPracticeListType }
	 * 
	 */
	public UserPracticeListType createUserPracticeListType() {
		// UserPracticeListType pairs with Replace and Incremental nested types, each created on
		// its own. This call fills in neither of them.
		return new UserPracticeListType();
	}

	/**
	 * Create an instance of {@link UserPracticeListType.Replace }
	 * 
	 */
	public UserPracticeListType.Replace createUserPracticeListTypeReplace() {
		// The Replace and Incremental holders are static nested classes, created without a parent
		// list instance. The caller links them into the parent.
		return new UserPracticeListType.Replace();
	}

	/**
	 * Create an instance of {@link UserPracticeListType.Incremental }
	 * 
	 */
	public UserPracticeListType.Incremental createUserPracticeListTypeIncremental() {
		// The same Replace/Incremental pattern repeats below for locations, managed groups,
		// groups, plugins and rights. A change in one family usually needs matching changes in the
		// others.
		return new UserPracticeListType.Incremental();
	}

	/**
	 * Create an instance of {@link UserLocationListType }
	 * 
	 */
	public UserLocationListType createUserLocationListType() {
		// The list type comes back empty; Replace or Incremental content is added afterwards.
		return new UserLocationListType();
	}

	/**
	 * Create an instance of {@link UserLocationListType.Replace }
	 * 
	 */
	public UserLocationListType.Replace createUserLocationListTypeReplace() {
		return new UserLocationListType.Replace();
	}

	/**
	 * Create an instance of {@link UserLocationListType.Incremental }
	 * 
	 */
	public UserLocationListType.Incremental createUserLocationListTypeIncremental() {
		return new UserLocationListType.Incremental();
	}

	/**
	 * Create an instance of {@link UserManagedGroupListType }
	 * 
	 */
	public UserManagedGroupListType createUserManagedGroupListType() {
		// Managed group lists follow the same three-part shape as practice and location lists.
		return new UserManagedGroupListType();
	}

	/**
	 * Create an instance of {@link UserManagedGroupListType.Replace }
	 * 
	 */
	public UserManagedGroupListType.Replace createUserManagedGroupListTypeReplace() {
		return new UserManagedGroupListType.Replace();
	}

	/**
	 * Create an instance of {@link UserManagedGroupListType.Incremental }
	 * 
	 */
	public UserManagedGroupListType.Incremental createUserManagedGroupListTypeIncremental() {
		return new UserManagedGroupListType.Incremental();
	}

	/**
	 * Create an instance of {@link UserGroupListType }
	 * 
	 */
	public UserGroupListType createUserGroupListType() {
		// Group lists follow the same shape, with Replace and Incremental created by the next two
		// methods.
		return new UserGroupListType();
	}

	/**
	 * Create an instance of {@link UserGroupListType.Replace }
	 * 
	 */
	public UserGroupListType.Replace createUserGroupListTypeReplace() {
		return new UserGroupListType.Replace();
	}

	/**
	 * Create an instance of {@link UserGroupListType.Incremental }
	 * 
	 */
	public UserGroupListType.Incremental createUserGroupListTypeIncremental() {
		return new UserGroupListType.Incremental();
	}

	/**
	 * Create an instance of {@link UserPluginListType }
	 * 
	 */
	public UserPluginListType createUserPluginListType() {
		// Plugin lists follow the same shape as the other user list types.
		return new UserPluginListType();
	}

	/**
	 * Create an instance of {@link UserPluginListType.Replace }
	 * 
	 */
	public UserPluginListType.Replace createUserPluginListTypeReplace() {
		return new UserPluginListType.Replace();
	}

	/**
	 * Create an instance of {@link UserPluginListType.Incremental }
	 * 
	 */
	public UserPluginListType.Incremental createUserPluginListTypeIncremental() {
		return new UserPluginListType.Incremental();
	}

	/**
	 * Create an instance of {@link UserRightListType }
	 * 
	 */
	public UserRightListType createUserRightListType() {
		// Right lists are the last of the user list families and follow the same shape.
		return new UserRightListType();
	}

	/**
	 * Create an instance of {@link UserRightListType.Replace }
	 * 
	 */
	public UserRightListType.Replace createUserRightListTypeReplace() {
		return new UserRightListType.Replace();
	}

	/**
	 * Create an instance of {@link UserRightListType.Incremental }
	 * 
	 */
	public UserRightListType.Incremental createUserRightListTypeIncremental() {
		return new UserRightListType.Incremental();
	}

	/**
	 * Create an instance of {@link InstanceIdentifierType }
	 * 
	 */
	public InstanceIdentifierType createInstanceIdentifierType() {
		// InstanceIdentifierType.PartOfStudy has its own create method at the end of this class.
		// It is not filled in here.
		return new InstanceIdentifierType();
	}

	/**
	 * Create an instance of {@link RequestBase }
	 * 
	 */
	public RequestBase createRequestBase() {
		// RequestBase can be created directly as well as through its subclasses. Its optional
		// context stays null until it is set.
		return new RequestBase();
	}

	/**
	 * Create an instance of {@link MessageContextType }
	 * 
	 */
	public MessageContextType createMessageContextType() {
		// A new MessageContextType must be attached to a request through setContext before it
		// reaches the marshalled output.
		return new MessageContextType();
	}

	/**
	 * Create an instance of {@link GenericResponse }
	 * 
	 */
	public GenericResponse createGenericResponse() {
		// GenericResponse comes back with no ErrorList or WarningList attached; those are created
		// separately.
		return new GenericResponse();
	}

	/**
	 * Create an instance of {@link ErrorList }
	 * 
	 */
	public ErrorList createErrorList() {
		return new ErrorList();
	}

	/**
	 * Create an instance of {@link WarningList }
	 * 
	 */
	public WarningList createWarningList() {
		return new WarningList();
	}

	/**
	 * Create an instance of {@link OrderRequest }
	 * 
	 */
	public OrderRequest createOrderRequest() {
		// OrderRequest and the types after it each get one factory method. Adding a schema type
		// means adding a matching method here so the registry covers it.
		return new OrderRequest();
	}

	/**
	 * Create an instance of {@link RecordType }
	 * 
	 */
	public RecordType createRecordType() {
		return new RecordType();
	}

	/**
	 * Create an instance of {@link CodedEntry }
	 * 
	 */
	public CodedEntry createCodedEntry() {
		return new CodedEntry();
	}

	/**
	 * Create an instance of {@link OrderResponse }
	 * 
	 */
	public OrderResponse createOrderResponse() {
		return new OrderResponse();
	}

	/**
	 * Create an instance of {@link OrderNotification }
	 * 
	 */
	public OrderNotification createOrderNotification() {
		// Notifications and their responses are separate types, each with its own factory method.
		return new OrderNotification();
	}

	/**
	 * Create an instance of {@link DerivationHistoryType }
	 * 
	 */
	public DerivationHistoryType createDerivationHistoryType() {
		return new DerivationHistoryType();
	}

	/**
	 * Create an instance of {@link NotificationContextType }
	 * 
	 */
	public NotificationContextType createNotificationContextType() {
		return new NotificationContextType();
	}

	/**
	 * Create an instance of {@link OrderNotificationResponse }
	 * 
	 */
	public OrderNotificationResponse createOrderNotificationResponse() {
		return new OrderNotificationResponse();
	}

	/**
	 * Create an instance of {@link NotificationResponseType }
	 * 
	 */
	public NotificationResponseType createNotificationResponseType() {
		return new NotificationResponseType();
	}

	/**
	 * Create an instance of {@link ReportRequest.Options }
	 * 
	 */
	public ReportRequest.Options createReportRequestOptions() {
		// Options types nested in request classes are static, as the qualified new expression
		// shows. They can be built before the request that will hold them.
		return new ReportRequest.Options();
	}

	/**
	 * Create an instance of {@link ReportResponse }
	 * 
	 */
	public ReportResponse createReportResponse() {
		return new ReportResponse();
	}

	/**
	 * Create an instance of {@link ReportNotification }
	 * 
	 */
	public ReportNotification createReportNotification() {
		return new ReportNotification();
	}

	/**
	 * Create an instance of {@link ReportNotificationResponse }
	 * 
	 */
	public ReportNotificationResponse createReportNotificationResponse() {
		return new ReportNotificationResponse();
	}

	/**
	 * Create an instance of {@link AllReportsNotification }
	 * 
	 */
	public AllReportsNotification createAllReportsNotification() {
		return new AllReportsNotification();
	}

	/**
	 * Create an instance of {@link ReportRecordListType }
	 * 
	 */
	public ReportRecordListType createReportRecordListType() {
		return new ReportRecordListType();
	}

	/**
	 * Create an instance of {@link AllReportsNotificationResponse }
	 * 
	 */
	public AllReportsNotificationResponse createAllReportsNotificationResponse() {
		return new AllReportsNotificationResponse();
	}

	/**
	 * Create an instance of {@link DeleteReportRequest.Options }
	 * 
	 */
	public DeleteReportRequest.Options createDeleteReportRequestOptions() {
		// DeleteReportRequest.Options is independent of any DeleteReportRequest instance until it
		// is assigned to one.
		return new DeleteReportRequest.Options();
	}

	/**
	 * Create an instance of {@link DeleteReportResponse }
	 * 
	 */
	public DeleteReportResponse createDeleteReportResponse() {
		return new DeleteReportResponse();
	}

	/**
	 * Create an instance of {@link GetStudyDataRequest }
	 * 
	 */
	public GetStudyDataRequest createGetStudyDataRequest() {
		return new GetStudyDataRequest();
	}

	/**
	 * Create an instance of {@link GetStudyDataResponse }
	 * 
	 */
	public GetStudyDataResponse createGetStudyDataResponse() {
		return new GetStudyDataResponse();
	}

	/**
	 * Create an instance of {@link GetInfoRequest }
	 * 
	 */
	public GetInfoRequest createGetInfoRequest() {
		return new GetInfoRequest();
	}

	/**
	 * Create an instance of {@link GetInfoResponse }
	 * 
	 */
	public GetInfoResponse createGetInfoResponse() {
		return new GetInfoResponse();
	}

	/**
	 * Create an instance of {@link GetInfoRecordType }
	 * 
	 */
	public GetInfoRecordType createGetInfoRecordType() {
		return new GetInfoRecordType();
	}

	/**
	 * Create an instance of {@link CreateDicomMediaRequest }
	 * 
	 */
	public CreateDicomMediaRequest createCreateDicomMediaRequest() {
		// TagValuePairType, created just below, supplies the pairs a media request can carry. Each
		// pair is a separate new object.
		return new CreateDicomMediaRequest();
	}

	/**
	 * Create an instance of {@link TagValuePairType }
	 * 
	 */
	public TagValuePairType createTagValuePairType() {
		return new TagValuePairType();
	}

	/**
	 * Create an instance of {@link CreateDicomMediaResponse }
	 * 
	 */
	public CreateDicomMediaResponse createCreateDicomMediaResponse() {
		return new CreateDicomMediaResponse();
	}

	/**
	 * Create an instance of {@link CheckDicomMediaRequest }
	 * 
	 */
	public CheckDicomMediaRequest createCheckDicomMediaRequest() {
		return new CheckDicomMediaRequest();
	}

	/**
	 * Create an instance of {@link CheckDicomMediaResponse }
	 * 
	 */
	public CheckDicomMediaResponse createCheckDicomMediaResponse() {
		return new CheckDicomMediaResponse();
	}

	/**
	 * Create an instance of {@link DeleteDicomMediaRequest }
	 * 
	 */
	public DeleteDicomMediaRequest createDeleteDicomMediaRequest() {
		return new DeleteDicomMediaRequest();
	}

	/**
	 * Create an instance of {@link DeleteDicomMediaResponse }
	 * 
	 */
	public DeleteDicomMediaResponse createDeleteDicomMediaResponse() {
		return new DeleteDicomMediaResponse();
	}

	/**
	 * Create an instance of {@link RetrieveDicomMediaRequest }
	 * 
	 */
	public RetrieveDicomMediaRequest createRetrieveDicomMediaRequest() {
		return new RetrieveDicomMediaRequest();
	}

	/**
	 * Create an instance of {@link RetrieveDicomMediaResponse }
	 * 
	 */
	public RetrieveDicomMediaResponse createRetrieveDicomMediaResponse() {
		return new RetrieveDicomMediaResponse();
	}

	/**
	 * Create an instance of {@link GetStudyInfoRequest }
	 * 
	 */
	public GetStudyInfoRequest createGetStudyInfoRequest() {
		return new GetStudyInfoRequest();
	}

	/**
	 * Create an instance of {@link GetStudyInfoResponse }
	 * 
	 */
	public GetStudyInfoResponse createGetStudyInfoResponse() {
		return new GetStudyInfoResponse();
	}

	/**
	 * Create an instance of {@link StudyInfoContentType }
	 * 
	 */
	public StudyInfoContentType createStudyInfoContentType() {
		return new StudyInfoContentType();
	}

	/**
	 * Create an instance of {@link EditRequest.Options }
	 * 
	 */
	public EditRequest.Options createEditRequestOptions() {
		// EditRequest.Options follows the same standalone pattern as the other Options types.
		return new EditRequest.Options();
	}

	/**
	 * Create an instance of {@link EditResponse }
	 * 
	 */
	public EditResponse createEditResponse() {
		return new EditResponse();
	}

	/**
	 * Create an instance of {@link OperLocationRequest }
	 * 
	 */
	public OperLocationRequest createOperLocationRequest() {
		return new OperLocationRequest();
	}

	/**
	 * Create an instance of {@link OperLocationResponse }
	 * 
	 */
	public OperLocationResponse createOperLocationResponse() {
		return new OperLocationResponse();
	}

	/**
	 * Create an instance of {@link CreateUserRequest }
	 * 
	 */
	public CreateUserRequest createCreateUserRequest() {
		// UserPasswordParametersType is created separately and attached to a user request; a new
		// CreateUserRequest has none.
		return new CreateUserRequest();
	}

	/**
	 * Create an instance of {@link UserRequest }
	 * 
	 */
	public UserRequest createUserRequest() {
		return new UserRequest();
	}

	/**
	 * Create an instance of {@link UserPasswordParametersType }
	 * 
	 */
	public UserPasswordParametersType createUserPasswordParametersType() {
		return new UserPasswordParametersType();
	}

	/**
	 * Create an instance of {@link CreateUserResponse }
	 * 
	 */
	public CreateUserResponse createCreateUserResponse() {
		return new CreateUserResponse();
	}

	/**
	 * Create an instance of {@link UpdateUserRequest }
	 * 
	 */
	public UpdateUserRequest createUpdateUserRequest() {
		return new UpdateUserRequest();
	}

	/**
	 * Create an instance of {@link UpdateUserResponse }
	 * 
	 */
	public UpdateUserResponse createUpdateUserResponse() {
		return new UpdateUserResponse();
	}

	/**
	 * Create an instance of {@link StoreUserRequest }
	 * 
	 */
	public StoreUserRequest createStoreUserRequest() {
		return new StoreUserRequest();
	}

	/**
	 * Create an instance of {@link StoreUserResponse }
	 * 
	 */
	public StoreUserResponse createStoreUserResponse() {
		return new StoreUserResponse();
	}

	/**
	 * Create an instance of {@link DeleteUserRequest }
	 * 
	 */
	public DeleteUserRequest createDeleteUserRequest() {
		return new DeleteUserRequest();
	}

	/**
	 * Create an instance of {@link DeleteUserResponse }
	 * 
	 */
	public DeleteUserResponse createDeleteUserResponse() {
		return new DeleteUserResponse();
	}

	/**
	 * Create an instance of {@link CheckIntegrityRequest }
	 * 
	 */
	public CheckIntegrityRequest createCheckIntegrityRequest() {
		return new CheckIntegrityRequest();
	}

	/**
	 * Create an instance of {@link CheckIntegrityResponse }
	 * 
	 */
	public CheckIntegrityResponse createCheckIntegrityResponse() {
		return new CheckIntegrityResponse();
	}

	/**
	 * Create an instance of {@link DeleteObjectRequest }
	 * 
	 */
	public DeleteObjectRequest createDeleteObjectRequest() {
		return new DeleteObjectRequest();
	}

	/**
	 * Create an instance of {@link DeleteObjectResponse }
	 * 
	 */
	public DeleteObjectResponse createDeleteObjectResponse() {
		return new DeleteObjectResponse();
	}

	/**
	 * Create an instance of {@link AddNoteRequest }
	 * 
	 */
	public AddNoteRequest createAddNoteRequest() {
		return new AddNoteRequest();
	}

	/**
	 * Create an instance of {@link AddNoteResponse }
	 * 
	 */
	public AddNoteResponse createAddNoteResponse() {
		return new AddNoteResponse();
	}

	/**
	 * Create an instance of {@link GetNotesRequest }
	 * 
	 */
	public GetNotesRequest createGetNotesRequest() {
		return new GetNotesRequest();
	}

	/**
	 * Create an instance of {@link GetNotesResponse }
	 * 
	 */
	public GetNotesResponse createGetNotesResponse() {
		return new GetNotesResponse();
	}

	/**
	 * Create an instance of {@link NoteList }
	 * 
	 */
	public NoteList createNoteList() {
		// NoteList starts empty. Individual Note objects come from createNote.
		return new NoteList();
	}

	/**
	 * Create an instance of {@link DeleteNoteRequest }
	 * 
	 */
	public DeleteNoteRequest createDeleteNoteRequest() {
		return new DeleteNoteRequest();
	}

	/**
	 * Create an instance of {@link DeleteNoteResponse }
	 * 
	 */
	public DeleteNoteResponse createDeleteNoteResponse() {
		return new DeleteNoteResponse();
	}

	/**
	 * Create an instance of {@link DeleteStudyRequest.Options }
	 * 
	 */
	public DeleteStudyRequest.Options createDeleteStudyRequestOptions() {
		// DeleteStudyRequest.Options is built separately and then assigned to its request.
		return new DeleteStudyRequest.Options();
	}

	/**
	 * Create an instance of {@link DeleteStudyResponse }
	 * 
	 */
	public DeleteStudyResponse createDeleteStudyResponse() {
		return new DeleteStudyResponse();
	}

	/**
	 * Create an instance of {@link ForwardStudyRequest.Options }
	 * 
	 */
	public ForwardStudyRequest.Options createForwardStudyRequestOptions() {
		// ForwardStudyRequest.Options is built separately and then assigned to its request.
		return new ForwardStudyRequest.Options();
	}

	/**
	 * Create an instance of {@link ForwardStudyResponse }
	 * 
	 */
	public ForwardStudyResponse createForwardStudyResponse() {
		return new ForwardStudyResponse();
	}

	/**
	 * Create an instance of {@link GetFrameInfoRequest }
	 * 
	 */
	public GetFrameInfoRequest createGetFrameInfoRequest() {
		return new GetFrameInfoRequest();
	}

	/**
	 * Create an instance of {@link GetFrameInfoResponse }
	 * 
	 */
	public GetFrameInfoResponse createGetFrameInfoResponse() {
		return new GetFrameInfoResponse();
	}

	/**
	 * Create an instance of {@link FrameInfoContentType }
	 * 
	 */
	public FrameInfoContentType createFrameInfoContentType() {
		return new FrameInfoContentType();
	}

	/**
	 * Create an instance of {@link LoginUserRequest }
	 * 
	 */
	public LoginUserRequest createLoginUserRequest() {
		return new LoginUserRequest();
	}

	/**
	 * Create an instance of {@link LoginUserResponse }
	 * 
	 */
	public LoginUserResponse createLoginUserResponse() {
		return new LoginUserResponse();
	}

	/**
	 * Create an instance of {@link QueryRequest.Options }
	 * 
	 */
	public QueryRequest.Options createQueryRequestOptions() {
		// QueryRequest.Options is built separately; FieldListType, FilterListType and
		// FieldSortModeListType below supply its lists.
		return new QueryRequest.Options();
	}

	/**
	 * Create an instance of {@link FieldListType }
	 * 
	 */
	public FieldListType createFieldListType() {
		return new FieldListType();
	}

	/**
	 * Create an instance of {@link FilterListType }
	 * 
	 */
	public FilterListType createFilterListType() {
		return new FilterListType();
	}

	/**
	 * Create an instance of {@link FieldSortModeListType }
	 * 
	 */
	public FieldSortModeListType createFieldSortModeListType() {
		return new FieldSortModeListType();
	}

	/**
	 * Create an instance of {@link QueryResponse }
	 * 
	 */
	public QueryResponse createQueryResponse() {
		return new QueryResponse();
	}

	/**
	 * Create an instance of {@link RecordListType }
	 * 
	 */
	public RecordListType createRecordListType() {
		return new RecordListType();
	}

	/**
	 * Create an instance of {@link MonitorRequest.Options }
	 * 
	 */
	public MonitorRequest.Options createMonitorRequestOptions() {
		// MonitorRequest.Options is built separately; metrics types follow below.
		return new MonitorRequest.Options();
	}

	/**
	 * Create an instance of {@link MonitorMetrics }
	 * 
	 */
	public MonitorMetrics createMonitorMetrics() {
		return new MonitorMetrics();
	}

	/**
	 * Create an instance of {@link MonitorResponse }
	 * 
	 */
	public MonitorResponse createMonitorResponse() {
		return new MonitorResponse();
	}

	/**
	 * Create an instance of {@link MonitorMetricsList }
	 * 
	 */
	public MonitorMetricsList createMonitorMetricsList() {
		return new MonitorMetricsList();
	}

	/**
	 * Create an instance of {@link StudyQueryRequest.Options }
	 * 
	 */
	public StudyQueryRequest.Options createStudyQueryRequestOptions() {
		// StudyQueryRequest.Options is built separately and then assigned.
		return new StudyQueryRequest.Options();
	}

	/**
	 * Create an instance of {@link StudyQueryResponse }
	 * 
	 */
	public StudyQueryResponse createStudyQueryResponse() {
		return new StudyQueryResponse();
	}

	/**
	 * Create an instance of {@link StudyRecordListType }
	 * 
	 */
	public StudyRecordListType createStudyRecordListType() {
		return new StudyRecordListType();
	}

	/**
	 * Create an instance of {@link PriorRelevancyRequest }
	 * 
	 */
	public PriorRelevancyRequest createPriorRelevancyRequest() {
		return new PriorRelevancyRequest();
	}

	/**
	 * Create an instance of {@link PrepareStudyRequest }
	 * 
	 */
	public PrepareStudyRequest createPrepareStudyRequest() {
		return new PrepareStudyRequest();
	}

	/**
	 * Create an instance of {@link PrepareStudyResponse }
	 * 
	 */
	public PrepareStudyResponse createPrepareStudyResponse() {
		return new PrepareStudyResponse();
	}

	/**
	 * Create an instance of {@link DeleteNotification }
	 * 
	 */
	public DeleteNotification createDeleteNotification() {
		return new DeleteNotification();
	}

	/**
	 * Create an instance of {@link DeleteNotificationResponse }
	 * 
	 */
	public DeleteNotificationResponse createDeleteNotificationResponse() {
		return new DeleteNotificationResponse();
	}

	/**
	 * Create an instance of {@link FieldIDValuePairType }
	 * 
	 */
	public FieldIDValuePairType createFieldIDValuePairType() {
		// The pair types below carry a field ID together with a value, a sort mode or a filter
		// choice. Each call yields an independent empty pair.
		return new FieldIDValuePairType();
	}

	/**
	 * Create an instance of {@link FieldIDSortModePairType }
	 * 
	 */
	public FieldIDSortModePairType createFieldIDSortModePairType() {
		return new FieldIDSortModePairType();
	}

	/**
	 * Create an instance of {@link StudyRecordType }
	 * 
	 */
	public StudyRecordType createStudyRecordType() {
		return new StudyRecordType();
	}

	/**
	 * Create an instance of {@link StudyWithPriorsRecordType }
	 * 
	 */
	public StudyWithPriorsRecordType createStudyWithPriorsRecordType() {
		return new StudyWithPriorsRecordType();
	}

	/**
	 * Create an instance of {@link Note }
	 * 
	 */
	public Note createNote() {
		return new Note();
	}

	/**
	 * Create an instance of {@link FrameType }
	 * 
	 */
	public FrameType createFrameType() {
		return new FrameType();
	}

	/**
	 * Create an instance of {@link PropertyType }
	 * 
	 */
	public PropertyType createPropertyType() {
		return new PropertyType();
	}

	/**
	 * Create an instance of {@link TriggerEventType }
	 * 
	 */
	public TriggerEventType createTriggerEventType() {
		return new TriggerEventType();
	}

	/**
	 * Create an instance of {@link RawFilterType }
	 * 
	 */
	public RawFilterType createRawFilterType() {
		// Raw, search, range and date-time range filters are distinct types. FilterChoiceType is
		// created on its own to hold one of them.
		return new RawFilterType();
	}

	/**
	 * Create an instance of {@link SearchFilterType }
	 * 
	 */
	public SearchFilterType createSearchFilterType() {
		return new SearchFilterType();
	}

	/**
	 * Create an instance of {@link RangeFilterType }
	 * 
	 */
	public RangeFilterType createRangeFilterType() {
		return new RangeFilterType();
	}

	/**
	 * Create an instance of {@link DateTimeRangeFilterType }
	 * 
	 */
	public DateTimeRangeFilterType createDateTimeRangeFilterType() {
		return new DateTimeRangeFilterType();
	}

	/**
	 * Create an instance of {@link FilterChoiceType }
	 * 
	 */
	public FilterChoiceType createFilterChoiceType() {
		return new FilterChoiceType();
	}

	/**
	 * Create an instance of {@link FieldIDFilterChoicePairType }
	 * 
	 */
	public FieldIDFilterChoicePairType createFieldIDFilterChoicePairType() {
		return new FieldIDFilterChoicePairType();
	}

	/**
	 * Create an instance of {@link StudyInfoObjectType }
	 * 
	 */
	public StudyInfoObjectType createStudyInfoObjectType() {
		// The StudyInfoObjType variants below are separate classes, one per kind of object. Pick
		// the one matching the content instead of the generic StudyInfoObjectType where a variant
		// exists.
		return new StudyInfoObjectType();
	}

	/**
	 * Create an instance of {@link StudyInfoObjTypeImage }
	 * 
	 */
	public StudyInfoObjTypeImage createStudyInfoObjTypeImage() {
		return new StudyInfoObjTypeImage();
	}

	/**
	 * Create an instance of {@link StudyInfoObjTypeNonImage }
	 * 
	 */
	public StudyInfoObjTypeNonImage createStudyInfoObjTypeNonImage() {
		return new StudyInfoObjTypeNonImage();
	}

	/**
	 * Create an instance of {@link StudyInfoObjTypePdf }
	 * 
	 */
	public StudyInfoObjTypePdf createStudyInfoObjTypePdf() {
		return new StudyInfoObjTypePdf();
	}

	/**
	 * Create an instance of {@link StudyInfoObjTypeReport }
	 * 
	 */
	public StudyInfoObjTypeReport createStudyInfoObjTypeReport() {
		return new StudyInfoObjTypeReport();
	}

	/**
	 * Create an instance of {@link StudyInfoObjTypeUnknown }
	 * 
	 */
	public StudyInfoObjTypeUnknown createStudyInfoObjTypeUnknown() {
		return new StudyInfoObjTypeUnknown();
	}

	/**
	 * Create an instance of {@link StudyInfoSeriesType }
	 * 
	 */
	public StudyInfoSeriesType createStudyInfoSeriesType() {
		return new StudyInfoSeriesType();
	}

	/**
	 * Create an instance of {@link StudyInfoAttFrameType }
	 * 
	 */
	public StudyInfoAttFrameType createStudyInfoAttFrameType() {
		return new StudyInfoAttFrameType();
	}

	/**
	 * Create an instance of {@link StudyInfoAttFramesType }
	 * 
	 */
	public StudyInfoAttFramesType createStudyInfoAttFramesType() {
		return new StudyInfoAttFramesType();
	}

	/**
	 * Create an instance of {@link StudyInfoAttImageType }
	 * 
	 */
	public StudyInfoAttImageType createStudyInfoAttImageType() {
		return new StudyInfoAttImageType();
	}

	/**
	 * Create an instance of {@link StudyInfoAttDocumentType }
	 * 
	 */
	public StudyInfoAttDocumentType createStudyInfoAttDocumentType() {
		return new StudyInfoAttDocumentType();
	}

	/**
	 * Create an instance of {@link StudyInfoDicomType }
	 * 
	 */
	public StudyInfoDicomType createStudyInfoDicomType() {
		return new StudyInfoDicomType();
	}

	/**
	 * Create an instance of {@link StudyInfoNonDicomType }
	 * 
	 */
	public StudyInfoNonDicomType createStudyInfoNonDicomType() {
		return new StudyInfoNonDicomType();
	}

	/**
	 * Create an instance of {@link StudyInfoStudyType }
	 * 
	 */
	public StudyInfoStudyType createStudyInfoStudyType() {
		return new StudyInfoStudyType();
	}

	/**
	 * Create an instance of {@link DerivationInfoType }
	 * 
	 */
	public DerivationInfoType createDerivationInfoType() {
		return new DerivationInfoType();
	}

	/**
	 * Create an instance of {@link MetricsType }
	 * 
	 */
	public MetricsType createMetricsType() {
		return new MetricsType();
	}

	/**
	 * Create an instance of
	 * {@link ReportRecordType.KeyImage }
	 * 
	 */
	public ReportRecordType.KeyImage createReportRecordTypeKeyImage() {
		// KeyImage is a static nested class of ReportRecordType, created without a record
		// instance. It must be added to a record to be marshalled with it.
		return new ReportRecordType.KeyImage();
	}

	/**
	 * Create an instance of
	 * {@link PriorRelevancyResponse.Study.Prior }
	 * 
	 */
	public PriorRelevancyResponse.Study.Prior createPriorRelevancyResponseStudyPrior() {
		// Prior is nested two levels deep, inside Study inside PriorRelevancyResponse. All of
		// these are static, so no outer instances are needed.
		return new PriorRelevancyResponse.Study.Prior();
	}

	/**
	 * Create an instance of
	 * {@link UserPracticeListType.Replace.Item }
	 * 
	 */
	public UserPracticeListType.Replace.Item createUserPracticeListTypeReplaceItem() {
		// Item instances are nested under Replace or Incremental. They must be added to the
		// matching holder, since an Item from one family is a different type from another family's
		// Item.
		return new UserPracticeListType.Replace.Item();
	}

	/**
	 * Create an instance of
	 * {@link UserPracticeListType.Incremental.Item }
	 * 
	 */
	public UserPracticeListType.Incremental.Item createUserPracticeListTypeIncrementalItem() {
		// Incremental items are a separate class from Replace items even when they share the
		// simple name Item.
		return new UserPracticeListType.Incremental.Item();
	}

	/**
	 * Create an instance of
	 * {@link UserLocationListType.Replace.Item }
	 * 
	 */
	public UserLocationListType.Replace.Item createUserLocationListTypeReplaceItem() {
		return new UserLocationListType.Replace.Item();
	}

	/**
	 * Create an instance of
	 * {@link UserLocationListType.Incremental.Item }
	 * 
	 */
	public UserLocationListType.Incremental.Item createUserLocationListTypeIncrementalItem() {
		return new UserLocationListType.Incremental.Item();
	}

	/**
	 * Create an instance of
	 * {@link UserManagedGroupListType.Replace.Item }
	 * 
	 */
	public UserManagedGroupListType.Replace.Item createUserManagedGroupListTypeReplaceItem() {
		return new UserManagedGroupListType.Replace.Item();
	}

	/**
	 * Create an instance of
	 * {@link UserManagedGroupListType.Incremental.Item }
	 * 
	 */
	public UserManagedGroupListType.Incremental.Item createUserManagedGroupListTypeIncrementalItem() {
		return new UserManagedGroupListType.Incremental.Item();
	}

	/**
	 * Create an instance of
	 * {@link UserGroupListType.Replace.Item }
	 * 
	 */
	public UserGroupListType.Replace.Item createUserGroupListTypeReplaceItem() {
		return new UserGroupListType.Replace.Item();
	}

	/**
	 * Create an instance of
	 * {@link UserGroupListType.Incremental.Item }
	 * 
	 */
	public UserGroupListType.Incremental.Item createUserGroupListTypeIncrementalItem() {
		return new UserGroupListType.Incremental.Item();
	}

	/**
	 * Create an instance of
	 * {@link UserPluginListType.Replace.Item }
	 * 
	 */
	public UserPluginListType.Replace.Item createUserPluginListTypeReplaceItem() {
		return new UserPluginListType.Replace.Item();
	}

	/**
	 * Create an instance of
	 * {@link UserPluginListType.Incremental.Item }
	 * 
	 */
	public UserPluginListType.Incremental.Item createUserPluginListTypeIncrementalItem() {
		return new UserPluginListType.Incremental.Item();
	}

	/**
	 * Create an instance of
	 * {@link UserRightListType.Replace.Item }
	 * 
	 */
	public UserRightListType.Replace.Item createUserRightListTypeReplaceItem() {
		return new UserRightListType.Replace.Item();
	}

	/**
	 * Create an instance of
	 * {@link UserRightListType.Incremental.Item }
	 * 
	 */
	public UserRightListType.Incremental.Item createUserRightListTypeIncrementalItem() {
		return new UserRightListType.Incremental.Item();
	}

	/**
	 * Create an instance of
	 * {@link InstanceIdentifierType.PartOfStudy }
	 * 
	 */
	public InstanceIdentifierType.PartOfStudy createInstanceIdentifierTypePartOfStudy() {
		// PartOfStudy is a static nested class of InstanceIdentifierType, created without an
		// identifier instance and attached by the caller.
		return new InstanceIdentifierType.PartOfStudy();
	}

}
