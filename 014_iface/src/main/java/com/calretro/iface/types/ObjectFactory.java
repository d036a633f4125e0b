package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Registry that JAXB scans to learn every type in this package and how to build it. Each factory
 * method must return a fresh instance, because unmarshalling fills the object it gets back in
 * place. A type left out of this registry, and not reached from a bound root class, cannot be
 * bound from this package alone.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * JAXB instantiates the registry reflectively, so this public no-argument constructor has to
     * stay.
     */
    public ObjectFactory() {
    }

    /**
     * @return a new instance of {@link ReportRequest}
     */
    public ReportRequest createReportRequest() {
        // Root element class. Its factory method lets code build a request to marshal without
        // calling the constructor directly.
        return new ReportRequest();
    }

    /**
     * @return a new instance of {@link DeleteReportRequest}
     */
    public DeleteReportRequest createDeleteReportRequest() {
        return new DeleteReportRequest();
    }

    /**
     * @return a new instance of {@link EditRequest}
     */
    public EditRequest createEditRequest() {
        return new EditRequest();
    }

    /**
     * @return a new instance of {@link DeleteStudyRequest}
     */
    public DeleteStudyRequest createDeleteStudyRequest() {
        return new DeleteStudyRequest();
    }

    /**
     * @return a new instance of {@link ForwardStudyRequest}
     */
    public ForwardStudyRequest createForwardStudyRequest() {
        return new ForwardStudyRequest();
    }

    /**
     * @return a new instance of {@link QueryRequest}
     */
    public QueryRequest createQueryRequest() {
        return new QueryRequest();
    }

    /**
     * @return a new instance of {@link MonitorRequest}
     */
    public MonitorRequest createMonitorRequest() {
        return new MonitorRequest();
    }

    /**
     * @return a new instance of {@link StudyQueryRequest}
     */
    public StudyQueryRequest createStudyQueryRequest() {
        return new StudyQueryRequest();
    }

    /**
     * @return a new instance of {@link PriorRelevancyResponse}
     */
    public PriorRelevancyResponse createPriorRelevancyResponse() {
        // Outer type whose nested Study and Study.Prior classes have their own factory methods
        // further down. Nested classes are registered one by one, not through their enclosing
        // class.
        return new PriorRelevancyResponse();
    }

    /**
     * @return a new instance of {@link ReportRecordType}
     */
    public ReportRecordType createReportRecordType() {
        return new ReportRecordType();
    }

    /**
     * @return a new instance of {@link PriorRelevancyResponse.Study}
     */
    public PriorRelevancyResponse.Study createPriorRelevancyResponseStudy() {
        // Nested static class. The method name joins the outer and inner names so it cannot clash
        // with a top-level type of the same simple name.
        return new PriorRelevancyResponse.Study();
    }

    /**
     * @return a new instance of {@link UserPracticeListType}
     */
    public UserPracticeListType createUserPracticeListType() {
        // Each user list type pairs a Replace and an Incremental nested form, each holding Item
        // entries. All three levels are registered, so either form can be unmarshalled.
        return new UserPracticeListType();
    }

    /**
     * @return a new instance of {@link UserPracticeListType.Replace}
     */
    public UserPracticeListType.Replace createUserPracticeListTypeReplace() {
        // Replace variant of the practice list. Its Item class is registered near the end of this
        // factory.
        return new UserPracticeListType.Replace();
    }

    /**
     * @return a new instance of {@link UserPracticeListType.Incremental}
     */
    public UserPracticeListType.Incremental createUserPracticeListTypeIncremental() {
        // Incremental variant of the practice list. It is kept apart from Replace so the two carry
        // distinct XML shapes.
        return new UserPracticeListType.Incremental();
    }

    /**
     * @return a new instance of {@link UserLocationListType}
     */
    public UserLocationListType createUserLocationListType() {
        return new UserLocationListType();
    }

    /**
     * @return a new instance of {@link UserLocationListType.Replace}
     */
    public UserLocationListType.Replace createUserLocationListTypeReplace() {
        return new UserLocationListType.Replace();
    }

    /**
     * @return a new instance of {@link UserLocationListType.Incremental}
     */
    public UserLocationListType.Incremental createUserLocationListTypeIncremental() {
        return new UserLocationListType.Incremental();
    }

    /**
     * @return a new instance of {@link UserManagedGroupListType}
     */
    public UserManagedGroupListType createUserManagedGroupListType() {
        return new UserManagedGroupListType();
    }

    /**
     * @return a new instance of {@link UserManagedGroupListType.Replace}
     */
    public UserManagedGroupListType.Replace createUserManagedGroupListTypeReplace() {
        return new UserManagedGroupListType.Replace();
    }

    /**
     * @return a new instance of {@link UserManagedGroupListType.Incremental}
     */
    public UserManagedGroupListType.Incremental createUserManagedGroupListTypeIncremental() {
        return new UserManagedGroupListType.Incremental();
    }

    /**
     * @return a new instance of {@link UserGroupListType}
     */
    public UserGroupListType createUserGroupListType() {
        return new UserGroupListType();
    }

    /**
     * @return a new instance of {@link UserGroupListType.Replace}
     */
    public UserGroupListType.Replace createUserGroupListTypeReplace() {
        return new UserGroupListType.Replace();
    }

    /**
     * @return a new instance of {@link UserGroupListType.Incremental}
     */
    public UserGroupListType.Incremental createUserGroupListTypeIncremental() {
        return new UserGroupListType.Incremental();
    }

    /**
     * @return a new instance of {@link UserPluginListType}
     */
    public UserPluginListType createUserPluginListType() {
        return new UserPluginListType();
    }

    /**
     * @return a new instance of {@link UserPluginListType.Replace}
     */
    public UserPluginListType.Replace createUserPluginListTypeReplace() {
        return new UserPluginListType.Replace();
    }

    /**
     * @return a new instance of {@link UserPluginListType.Incremental}
     */
    public UserPluginListType.Incremental createUserPluginListTypeIncremental() {
        return new UserPluginListType.Incremental();
    }

    /**
     * @return a new instance of {@link UserRightListType}
     */
    public UserRightListType createUserRightListType() {
        return new UserRightListType();
    }

    /**
     * @return a new instance of {@link UserRightListType.Replace}
     */
    public UserRightListType.Replace createUserRightListTypeReplace() {
        return new UserRightListType.Replace();
    }

    /**
     * @return a new instance of {@link UserRightListType.Incremental}
     */
    public UserRightListType.Incremental createUserRightListTypeIncremental() {
        return new UserRightListType.Incremental();
    }

    /**
     * @return a new instance of {@link InstanceIdentifierType}
     */
    public InstanceIdentifierType createInstanceIdentifierType() {
        return new InstanceIdentifierType();
    }

    /**
     * @return a new instance of {@link RequestBase}
     */
    public RequestBase createRequestBase() {
        // RequestBase has a factory method of its own, so it can be bound as a standalone type as
        // well as serving as a base.
        return new RequestBase();
    }

    /**
     * @return a new instance of {@link MessageContextType}
     */
    public MessageContextType createMessageContextType() {
        return new MessageContextType();
    }

    /**
     * @return a new instance of {@link GenericResponse}
     */
    public GenericResponse createGenericResponse() {
        // GenericResponse is the base of several empty response classes, such as
        // OperLocationResponse and OrderResponse, which add no fields of their own.
        return new GenericResponse();
    }

    /**
     * @return a new instance of {@link ErrorList}
     */
    public ErrorList createErrorList() {
        return new ErrorList();
    }

    /**
     * @return a new instance of {@link WarningList}
     */
    public WarningList createWarningList() {
        return new WarningList();
    }

    /**
     * @return a new instance of {@link FieldListType}
     */
    public FieldListType createFieldListType() {
        return new FieldListType();
    }

    /**
     * @return a new instance of {@link FilterListType}
     */
    public FilterListType createFilterListType() {
        return new FilterListType();
    }

    /**
     * @return a new instance of {@link FieldSortModeListType}
     */
    public FieldSortModeListType createFieldSortModeListType() {
        return new FieldSortModeListType();
    }

    /**
     * @return a new instance of {@link RecordListType}
     */
    public RecordListType createRecordListType() {
        return new RecordListType();
    }

    /**
     * @return a new instance of {@link OrderRequest}
     */
    public OrderRequest createOrderRequest() {
        return new OrderRequest();
    }

    /**
     * @return a new instance of {@link RecordType}
     */
    public RecordType createRecordType() {
        return new RecordType();
    }

    /**
     * @return a new instance of {@link CodedEntry}
     */
    public CodedEntry createCodedEntry() {
        return new CodedEntry();
    }

    /**
     * @return a new instance of {@link OrderResponse}
     */
    public OrderResponse createOrderResponse() {
        return new OrderResponse();
    }

    /**
     * @return a new instance of {@link OrderNotification}
     */
    public OrderNotification createOrderNotification() {
        return new OrderNotification();
    }

    /**
     * @return a new instance of {@link DerivationHistoryType}
     */
    public DerivationHistoryType createDerivationHistoryType() {
        return new DerivationHistoryType();
    }

    /**
     * @return a new instance of {@link NotificationContextType}
     */
    public NotificationContextType createNotificationContextType() {
        return new NotificationContextType();
    }

    /**
     * @return a new instance of {@link OrderNotificationResponse}
     */
    public OrderNotificationResponse createOrderNotificationResponse() {
        return new OrderNotificationResponse();
    }

    /**
     * @return a new instance of {@link NotificationResponseType}
     */
    public NotificationResponseType createNotificationResponseType() {
        // NotificationResponseType is the base of OrderNotificationResponse.
        return new NotificationResponseType();
    }

    /**
     * @return a new instance of {@link ReportRequest.Options}
     */
    public ReportRequest.Options createReportRequestOptions() {
        // Request Options classes are nested, so each one is registered here next to the response
        // of the same operation.
        return new ReportRequest.Options();
    }

    /**
     * @return a new instance of {@link ReportResponse}
     */
    public ReportResponse createReportResponse() {
        return new ReportResponse();
    }

    /**
     * @return a new instance of {@link ReportNotification}
     */
    public ReportNotification createReportNotification() {
        return new ReportNotification();
    }

    /**
     * @return a new instance of {@link ReportNotificationResponse}
     */
    public ReportNotificationResponse createReportNotificationResponse() {
        return new ReportNotificationResponse();
    }

    /**
     * @return a new instance of {@link DeleteReportRequest.Options}
     */
    public DeleteReportRequest.Options createDeleteReportRequestOptions() {
        return new DeleteReportRequest.Options();
    }

    /**
     * @return a new instance of {@link DeleteReportResponse}
     */
    public DeleteReportResponse createDeleteReportResponse() {
        return new DeleteReportResponse();
    }

    /**
     * @return a new instance of {@link GetStudyDataRequest}
     */
    public GetStudyDataRequest createGetStudyDataRequest() {
        return new GetStudyDataRequest();
    }

    /**
     * @return a new instance of {@link GetStudyDataResponse}
     */
    public GetStudyDataResponse createGetStudyDataResponse() {
        return new GetStudyDataResponse();
    }

    /**
     * @return a new instance of {@link ReportRecordListType}
     */
    public ReportRecordListType createReportRecordListType() {
        return new ReportRecordListType();
    }

    /**
     * @return a new instance of {@link GetInfoRequest}
     */
    public GetInfoRequest createGetInfoRequest() {
        return new GetInfoRequest();
    }

    /**
     * @return a new instance of {@link GetInfoResponse}
     */
    public GetInfoResponse createGetInfoResponse() {
        return new GetInfoResponse();
    }

    /**
     * @return a new instance of {@link GetInfoRecordType}
     */
    public GetInfoRecordType createGetInfoRecordType() {
        return new GetInfoRecordType();
    }

    /**
     * @return a new instance of {@link CreateDicomMediaRequest}
     */
    public CreateDicomMediaRequest createCreateDicomMediaRequest() {
        return new CreateDicomMediaRequest();
    }

    /**
     * @return a new instance of {@link TagValuePairType}
     */
    public TagValuePairType createTagValuePairType() {
        return new TagValuePairType();
    }

    /**
     * @return a new instance of {@link CreateDicomMediaResponse}
     */
    public CreateDicomMediaResponse createCreateDicomMediaResponse() {
        return new CreateDicomMediaResponse();
    }

    /**
     * @return a new instance of {@link CheckDicomMediaRequest}
     */
    public CheckDicomMediaRequest createCheckDicomMediaRequest() {
        return new CheckDicomMediaRequest();
    }

    /**
     * @return a new instance of {@link CheckDicomMediaResponse}
     */
    public CheckDicomMediaResponse createCheckDicomMediaResponse() {
        return new CheckDicomMediaResponse();
    }

    /**
     * @return a new instance of {@link DeleteDicomMediaRequest}
     */
    public DeleteDicomMediaRequest createDeleteDicomMediaRequest() {
        return new DeleteDicomMediaRequest();
    }

    /**
     * @return a new instance of {@link DeleteDicomMediaResponse}
     */
    public DeleteDicomMediaResponse createDeleteDicomMediaResponse() {
        return new DeleteDicomMediaResponse();
    }

    /**
     * @return a new instance of {@link RetrieveDicomMediaRequest}
     */
    public RetrieveDicomMediaRequest createRetrieveDicomMediaRequest() {
        return new RetrieveDicomMediaRequest();
    }

    /**
     * @return a new instance of {@link RetrieveDicomMediaResponse}
     */
    public RetrieveDicomMediaResponse createRetrieveDicomMediaResponse() {
        return new RetrieveDicomMediaResponse();
    }

    /**
     * @return a new instance of {@link GetStudyInfoRequest}
     */
    public GetStudyInfoRequest createGetStudyInfoRequest() {
        return new GetStudyInfoRequest();
    }

    /**
     * @return a new instance of {@link GetStudyInfoResponse}
     */
    public GetStudyInfoResponse createGetStudyInfoResponse() {
        return new GetStudyInfoResponse();
    }

    /**
     * @return a new instance of {@link StudyInfoContentType}
     */
    public StudyInfoContentType createStudyInfoContentType() {
        return new StudyInfoContentType();
    }

    /**
     * @return a new instance of {@link EditRequest.Options}
     */
    public EditRequest.Options createEditRequestOptions() {
        return new EditRequest.Options();
    }

    /**
     * @return a new instance of {@link EditResponse}
     */
    public EditResponse createEditResponse() {
        return new EditResponse();
    }

    /**
     * @return a new instance of {@link OperLocationRequest}
     */
    public OperLocationRequest createOperLocationRequest() {
        return new OperLocationRequest();
    }

    /**
     * @return a new instance of {@link OperLocationResponse}
     */
    public OperLocationResponse createOperLocationResponse() {
        return new OperLocationResponse();
    }

    /**
     * @return a new instance of {@link CreateUserRequest}
     */
    public CreateUserRequest createCreateUserRequest() {
        return new CreateUserRequest();
    }

    /**
     * @return a new instance of {@link UserRequest}
     */
    public UserRequest createUserRequest() {
        return new UserRequest();
    }

    /**
     * @return a new instance of {@link UserPasswordParametersType}
     */
    public UserPasswordParametersType createUserPasswordParametersType() {
        return new UserPasswordParametersType();
    }

    /**
     * @return a new instance of {@link CreateUserResponse}
     */
    public CreateUserResponse createCreateUserResponse() {
        return new CreateUserResponse();
    }

    /**
     * @return a new instance of {@link UpdateUserRequest}
     */
    public UpdateUserRequest createUpdateUserRequest() {
        return new UpdateUserRequest();
    }

    /**
     * @return a new instance of {@link UpdateUserResponse}
     */
    public UpdateUserResponse createUpdateUserResponse() {
        return new UpdateUserResponse();
    }

    /**
     * @return a new instance of {@link StoreUserRequest}
     */
    public StoreUserRequest createStoreUserRequest() {
        return new StoreUserRequest();
    }

    /**
     * @return a new instance of {@link StoreUserResponse}
     */
    public StoreUserResponse createStoreUserResponse() {
        return new StoreUserResponse();
    }

    /**
     * @return a new instance of {@link DeleteUserRequest}
     */
    public DeleteUserRequest createDeleteUserRequest() {
        return new DeleteUserRequest();
    }

    /**
     * @return a new instance of {@link DeleteUserResponse}
     */
    public DeleteUserResponse createDeleteUserResponse() {
        return new DeleteUserResponse();
    }

    /**
     * @return a new instance of {@link CheckIntegrityRequest}
     */
    public CheckIntegrityRequest createCheckIntegrityRequest() {
        return new CheckIntegrityRequest();
    }

    /**
     * @return a new instance of {@link CheckIntegrityResponse}
     */
    public CheckIntegrityResponse createCheckIntegrityResponse() {
        return new CheckIntegrityResponse();
    }

    /**
     * @return a new instance of {@link DeleteObjectRequest}
     */
    public DeleteObjectRequest createDeleteObjectRequest() {
        return new DeleteObjectRequest();
    }

    /**
     * @return a new instance of {@link DeleteObjectResponse}
     */
    public DeleteObjectResponse createDeleteObjectResponse() {
        return new DeleteObjectResponse();
    }

    /**
     * @return a new instance of {@link AddNoteRequest}
     */
    public AddNoteRequest createAddNoteRequest() {
        return new AddNoteRequest();
    }

    /**
     * @return a new instance of {@link AddNoteResponse}
     */
    public AddNoteResponse createAddNoteResponse() {
        return new AddNoteResponse();
    }

    /**
     * @return a new instance of {@link GetNotesRequest}
     */
    public GetNotesRequest createGetNotesRequest() {
        return new GetNotesRequest();
    }

    /**
     * @return a new instance of {@link GetNotesResponse}
     */
    public GetNotesResponse createGetNotesResponse() {
        return new GetNotesResponse();
    }

    /**
     * @return a new instance of {@link NoteList}
     */
    public NoteList createNoteList() {
        return new NoteList();
    }

    /**
     * @return a new instance of {@link DeleteNoteRequest}
     */
    public DeleteNoteRequest createDeleteNoteRequest() {
        return new DeleteNoteRequest();
    }

    /**
     * @return a new instance of {@link DeleteNoteResponse}
     */
    public DeleteNoteResponse createDeleteNoteResponse() {
        return new DeleteNoteResponse();
    }

    /**
     * @return a new instance of {@link DeleteStudyRequest.Options}
     */
    public DeleteStudyRequest.Options createDeleteStudyRequestOptions() {
        return new DeleteStudyRequest.Options();
    }

    /**
     * @return a new instance of {@link DeleteStudyResponse}
     */
    public DeleteStudyResponse createDeleteStudyResponse() {
        return new DeleteStudyResponse();
    }

    /**
     * @return a new instance of {@link ForwardStudyRequest.Options}
     */
    public ForwardStudyRequest.Options createForwardStudyRequestOptions() {
        return new ForwardStudyRequest.Options();
    }

    /**
     * @return a new instance of {@link ForwardStudyResponse}
     */
    public ForwardStudyResponse createForwardStudyResponse() {
        return new ForwardStudyResponse();
    }

    /**
     * @return a new instance of {@link GetFrameInfoRequest}
     */
    public GetFrameInfoRequest createGetFrameInfoRequest() {
        return new GetFrameInfoRequest();
    }

    /**
     * @return a new instance of {@link GetFrameInfoResponse}
     */
    public GetFrameInfoResponse createGetFrameInfoResponse() {
        return new GetFrameInfoResponse();
    }

    /**
     * @return a new instance of {@link FrameInfoContentType}
     */
    public FrameInfoContentType createFrameInfoContentType() {
        return new FrameInfoContentType();
    }

    /**
     * @return a new instance of {@link LoginUserRequest}
     */
    public LoginUserRequest createLoginUserRequest() {
        return new LoginUserRequest();
    }

    /**
     * @return a new instance of {@link LoginUserResponse}
     */
    public LoginUserResponse createLoginUserResponse() {
        return new LoginUserResponse();
    }

    /**
     * @return a new instance of {@link QueryRequest.Options}
     */
    public QueryRequest.Options createQueryRequestOptions() {
        return new QueryRequest.Options();
    }

    /**
     * @return a new instance of {@link QueryResponse}
     */
    public QueryResponse createQueryResponse() {
        return new QueryResponse();
    }

    /**
     * @return a new instance of {@link MonitorRequest.Options}
     */
    public MonitorRequest.Options createMonitorRequestOptions() {
        return new MonitorRequest.Options();
    }

    /**
     * @return a new instance of {@link MonitorMetrics}
     */
    public MonitorMetrics createMonitorMetrics() {
        return new MonitorMetrics();
    }

    /**
     * @return a new instance of {@link MonitorResponse}
     */
    public MonitorResponse createMonitorResponse() {
        return new MonitorResponse();
    }

    /**
     * @return a new instance of {@link MonitorMetricsList}
     */
    public MonitorMetricsList createMonitorMetricsList() {
        return new MonitorMetricsList();
    }

    /**
     * @return a new instance of {@link StudyQueryRequest.Options}
     */
    public StudyQueryRequest.Options createStudyQueryRequestOptions() {
        return new StudyQueryRequest.Options();
    }

    /**
     * @return a new instance of {@link StudyQueryResponse}
     */
    public StudyQueryResponse createStudyQueryResponse() {
        return new StudyQueryResponse();
    }

    /**
     * @return a new instance of {@link StudyRecordListType}
     */
    public StudyRecordListType createStudyRecordListType() {
        return new StudyRecordListType();
    }

    /**
     * @return a new instance of {@link PriorRelevancyRequest}
     */
    public PriorRelevancyRequest createPriorRelevancyRequest() {
        return new PriorRelevancyRequest();
    }

    /**
     * @return a new instance of {@link PrepareStudyRequest}
     */
    public PrepareStudyRequest createPrepareStudyRequest() {
        return new PrepareStudyRequest();
    }

    /**
     * @return a new instance of {@link PrepareStudyResponse}
     */
    public PrepareStudyResponse createPrepareStudyResponse() {
        return new PrepareStudyResponse();
    }

    /**
     * @return a new instance of {@link DeleteNotification}
     */
    public DeleteNotification createDeleteNotification() {
        return new DeleteNotification();
    }

    /**
     * @return a new instance of {@link DeleteNotificationResponse}
     */
    public DeleteNotificationResponse createDeleteNotificationResponse() {
        return new DeleteNotificationResponse();
    }

    /**
     * @return a new instance of {@link FieldIDValuePairType}
     */
    public FieldIDValuePairType createFieldIDValuePairType() {
        return new FieldIDValuePairType();
    }

    /**
     * @return a new instance of {@link FieldIDSortModePairType}
     */
    public FieldIDSortModePairType createFieldIDSortModePairType() {
        return new FieldIDSortModePairType();
    }

    /**
     * @return a new instance of {@link StudyRecordType}
     */
    public StudyRecordType createStudyRecordType() {
        return new StudyRecordType();
    }

    /**
     * @return a new instance of {@link StudyWithPriorsRecordType}
     */
    public StudyWithPriorsRecordType createStudyWithPriorsRecordType() {
        return new StudyWithPriorsRecordType();
    }

    /**
     * @return a new instance of {@link Note}
     */
    public Note createNote() {
        return new Note();
    }

    /**
     * @return a new instance of {@link FrameType}
     */
    public FrameType createFrameType() {
        return new FrameType();
    }

    /**
     * @return a new instance of {@link PropertyType}
     */
    public PropertyType createPropertyType() {
        return new PropertyType();
    }

    /**
     * @return a new instance of {@link TriggerEventType}
     */
    public TriggerEventType createTriggerEventType() {
        return new TriggerEventType();
    }

    /**
     * @return a new instance of {@link RawFilterType}
     */
    public RawFilterType createRawFilterType() {
        return new RawFilterType();
    }

    /**
     * @return a new instance of {@link SearchFilterType}
     */
    public SearchFilterType createSearchFilterType() {
        return new SearchFilterType();
    }

    /**
     * @return a new instance of {@link RangeFilterType}
     */
    public RangeFilterType createRangeFilterType() {
        return new RangeFilterType();
    }

    /**
     * @return a new instance of {@link DateTimeRangeFilterType}
     */
    public DateTimeRangeFilterType createDateTimeRangeFilterType() {
        return new DateTimeRangeFilterType();
    }

    /**
     * @return a new instance of {@link FilterChoiceType}
     */
    public FilterChoiceType createFilterChoiceType() {
        return new FilterChoiceType();
    }

    /**
     * @return a new instance of {@link FieldIDFilterChoicePairType}
     */
    public FieldIDFilterChoicePairType createFieldIDFilterChoicePairType() {
        return new FieldIDFilterChoicePairType();
    }

    /**
     * @return a new instance of {@link StudyInfoObjectType}
     */
    public StudyInfoObjectType createStudyInfoObjectType() {
        return new StudyInfoObjectType();
    }

    /**
     * @return a new instance of {@link StudyInfoObjTypeImage}
     */
    public StudyInfoObjTypeImage createStudyInfoObjTypeImage() {
        // The StudyInfoObjType variants come as separate classes: Image, NonImage, Pdf, Report and
        // Unknown. Each one needs its own entry here to be bound from this package.
        return new StudyInfoObjTypeImage();
    }

    /**
     * @return a new instance of {@link StudyInfoObjTypeNonImage}
     */
    public StudyInfoObjTypeNonImage createStudyInfoObjTypeNonImage() {
        return new StudyInfoObjTypeNonImage();
    }

    /**
     * @return a new instance of {@link StudyInfoObjTypePdf}
     */
    public StudyInfoObjTypePdf createStudyInfoObjTypePdf() {
        return new StudyInfoObjTypePdf();
    }

    /**
     * @return a new instance of {@link StudyInfoObjTypeReport}
     */
    public StudyInfoObjTypeReport createStudyInfoObjTypeReport() {
        return new StudyInfoObjTypeReport();
    }

    /**
     * @return a new instance of {@link StudyInfoObjTypeUnknown}
     */
    public StudyInfoObjTypeUnknown createStudyInfoObjTypeUnknown() {
        return new StudyInfoObjTypeUnknown();
    }

    /**
     * @return a new instance of {@link StudyInfoSeriesType}
     */
    public StudyInfoSeriesType createStudyInfoSeriesType() {
        return new StudyInfoSeriesType();
    }

    /**
     * @return a new instance of {@link StudyInfoAttFrameType}
     */
    public StudyInfoAttFrameType createStudyInfoAttFrameType() {
        return new StudyInfoAttFrameType();
    }

    /**
     * @return a new instance of {@link StudyInfoAttFramesType}
     */
    public StudyInfoAttFramesType createStudyInfoAttFramesType() {
        return new StudyInfoAttFramesType();
    }

    /**
     * @return a new instance of {@link StudyInfoAttImageType}
     */
    public StudyInfoAttImageType createStudyInfoAttImageType() {
        return new StudyInfoAttImageType();
    }

    /**
     * @return a new instance of {@link StudyInfoAttDocumentType}
     */
    public StudyInfoAttDocumentType createStudyInfoAttDocumentType() {
        return new StudyInfoAttDocumentType();
    }

    /**
     * @return a new instance of {@link StudyInfoDicomType}
     */
    public StudyInfoDicomType createStudyInfoDicomType() {
        return new StudyInfoDicomType();
    }

    /**
     * @return a new instance of {@link StudyInfoNonDicomType}
     */
    public StudyInfoNonDicomType createStudyInfoNonDicomType() {
        return new StudyInfoNonDicomType();
    }

    /**
     * @return a new instance of {@link StudyInfoStudyType}
     */
    public StudyInfoStudyType createStudyInfoStudyType() {
        return new StudyInfoStudyType();
    }

    /**
     * @return a new instance of {@link DerivationInfoType}
     */
    public DerivationInfoType createDerivationInfoType() {
        return new DerivationInfoType();
    }

    /**
     * @return a new instance of {@link MetricsType}
     */
    public MetricsType createMetricsType() {
        return new MetricsType();
    }

    /**
     * @return a new instance of {@link ReportRecordType.KeyImage}
     */
    public ReportRecordType.KeyImage createReportRecordTypeKeyImage() {
        // Doubly nested classes, KeyImage and Prior below, keep the full outer path in the method
        // name to stay unique.
        return new ReportRecordType.KeyImage();
    }

    /**
     * @return a new instance of {@link PriorRelevancyResponse.Study.Prior}
     */
    public PriorRelevancyResponse.Study.Prior createPriorRelevancyResponseStudyPrior() {
        // Nested two levels deep inside PriorRelevancyResponse.
        return new PriorRelevancyResponse.Study.Prior();
    }

    /**
     * @return a new instance of {@link UserPracticeListType.Replace.Item}
     */
    public UserPracticeListType.Replace.Item createUserPracticeListTypeReplaceItem() {
        // The Item classes for the Replace and Incremental lists follow. Removing any one of them
        // stops that element from being built through this registry.
        return new UserPracticeListType.Replace.Item();
    }

    /**
     * @return a new instance of {@link UserPracticeListType.Incremental.Item}
     */
    public UserPracticeListType.Incremental.Item createUserPracticeListTypeIncrementalItem() {
        return new UserPracticeListType.Incremental.Item();
    }

    /**
     * @return a new instance of {@link UserLocationListType.Replace.Item}
     */
    public UserLocationListType.Replace.Item createUserLocationListTypeReplaceItem() {
        return new UserLocationListType.Replace.Item();
    }

    /**
     * @return a new instance of {@link UserLocationListType.Incremental.Item}
     */
    public UserLocationListType.Incremental.Item createUserLocationListTypeIncrementalItem() {
        return new UserLocationListType.Incremental.Item();
    }

    /**
     * @return a new instance of {@link UserManagedGroupListType.Replace.Item}
     */
    public UserManagedGroupListType.Replace.Item createUserManagedGroupListTypeReplaceItem() {
        return new UserManagedGroupListType.Replace.Item();
    }

    /**
     * @return a new instance of {@link UserManagedGroupListType.Incremental.Item}
     */
    public UserManagedGroupListType.Incremental.Item createUserManagedGroupListTypeIncrementalItem() {
        return new UserManagedGroupListType.Incremental.Item();
    }

    /**
     * @return a new instance of {@link UserGroupListType.Replace.Item}
     */
    public UserGroupListType.Replace.Item createUserGroupListTypeReplaceItem() {
        return new UserGroupListType.Replace.Item();
    }

    /**
     * @return a new instance of {@link UserGroupListType.Incremental.Item}
     */
    public UserGroupListType.Incremental.Item createUserGroupListTypeIncrementalItem() {
        return new UserGroupListType.Incremental.Item();
    }

    /**
     * @return a new instance of {@link UserPluginListType.Replace.Item}
     */
    public UserPluginListType.Replace.Item createUserPluginListTypeReplaceItem() {
        return new UserPluginListType.Replace.Item();
    }

    /**
     * @return a new instance of {@link UserPluginListType.Incremental.Item}
     */
    public UserPluginListType.Incremental.Item createUserPluginListTypeIncrementalItem() {
        return new UserPluginListType.Incremental.Item();
    }

    /**
     * @return a new instance of {@link UserRightListType.Replace.Item}
     */
    public UserRightListType.Replace.Item createUserRightListTypeReplaceItem() {
        return new UserRightListType.Replace.Item();
    }

    /**
     * @return a new instance of {@link UserRightListType.Incremental.Item}
     */
    public UserRightListType.Incremental.Item createUserRightListTypeIncrementalItem() {
        return new UserRightListType.Incremental.Item();
    }

    /**
     * @return a new instance of {@link InstanceIdentifierType.PartOfStudy}
     */
    public InstanceIdentifierType.PartOfStudy createInstanceIdentifierTypePartOfStudy() {
        // Nested in InstanceIdentifierType. This is the last entry, so new types can be appended
        // after it.
        return new InstanceIdentifierType.PartOfStudy();
    }

}
