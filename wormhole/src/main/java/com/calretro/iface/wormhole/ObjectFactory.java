/*
 * JAXB registry of no-argument factory methods for the wormhole message types and their nested
 * types. Each method returns a new, empty instance: list properties stay null until their getters
 * create them, and required elements stay unset until the caller fills them.
 */
package com.calretro.iface.wormhole;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * When a JAXBContext is created from this package name, JAXB locates this class by that marker and
 * learns the element classes from its factory methods' return types.
 */
@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    public StoreDicomObjectRequest createStoreDicomObjectRequest() {
        return new StoreDicomObjectRequest();
    }

    public StoreDicomObjectResponse createStoreDicomObjectResponse() {
        return new StoreDicomObjectResponse();
    }

    public TransactionTestResponse createTransactionTestResponse() {
        return new TransactionTestResponse();
    }

    /**
     * The base types can be instantiated directly too, but when unmarshalling JAXB picks the
     * concrete subclass by root element name, using the classes listed in RequestBase's
     * XmlSeeAlso.
     */
    public RequestBase createRequestBase() {
        return new RequestBase();
    }

    public ValidateRequest createValidateRequest() {
        return new ValidateRequest();
    }

    public Field createField() {
        return new Field();
    }

    public StudyMovingRequest createStudyMovingRequest() {
        return new StudyMovingRequest();
    }

    public DeleteStudyResponse createDeleteStudyResponse() {
        return new DeleteStudyResponse();
    }

    public ResponseBase createResponseBase() {
        return new ResponseBase();
    }

    public TransactionTestRequest createTransactionTestRequest() {
        return new TransactionTestRequest();
    }

    public DeleteStudyRequest createDeleteStudyRequest() {
        return new DeleteStudyRequest();
    }

    public RepohandlerCallbackRequest createRepohandlerCallbackRequest() {
        return new RepohandlerCallbackRequest();
    }

    /**
     * Nested static types get their own factory methods, named by outer class plus inner class,
     * for example ValidateRequest.MountPoints becomes createValidateRequestMountPoints.
     */
    public ValidateRequest.MountPoints createValidateRequestMountPoints() {
        return new ValidateRequest.MountPoints();
    }

    public CleanupObjectResponse createCleanupObjectResponse() {
        return new CleanupObjectResponse();
    }

    public CleanupStudyRequest createCleanupStudyRequest() {
        return new CleanupStudyRequest();
    }

    public ImportStudiesResponse createImportStudiesResponse() {
        return new ImportStudiesResponse();
    }

    public CleanupStudyResponse createCleanupStudyResponse() {
        return new CleanupStudyResponse();
    }

    public CleanupObjectRequest createCleanupObjectRequest() {
        return new CleanupObjectRequest();
    }

    public Record createRecord() {
        return new Record();
    }

    public ImportStudiesRequest.Study createImportStudiesRequestStudy() {
        return new ImportStudiesRequest.Study();
    }

    public ImportStudiesResponse.ImportResult createImportStudiesResponseImportResult() {
        return new ImportStudiesResponse.ImportResult();
    }

    public ValidateResponse createValidateResponse() {
        return new ValidateResponse();
    }

    public RepohandlerCallbackResponse createRepohandlerCallbackResponse() {
        return new RepohandlerCallbackResponse();
    }

    public StudyMovingResponse createStudyMovingResponse() {
        return new StudyMovingResponse();
    }

    public ImportStudiesRequest createImportStudiesRequest() {
        return new ImportStudiesRequest();
    }

}
