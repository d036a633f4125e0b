package com.calretro.iface.wormhole;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.calretro.iface.wormhole package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.calretro.iface.wormhole
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ValidateRequest }
     * 
     */
    public ValidateRequest createValidateRequest() {
        return new ValidateRequest();
    }

    /**
     * Create an instance of {@link ImportStudiesRequest }
     * 
     */
    public ImportStudiesRequest createImportStudiesRequest() {
        return new ImportStudiesRequest();
    }

    /**
     * Create an instance of {@link ImportStudiesResponse }
     * 
     */
    public ImportStudiesResponse createImportStudiesResponse() {
        return new ImportStudiesResponse();
    }

    /**
     * Create an instance of {@link RequestBase }
     * 
     */
    public RequestBase createRequestBase() {
        return new RequestBase();
    }

    /**
     * Create an instance of {@link ValidateRequest.MountPoints }
     * 
     */
    public ValidateRequest.MountPoints createValidateRequestMountPoints() {
        return new ValidateRequest.MountPoints();
    }

    /**
     * Create an instance of {@link ValidateResponse }
     * 
     */
    public ValidateResponse createValidateResponse() {
        return new ValidateResponse();
    }

    /**
     * Create an instance of {@link ResponseBase }
     * 
     */
    public ResponseBase createResponseBase() {
        return new ResponseBase();
    }

    /**
     * Create an instance of {@link StoreDicomObjectRequest }
     * 
     */
    public StoreDicomObjectRequest createStoreDicomObjectRequest() {
        return new StoreDicomObjectRequest();
    }

    /**
     * Create an instance of {@link StoreDicomObjectResponse }
     * 
     */
    public StoreDicomObjectResponse createStoreDicomObjectResponse() {
        return new StoreDicomObjectResponse();
    }

    /**
     * Create an instance of {@link TransactionTestRequest }
     * 
     */
    public TransactionTestRequest createTransactionTestRequest() {
        return new TransactionTestRequest();
    }

    /**
     * Create an instance of {@link TransactionTestResponse }
     * 
     */
    public TransactionTestResponse createTransactionTestResponse() {
        return new TransactionTestResponse();
    }

    /**
     * Create an instance of {@link RepohandlerCallbackRequest }
     * 
     */
    public RepohandlerCallbackRequest createRepohandlerCallbackRequest() {
        return new RepohandlerCallbackRequest();
    }

    /**
     * Create an instance of {@link RepohandlerCallbackResponse }
     * 
     */
    public RepohandlerCallbackResponse createRepohandlerCallbackResponse() {
        return new RepohandlerCallbackResponse();
    }

    /**
     * Create an instance of {@link DeleteStudyRequest }
     * 
     */
    public DeleteStudyRequest createDeleteStudyRequest() {
        return new DeleteStudyRequest();
    }

    /**
     * Create an instance of {@link DeleteStudyResponse }
     * 
     */
    public DeleteStudyResponse createDeleteStudyResponse() {
        return new DeleteStudyResponse();
    }

    /**
     * Create an instance of {@link CleanupObjectRequest }
     * 
     */
    public CleanupObjectRequest createCleanupObjectRequest() {
        return new CleanupObjectRequest();
    }

    /**
     * Create an instance of {@link CleanupObjectResponse }
     * 
     */
    public CleanupObjectResponse createCleanupObjectResponse() {
        return new CleanupObjectResponse();
    }

    /**
     * Create an instance of {@link CleanupStudyRequest }
     * 
     */
    public CleanupStudyRequest createCleanupStudyRequest() {
        return new CleanupStudyRequest();
    }

    /**
     * Create an instance of {@link CleanupStudyResponse }
     * 
     */
    public CleanupStudyResponse createCleanupStudyResponse() {
        return new CleanupStudyResponse();
    }

    /**
     * Create an instance of {@link ImportStudiesRequest.Study }
     * 
     */
    public ImportStudiesRequest.Study createImportStudiesRequestStudy() {
        // Nested type; it must be registered here for unmarshalling to build Study elements.
        return new ImportStudiesRequest.Study();
    }

    /**
     * Create an instance of {@link ImportStudiesResponse.ImportResult }
     * 
     */
    public ImportStudiesResponse.ImportResult createImportStudiesResponseImportResult() {
        // Nested type; it must be registered here for marshalling of per-study import results.
        return new ImportStudiesResponse.ImportResult();
    }

    /**
     * Create an instance of {@link StudyMovingRequest }
     * 
     */
    public StudyMovingRequest createStudyMovingRequest() {
        return new StudyMovingRequest();
    }

    /**
     * Create an instance of {@link StudyMovingResponse }
     * 
     */
    public StudyMovingResponse createStudyMovingResponse() {
        return new StudyMovingResponse();
    }

    /**
     * Create an instance of {@link Field }
     * 
     */
    public Field createField() {
        // Field and Record describe the generic column/value records carried by each imported
        // study.
        return new Field();
    }

    /**
     * Create an instance of {@link Record }
     * 
     */
    public Record createRecord() {
        return new Record();
    }

}
