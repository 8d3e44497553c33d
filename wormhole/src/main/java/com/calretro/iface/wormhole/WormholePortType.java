package com.calretro.iface.wormhole;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * Service endpoint interface of the Wormhole service: document/literal, each request and response
 * element passed bare as the single message part.
 */
@WebService(name = "WormholePortType", targetNamespace = "http://iface.calretro.com/wormhole/")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
@XmlSeeAlso({
    // Listing the factory here makes JAXB bind it when it builds the context for this interface,
    // so the element mappings the factory declares are known when messages are read or written,
    // including those for types that no method signature names directly.
    ObjectFactory.class
})
public interface WormholePortType {


    /**
     * 
     * @param parameters
     * @return
     *     returns com.calretro.iface.wormhole.ImportStudiesResponse
     */
    @WebMethod(operationName = "ImportStudies", action = "http://iface.calretro.com/wormhole/ImportStudies")
    @WebResult(name = "ImportStudiesResponse", targetNamespace = "http://iface.calretro.com/wormhole/", partName = "parameters")
    public ImportStudiesResponse importStudies(
        @WebParam(name = "ImportStudiesRequest", targetNamespace = "http://iface.calretro.com/wormhole/", partName = "parameters")
        ImportStudiesRequest parameters);


    /**
     * 
     * @param parameters
     * @return
     *     returns com.calretro.iface.wormhole.StudyMovingResponse
     */
    @WebMethod(operationName = "StudyMoving", action = "http://iface.calretro.com/wormhole/StudyMoving")
    @WebResult(name = "StudyMovingResponse", targetNamespace = "http://iface.calretro.com/wormhole/", partName = "parameters")
    public StudyMovingResponse studyMoving(
        @WebParam(name = "StudyMovingRequest", targetNamespace = "http://iface.calretro.com/wormhole/", partName = "parameters")
        StudyMovingRequest parameters);


    /**
     * 
     * @param parameters
     * @return
     *     returns com.calretro.iface.wormhole.StoreDicomObjectResponse
     */
    @WebMethod(operationName = "StoreDicomObject", action = "http://iface.calretro.com/wormhole/StoreDicomObject")
    @WebResult(name = "StoreDicomObjectResponse", targetNamespace = "http://iface.calretro.com/wormhole/", partName = "parameters")
    public StoreDicomObjectResponse storeDicomObject(
        @WebParam(name = "StoreDicomObjectRequest", targetNamespace = "http://iface.calretro.com/wormhole/", partName = "parameters")
        StoreDicomObjectRequest parameters);


    /**
     * 
     * @param parameters
     * @return
     *     returns com.calretro.iface.wormhole.RepohandlerCallbackResponse
     */
    @WebMethod(operationName = "RepohandlerCallback", action = "http://iface.calretro.com/wormhole/RepohandlerCallback")
    @WebResult(name = "RepohandlerCallbackResponse", targetNamespace = "http://iface.calretro.com/wormhole/", partName = "parameters")
    public RepohandlerCallbackResponse repohandlerCallback(
        @WebParam(name = "RepohandlerCallbackRequest", targetNamespace = "http://iface.calretro.com/wormhole/", partName = "parameters")
        RepohandlerCallbackRequest parameters);


    /**
     * 
     * @param parameters
     * @return
     *     returns com.calretro.iface.wormhole.DeleteStudyResponse
     */
    @WebMethod(operationName = "DeleteStudy", action = "http://iface.calretro.com/wormhole/DeleteStudy")
    @WebResult(name = "DeleteStudyResponse", targetNamespace = "http://iface.calretro.com/wormhole/", partName = "parameters")
    public DeleteStudyResponse deleteStudy(
        @WebParam(name = "DeleteStudyRequest", targetNamespace = "http://iface.calretro.com/wormhole/", partName = "parameters")
        DeleteStudyRequest parameters);


    /**
     * 
     * @param parameters
     * @return
     *     returns com.calretro.iface.wormhole.CleanupStudyResponse
     */
    @WebMethod(operationName = "CleanupStudy", action = "http://iface.calretro.com/wormhole/CleanupStudy")
    @WebResult(name = "CleanupStudyResponse", targetNamespace = "http://iface.calretro.com/wormhole/", partName = "parameters")
    public CleanupStudyResponse cleanupStudy(
        @WebParam(name = "CleanupStudyRequest", targetNamespace = "http://iface.calretro.com/wormhole/", partName = "parameters")
        CleanupStudyRequest parameters);


    /**
     * 
     * @param parameters
     * @return
     *     returns com.calretro.iface.wormhole.CleanupObjectResponse
     */
    @WebMethod(operationName = "CleanupObject", action = "http://iface.calretro.com/wormhole/CleanupObject")
    @WebResult(name = "CleanupObjectResponse", targetNamespace = "http://iface.calretro.com/wormhole/", partName = "parameters")
    public CleanupObjectResponse cleanupObject(
        @WebParam(name = "CleanupObjectRequest", targetNamespace = "http://iface.calretro.com/wormhole/", partName = "parameters")
        CleanupObjectRequest parameters);

}
